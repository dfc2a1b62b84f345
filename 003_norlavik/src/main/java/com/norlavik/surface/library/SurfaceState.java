/*
 * Holds the viewport of a map surface (pixel size, offset, zoom), the selected building, floor and
 * tile set, plus user, routing and highlight data, in volatile fields that other threads can read.
 * setBuilding picks the first floor through setFloor, which computes zoom limits, centres the map
 * and swaps in the tile resolution that fits the zoom. Zoom setters and adjustMapPosition keep the
 * offset inside the map's bounds. getVisibleTiles turns the viewport into tile keys. Position
 * changes made through setMapXY and floor changes are passed to registered listeners, and getCopy
 * takes a snapshot.
 */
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
 * a class saving the state of a map surface 
 *
 */
public class SurfaceState {
	
	// map
	public volatile int surfaceWidth;
	public volatile int surfaceHeight;
	
	/**
	 * Screen-pixel offset of the map's top-left corner on the surface; it is zero or negative when
	 * the map is larger than the surface, so the visible map area starts at -mapX.
	 */
	public volatile float mapX;
	public volatile float mapY;
	/**
	 * Screen pixels per tile pixel; each clamping method keeps it between mapZoomFactorMinimum and
	 * mapZoomFactorMaximum unless debug or overview mode is on.
	 */
	public volatile float mapZoomFactor = 1f;
	public volatile float mapZoomFactorMinimum;
	public volatile float mapZoomFactorMaximum = Float.MAX_VALUE;
		
	public volatile Building building;
	public volatile Floor currentFloor;
	public volatile Tiles currentTiles;
	
	// user 
	public volatile float userOrientationDegrees = Float.MAX_VALUE;
	/**
	 * Float.MAX_VALUE is the initial value, and setBuilding puts both coordinates back to it.
	 */
	public volatile float userPositionX = Float.MAX_VALUE;
	public volatile float userPositionY = Float.MAX_VALUE;
	public volatile int accuracy;
	
	// debug
	public volatile List<Coordinate> debugCoordinates = new ArrayList<Coordinate>();
	
	// routing
	private volatile List<Coordinate> routingPath; // null if no routing
	private volatile PathSnapper pathSnapper; // null if no snapping
	/**
	 * Read only when the two-argument setRoutingPath builds a snapper, so changing it later does
	 * not affect an existing snapper.
	 */
	public int snapThreshold = 5000;
	
	// view
	public volatile boolean debugEnabled = false;
	public volatile boolean overviewMode = false;
	public volatile boolean lockOnUserPosition = false;
	public volatile boolean paintAllZones = false;
	public volatile boolean orientedNaviArrow = false;
	public volatile boolean autoSelect = true;
	public static final int NO_FLOOR_SELECTED_BY_LIBRARY = Integer.MIN_VALUE;
	/**
	 * Holds NO_FLOOR_SELECTED_BY_LIBRARY until some other code stores a level.
	 */
	public volatile int lastFloorLevelSelectedByLibrary = NO_FLOOR_SELECTED_BY_LIBRARY;
	
	// other
	public volatile List<Zone> zones = new ArrayList<Zone>();
	public volatile List<Zone> tempHighlightedZones = new ArrayList<Zone>();
	public volatile List<Zone> permHighlightedZones = new ArrayList<Zone>();
	
	// margin pixels
	private static final int marginPixels = (int)UnitConverter.convertPixelsToDp(10); 
	
	/**
	 * Only this setter notifies position listeners; centerMap writes mapX and mapY directly, so
	 * listeners are not told when the map is centred.
	 */
	public synchronized void setMapXY(float mapX, float mapY) {
		this.mapX = mapX;
		this.mapY = mapY; 
		
		// update listeners
		if (mapPositionListeners.size()>0) {
			for (MapPositionListener listener : mapPositionListeners)
				listener.positionUpdate(this);
		}
	}
	
	public float getMapX() {
		return mapX;
	}
	
	public float getMapY() {
		return mapY;
	}
	
	/**
	 * Leaves any existing pathSnapper in place, so it can still refer to the previous path.
	 */
	public void setRoutingPath(List<Coordinate> path) {
		this.routingPath = path;
	}
	
	/**
	 * Passing false for snap, or a null path, clears the snapper.
	 */
	public void setRoutingPath(List<Coordinate> path, boolean snap) {
		this.routingPath = path;
		if (snap&&(path!=null))
			this.pathSnapper = new PathSnapper(path, snapThreshold);
		else this.pathSnapper = null;
	}
	
	public List<Coordinate> getRoutingPath() {
		return routingPath;
	}
	
	public PathSnapper getPathSnapper() {
		return this.pathSnapper;
	}
	
	/**
	 * returns the visible tiles which are either entirely or partially inside the map surface
	 * 
	 * @param tilesOffset how many rows/columns of tiles should be included outside of the surface 
	 * @return a two dimensional array of the visible tiles or null if no tiles are visible
	 */
	public TileKey[][] getVisibleTiles(int tilesOffset) {
		float tileWidth = 256.0f * mapZoomFactor;
		int offset = (int)(tilesOffset * tileWidth);
		
		// compute total map 
		Rect totalPixRect = new Rect(0, 0, (int)(currentTiles.getSumPixWidth()*mapZoomFactor), (int)(currentTiles.getSumPixHeight()*mapZoomFactor));
		
		// compute which parts of the map are currently visible (including offset)
		Rect visiblePart = new Rect();
		visiblePart.left = (int)(-mapX - offset);
		visiblePart.right = (int)(-mapX + surfaceWidth + offset);
		visiblePart.top = (int) (-mapY - offset);
		visiblePart.bottom = (int) (-mapY + surfaceHeight + offset);
				
		// return null if no tiles are visible
		if (!totalPixRect.intersect(visiblePart))
			return null;
		
		// compute visible tiles
		Rect visibleTiles = new Rect();
		visibleTiles.left = (int) (totalPixRect.left / tileWidth);
		visibleTiles.right = (int) (totalPixRect.right / tileWidth);
		visibleTiles.top = (int) (totalPixRect.top / tileWidth);
		visibleTiles.bottom = (int) (totalPixRect.bottom / tileWidth);
		
		// compute two dimensional array
		int xTiles = visibleTiles.bottom - visibleTiles.top;
		int yTiles = visibleTiles.right - visibleTiles.left;
		TileKey[][] tiles = new TileKey[xTiles+1][yTiles+1];
		
		for (int x = 0; x <= xTiles; x++) {
			for (int y = 0; y <= yTiles; y++) {
				tiles[x][y] = new TileKey(building,currentFloor,currentTiles,x+visibleTiles.top,y+visibleTiles.left);
			}
		}		
		
		return tiles;
	}
	
	/**
	 * selects the most fitting background from the current floor's list of available backgrounds based on the currently selected map's milimeters per pixel
	 */
	public void selectFittingBackground() {
		if ((currentFloor==null)||(currentTiles==null))
			return;
		
		updateZoomLimits();
		
		float zoomFactor = mapZoomFactor;
		double selectedMmPerPixel = currentTiles.getMmPerPixel() / zoomFactor;
		
		Tiles fittingTiles = currentFloor.getDefaultMap().getFittingResolution(selectedMmPerPixel);
		
		if ((fittingTiles!=null)&&(!currentTiles.equals(fittingTiles))) {
			synchronized (this) {
				// adjust mapZoomFactor
				mapZoomFactor = (float) (fittingTiles.getMmPerPixel() / (currentTiles.getMmPerPixel() / zoomFactor));
			
				currentTiles = fittingTiles;
			
				updateZoomLimits();
			}
		}
	}
	
	/**
	 * With the map larger than the surface the offsets come out negative, which centres the
	 * overflow on both sides.
	 */
	private void centerMap() {
		mapX = (surfaceWidth - (currentTiles.getSumPixWidth() * mapZoomFactor)) / 2; 
		mapY = (surfaceHeight - (currentTiles.getSumPixHeight() * mapZoomFactor)) / 2; 
	}
	
	/**
	 * The default minimum fits the whole map on the tighter axis. The default maximum divides the
	 * tile mm per pixel by marginPixels. minZoomIn and maxZoomIn replace these when they hold a
	 * value other than their sentinel. A pending currentZoom is applied once and then reset.
	 * Otherwise the zoom is clamped. When it is clamped down, the offset is scaled by the same
	 * ratio: max 2, zoom 4 and mapX -1000 give -500.
	 */
	private void updateZoomLimits() {
		if (debugEnabled)
			return;
		
		if (overviewMode)
			return;
		
		if (currentTiles==null)
			return;
		
		float minimumForWidth = ((surfaceWidth - 0) / (float) (currentTiles.getSumPixWidth())); 
		float minimumForHeight = ((surfaceHeight - 0) / (float) (currentTiles.getSumPixHeight()));
	
		if (maxZoomIn!=Integer.MAX_VALUE)
			mapZoomFactorMaximum = zoomFactorForLevel(maxZoomIn);
		else mapZoomFactorMaximum = (float) (currentTiles.getMmPerPixel() / marginPixels);
		
		if (minZoomIn!=Integer.MIN_VALUE)
			mapZoomFactorMinimum = zoomFactorForLevel(minZoomIn);
		else mapZoomFactorMinimum = Math.min(minimumForWidth, minimumForHeight);
		
		if (currentZoom!=Integer.MIN_VALUE) {
			mapZoomFactor = zoomFactorForLevel(currentZoom);
			currentZoom = Integer.MIN_VALUE;
		} else {
			if (mapZoomFactor < mapZoomFactorMinimum) 
				mapZoomFactor = mapZoomFactorMinimum;
			else if (mapZoomFactor > mapZoomFactorMaximum)
			{
				float diff = mapZoomFactorMaximum / mapZoomFactor;
				mapX *= diff;
				mapY *= diff;
				mapZoomFactor = mapZoomFactorMaximum;
			}
		}
	}
	
	/**
	 * For a positive level, level divided by (getMmPerPixel()/1000) is the number of tile pixels
	 * spanning level, and that span is made to fill the shorter surface side. Example: a 1080x1920
	 * surface, 50 mm per pixel and level 20 give 400 pixels, so zoom 2.7. A level of zero or below
	 * also overwrites mapZoomFactorMinimum, with the larger of the two ratios.
	 */
	private float zoomFactorForLevel(int level) {
		if (level>0) {
			return (float) ((Math.min(surfaceWidth, surfaceHeight) - 0) / (level / (currentTiles.getMmPerPixel()/1.0e3)));
		}
		else {
			return mapZoomFactorMinimum = Math.max((surfaceWidth - 0) / (float) (currentTiles.getSumPixWidth()), 
	                (surfaceHeight - 0) / (float) (currentTiles.getSumPixHeight()));
		}
	}
	
	/**
	 * setMapXY(0, 0) notifies listeners before the zoom is changed. The smaller ratio keeps the
	 * whole map on screen. selectFittingBackground may then swap tiles and rescale the zoom, and
	 * since updateZoomLimits returns early in overview mode, no limits are applied here.
	 */
	public void determineMinimumZoomFactorOverviewMode() {
		setMapXY(0, 0);
		
		if (currentTiles==null)
			return;
		
		float minimumX = (float) (surfaceWidth) / currentTiles.getSumPixWidth(); 
		float minimumY = (float) (surfaceHeight) / currentTiles.getSumPixHeight();
		
		synchronized (this) {
			mapZoomFactor = Math.min(minimumY, minimumX);
	        
			centerMap();
		}
		
		selectFittingBackground();
	}
	
	/**
	 * Each axis on which the map is larger than the surface is clamped to [surface - map, 0], and
	 * a smaller axis is centred. Example: an 800 px surface and a 2000 px map give minX -1200, so
	 * x = 100 becomes 0 and x = -1500 becomes -1200.
	 */
	public void adjustMapPosition(int x, int y) {
		if (debugEnabled)
			return;
		
		if (overviewMode)
			return;
		
		if (currentTiles==null)
			return;
		
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		int mapPixelWidth = (int) (currentTiles.getSumPixWidth()*mapZoomFactor);
		int mapPixelHeight = (int) (currentTiles.getSumPixHeight()*mapZoomFactor);
		
		if ((mapPixelHeight > surfaceHeight)&&(mapPixelWidth > surfaceWidth)) {
			minX = surfaceWidth - mapPixelWidth - 0;
			minY = surfaceHeight - mapPixelHeight - 0;
			
			if (x < minX)
				x = minX;
			else if (x > maxX)
				x = maxX;
			
			if (y < minY) 
				y = minY;
			else if (y > maxY)
				y = maxY;
			
			setMapXY(x, y);
			
		} else if (mapPixelHeight > surfaceHeight) {
			minY = surfaceHeight - mapPixelHeight - 0;
			
			int centeredX = (surfaceWidth - mapPixelWidth) / 2;
			
			if (y < minY) 
				y = minY;
			else if (y > maxY)
				y = maxY;
			
			setMapXY(centeredX, y);
			
		} else if (mapPixelWidth > surfaceWidth) {
			minX = surfaceWidth - mapPixelWidth - 0;
			
			int centeredY = (surfaceHeight - mapPixelHeight) / 2;
			
			if (x < minX)
				x = minX;
			else if (x > maxX)
				x = maxX;
			
			setMapXY(x, centeredY);
			
		} else {
			centerMap();
		}
	}
	
	public void adjustMapPosition() {
		if (debugEnabled)
			return;
			
		if (overviewMode)
			return;
		
		if (currentTiles==null)
			return;
		
		adjustMapPosition((int)mapX, (int)mapY);
	}
	
	public boolean isOutOfBoundaries() {
		return isOutOfBoundariesX()||isOutOfBoundariesY();
	}
	
	/**
	 * Uses the same range as adjustMapPosition, but overview mode is not exempted here.
	 */
	public boolean isOutOfBoundariesX() {
		if (debugEnabled)
			return false;
		
		if (currentTiles==null)
			return false;
		
		int maxX = 0;
		int minX = (int) -(currentTiles.getSumPixWidth() * mapZoomFactor) + surfaceWidth - 0;
		
		if ((mapX > maxX) || (mapX < minX))
			return true;
		else return false;
	}
	
	public boolean isOutOfBoundariesY() {
		if (debugEnabled)
			return false;
		
		if (currentTiles==null)
			return false;
		
		int maxY = 0;
		int minY = (int) -(currentTiles.getSumPixHeight() * mapZoomFactor) + surfaceHeight - 0;
		
		if ((mapY > maxY) || (mapY < minY))
			return true;
		else return false;
	}
	
	/**
	 * Does nothing without a building, for a null floor, or when the floor id is unchanged. On the
	 * first floor, the zoom is reset to 0 so that updateZoomLimits raises it to the minimum, or to
	 * a pending currentZoom. In debug mode the flag is briefly cleared so the limits get computed,
	 * and then the limits are opened fully. A floor switch instead keeps the zoom, rescaled by
	 * selectFittingBackground, and clamps the position.
	 */
	public synchronized void setFloor(Floor floor) {
		if (building==null)
			return;
		
		if (floor==null)
			return;
		
		if ((currentFloor==null)||(currentFloor.getId()!=floor.getId())) {
                // True when an earlier floor was shown, which selects the branch that keeps the
                // view instead of resetting it.
                boolean mapChanged = currentFloor != null;

			currentFloor = floor;
			
			if (currentTiles==null) {
                	// new map
				currentTiles = currentFloor.getDefaultMap().getFittingResolution(0);	
			}
			else {
				// refresh fitting background map
				selectFittingBackground();
			}

			if (!mapChanged) {
				// new map
				mapZoomFactor = 0;
							
				if (overviewMode) 
					determineMinimumZoomFactorOverviewMode();
				else if (debugEnabled){
					// use minimum
					debugEnabled = false;
					updateZoomLimits();
					debugEnabled = true;
					mapZoomFactorMinimum = 0;
					mapZoomFactorMaximum = Float.MAX_VALUE;
				} else updateZoomLimits();
				
				// center map
				centerMap(); 
					
				selectFittingBackground();	
					
			} else {
				selectFittingBackground();
				adjustMapPosition();	
			}

			// update listeners
			if (floorChangeListeners.size()>0) {
				for (FloorChangeListener listener : floorChangeListeners)
					listener.floorChanged(this);
			}
		}
	}
	
	/**
	 * Clears debugCoordinates in place, so copies made by getCopy, which share that list, are
	 * cleared as well. With currentFloor reset to null, setFloor takes the first-floor path for
	 * floor 0.
	 */
	public synchronized void setBuilding(Building building) {
		this.building = building;
		currentFloor = null;
		currentTiles = null;
		userPositionX = Float.MAX_VALUE;
		userPositionY = Float.MAX_VALUE;
		
		// clear debug points
		debugCoordinates.clear();
		
		if (building!=null)
			setFloor(building.getFloors().get(0));
	}
	
	public void addPermanentlyHighlightedZone(Zone zone) {
		permHighlightedZones.add(zone);
	}
	
	public void clearPermanentlyHighlightedZones() {
		permHighlightedZones.clear();
	}
	
	/**
	 * Makes a shallow snapshot: lists, building, floor and tiles are shared by reference.
	 * pathSnapper, overviewMode, lockOnUserPosition, snapThreshold, the zoom-level fields and
	 * listeners are not copied, so the copy has their default values and notifies no one.
	 */
	public final synchronized SurfaceState getCopy() {
		SurfaceState copy = new SurfaceState();
		copy.surfaceWidth = this.surfaceWidth;
		copy.surfaceHeight = this.surfaceHeight;
		copy.mapX = this.mapX;
                copy.mapY = this.mapY;
		copy.mapZoomFactor = this.mapZoomFactor;
		copy.mapZoomFactorMinimum = this.mapZoomFactorMinimum;
		copy.mapZoomFactorMaximum = this.mapZoomFactorMaximum;
		copy.building = this.building;
		copy.currentFloor = this.currentFloor;
		copy.currentTiles = this.currentTiles;
		copy.userOrientationDegrees = this.userOrientationDegrees;
		copy.userPositionX = this.userPositionX;
        copy.userPositionY = this.userPositionY;
		copy.accuracy = this.accuracy;
		copy.debugEnabled = this.debugEnabled;
		copy.debugCoordinates = this.debugCoordinates;
		copy.zones = this.zones;
		copy.tempHighlightedZones = this.tempHighlightedZones;
		copy.permHighlightedZones = this.permHighlightedZones;
		copy.routingPath = this.routingPath;
		copy.autoSelect = this.autoSelect;
		copy.lastFloorLevelSelectedByLibrary = this.lastFloorLevelSelectedByLibrary;
		copy.paintAllZones = this.paintAllZones;
		copy.orientedNaviArrow = this.orientedNaviArrow;
		return copy;
	}
	
	/**
	 * Turning overview mode off leaves the zoom and position as they are until the next clamp.
	 */
	public void setMapOverView(boolean isOverView) {
		this.overviewMode = isOverView;
		if (isOverView)
			determineMinimumZoomFactorOverviewMode();
	}
	
	// min/max zoom handling 
	private int minZoomIn = Integer.MIN_VALUE;
	private int maxZoomIn = Integer.MAX_VALUE;
	private int currentZoom = Integer.MIN_VALUE;
	
	/**
	 * Limits are computed first, then the background (which computes them again for the new
	 * tiles), then the offset is clamped to the new map size.
	 */
	public void setMinZoomIn(int minZoomIn) {
		this.minZoomIn = minZoomIn;
		updateZoomLimits();
		
		// refresh fitting background map
		selectFittingBackground();
		
		adjustMapPosition();
	}
	
	public void setMaxZoomIn(int maxZoomIn) {
		this.maxZoomIn = maxZoomIn;
		updateZoomLimits();
		
		// refresh fitting background map
		selectFittingBackground();
		
		adjustMapPosition();
	}
	
	/**
	 * The level stays pending until updateZoomLimits runs with debug and overview mode off and
	 * tiles present.
	 */
	public void setCurrentZoom(int currentZoom) {
		this.currentZoom = currentZoom;
		updateZoomLimits();
		
		// refresh fitting background map
		selectFittingBackground();
		
		adjustMapPosition();
	}
	
	// map position listener
	private ArrayList<MapPositionListener> mapPositionListeners = new ArrayList<MapPositionListener>();
	
	public interface MapPositionListener {
		public void positionUpdate(SurfaceState state);
	}
	
	/**
	 * A listener that is already registered is not added a second time, so each is notified once
	 * per update.
	 */
	public void registerMapPositionListener(MapPositionListener listener) {
		if (!mapPositionListeners.contains(listener))
			mapPositionListeners.add(listener);
	}
	
	public void removeMapPositionListener(MapPositionListener listener) {
		mapPositionListeners.remove(listener);
	}
	
	// floor change listener
	private ArrayList<FloorChangeListener> floorChangeListeners = new ArrayList<FloorChangeListener>();
	
	public interface FloorChangeListener {
		public void floorChanged(SurfaceState state);
	}
	
	public void registerFloorChangeListener(FloorChangeListener listener) {
		if (!floorChangeListeners.contains(listener))
			floorChangeListeners.add(listener);
	}
	
	public void removeFloorChangeListener(FloorChangeListener listener) {
		floorChangeListeners.remove(listener);
	}
	
	public String toString() {
		return "SurfaceState [building=" + building + ", currentFloor="
				+ currentFloor + ", userOrientationDegrees="
				+ userOrientationDegrees + ", userPositionX=" + userPositionX
				+ ", userPositionY=" + userPositionY + ", accuracy="
				+ accuracy + ", debugCoordinates=" + debugCoordinates
				+ ", routingPath=" + routingPath
				+ ", lastFloorLevelSelectedByLibrary="
				+ lastFloorLevelSelectedByLibrary + "]";
	}
}
