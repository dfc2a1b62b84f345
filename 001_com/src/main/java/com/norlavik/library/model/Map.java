package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.model.DefaultMap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parcelable wrapper around a default map and its tile sets. Each tile set gets its mm-per-pixel
 * value when it is built.
 */
public class Map implements Parcelable {

	private DefaultMap defaultMap;
	private ArrayList<Tiles> tiles;

	Map(DefaultMap map) {
		this.defaultMap = map;
		this.tiles = new ArrayList<Tiles>();
		if (map.getTiles() != null) {
			for (com.norlavik.model.Tiles tile : map.getTiles().values()) {
				Tiles t = new Tiles(tile,
						map.getMmPerPixelBase() * tile.getTileSize());
				this.tiles.add(t);
			}
		}
	}

	public long getId() {
		return defaultMap.getId();
	}

	public int getMaxTileSize() {
		return defaultMap.getMaxTileSize();
	}

	public double getMmPerPixelBase() {
		return defaultMap.getMmPerPixelBase();
	}

	public ArrayList<Tiles> getTiles() {
		return tiles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(defaultMap.getId());
		dest.writeInt(defaultMap.getMaxTileSize());
		dest.writeDouble(defaultMap.getMmPerPixelBase());
		// Tiles keep their parcelled mm-per-pixel. They are not recomputed from the base on the
		// way back.
		dest.writeTypedList(tiles);
	}

	public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
		public Map createFromParcel(Parcel in) {
			return new Map(in);
		}

		public Map[] newArray(int size) {
			return new Map[size];
		}
	};

	private Map(Parcel in) {
		defaultMap = new DefaultMap();
		this.defaultMap.setId(in.readLong());
		this.defaultMap.setMaxTileSize(in.readInt());
		this.defaultMap.setMmPerPixelBase(in.readDouble());
		tiles = new ArrayList<Tiles>();
		in.readTypedList(tiles, Tiles.CREATOR);
	}

	/**
	 * Returns the most fitting {@link Tiles} for a given mm per pixel
	 * resolution.
	 * 
	 * @param pixelResolution
	 * @return Tiles or null if not found.
	 */
	public Tiles getFittingResolution(double pixelResolution) {

		// The array is sorted ascending, so index 0 is the finest set. An empty map skips the loop
		// and returns null.
		double[] resolutions = getResolutionsNaturalOrder();

		for (int i = 0; i < resolutions.length; i++) {

			/* resolution is lower than the lowest available resolution */
			if (i == 0 && pixelResolution <= resolutions[0]) {

				Tiles tile = findTilesByResolution(resolutions[i]);
				return tile;
			}

			/*
			 * resolution is higher than the highest available resolution
			 */
			if (i == resolutions.length - 1
					&& pixelResolution >= resolutions[i]) {

				Tiles tile = findTilesByResolution(resolutions[i]);
				com.norlavik.model.Tiles internalTiles = new com.norlavik.model.Tiles();
				internalTiles.setCountHorizontalTiles(tile
						.getCountHorizontalTiles());
				internalTiles.setCountVerticalTiles(tile.getCountVerticalTiles());
				internalTiles.setSumPixHeight(tile.getSumPixHeight());
				internalTiles.setSumPixWidth(tile.getSumPixWidth());
				internalTiles.setMap(defaultMap);
				internalTiles.setId(tile.getId());
				internalTiles.setTileSize(tile.getTileSize());

				tile = new Tiles(internalTiles,
						defaultMap.getMmPerPixelBase()
								* internalTiles.getTileSize());
				return tile;
			}

			if (i < resolutions.length - 1) {

				/*
				 * the current resolution is bigger than at least one available
				 * resolution and smaller than at least one other available
				 * resolution, so we need to find the closest available
				 * resolution
				 */
				if (pixelResolution >= resolutions[i]
						&& pixelResolution <= resolutions[i + 1]) {

					// Picks the nearer neighbour, and ties go to the finer set. With neighbours 10
					// and 20, a request of 15 gives 10 and 16 gives 20.
					if (pixelResolution <= (resolutions[i] + resolutions[i + 1]) / 2d) {
						Tiles tile = findTilesByResolution(resolutions[i]);
						return tile;
					} else {
						Tiles tile = findTilesByResolution(resolutions[i + 1]);
						return tile;
					}
				}
			}

		}
		return null;
	}

	/**
	 * @return the possible {@link Tiles} resolutions in ascending order, i.e.
	 *         the smallest resolution (the highest image resolution) at
	 *         position 0
	 */
	public double[] getResolutionsNaturalOrder() {

		double[] resolutions = new double[tiles.size()];

		for (int i = 0; i < tiles.size(); i++) {
			resolutions[i] = tiles.get(i).getMmPerPixel();
		}

		Arrays.sort(resolutions);

		return resolutions;

	}

	/**
	 * Exact double comparison works because the values come from this same tiles list. With
	 * duplicate resolutions the first match wins.
	 */
	Tiles findTilesByResolution(double resolution) {

		Tiles[] tiles = this.tiles.toArray(new Tiles[0]);

		if (tiles == null || tiles.length < 1) {
			return null;
		}

		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {

				if (resolution == tiles[i].getMmPerPixel()) {
					return tiles[i];
				}
			}
		}

		return null;
	}
}
