/*
 * Background overlay that clears the surface with the no-tile paint and draws the current floor's
 * map from 256-pixel tiles. For each visible tile it uses tileCache. On a miss it requests the
 * tile and falls back to a cropped, scaled part of a larger loaded tile, or finally of a full-size
 * tile from fullSizeTileCache. Bitmaps arrive asynchronously through tileFinished, which files
 * them into one of the two caches and requests a repaint. A floor change, reported through the
 * listener registered in initialize, prefetches every full-size tile. Tiles that left the view
 * since the last paint are cancelled.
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

/**
 * Draw the map in the background. Manages the usage of the TileCache and calls
 * for new tiles to load.
 */
public class TileLayer implements TileRequester.TileRequestCallback, IndoorsSurfaceOverlay,
		SurfaceState.FloorChangeListener {

	private final static Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private final IndoorsSurface surface;

	private TileRequester tileRequester;

	private LruCache<TileKey, Bitmap> tileCache;

	@Deprecated
	private final Paint debugPaint = new Paint();
	private final Paint noTilePaint;

	// holds the tiles of the maximum tile size, used as fallback
	private LruCache<TileKey, Bitmap> fullSizeTileCache = new TileBitmapCache();
	/**
	 * The last state painted with a floor. tileFinished reads its floor to choose a cache, so
	 * bitmaps arriving before such a paint are not cached.
	 */
	private SurfaceState lastState = null;
	private SurfaceState surfaceState;

	private TileKey[][] lastVisibleTiles;

	public TileLayer(IndoorsSurface surface, SurfaceState state) {
		super();
		this.surface = surface;
		this.surfaceState = state;
		this.noTilePaint = new Paint();

		tileCache = new TileBitmapCache();
	}

	@Override
	public void initialize(SurfacePainterConfiguration paintConfiguration) {
		paintConfiguration.getNoTilePaintConfiguration().applyTo(noTilePaint);
		paintConfiguration.getDebugTextPaintConfiguration().applyTo(debugPaint);

		surfaceState.registerFloorChangeListener(this);
	}

	@Override
	public void floorChanged(SurfaceState state) {
		this.requestTiles(state);
	}

	/**
	 * Created lazily from the factory with this layer as the callback.
	 */
	private void ensureTileRequester() {
		if (this.tileRequester == null) {
			this.tileRequester = IndoorsFactory
					.getInstance()
					.getTileRequester(this);
		}
	}

	private void requestTiles(SurfaceState state) {
		// Single-tile maps skip the prefetch; their one tile is requested during paint and stored
		// in tileCache.
		if (state.currentFloor.getDefaultMap().getTiles().size() == 1)
			return;

		synchronized (state) {
			// The resolution for Double.MAX_VALUE is the one paint treats as full size in its last
			// fallback.
			Tiles resolution = state.currentFloor
					.getDefaultMap().getFittingResolution(Double.MAX_VALUE);

			for (int col = 0; col < resolution.getCountHorizontalTiles(); col++) {
				for (int row = 0; row < resolution.getCountVerticalTiles(); row++) {
					ensureTileRequester();
					tileRequester.requestTile(new TileKey(state.building,
							state.currentFloor, resolution, row, col));
				}
			}
		}
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {

		canvas.drawRect(0, 0, state.surfaceWidth, state.surfaceHeight,
				noTilePaint);

		if (state.currentFloor == null)
			return;

		this.lastState = state;

		ensureTileRequester();

		TileKey[][] loadedTiles = state.getVisibleTiles(1);
		if (loadedTiles == null)
			return;

		// A tile from the previous grid that is absent from the new grid is cancelled. Each old
		// key is searched through the whole new grid.
		if (lastVisibleTiles != null) {
			// cancel loading the last tiles that are not visible anymore
			for (int row = 0; row < lastVisibleTiles.length; row++)
				for (int col = 0; col < lastVisibleTiles[row].length; col++) {
					boolean found = false;
					for (int currentRow = 0; currentRow < loadedTiles.length; currentRow++)
						for (int currentCol = 0; currentCol < loadedTiles[currentRow].length; currentCol++) {
							if (loadedTiles[currentRow][currentCol]
									.equals(lastVisibleTiles[row][col])) {
								found = true;
								break;
							}
						}
					if (!found)
						tileRequester.cancelTile(lastVisibleTiles[row][col]);
				}
		}

		Bitmap bmp;
		canvas.save();
		// Tiles are placed in unscaled 256-pixel steps from the map origin, and the canvas scale
		// around that origin applies the zoom.
		canvas.scale(state.mapZoomFactor, state.mapZoomFactor,
				state.getMapX(), state.getMapY());
		for (int row = 0; row < loadedTiles.length; row++)
			for (int col = 0; col < loadedTiles[row].length; col++) {
				boolean spanImage = false;
				// How many requested tiles fit across one bigger tile per axis. It doubles
				// together with tileSize.
				int factor = 2; // the factor of spanning
				int maxTileSize = state.currentFloor.getDefaultMap()
						.getMaxTileSize();

				TileKey key = loadedTiles[row][col];
				bmp = tileCache.get(key);

				if (bmp == null) {
					/*
					 * request the tile unless the full size cache already
					 * holds it
					 */
					if (fullSizeTileCache.get(key) == null)
						tileRequester.requestTile(key);

					/*
					 * look for a bigger loaded image and span it, up to the
					 * full size
					 */
					int tileSize = key.getTileSize() * 2;
					while (tileSize <= maxTileSize) {
						Tiles resultingResolution = state.currentFloor
								.getDefaultMap().getFittingResolution(
										tileSize
												* state.currentFloor
														.getDefaultMap()
														.getMmPerPixelBase());
						// a bigger tile that is already loaded and the image
						// needs cropping
						TileKey biggerTile = new TileKey(state.building,
								state.currentFloor, resultingResolution,
								key.getRow() / factor, key.getCol() / factor);
						bmp = tileCache.get(biggerTile);

						if (bmp != null) {
							spanImage = true;
							break;
						}

						factor *= 2;
						tileSize *= 2;
					}
					if (bmp == null) {
						/*
						 * present full size image if nothing better was found
						 */
						spanImage = key.getTileSize() != maxTileSize;
						Tiles resultingResolution = state.currentFloor
								.getDefaultMap().getFittingResolution(
										Double.MAX_VALUE);
						// For example, with 2048-pixel full tiles and a 256 key, factor is 8, and
						// row 5 maps to full tile row 0.
						factor = resultingResolution.getTileSize()
								/ key.getTileSize();
						TileKey fullSize = new TileKey(state.building,
								state.currentFloor, resultingResolution,
								key.getRow() / factor, key.getCol() / factor);
						bmp = fullSizeTileCache.get(fullSize);
					}
				}

				if (bmp != null) {
					if (spanImage) {
						/*
						 * the image is a part of a bigger tile, scaled up
						 */
						Rect dst = getDestRect(state, key);
						// Crops the sub-square at row%factor, col%factor and stretches it over the
						// key's destination.
						canvas.drawBitmap(bmp,
								getSourceRect(bmp, key.getRow() % factor,
										key.getCol() % factor, factor), dst,
								null);
					} else {
						/*
						 * the image is drawn unscaled at the tile's position
						 */
						canvas.drawBitmap(bmp, key.getCol() * 256
								+ state.getMapX(), key.getRow() * 256
								+ state.getMapY(), null);
					}
					if (state.debugEnabled)
						canvas.drawRect(
								key.getCol() * 256 + state.getMapX(),
								key.getRow() * 256 + state.getMapY(),
								key.getCol() * 256 + state.getMapX() + 256.0F,
								key.getRow() * 256 + state.getMapY() + 256.0F,
								debugPaint);
				} else {
					logger.debug("did not load tile at row {}, col {}", row,
							col);
				}
			}
		canvas.restore();
		lastVisibleTiles = loadedTiles;
	}

	/**
	 * convenience for selecting one sub-image, span of 2 means the source image
	 * was reduced to 1/2 of the size
	 */
	private final Rect getSourceRect(Bitmap bmp, int row, int col, int span) {
		// For example, span 8 at row 5, col 3 selects a 32-pixel square at (96,160), clipped where
		// the bitmap is smaller.
		int srcWidth = 256 / span;
		int srcHeight = 256 / span;

		int offsetX = srcWidth * col;
		int offsetY = srcHeight * row;

		if (offsetX + srcWidth > bmp.getWidth())
			srcWidth = bmp.getWidth() - offsetX;
		if (offsetY + srcHeight > bmp.getHeight())
			srcHeight = bmp.getHeight() - offsetY;

		return new Rect(offsetX, offsetY, offsetX + srcWidth, offsetY
				+ srcHeight);
	}

	private final Rect getDestRect(SurfaceState state, TileKey key) {
		int left = (int) (key.getCol() * 256 + state.getMapX());
		int top = (int) (key.getRow() * 256 + state.getMapY());
		// Clips the last column and row to the map's pixel size. For example, a total width of
		// 1100 at col 4 leaves min(256, 76) = 76 px.
		int right = left
				+ Math.min(256, state.currentTiles.getSumPixWidth()
						- (256 * key.getCol()));
		int bottom = top
				+ Math.min(256, state.currentTiles.getSumPixHeight()
						- (256 * key.getRow()));

		return new Rect(left, top, right, bottom);
	}

	@Override
	public void onError(IndoorsException ex) {
		logger.error("could not load tile {}", ex);
	}

	@Override
	public void tileFinished(final TileKey key, final Bitmap bitmap) {
		if (lastState != null && lastState.currentFloor != null) {
			// On multi-tile maps, max-size tiles go to the fallback cache; every other tile, and a
			// single-tile map's tile, goes to tileCache.
			if (key.getTileSize() == lastState.currentFloor.getDefaultMap()
					.getMaxTileSize()
					&& lastState.currentFloor.getDefaultMap().getTiles().size() != 1)
				fullSizeTileCache.put(key, bitmap);
			else
				tileCache.put(key, bitmap);
		}
		// Repaints even when the bitmap was not cached, because no floor was painted yet.
		surface.updatePainter();
	}

	@Override
	public void destroy() {
		// Unregisters first so that no further floor change prefetches into caches that are being
		// emptied.
		surfaceState.removeFloorChangeListener(this);
		tileCache.evictAll();
		fullSizeTileCache.evictAll();
	}
}
