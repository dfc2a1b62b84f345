/*
 * Holds the paint styles and bitmaps a map drawing layer needs, each filled in through its own
 * setter and read back through the matching getter. The nested PaintConfiguration records optional
 * Paint settings, and its applyTo copies only the settings that were given onto a Paint. Nothing
 * has a default and nothing is checked, so every field starts as null and any getter returns null
 * until its setter has run. Callers must therefore set a value before code that reads it expects
 * one.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Acts as a plain holder: each setter stores its argument as given, with no null check and no
 * copying.
 */
public class SurfacePainterConfiguration {
    /**
     * The fields are package-private, so classes in this package can read or write them directly
     * without the getters.
     */
    PaintConfiguration routingPathPaintConfiguration;

    PaintConfiguration solidRedFillPaintConfiguration;

    PaintConfiguration solidFillPaintConfiguration;


    PaintConfiguration userPositionCircleInlinePaintConfiguration;

    PaintConfiguration largeCircleOutlinePaintConfiguration;

    PaintConfiguration blackFillPaintConfiguration;

    PaintConfiguration noTilePaintConfiguration;

    PaintConfiguration debugTextPaintConfiguration;

    PaintConfiguration zonePaintInnerPaintConfiguration;

    PaintConfiguration zonePaintFramePaintConfiguration;

    PaintConfiguration zoneNamePaintConfiguration;

    /**
     * The four bitmaps are kept by reference, so a caller that recycles or changes one of them
     * also changes what this configuration returns.
     */
    Bitmap navigationArrow;

    Bitmap navigationPoint;

    Bitmap routingStart;

    Bitmap routingEnd;

    /**
     * Leaves every field null; each setter must be called before its getter yields something
     * usable.
     */
    public SurfacePainterConfiguration() {

    }

    public void setNavigationArrow( Bitmap navigationArrow ) {
        this.navigationArrow = navigationArrow;
    }

    public void setNavigationPoint( Bitmap navigationPoint ) {
        this.navigationPoint = navigationPoint;
    }

    public void setRoutingPathPaintConfiguration( PaintConfiguration routingPathPaintConfiguration ) {
        this.routingPathPaintConfiguration = routingPathPaintConfiguration;
    }

    public void setSolidRedFillPaintConfiguration( PaintConfiguration solidRedFillPaintConfiguration ) {
        this.solidRedFillPaintConfiguration = solidRedFillPaintConfiguration;
    }

    public void setSolidFillPaintConfiguration( PaintConfiguration solidFillPaintConfiguration ) {
        this.solidFillPaintConfiguration = solidFillPaintConfiguration;
    }

    public void setUserPositionCircleInlinePaintConfiguration( PaintConfiguration userPositionCircleInlinePaintConfiguration ) {
        this.userPositionCircleInlinePaintConfiguration = userPositionCircleInlinePaintConfiguration;
    }

    public void setLargeCircleOutlinePaintConfiguration( PaintConfiguration largeCircleOutlinePaintConfiguration ) {
        this.largeCircleOutlinePaintConfiguration = largeCircleOutlinePaintConfiguration;
    }

    public void setBlackFillPaintConfiguration( PaintConfiguration blackFillPaintConfiguration ) {
        this.blackFillPaintConfiguration = blackFillPaintConfiguration;
    }

    public void setNoTilePaintConfiguration( PaintConfiguration noTilePaintConfiguration ) {
        this.noTilePaintConfiguration = noTilePaintConfiguration;
    }

    public void setDebugTextPaintConfiguration( PaintConfiguration debugTextPaintConfiguration ) {
        this.debugTextPaintConfiguration = debugTextPaintConfiguration;
    }

    public void setZonePaintInnerPaintConfiguration( PaintConfiguration zonePaintInnerPaintConfiguration ) {
        this.zonePaintInnerPaintConfiguration = zonePaintInnerPaintConfiguration;
    }

    public void setZonePaintFramePaintConfiguration( PaintConfiguration zonePaintFramePaintConfiguration ) {
        this.zonePaintFramePaintConfiguration = zonePaintFramePaintConfiguration;
    }

    public void setZoneNamePaintConfiguration( PaintConfiguration zoneNamePaintConfiguration ) {
        this.zoneNamePaintConfiguration = zoneNamePaintConfiguration;
    }

    /**
     * Returns the stored PaintConfiguration object itself, so changing it through this reference
     * also changes what later callers of this getter see.
     */
    public PaintConfiguration getRoutingPathPaintConfiguration() {
        return routingPathPaintConfiguration;
    }

    public PaintConfiguration getSolidRedFillPaintConfiguration() {
        return solidRedFillPaintConfiguration;
    }

    public PaintConfiguration getSolidFillPaintConfiguration() {
        return solidFillPaintConfiguration;
    }

    public PaintConfiguration getUserPositionCircleInlinePaintConfiguration() {
        return userPositionCircleInlinePaintConfiguration;
    }

    public PaintConfiguration getLargeCircleOutlinePaintConfiguration() {
        return largeCircleOutlinePaintConfiguration;
    }

    public PaintConfiguration getBlackFillPaintConfiguration() {
        return blackFillPaintConfiguration;
    }

    public PaintConfiguration getNoTilePaintConfiguration() {
        return noTilePaintConfiguration;
    }

    public PaintConfiguration getDebugTextPaintConfiguration() {
        return debugTextPaintConfiguration;
    }

    public PaintConfiguration getZonePaintInnerPaintConfiguration() {
        return zonePaintInnerPaintConfiguration;
    }

    public PaintConfiguration getZonePaintFramePaintConfiguration() {
        return zonePaintFramePaintConfiguration;
    }

    public PaintConfiguration getZoneNamePaintConfiguration() {
        return zoneNamePaintConfiguration;
    }

    public Bitmap getNavigationArrow() {
        return navigationArrow;
    }

    public Bitmap getNavigationPoint() {
        return navigationPoint;
    }

    public Bitmap getRoutingStart() {
        return routingStart;
    }

    public void setRoutingStart( Bitmap routingStart ) {
        this.routingStart = routingStart;
    }

    public Bitmap getRoutingEnd() {
        return routingEnd;
    }

    public void setRoutingEnd( Bitmap routingEnd ) {
        this.routingEnd = routingEnd;
    }

    /**
     * Uses boxed and enum fields so that null can mean "not given", which lets one Paint take part
     * of its settings from a configuration and keep the rest.
     */
    public static class PaintConfiguration {
        Integer color;
        Paint.Style style;
        Boolean antiAlias;
        Float strokeWidth;
        Float textSize;
        Paint.Cap strokeCap;
        Paint.Join strokeJoin;
        /**
         * applyTo does not read this value; callers that need it must fetch it with
         * getDimensionPixelSize.
         */
        Integer dimensionPixelSize;

        public PaintConfiguration() {

        }

        /**
         * Mutates the given Paint in place. Each non-null field overwrites the matching Paint
         * setting, and each null field leaves the Paint's current value alone. For example, if
         * only color is set and the Paint has stroke width 4, the color changes and the width
         * stays 4. When two configurations are applied one after the other, the second one wins
         * for every field it sets.
         */
        public void applyTo( Paint paint ) {
            if ( color != null ) {
                // The null check above is needed because unboxing a null Integer here would throw
                // a NullPointerException. The same holds for each later branch.
                paint.setColor( color );
            }
            if ( style != null ) {
                paint.setStyle( style );
            }
            if ( antiAlias != null ) {
                paint.setAntiAlias( antiAlias );
            }
            if ( strokeWidth != null ) {
                paint.setStrokeWidth( strokeWidth );
            }
            if ( textSize != null ) {
                paint.setTextSize( textSize );
            }
            if ( strokeCap != null ) {
                paint.setStrokeCap( strokeCap );
            }
            if ( strokeJoin != null ) {
                paint.setStrokeJoin( strokeJoin );
            }
        }

        /**
         * Passing null makes later applyTo calls skip the color. It does not undo a color that was
         * already copied onto a Paint.
         */
        public void setColor( Integer color ) {
            this.color = color;
        }

        public void setStyle( Paint.Style style ) {
            this.style = style;
        }

        public void setAntiAlias( Boolean antiAlias ) {
            this.antiAlias = antiAlias;
        }

        public void setStrokeWidth( Float strokeWidth ) {
            this.strokeWidth = strokeWidth;
        }

        public void setTextSize( Float textSize ) {
            this.textSize = textSize;
        }

        public void setStrokeCap( Paint.Cap strokeCap ) {
            this.strokeCap = strokeCap;
        }

        public void setStrokeJoin( Paint.Join strokeJoin ) {
            this.strokeJoin = strokeJoin;
        }

        /**
         * This value is stored only for getDimensionPixelSize. Setting it has no effect on
         * applyTo.
         */
        public void setDimensionPixelSize( Integer dimensionPixelSize ) {
            this.dimensionPixelSize = dimensionPixelSize;
        }

        public Integer getColor() {
            return color;
        }

        public Paint.Style getStyle() {
            return style;
        }

        public Boolean getAntiAlias() {
            return antiAlias;
        }

        public Float getStrokeWidth() {
            return strokeWidth;
        }

        public Float getTextSize() {
            return textSize;
        }

        public Paint.Cap getStrokeCap() {
            return strokeCap;
        }

        public Paint.Join getStrokeJoin() {
            return strokeJoin;
        }

        public Integer getDimensionPixelSize() {
            return dimensionPixelSize;
        }
    }
}
