/*
 * Paints a floor's map tiles onto the surface canvas, requesting missing bitmaps asynchronously
 * and filling gaps with cropped parts of coarser cached tiles. When the floor changes, every tile
 * of the coarsest resolution is requested. paint cancels requests for tiles that left the view,
 * draws cached tiles on a 256-pixel grid under the map zoom, and otherwise walks up to larger tile
 * sizes. tileFinished stores each arriving bitmap in one of the two caches and asks the surface to
 * repaint. initialize registers the floor listener and destroy removes it and empties both caches.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.TileRequester;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileSurfaceOverlay implements TileRequester.TileRequestCallback, IndoorsSurfaceOverlay,
		SurfaceState.FloorChangeListener {
	/**
	 * The anonymous Object's enclosing class resolves to TileSurfaceOverlay, which names the
	 * logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private final IndoorsSurface surface;
	@Deprecated
	private final Paint debugTextPaint = new Paint();
	private final Paint noTilePaint;

	private final SurfaceState surfaceState;
	private TileRequester tileRequester;
	private LruCache<TileKey, Bitmap> tileCache;
	/**
	 * Holds tiles of the maximum tile size in a separate LRU, so evicting finer tiles never drops
	 * this last-resort set.
	 */
	private LruCache<TileKey, Bitmap> fullTileCache = new TileBitmapCache();

	/**
	 * Set by paint; until the first paint with a floor, tileFinished stores nothing.
	 */
	private SurfaceState currentState = null;

	/**
	 * The visible tile grid from the previous paint, compared against the new one to cancel
	 * requests that are no longer needed.
	 */
	private TileKey[][] lastTiles;

	public TileSurfaceOverlay(IndoorsSurface surface, SurfaceState surfaceState) {
		this.surface = surface;
		this.surfaceState = surfaceState;

		this.noTilePaint = new Paint();
		this.tileCache = new TileBitmapCache();
	}

	@Override
	public void initialize(SurfacePainterConfiguration painterConfiguration) {
		painterConfiguration.getNoTilePaintConfiguration().applyTo(noTilePaint);
		painterConfiguration.getDebugTextPaintConfiguration().applyTo(debugTextPaint);
		surfaceState.registerFloorChangeListener(this);
	}

	@Override
	public void floorChanged(SurfaceState surfaceState) {
		requestTiles(surfaceState);
	}

	/**
	 * Created lazily because either a floor change or a paint may come first.
	 */
	private void ensureTileRequester() {
		if (this.tileRequester == null) {
			this.tileRequester = IndoorsFactory.getInstance().getTileRequester(this);
		}
	}

	private void requestTiles(SurfaceState surfaceState) {
		// With a single Tiles set on the default map no preloading happens; paint requests the
		// visible tiles itself.
		if (surfaceState.currentFloor.getDefaultMap().getTiles().size() == 1) {
			return;
		}
		synchronized (surfaceState) {
			Tiles tiles = surfaceState.currentFloor.getDefaultMap().getFittingResolution(
					Double.MAX_VALUE);
			for (int i = 0; i < tiles.getCountHorizontalTiles(); i++) {
				for (int j = 0; j < tiles.getCountVerticalTiles(); j++) {
					ensureTileRequester();
					// The loop over horizontal tiles supplies the column and the vertical loop the
					// row, matching getRow and getCol used in paint.
					tileRequester.requestTile(new TileKey(surfaceState.building,
							surfaceState.currentFloor, tiles, j, i));
				}
			}
		}
	}

	@Override
	public void paint(Canvas canvas, SurfaceState surfaceState) {
		// The background is filled first, so any area without a bitmap shows the no-tile paint.
		canvas.drawRect(0, 0, surfaceState.surfaceWidth, surfaceState.surfaceHeight, noTilePaint);
		if (surfaceState.currentFloor == null) {
			return;
		}
		this.currentState = surfaceState;
		ensureTileRequester();

		TileKey[][] tiles = surfaceState.getVisibleTiles(1);
		if (tiles == null) {
			return;
		}
		// Each previously visible tile missing from the new grid has its request cancelled.
		if (this.lastTiles != null) {
			for (int i = 0; i < lastTiles.length; i++) {
				for (int j = 0; j < lastTiles[i].length; j++) {
					boolean contains = false;
					outer: for (int k = 0; k < tiles.length; k++) {
						for (int l = 0; l < tiles[k].length; l++) {
							if (tiles[k][l].equals(lastTiles[i][j])) {
								contains = true;
								break outer;
							}
						}
					}
					if (!contains) {
						tileRequester.cancelTile(lastTiles[i][j]);
					}
				}
			}
		}
		canvas.save();
		// Scaling around the map origin lets tiles be placed on an unzoomed 256-pixel grid.
		canvas.scale(surfaceState.mapZoomFactor, surfaceState.mapZoomFactor,
				surfaceState.getMapX(), surfaceState.getMapY());
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				int scaleFactor = 2;
				int maxTileSize = surfaceState.currentFloor.getDefaultMap().getMaxTileSize();
				TileKey tileKey = tiles[i][j];
				boolean scaled = false;
				Bitmap tile = tileCache.get(tileKey);
				// Fallback chain: with tile size 256 and max 1024, it tries the 512 tile at row/2,
				// col/2, then the 1024 tile at row/4, col/4.
				if (tile == null) {
					// A tile already held in fullTileCache under this key is not requested again.
					if (fullTileCache.get(tileKey) == null) {
						tileRequester.requestTile(tileKey);
					}
					int bigTileSize = tileKey.getTileSize() * 2;
					while (bigTileSize <= maxTileSize) {
						Tiles tiles2 = surfaceState.currentFloor.getDefaultMap()
								.getFittingResolution(
										bigTileSize
												* surfaceState.currentFloor.getDefaultMap()
														.getMmPerPixelBase());
						TileKey modifiedKey = new TileKey(surfaceState.building,
								surfaceState.currentFloor, tiles2, tileKey.getRow() / scaleFactor,
								tileKey.getCol() / scaleFactor);
						tile = tileCache.get(modifiedKey);
						if (tile != null) {
							scaled = true;
							break;
						}
						scaleFactor *= 2;
						bigTileSize *= 2;
					}
					// Last resort is the coarsest resolution from fullTileCache; it counts as
					// scaled unless this key already has the maximum size.
					if (tile == null) {
						scaled = tileKey.getTileSize() == maxTileSize ? false : true;
						Tiles fittingResolution = surfaceState.currentFloor.getDefaultMap()
								.getFittingResolution(Double.MAX_VALUE);
						// For example, 1024 / 256 gives 4, so one coarse tile covers 4 by 4 fine
						// tiles.
						scaleFactor = fittingResolution.getTileSize() / tileKey.getTileSize();
						tile = fullTileCache.get(new TileKey(surfaceState.building,
								surfaceState.currentFloor, fittingResolution, tileKey.getRow()
										/ scaleFactor, tileKey.getCol() / scaleFactor));
					}
				}
				if (tile != null) {
					if (scaled) {
						Rect canvasRect = getTileCanvasRect(surfaceState, tileKey);
						// Row and column modulo scaleFactor pick the sub-cell; row 5 with factor 4
						// is sub-row 1 of coarse row 1.
						canvas.drawBitmap(tile, getBitmapCropRect(tile, tileKey.getRow()
								% scaleFactor, tileKey.getCol() % scaleFactor, scaleFactor),
								canvasRect, null);
					} else {
						// Unscaled bitmaps are drawn at their own size at column × 256, row × 256.
						canvas.drawBitmap(tile,
								surfaceState.getMapX() + tileKey.getCol() * 256,
								surfaceState.getMapY() + tileKey.getRow() * 256, null);
					}
				} else {
					logger.debug("did not load tile at row {}, col {}", i, j);
				}
			}
		}
		canvas.restore();
		this.lastTiles = tiles;
	}

	/**
	 * Each sub-cell is 256 / scaleFactor pixels wide and is clipped at the bitmap edge; with
	 * factor 2, column 1 gives left 128 and width 128, cut to 72 if the bitmap is 200 wide.
	 */
	private final Rect getBitmapCropRect(Bitmap tile, int row, int col, int scaleFactor) {
		int width = 256 / scaleFactor;
		int height = 256 / scaleFactor;

		int left = col * width;
		int top = row * height;

		if (left + width > tile.getWidth()) {
			width = tile.getWidth() - left;
		}
		if (top + height > tile.getHeight()) {
			height = tile.getHeight() - top;
		}

		Rect rect = new Rect(left, top, left + width, top + height);
		return rect;
	}

	/**
	 * The target cell is 256 pixels square, narrowed at the right and bottom edges to the total
	 * pixel size of the current tiles.
	 */
	private final Rect getTileCanvasRect(SurfaceState surfaceState, TileKey key) {
		int left = (int) (surfaceState.getMapX() + key.getCol() * 256);
		int top = (int) (surfaceState.getMapY() + key.getRow() * 256);
		int width = Math.min(256, surfaceState.currentTiles.getSumPixWidth() - 256 * key.getCol());
		int height = Math
				.min(256, surfaceState.currentTiles.getSumPixHeight() - 256 * key.getRow());
		Rect rect = new Rect(left, top, left + width, top + height);
		return rect;
	}

	@Override
	public void onError(IndoorsException exception) {
		logger.error("could not load tile {}", exception);
	}

	@Override
	public void tileFinished(TileKey requestKey, Bitmap tile) {
		if (currentState != null && currentState.currentFloor != null) {
			// Maximum-size tiles go to fullTileCache only when the map has more than one Tiles
			// set; all others go to tileCache.
			if (requestKey.getTileSize() == currentState.currentFloor.getDefaultMap().getMaxTileSize()
					&& currentState.currentFloor.getDefaultMap().getTiles().size() != 1) {
				fullTileCache.put(requestKey, tile);
			} else {
				tileCache.put(requestKey, tile);
			}
		}
		// A repaint is requested even when the tile was not stored.
		surface.updatePainter();
	}

	@Override
	public void destroy() {
		// Unregistering first stops floor changes from issuing new requests after the caches are
		// cleared.
		surfaceState.removeFloorChangeListener(this);
		tileCache.evictAll();
		fullTileCache.evictAll();
	}
}
