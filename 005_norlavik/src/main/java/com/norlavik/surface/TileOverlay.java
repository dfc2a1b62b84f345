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
 * This overlay draws the floor plan tiles.
 */
public class TileOverlay implements TileRequester.TileRequestCallback, IndoorsSurfaceOverlay, SurfaceState.FloorChangeListener
{

    private static final Logger	logger				= LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	/** Paint for the debug tile outlines. */
	@Deprecated
	private final Paint			debugTextPaint		= new Paint();

	/** Paint to call when no tile is available. */
	private final Paint			noTilePaint;

	/**
	 * Holds the tiles of the largest tile size; if a zoomed in tile is missing, this cache can be used to render a tile for showing the same amount of pixels from
	 * a lower resolution.
	 */
	private LruCache<TileKey, Bitmap> fullTileCache;

	/**
	 * This can be used to scale up a small area of an existing tile for showing data while the requested tile is loaded.
	 */
	private LruCache<TileKey, Bitmap> tileCache;

	/** Tiles visible at the last paint. */
	private TileKey[][]			lastVisibleTiles;

	private TileRequester		tileRequester;

	private final IndoorsSurface surface;

	private SurfaceState		paintedState		= null;

	/**
	 * State whose floor changes trigger requesting all tiles of the new floor.
	 */
	private SurfaceState floorState;

	public TileOverlay(IndoorsSurface indoorsSurface, SurfaceState floorState)
	{
		surface = indoorsSurface;
		this.floorState = floorState;
		noTilePaint = new Paint();
		fullTileCache = new TileBitmapCache();
		tileCache = new TileBitmapCache();
	}

	@Override
	public void initialize(SurfacePainterConfiguration configuration)
	{
		configuration.getNoTilePaintConfiguration().applyTo(noTilePaint);
		configuration.getDebugTextPaintConfiguration().applyTo(debugTextPaint);
		// subscribe for initially loaded floor
		floorState.registerFloorChangeListener(this);
	}

	@Override
	public void floorChanged(SurfaceState state)
	{
		requestAllTiles(state);
	}

	/**
	 * Creates a TileRequester if not yet set (lazy initialization).
	 */
	private void ensureRequester()
	{
		if (this.tileRequester == null)
		{
			this.tileRequester = IndoorsFactory.getInstance().getTileRequester(this);
		}
	}

	/**
	 * Requests all tiles of the default map at maximum resolution.
	 */
	private void requestAllTiles(final SurfaceState state)
	{
		// A map with only one tile was loaded as a single image, so there is nothing to prefetch.
		if (state.currentFloor.getDefaultMap().getTiles().size() == 1) // do not need that, we loaded everything as single image anyway
		{
			return;
		}

		// Locks the same state object as the smoothing thread and the position callbacks, so the
		// floor cannot change while keys are built.
		synchronized (state)
		{
			// Same resolution the paint fallback uses for the full-size tiles.
			Tiles fitRes = state.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
			for (int i = 0; i < fitRes.getCountHorizontalTiles(); i++)
			{
				for (int j = 0; j < fitRes.getCountVerticalTiles(); j++)
				{
					ensureRequester();
					// TileKey takes row before column, so the vertical index j comes first.
					this.tileRequester.requestTile(new TileKey(state.building, state.currentFloor, fitRes, j, i));
				}
			}
		}
	}

	@Override
	public void paint(final Canvas canvas, SurfaceState state)
	{
		// draw the no-tile background first
		canvas.drawRect(0, 0, state.surfaceWidth, state.surfaceHeight, this.noTilePaint);
		if (state.currentFloor == null)
			return;

		// Remembered so tileFinished can decide which cache a finished tile goes to.
		this.paintedState = state;

		this.ensureRequester();

		// calculate paintable floor plan area
	
		TileKey[][] visibleTiles = state.getVisibleTiles(1);
		// With nothing visible, lastVisibleTiles is left as is and no requests are cancelled.
		if (visibleTiles == null)
		{
			return;
		}



		
		// Cancels requests for tiles from the last paint that are no longer visible; every old key
		// is compared with every new key.
		if (this.lastVisibleTiles != null)
		{
			// there are pending requests that we need to cancel to remove them
			// from the work queue
			for (int outerRow = 0; outerRow < this.lastVisibleTiles.length; outerRow++)
			{
				for (int outerColumn = 0; outerColumn < this.lastVisibleTiles[outerRow].length; outerColumn++)
				{
					boolean stillVisible = false;
					for (int innerRow = 0; innerRow < visibleTiles.length; innerRow++)
					{
						for (int innerColumn = 0; innerColumn < visibleTiles[innerRow].length; innerColumn++)
						{
							if (visibleTiles[innerRow][innerColumn].equals(this.lastVisibleTiles[outerRow][outerColumn]))
							{
								stillVisible = true;
								break;
							}
						}
					}

					if (!stillVisible)
					{
						this.tileRequester.cancelTile(this.lastVisibleTiles[outerRow][outerColumn]);
					}
				}
			}
		}

		

		canvas.save();
		// Tile positions below are in unzoomed map pixels; the zoom is applied around the map
		// origin and undone by restore.
		canvas.scale(state.mapZoomFactor, state.mapZoomFactor, state.getMapX(), state.getMapY());

		for (int row = 0; row < visibleTiles.length; row++)
			for (int col = 0; col < visibleTiles[row].length; col++)
			{
				// One resolution step coarser, a tile covers 2x2 of the current tiles, so row and
				// column are halved.
				int reusableBitmapOffsetMultiplier = 2;
				int maxTileSize = state.currentFloor.getDefaultMap().getMaxTileSize();
				TileKey tile = visibleTiles[row][col];
				boolean rescaled = false;
				// assume that we have to load the tile from somewhere
				Bitmap bitmap = this.tileCache.get(tile);
				if (bitmap == null)
				{
					// A tile already in the full-size cache is not requested again; the full-size
					// lookup below finds it with factor 1.
					if( this.fullTileCache.get(tile) == null ){
						this.tileRequester.requestTile(tile);
					}

					{

						// check for lower resolution scaled tiles
						for (int tileSize = tile.getTileSize() * 2; tileSize <= maxTileSize; tileSize *= 2)
						{
							// For a 256 tile with max size 1024, this checks 512 with row/2, then
							// 1024 with row/4.
							Tiles fitRes = state.currentFloor.getDefaultMap().getFittingResolution(tileSize * state.currentFloor.getDefaultMap().getMmPerPixelBase());
							TileKey reusableTile = new TileKey(state.building, state.currentFloor, fitRes, tile.getRow() / reusableBitmapOffsetMultiplier, tile.getCol() / reusableBitmapOffsetMultiplier);
							bitmap = this.tileCache.get(reusableTile);
							if (bitmap != null)
							{
								rescaled = true;
								break;
							}
								// Kept equal to tileSize / tile.getTileSize() for the source
								// rectangle.
								reusableBitmapOffsetMultiplier *= 2;

						}
					}


					if (bitmap == null){
						// Only a tile that is itself full size is drawn unscaled.
						rescaled = tile.getTileSize() != maxTileSize;

						// check for full size bitmap of tile
						Tiles fitRes = state.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
						// Full size 1024 and tile 256 give factor 4: tile row 5 lies in full-size
						// row 1, sub-row 5 % 4 = 1.
						int factor = fitRes.getTileSize() / tile.getTileSize();
						TileKey oneBitmap = new TileKey(state.building, state.currentFloor, fitRes, tile.getRow() / factor, tile.getCol() / factor);
						bitmap = this.fullTileCache.get(oneBitmap);
						reusableBitmapOffsetMultiplier = factor;

					}
				}

				if (bitmap != null)
				{
					if (rescaled)
					{
						// we're using a larger bitmap data and show a scaled
						// down part of a larger high res bitmap
						Rect to = computeDestRect(state, tile);
						canvas.drawBitmap(bitmap, this.computeSourceRect(bitmap, tile.getRow() % reusableBitmapOffsetMultiplier, tile.getCol() % reusableBitmapOffsetMultiplier, reusableBitmapOffsetMultiplier), to,
								null);
					}
					else
					{
						// Every tile covers 256 map pixels, whatever its resolution.
						canvas.drawBitmap(bitmap, (tile.getCol() * 256) + state.getMapX(), (tile.getRow() * 256) + state.getMapY(), null);
					}
					if (state.debugEnabled)
						canvas.drawRect((tile.getCol() * 256) + state.getMapX(), (tile.getRow() * 256) + state.getMapY(), (tile.getCol() * 256) + state.getMapX()
								+ 256.0F, (tile.getRow() * 256) + state.getMapY() + 256.0F, this.debugTextPaint);

				}
				else
				{
					// Nothing is drawn; the no-tile background stays visible.
					logger.debug("did not load tile at row {}, col {}", row, col);
				}
			}

		canvas.restore();

		this.lastVisibleTiles = visibleTiles;

	}

	


	/**
	 * Depending on (reused) bitmap size as well as the row and col in source multiplied by the factor tile size.
	 */
	private final Rect computeSourceRect(Bitmap bitmap, int row, int col, int tilesPerRowFactor)
	{
		// Factor 4 gives a 64 px part; col 3 starts at x 192. A 200 px wide edge bitmap clips the
		// width to 8.
		int tileWidth = 256 / tilesPerRowFactor;
		int tileHeight = 256 / tilesPerRowFactor;
		int x1 = col * tileWidth;
		int y1 = row * tileHeight;
		if (x1 + tileWidth > bitmap.getWidth())
		{
			tileWidth = bitmap.getWidth() - x1;
		}
		if (y1 + tileHeight > bitmap.getHeight())
		{
			tileHeight = bitmap.getHeight() - y1;
		}
		return new Rect(x1, y1, x1 + tileWidth, y1 + tileHeight);
	}

	/**
	 * Computing the destination and taking tiles bigger than the map into account
	 */
	private final Rect computeDestRect(final SurfaceState state, TileKey tile)
	{
		int x1 = (int) ((tile.getCol() * 256) + state.getMapX());
		int y1 = (int) ((tile.getRow() * 256) + state.getMapY());
		// Clips at the map edge: width 600 and col 2 give x 512 to 600.
		int x2 = x1 + Math.min(256, state.currentTiles.getSumPixWidth() - (tile.getCol() * 256));
		int y2 = y1 + Math.min(256, state.currentTiles.getSumPixHeight() - (tile.getRow() * 256));
		return new Rect(x1, y1, x2, y2);
	}

	@Override
	public void onError(IndoorsException exception)
	{
		logger.error("could not load tile {}", exception);
	}

	@Override
	public void tileFinished(TileKey tileKey, Bitmap bitmap)
	{
		// Without a painted floor the bitmap is dropped, but a repaint is still requested.
		if (this.paintedState != null && this.paintedState.currentFloor != null)
		{
			// Full-size tiles go to fullTileCache unless the map is one single tile.
			if (tileKey.getTileSize() ==  this.paintedState.currentFloor.getDefaultMap().getMaxTileSize()
					&& this.paintedState.currentFloor.getDefaultMap().getTiles().size() !=1 )
			{
				this.fullTileCache.put(tileKey, bitmap);
			}else{
				this.tileCache.put(tileKey, bitmap);
			}
		}
		
		this.surface.updatePainter();
	}

	@Override
	public void destroy(){
		// Later floor changes no longer request tiles.
		this.floorState.removeFloorChangeListener(this);
		tileCache.evictAll();
		fullTileCache.evictAll();
	}
}
