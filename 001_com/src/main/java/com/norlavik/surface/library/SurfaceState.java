package com.norlavik.surface.library;

import android.graphics.Rect;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.UnitConverter;
import com.norlavik.shared.Coordinate;
import com.norlavik.shared.PathSnapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SurfaceState class describes the current state of the map SurfaceView.
 */
public class SurfaceState {

    /** the width of the SurfaceView in pixels */
    public volatile int surfaceWidth;
    /** the height of the SurfaceView in pixels*/
    public volatile int surfaceHeight;

    /** the offset of the map in x direction */
    public volatile float mapX;

    /** the offset of the map in y direction */
    public volatile float mapY;

    /** the current zoom factor */
    public volatile float mapZoomFactor = 1f;

    /** the minimum zoom factor that is allowed */
    public volatile float mapZoomFactorMinimum = 0;

    /** the maximum zoom factor allowed */
    public volatile float mapZoomFactorMaximum = Float.MAX_VALUE;

    /** the currently shown building */
    public volatile Building building;

    /** the currently shown floor */
    public volatile Floor currentFloor;

    /** the currently shown tiles */
    public volatile Tiles currentTiles;

    /** the current user orientation */
    public volatile float userOrientationDegrees = Float.MAX_VALUE;

    /** the current x position of the user */
    public volatile float userPositionX = Float.MAX_VALUE;

    /** the current y position of the user */
    public volatile float userPositionY = Float.MAX_VALUE;

    /** the current actual x position of the user */
    public volatile float actUserPositionX = Float.MAX_VALUE;

    /** the current actual y position of the user */
    public volatile float actUserPositionY = Float.MAX_VALUE;

    /**
     * Starts as Float.MAX_VALUE like the other position fields and is carried over by getCopy.
     */
    public volatile float actUserPositionX2 = Float.MAX_VALUE;

    public volatile float actUserPositionY2 = Float.MAX_VALUE;

    /** The current accuracy in mm*/
    public volatile int accuracy;

    /** The coordinates for debugging */
    public volatile List<Coordinate> debugCoordinates = new ArrayList<Coordinate>();

    /** The coordinates that are part of a routing path */
    private volatile List<Coordinate> routingPath;
    private volatile PathSnapper pathSnapper; // null if no snapping
    public int snapThreshold = 5000;

    /** Indicates whether debug coordinates should be shown */
    public volatile boolean debugEnabled = false;

    /**
     * Indicates whether map is shown one completely with it's full height or width.
     * Then the map can not be panned.
     */
    public volatile boolean overviewMode = false;

    /** Indicates whether map always centeres on user position */
    public volatile boolean lockOnUserPosition = false;

    /** Indicates whether dots on rails is enabled */
    public volatile boolean dotOnRailsEnabled = false;

    /** The jumping distance used for dots on rails */
    public volatile double dotOnRailsJumpingDistance = 10d;

    /** Indicates whether all zones should be painted */
    public volatile boolean paintAllZones = false;

    /** Indicates whether navigation arrow should be oriented according to user orientation */
    public volatile boolean orientedNaviArrow = false;

    /** Indicates whether floor and background should be selected automatically */
    public volatile boolean autoSelect = true;

    /** The level of the last floor that has been selected by the library */
    public static final int NO_FLOOR_SELECTED_BY_LIBRARY = Integer.MIN_VALUE;
    /**
     * Holds NO_FLOOR_SELECTED_BY_LIBRARY until a level is stored, so compare against that constant
     * rather than against 0, which is a valid level.
     */
    public volatile int lastFloorLevelSelectedByLibrary = NO_FLOOR_SELECTED_BY_LIBRARY;

    /** the current zones */
    public volatile List<Zone> zones = new ArrayList<Zone>();

    /** the current highlighted zones */
    public volatile List<Zone> tempHighlightedZones = new ArrayList<Zone>();

    public volatile List<Zone> permHighlightedZones = new ArrayList<Zone>();

    /** 10 pixels converted to dp */
    private static final int tenDpInPixels = (int) UnitConverter.convertPixelsToDp( 10 );

    /** Setting for the minimum zoom factor, Integer.MIN_VALUE if not set */
    private int minZoomIn = Integer.MIN_VALUE;

    /** Setting for the maximum zoom factor, Integer.MAX_VALUE if not set */
    private int maxZoomIn = Integer.MAX_VALUE;

    /** Temporary zoom setting which overrides the current zoom factor once, Integer.MIN_VALUE if not set */
    private int currentZoom = Integer.MIN_VALUE;

    /**
     * Set the mapX and mapY position of the view
     *
     * @param posX The posX to set
     * @param posY The posY to set
     */
    public synchronized void setMapXY( float posX, float posY ) {
        // Runs under the instance lock, and so do the listener callbacks below. A listener that
        // takes another lock can therefore deadlock against a thread that calls a synchronized
        // method here.
        mapX = posX;
        mapY = posY;

        // The listener list is a plain ArrayList. Registering or removing a listener from inside
        // positionUpdate makes the iterator throw ConcurrentModificationException.
        if ( mapPositionListeners.size() > 0 ) {
            for ( MapPositionListener l : mapPositionListeners ) {
                l.positionUpdate( this );
            }
        }
    }

    /**
     * Get the mapX position of the view
     *
     * @return the mapX
     */
    public float getMapX() {
        return mapX;
    }

    /**
     * Get the mapY position of the view
     *
     * @return the mapY
     */
    public float getMapY() {
        return mapY;
    }

    /**
     * Sets the routing path
     *
     * @param path the path to set
     */
    public void setRoutingPath( List<Coordinate> path ) {
        routingPath = path;
    }

    /**
     * Get the routing path of the view
     *
     * @return the routing path
     */
    public List<Coordinate> getRoutingPath() {
        return routingPath;
    }

    /**
     * snapThreshold is read only here, so later changes affect only snappers created afterwards.
     */
    public void setRoutingPath( List<Coordinate> path, boolean snap ) {
        this.routingPath = path;
        if (snap&&(path!=null))
            this.pathSnapper = new PathSnapper(path, snapThreshold);
        else this.pathSnapper = null;
    }

    public PathSnapper getPathSnapper() {
        return this.pathSnapper;
    }

    /**
     * Get an array of tiles that are overlapping with the visible area of the user
     *
     * @param boundaryInTiles The number of tiles around the visible area that are included as well. If value = 0 only directly visible tiles will be returned.
     * @return an array of TileKeys which represent the visible tiles, or null if none is visible
     */
    public TileKey[][] getVisibleTiles( int boundaryInTiles ) {
        // tile edge length of 256 pixels scaled by the zoom factor
        float realTileSize = 256f * mapZoomFactor;
        // The extra margin is in screen pixels. For example, 1 tile at zoom factor 2 widens the
        // visible rectangle by 512 pixels on every side.
        int boundaryInPixel = (int) (boundaryInTiles * realTileSize);

        Rect backgroundBounds = new Rect( 0, 0, (int) (currentTiles.getSumPixWidth() * mapZoomFactor), (int) (currentTiles.getSumPixHeight() * mapZoomFactor) );
        // Uses map coordinates, so the surface covers -mapX to -mapX + surfaceWidth. A map shifted
        // right by 100 pixels (mapX = 100) starts showing at map pixel -100.
        Rect visibleBackgroundBounds = new Rect( (int) (-mapX - boundaryInPixel), (int) (-mapY - boundaryInPixel), (int) (-mapX + surfaceWidth + boundaryInPixel),
                (int) (-mapY + surfaceHeight + boundaryInPixel) );
        // calculate intersection of visible area and background area
        boolean intersect = backgroundBounds.intersect( visibleBackgroundBounds );

        // if there is no intersection return null
        if ( !intersect ) {
            return null;
        } else {
            // intersect has already shrunk backgroundBounds to the overlap, so these are tile
            // indices. For example, at zoom 2 (512 pixel tiles) an overlap from 600 to 1500 gives
            // columns 1 to 2; right and bottom are exclusive, so their last pixel names the tile.
            Rect tmpRect = new Rect( (int) (backgroundBounds.left / realTileSize), (int) (backgroundBounds.top / realTileSize), (int) ((backgroundBounds.right - 1) / realTileSize), (int) ((backgroundBounds.bottom - 1) / realTileSize) );

            int sizeY = tmpRect.bottom - tmpRect.top;
            int sizeX = tmpRect.right - tmpRect.left;
            // Both ends are inclusive, hence the + 1. Rows are indexed first, then columns.
            TileKey[][] visibleTiles = new TileKey[sizeY + 1][sizeX + 1];

            for ( int row = 0; row <= sizeY; row++ ) {
                for ( int column = 0; column <= sizeX; column++ ) {
                    visibleTiles[row][column] = new TileKey( building, currentFloor, currentTiles, tmpRect.top + row, tmpRect.left + column );
                }
            }
            return visibleTiles;
        }
    }

    /**
     * Find the best background to use in the current view mode depending on the current zoom level and current resolution.
     */
    public void selectFittingBackground() {
        // Nothing to choose from without a floor and a tileset; this also keeps the calls below
        // from dereferencing null.
        if ( currentFloor == null || currentTiles == null ) return;

        applyZoomLimits( );

        // Read after applyZoomLimits, which may have changed the field. Both formulas below must
        // use this one value.
        float mapZoomFactor = this.mapZoomFactor; // avoid concurrency problems due to race condition
        // Real-world length of one screen pixel. For example, 50 mm per tile pixel at zoom factor
        // 2 gives 25 mm.
        double realWorldLengthOfOnePixelAfterTransformation = currentTiles.getMmPerPixel() / mapZoomFactor;

        Tiles bestTileset = currentFloor.getDefaultMap().getFittingResolution( realWorldLengthOfOnePixelAfterTransformation );
        if ( bestTileset != null && !currentTiles.equals( bestTileset ) ) {
            synchronized (this) {
                // Rescales the zoom so the on-screen scale stays the same. Continuing the example,
                // a best tileset with 20 mm per pixel gives 20 / 25 = 0.8.
                this.mapZoomFactor = (float) (bestTileset.getMmPerPixel() / (currentTiles.getMmPerPixel() / mapZoomFactor));
                this.currentTiles = bestTileset;
                // Applied again because the new tileset has different pixel sizes, which changes
                // the zoom limits.
                applyZoomLimits( );
            }
        }
    }

    /**
     * Centers the map on the surface.
     */
    private void centerMap() {
        // Half of the free space goes to each side. For example, a 1000 pixel surface and a 500
        // pixel map give mapX = 250. When the map is larger than the surface the offset is
        // negative. There is no lock here; the callers shown hold it.
        mapX = (surfaceWidth - (currentTiles.getSumPixWidth() * mapZoomFactor)) / 2f;
        mapY = (surfaceHeight - (currentTiles.getSumPixHeight() * mapZoomFactor)) / 2f;
    }

    private void applyZoomLimits() {
        // Also returns before any pending currentZoom is consumed, so that setting waits until
        // both modes are off.
        if ( debugEnabled || overviewMode ) return; // no limits needed as we do not zoom in overview mode / debug mode
        if ( currentTiles == null ) return;

        // minimum zoom factor (fill entire background)
        float minimumZoomFactorX = surfaceWidth / (float) (currentTiles.getSumPixWidth());
        float minimumZoomFactorY = surfaceHeight / (float) (currentTiles.getSumPixHeight());

        if ( maxZoomIn != Integer.MAX_VALUE ) {
            mapZoomFactorMaximum = zoomFactorFromSetting( maxZoomIn );
        } else {
            // With no setting, the maximum depends on the tileset. For example, 50 mm per pixel
            // and tenDpInPixels = 10 give 2 * 50 / 10 = 10.
            mapZoomFactorMaximum = 2 * (float) (currentTiles.getMmPerPixel() / tenDpInPixels);
        }

        if ( minZoomIn != Integer.MIN_VALUE ) {
            mapZoomFactorMinimum = zoomFactorFromSetting( minZoomIn );
        } else {
            // The smaller ratio fits the whole map inside the surface. For example, a 1000x500
            // surface and a 2000x2000 map give 0.25.
            mapZoomFactorMinimum = Math.min( minimumZoomFactorX, minimumZoomFactorY );
        }

        // The temporary zoom is consumed once and is not checked against the limits just computed.
        if ( currentZoom != Integer.MIN_VALUE ) {
            // use the temporary zoomFactor
            mapZoomFactor = zoomFactorFromSetting( currentZoom );
            // Reset the zoom factor
            currentZoom = Integer.MIN_VALUE;
        } // if no temporary zoom factor is set make sure that the stored zoom factor is valid
        else {
            // correct the zoom factor if it is too small
            if ( mapZoomFactor < mapZoomFactorMinimum ) {
                mapZoomFactor = mapZoomFactorMinimum;
            } else {
                // correct zoom factor if it is too big
                if ( mapZoomFactor > mapZoomFactorMaximum ) {
                    // Offsets are scaled by the same ratio as the zoom. For example, a zoom of 4
                    // capped at 2 halves mapX and mapY.
                    float diff = mapZoomFactorMaximum / mapZoomFactor;
                    mapX *= diff;
                    mapY *= diff;
                    mapZoomFactor = mapZoomFactorMaximum;
                }
            }
        }
    }

    /**
     * Convert the given zoom setting to a zoom factor
     *
     * @param zoomFactorOrNegativeSightDistance Positive value: length of sight to fit into the shorter side of the surface
     *                                          Zero or negative value: the zoom factor filling the whole surface, which is also stored as minimum zoom factor
     */
    private float zoomFactorFromSetting( int zoomFactorOrNegativeSightDistance ) {
        float returnValue;
        // A positive setting is divided by the size of one tile pixel in thousands of
        // getMmPerPixel units. For example, 20 at 50 mm per pixel is 20 / 0.05 = 400 pixels; on a
        // 1080x1920 surface that gives 1080 / 400 = 2.7.
        if ( zoomFactorOrNegativeSightDistance > 0 ) {
            returnValue = (float) (Math.min( surfaceWidth, surfaceHeight )
                    / (zoomFactorOrNegativeSightDistance / (currentTiles.getMmPerPixel() / 1000d)));
        } else {
            // The larger ratio fills the whole surface; for a 1000x500 surface and a 2000x2000 map
            // it is 0.5. As a side effect it also overwrites mapZoomFactorMinimum.
            returnValue = mapZoomFactorMinimum = Math.max( surfaceWidth / (float) (currentTiles.getSumPixWidth()),
                    surfaceHeight / (float) (currentTiles.getSumPixHeight()) );
        }

        return returnValue;
    }

    /**
     * Set Zoom factor and position in overview mode (whole floor visible, you can not zoom or pan)
     */
    public void determineMinimumZoomFactorOverviewMode() {
        // Runs before the null check, so position listeners are notified even when no tiles are
        // loaded.
        setMapXY( 0, 0 );
        if ( currentTiles == null ) return;

        float minimumZoomFactorX = surfaceWidth /
                (float) currentTiles.getSumPixWidth();
        float minimumZoomFactorY = surfaceHeight /
                (float) currentTiles.getSumPixHeight();

        // make sure we do not access mapZoomFactor two times without lock
        synchronized (this) {
            mapZoomFactor = Math.min( minimumZoomFactorY, minimumZoomFactorX );
            centerMap( );
        }
        // May switch to another tileset and rescale the zoom. applyZoomLimits returns early in
        // overview mode, so no limit is applied.
        selectFittingBackground( );
    }

    /**
     * Adjust the map position according to current zoom and visible area
     *
     * @param mapX the x position to apply if map is not within boundaries
     * @param mapY the y position to apply if map is not within boundaries
     */
    public void adjustMapPosition( int mapX, int mapY ) {
        // if debug coordinates are painted there is no map that could be adjusted to the current position
        // if the map is set to always fit the whole surface there is also no position adjustment needed as it is always exactly fitting the screen
        if ( debugEnabled || overviewMode ) return;
        if ( currentTiles == null ) return;

        int completeMapWidth = (int) (currentTiles.getSumPixWidth() * mapZoomFactor);
        int completeMapHeight = (int) (currentTiles.getSumPixHeight() * mapZoomFactor);

        // no padding is applied to the borders
        int leftBorder = 0;
        int rightBorder = 0;
        int topBorder = 0;
        int bottomBorder = 0;

        // The map may be panned until one of its edges reaches the middle of the surface. For
        // example, a 1000 pixel surface and a 3000 pixel map keep mapX between -2500 and 500.
        int biggestAllowedMapX = surfaceWidth / 2;
        int biggestAllowedMapY = surfaceHeight / 2;
        int smallestAllowedMapX = surfaceWidth - completeMapWidth - surfaceWidth / 2 - leftBorder;
        int smallestAllowedMapY = surfaceHeight - completeMapHeight - surfaceHeight / 2 - topBorder;

        if ( mapX < smallestAllowedMapX ) {
            mapX = smallestAllowedMapX;
        } else {
            if ( mapX > biggestAllowedMapX ) {
                mapX = biggestAllowedMapX;
            }
        }

        if ( mapY < smallestAllowedMapY ) {
            mapY = smallestAllowedMapY;
        } else {
            if ( mapY > biggestAllowedMapY ) {
                mapY = biggestAllowedMapY;
            }
        }
        // mapPosition adjustment needed
        setMapXY( mapX, mapY );
    }

    /**
     * Adjust the map position according to current zoom and visible area
     */
    public void adjustMapPosition() {
        if ( debugEnabled || overviewMode ) return;
        if ( currentTiles == null ) return;

        // Offsets are truncated to whole pixels before they are clamped.
        adjustMapPosition( (int) mapX, (int) mapY );
    }

    /**
     * Check if the map is outside its allowed boundaries.
     *
     * @return true if a horizontal or vertical boundary is violated
     */
    public boolean isOutOfBoundaries() {
        return isOutOfBoundariesX() || isOutOfBoundariesY();
    }

    /**
     * Check if the map is within its allowed horizontal boundaries.
     *
     * @return true if a horizontal boundary is violated
     */
    public boolean isOutOfBoundariesX() {
        // Uses a stricter range than adjustMapPosition: true as soon as any part of the surface
        // width is not covered by the map. Unlike adjustMapPosition, it does not skip overview
        // mode.
        if ( debugEnabled ) return false;
        if ( currentTiles == null ) return false;

        int rightBorder = 0;

        int biggestAllowedMapX = 0;
        int smallestAllowedMapX = (int) -(currentTiles.getSumPixWidth() * mapZoomFactor) + surfaceWidth - rightBorder;

        return mapX > biggestAllowedMapX || mapX < smallestAllowedMapX;
    }

    /**
     * Check if the map is within its allowed vertical boundaries.
     *
     * @return true if a vertical boundary is violated
     */
    public boolean isOutOfBoundariesY() {
        if ( debugEnabled ) return false;
        if ( currentTiles == null ) return false;

        int bottomBorder = 0;

        // vertical values
        int biggestAllowedMapY = 0;
        int smallestAllowedMapY = (int) -(currentTiles.getSumPixHeight() * mapZoomFactor) + surfaceHeight - bottomBorder;

        return mapY > biggestAllowedMapY || mapY < smallestAllowedMapY;
    }

    /**
     * Recalculate a real world size suitable for painting in the currently shown map
     *
     * @param accuracy the size in millimeters
     * @return the size in millimeters transformed into pixels suitable for the current tiles and zoom factor
     */
    public double getScaledOverlaySize( double accuracy ) {
        // For example, 2000 mm with 50 mm per pixel and zoom factor 2 gives 2000 / 50 * 2 = 80.
        return (accuracy / currentTiles.getMmPerPixel() * mapZoomFactor);
    }

    /**
     * set the floor
     *
     * @param floor the new floor
     */
    public synchronized void setFloor( Floor floor ) {
        // do nothing if no building has been set
        if ( (building == null) ) return;

        // do nothing if the new floor does not exists
        if ( floor == null ) return;

        // do nothing if the new floor is the same as the old one
        if ( (currentFloor != null) && (currentFloor.getId() == floor.getId()) ) return;

        // Distinguishes the first floor of a building, which also initializes zoom and position,
        // from a switch between floors, which keeps them.
        boolean oldFloorExists = (currentFloor != null);
        this.currentFloor = floor;

        // The first tileset is chosen with a resolution argument of 0. Later calls instead choose
        // the tileset that fits the current zoom.
        if ( currentTiles == null ) currentTiles = this.currentFloor.getDefaultMap().getFittingResolution( 0 );
        else selectFittingBackground( );

        if ( !oldFloorExists ) {
            // Zero lies below any computed minimum, so applyZoomLimits raises it to the minimum
            // zoom.
            mapZoomFactor = 0;

            if ( overviewMode ) {
                determineMinimumZoomFactorOverviewMode( );
            } else if ( debugEnabled ) {
                // Debug mode is cleared briefly so that applyZoomLimits runs and sets a starting
                // zoom. Afterwards the limits are removed because debug mode does not limit zoom.
                debugEnabled = false;
                applyZoomLimits( );
                debugEnabled = true;
                mapZoomFactorMinimum = 0;
                mapZoomFactorMaximum = Float.MAX_VALUE;
            } else {
                applyZoomLimits( );
            }

            centerMap( );
            selectFittingBackground( ); // once again because the zoom factor may have changed since the last call
        } // changed from an existing floor
        else {
            selectFittingBackground( );
            adjustMapPosition( );
        }

        // Called while this method still holds the instance lock.
        if ( floorChangeListeners.size() > 0 ) {
            for ( FloorChangeListener l : floorChangeListeners ) {
                l.floorChanged( this );
            }
        }
    }

    /**
     * Set the current building
     *
     * @param newBuilding the building to set
     */
    public synchronized void setBuilding( Building newBuilding ) {
        building = newBuilding;
        // Clearing the floor makes the following setFloor take the first-floor path, which
        // recenters and rezooms.
        currentFloor = null;
        currentTiles = null;
        userPositionX = Float.MAX_VALUE;
        userPositionY = Float.MAX_VALUE;
        debugCoordinates.clear();
        if ( building != null ) setFloor( building.getFloors().get( 0 ) );
    }

    /**
     * Add a permanently highlighted zone.
     *
     * @param h The zone to highlight
     */
    public void addPermanentlyHighlightedZone( Zone h ) {
        permHighlightedZones.add( h );
    }

    /**
     * Remove all permanently highlighted zones.
     */
    public void clearPermanentlyHighlightedZones() {
        permHighlightedZones.clear();
    }

    /**
     * Creates a copy of this SurfaceState in order to avoid mid surface render changes caused by concurrent threads. Lists are shared by reference with this SurfaceState.
     *
     * @return A copy of this SurfaceState object
     */
    public final synchronized SurfaceState getCopy() {
        // Zoom settings, overviewMode, lockOnUserPosition and the dots-on-rails fields are not
        // copied; the copy holds their defaults. Its listener lists start empty.
        SurfaceState copy = new SurfaceState();

        copy.surfaceWidth = surfaceWidth;
        copy.surfaceHeight = surfaceHeight;
        copy.mapX = mapX;
        copy.mapY = mapY;
        copy.mapZoomFactor = mapZoomFactor;
        copy.mapZoomFactorMinimum = mapZoomFactorMinimum;
        copy.mapZoomFactorMaximum = mapZoomFactorMaximum;
        copy.building = building;
        copy.currentFloor = currentFloor;
        copy.currentTiles = currentTiles;
        copy.userOrientationDegrees = userOrientationDegrees;
        copy.userPositionX = userPositionX;
        copy.userPositionY = userPositionY;
        copy.actUserPositionX = actUserPositionX;
        copy.actUserPositionY = actUserPositionY;
        copy.actUserPositionX2 = actUserPositionX2;
        copy.actUserPositionY2 = actUserPositionY2;
        copy.accuracy = accuracy;
        copy.debugEnabled = debugEnabled;
        // Lists are shared, not cloned. Changes to them after copying show up in the copy.
        copy.debugCoordinates = debugCoordinates;
        copy.zones = zones;
        copy.tempHighlightedZones = tempHighlightedZones;
        copy.permHighlightedZones = permHighlightedZones;
        copy.routingPath = routingPath;
        copy.autoSelect = autoSelect;
        copy.lastFloorLevelSelectedByLibrary = lastFloorLevelSelectedByLibrary;
        copy.paintAllZones = paintAllZones;
        copy.orientedNaviArrow = orientedNaviArrow;
        return copy;
    }

    public void setMapOverView( boolean overView ) {
        overviewMode = overView;
        // Turning overview mode off leaves zoom and position as they are until the next limit or
        // position adjustment.
        if ( overView ) determineMinimumZoomFactorOverviewMode( );
    }

    /**
     * Set the setting for the minimum zoom factor
     *
     * @param minZoomLengthOfSight The new minimum zoom setting
     */
    public void setMinZoomIn( int minZoomLengthOfSight ) {
        minZoomIn = minZoomLengthOfSight;

        // Order matters: limits first, then the tileset for the new zoom, then clamping the
        // position to the new map size.
        applyZoomLimits( );
        selectFittingBackground( );
        adjustMapPosition( );
    }

    /**
     * Set the setting for the maximum zoom factor
     *
     * @param maxZoomLengthOfSight The new maximum zoom setting
     */
    public void setMaxZoomIn( int maxZoomLengthOfSight ) {
        maxZoomIn = maxZoomLengthOfSight;

        applyZoomLimits( );
        selectFittingBackground( );
        adjustMapPosition( );
    }

    /**
     * Set a temporary zoom setting which overrides the current zoom factor once
     *
     * @param zoomValue The new zoom value
     *            Number > 0 is a length of sight fitted into the shorter side of the surface
     *            Number <= 0 fills the whole surface
     */
    public void setCurrentZoom( int zoomValue ) {
        // Consumed by the next applyZoomLimits. A value of Integer.MIN_VALUE means "no pending
        // zoom" and cannot be requested.
        currentZoom = zoomValue;

        applyZoomLimits( );
        selectFittingBackground( );
        adjustMapPosition( );
    }

    /**
     * List of registered map position listeners
     */
    private ArrayList<MapPositionListener> mapPositionListeners = new ArrayList<MapPositionListener>();

    /**
     * Register a map position listener
     *
     * @param l listener to be registered
     */
    public void registerMapPositionListener( MapPositionListener l ) {
        // Duplicates are ignored, so a listener is called at most once per update.
        if ( !mapPositionListeners.contains( l ) ) {
            mapPositionListeners.add( l );
        }
    }

    /**
     * Remove a map position listener
     *
     * @param l listener to be removed
     */
    public void removeMapPositionListener( MapPositionListener l ) {
        mapPositionListeners.remove( l );
    }

    /**
     * message sent if the location of the map changes
     */
    public interface MapPositionListener {
        /**
         * Message sent if the map position changed
         *
         * @param sm the surface state with the new map position
         */
        void positionUpdate( SurfaceState sm );
    }

    /**
     * List of registered floor change listeners
     */
    private ArrayList<FloorChangeListener> floorChangeListeners = new ArrayList<FloorChangeListener>();

    /**
     * Register a floor change listener
     *
     * @param l listener to be registered
     */
    public void registerFloorChangeListener( FloorChangeListener l ) {
        if ( !floorChangeListeners.contains( l ) ) {
            floorChangeListeners.add( l );
        }
    }

    /**
     * Remove a floor change listener
     *
     * @param l listener to be removed
     */
    public void removeFloorChangeListener( FloorChangeListener l ) {
        floorChangeListeners.remove( l );
    }

    /**
     * message sent if the floor of the map changes
     */
    public interface FloorChangeListener {
        /**
         * Message sent if the floor of the map changed
         *
         * @param sm the new surface state
         */
        void floorChanged( SurfaceState sm );
    }

    /**
     * resets the user orientation of the surface state.
     */
    public void reset() {
        userOrientationDegrees = Float.MAX_VALUE;
    }

    @Override
    public String toString() {
        return "SurfaceState [building=" + building + ", currentFloor=" + currentFloor + ", userOrientationDegrees=" + userOrientationDegrees + ", userPositionX=" + userPositionX + ", userPositionY=" + userPositionY + ", accuracy=" + accuracy + ", debugCoordinates=" + debugCoordinates + ", routingPath=" + routingPath + ", lastFloorLevelSelectedByLibrary=" + lastFloorLevelSelectedByLibrary + "]";
    }
}
