package com.norlavik.surface;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norlavik.library.model.TileKey;

/**
 * Tile bitmaps of the tile overlays, least recently used dropped first; sized in bytes, up to an
 * eighth of the heap.
 */
public class TileBitmapCache extends LruCache<TileKey, Bitmap> {

	public TileBitmapCache() {
		super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(TileKey key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
