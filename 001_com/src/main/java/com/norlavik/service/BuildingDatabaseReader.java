/*
 * Loads an indoor building model from a read-only SQLite file. loadBuilding opens the database,
 * and loadBuildingTree reads the building row, then its floors, then each floor's map, tile sets
 * and walls; the database is closed once the tree is built. Each reader runs one query through
 * SQLiteQueryBuilder, maps columns by position to model setters and closes its cursor in a finally
 * block. Point readers run their own query while the caller's cursor is still open. Zones,
 * waypoints with their links, and metadata are read by separate public methods that take an open
 * database, and each method signals missing data with its own mix of null and empty results.
 */
package com.norlavik.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.model.Building;
import com.norlavik.model.DefaultMap;
import com.norlavik.model.Edge;
import com.norlavik.model.EdgePoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Tiles;
import com.norlavik.model.Wall;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;
import com.norlavik.model.Zone;
import com.norlavik.model.ZonePoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a building and its map data from an indoors.db sqlite database.
 * */
public class BuildingDatabaseReader {
    
    /**
     * The anonymous subclass's enclosing class is this class, so the logger is named after
     * BuildingDatabaseReader without writing the class literal.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/**
	 * Reads every row of the building table but uses only the first. It returns null when the
	 * cursor is null or the table is empty; otherwise it returns a Building with rotation set to
	 * NaN when that column is SQL NULL.
	 */
	private static Building readBuilding(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
    		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    		builder.setTables("building");
    		
    		String queryColumns[] = new String[] {
    				"id",
    				"latorigin",
    				"lonorigin",
    				"name",
    				"description",
    				"rotation"
    				};
    		
    		cursor = builder.query(db, queryColumns, null , null , null, null, null);
    		if (cursor == null) {
    			return null;
    		}

    		// A count other than one is only logged; zero rows fall through to the moveToNext
    		// check, which returns null.
    		if (cursor.getCount() != 1) {
    			logger.debug("building table row count: "+ cursor.getCount()+", try to access first row");
    		}

    		if (!cursor.moveToNext()) {
    			return null;
    		}

    		// The indices follow the order of queryColumns: 0 is id through 4 is description.
    		long id           = cursor.getLong(0);
    		int latOrigin     = cursor.getInt(1);
    		int lonOrigin     = cursor.getInt(2);
    		String name       = cursor.getString(3);
    		String desc       = cursor.getString(4);
    		
    		Building b = new Building();
    		b.setId(id);
    		b.setName(name);
    		b.setDescription(desc);
    		b.setLatOrigin(latOrigin);
    		b.setLonOrigin(lonOrigin);
    		
    		// Rotation is looked up by name and tested for NULL, so a building without a stored
    		// rotation gets NaN rather than 0.
    		int rotIdx = cursor.getColumnIndex("rotation");
    		if (cursor.isNull(rotIdx)) {
    			b.setRotation(Float.NaN);
			} else {
	    		b.setRotation(cursor.getFloat(rotIdx));
			}	
    		
    		return b;

    	} finally {
    		// Runs on every exit, including the early null returns, so the cursor never outlives
    		// the call.
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
	}
	
	/*
	 * Load a building from an sqlite database
	 * */
	public static Building loadBuilding(File file) {
		SQLiteDatabase db = null;
		try {
			// The database is opened read-only without localized collators. It is closed in the
			// finally block below, so the whole tree must be read before this method returns.
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			Building building = loadBuildingTree(db);
			return building;
		} catch(SQLException e) {
			logger.error("getBuildingResolved" + ": " + e.getMessage(), e);
			return null;
		} finally {
			if(db != null) {
				db.close();
			}
		}
    }

	/**
	 * Load building tree from db
	 */
	static Building loadBuildingTree(SQLiteDatabase db) {
	    Building b = null;
	    try {
	        b = BuildingDatabaseReader.readBuilding(db);
	        if(null == b) return null;
	        b.setFloors(readFloors(db, b));
	        // readFloors returns null both when the query fails and when the table has no rows.
	        if(b.getFloors() == null || b.getFloors().size() < 1) return null;
	        for(Floor floor : b.getFloors().values()) {
	            DefaultMap m = readMap(db, floor);
	            if(m == null) return null;
	            m.setTiles(readTiles(db, m));
	            // readTiles never returns null, so only an empty tile map rejects the building
	            // here.
	            if(m.getTiles().size() < 1) return null;
	            m.updateMaxTileSize();
	            floor.setDefaultMap(m);
	            // readWalls returns null when the floor has no edges, so getWalls may be null on a
	            // loaded floor.
	            floor.setWalls(readWalls(db, floor)); //floors can exist w/o walls
	        }
	        return b;
	    } catch (SQLiteException e) {
	        e.printStackTrace();
	    }
	    return null;
	}

	/**
	 * Read metadata by key from the metadata table.
	 */
	public static String readMetadata(SQLiteDatabase db, String key) {
	    SQLiteStatement st = db.compileStatement("select value from metadata where name=?;");
	    st.bindString(1, String.valueOf(key));
	    try {
	        return st.simpleQueryForString();
	    } catch (SQLiteDoneException e) {
	        return null;
	    } finally {
	        // Closes the compiled statement on both the value and the no-row path.
	        st.close();
	    }
	}

	/**
	 * Turns each edge row of the floor into a Wall with its points. It returns an empty list when
	 * the cursor is null, null when the floor has no edges, and the filled list otherwise.
	 */
	public static List<Wall> readWalls(SQLiteDatabase db, Floor f) {
		Cursor cEdge = null;
		List<Wall> walls = new ArrayList<Wall>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("edge");

			String queryColumns[] = new String[] {
					"id"
			};

			// The floor id is bound as a string argument to the single placeholder.
			cEdge = builder.query(
					db,
					queryColumns,
					"floor_id=?",
					new String[] {f.getId()+""},
					null, null, null);
			if (cEdge == null) {
				return walls;
			}

			if (cEdge.getCount() < 1) {
				logger.debug("floor  "+f.getName()+" has no edges (walls)");
				return null;
			}
			
			while (cEdge.moveToNext()) {
				long id = cEdge.getLong(0);
				Wall wall = new Wall();
				wall.setId(id);
				wall.setFloor(f);
				// The point query runs while cEdge is still open, so each wall costs one extra
				// query.
				wall.setEdgePoints(readEdgePoints(db, wall));
				walls.add(wall);
			}
			return walls;
		} finally {
			if(cEdge != null) {
				cEdge.close();
			}
		}
	}
	
	/**
	 * Returns the points of edge e in the cursor's row order; sortOrder is only copied onto each
	 * point. It returns an empty list on a null cursor and null when the edge has no points.
	 */
	public static List<EdgePoint> readEdgePoints(SQLiteDatabase db, Edge e) {
		Cursor cEdgePoint = null;
		List<EdgePoint> list = new ArrayList<EdgePoint>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("edgepoint");

			String queryColumns[] = new String[] {
					"id",
					"x",
					"y",
					"sortOrder"
			};

			cEdgePoint = builder.query(
					db,
					queryColumns,
					"edge_id=?",
					new String[] {e.getId()+""},
					null, null, null);
			if (cEdgePoint == null) {
				return list;
			}

			if (cEdgePoint.getCount() < 1) {
				logger.debug("edge has no edge points (walls)");
				return null;
			}
			
			while (cEdgePoint.moveToNext()) {
				long id      = cEdgePoint.getLong(0);
				int x        = cEdgePoint.getInt(1);
				int y        = cEdgePoint.getInt(2);
				int sortOrder= cEdgePoint.getInt(3);
				EdgePoint ep = new EdgePoint();
				ep.setId(id);
				ep.setSortOrder(sortOrder);
				ep.setMapPoint(new MapPoint(x, y));
				list.add(ep);
			}
			return list;
		} finally {
			if(cEdgePoint != null) {
				cEdgePoint.close();
			}
		}
	}

	/**
	 * Returns every zone of the POI type, each with its points and a new Floor holding only the
	 * zone's floor id and the level taken from the join. These are not the Floor objects of a
	 * loaded Building.
	 */
	public static List<Zone> readZones(SQLiteDatabase db) {
		Cursor cZone = null;
		List<Zone> zones = new ArrayList<Zone>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			String queryColumns[] = new String[] {
					"zone.id",
					"zone.name",
					"zone.description",
					"zone.speed",
					"zone.floor_id",
					"floor.level"
			};
			
			// The stored zonetype is compared with the enum ordinal, so the enum constant order
			// must match the stored numbers.
			final int ZONE_TYPE_POI = Zone.ZoneType.POI.ordinal();
			cZone = builder.query(
					db,
					queryColumns,
					"zonetype=" + ZONE_TYPE_POI,
					null,
					null, null, null);
			if (cZone == null) {
				return zones;
			}

			// An empty result is only logged; the loop then adds nothing and an empty list is
			// returned.
			if (cZone.getCount() < 1) {
				logger.debug("has no zones");
			}
			
			while (cZone.moveToNext()) {
				long id        = cZone.getLong(0);
				String name    = cZone.getString(1);
				String desc    = cZone.getString(2);
				double speed   = cZone.getDouble(3);
				long floor_id  = cZone.getLong(4);
				int level      = cZone.getInt(5);
				
				Zone zone = new Zone();
				zone.setId(id);
				zone.setName(name);
				zone.setDescription(desc);
				zone.setSpeed(speed);
				final Floor floor = new Floor();
				floor.setId(floor_id);
				floor.setLevel(level);
				zone.setFloor(floor);
				// Runs a nested zonepoint query while cZone is open.
				zone.setZonePoints(readZonePoints(db, zone));
				zones.add(zone);
			}
		} catch(SQLiteException e) {
			logger.error("could not read zones", e);
		}
		finally {
			if(cZone != null) {
				cZone.close();
			}
		}
        return zones;
    }

	/**
	 * Reads the points of one zone in row order. Unlike readEdgePoints, it returns an empty list,
	 * never null, when there are no points.
	 */
	public static List<ZonePoint> readZonePoints(SQLiteDatabase db, Zone zone) {
		Cursor cZonePoint = null;
		List<ZonePoint> list = new ArrayList<ZonePoint>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("zonepoint");

			String queryColumns[] = new String[] {
					"id",
					"x",
					"y",
					"sortOrder"
			};

			cZonePoint = builder.query(
					db,
					queryColumns,
					"zone_id=" + zone.getId(),
					null,
					null, null, null);
			if (cZonePoint == null) {
				return list;
			}

			if (cZonePoint.getCount() < 1) {
				logger.debug("zone has no zone points");
			}
			
			while (cZonePoint.moveToNext()) {
				long id      = cZonePoint.getLong(0);
				int x        = cZonePoint.getInt(1);
				int y        = cZonePoint.getInt(2);
				int sortOrder= cZonePoint.getInt(3);
				ZonePoint ep = new ZonePoint();
				ep.setId(id);
				ep.setSortOrder(sortOrder);
				ep.setMapPoint(new MapPoint(x, y));
				list.add(ep);
			}
			
		} finally {
			if(cZonePoint != null) {
				cZonePoint.close();
			}
		}
        return list;
	}

	/**
	 * Maps tile size to its tile set for map m. Two rows with the same tileSize leave only the
	 * later one. An empty map is returned on no rows or a null cursor, never null.
	 */
	static HashMap<Integer, Tiles> readTiles(SQLiteDatabase db, DefaultMap m) {
		Cursor cursor = null;
		HashMap<Integer, Tiles> tileMap = new HashMap<Integer, Tiles>();
		try {
    		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    		builder.setTables("tiles");
    		
    		String queryColumns[] = new String[] {
    				"id",
    				"countHorizontalTiles",
    				"countVerticalTiles",
    				"sumPixHeight",
    				"sumPixWidth",
    				"tileSize"
    				};
    		
    		// The map id is concatenated into the selection instead of being bound as an argument.
    		cursor = builder.query(db, queryColumns, "map_id=" + m.getId() , null , null, null, null);
    		if (cursor == null) {
    			return tileMap;
    		}

    		if (cursor.getCount() < 1) {
    			logger.debug("map id "+ m.getId()+" has no tiles");
    		}

    		while (cursor.moveToNext()) {
        		long id  = cursor.getLong(0);
        		int countHorizontalTiles = cursor.getInt(1);
        		int countVerticalTiles   = cursor.getInt(2);
        		int sumPixHeight = cursor.getInt(3);
        		int sumPixWidth  = cursor.getInt(4);
        		int tileSize = cursor.getInt(5);
        		
    			Tiles t = new Tiles();
    			t.setId(id);
    			t.setCountHorizontalTiles(countHorizontalTiles);
    			t.setCountVerticalTiles(countVerticalTiles);
    			t.setSumPixHeight(sumPixHeight);
    			t.setSumPixWidth(sumPixWidth);
    			t.setTileSize(tileSize);
	    		// The key is the tileSize column; the row id is kept only inside the Tiles object.
	    		tileMap.put(tileSize, t);
    		}
    		
    	} finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
		return tileMap;
	}

	/**
	 * Returns the first map row for floor f, with id, maxTileSize and mmPerPixelBase set. Extra
	 * rows are ignored, and it returns null when the floor has none.
	 */
	static DefaultMap readMap(SQLiteDatabase db, Floor f) {
		Cursor cMap = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("map");

			String queryColumns[] = new String[] {
					"id",
					"maxTileSize",
					"mmPerPixelBase"
			};

			cMap = builder.query(
					db,
					queryColumns,
					"floor_id=" + f.getId(),
					null,
					null, null, null);
			if (cMap == null) {
				return null;
			}

			if (cMap.getCount() < 1) {
				logger.debug("floor  "+f.getName()+" has no map");
				return null;
			}
			
			if (!cMap.moveToNext()) {
				return null;
			}

			long id      = cMap.getLong(0);
			int maxTileSize = cMap.getInt(1);
			double mmPerPixelBase = cMap.getDouble(2);
			
			DefaultMap map = new DefaultMap();
			map.setId(id);
			map.setMaxTileSize(maxTileSize);
			map.setMmPerPixelBase(mmPerPixelBase);
			return map;
			
    	} finally {
    		if(cMap != null) {
    			cMap.close();
    		}
    	}
	}

	/**
	 * Reads all floors and keys them by level, so two floors on the same level keep only the last
	 * row read. It returns null when the query fails or the table is empty.
	 */
	static HashMap<Integer, Floor> readFloors(SQLiteDatabase db, Building b) {
	    Cursor cFloor = null;
	    HashMap<Integer, Floor> floors = new HashMap<Integer, Floor>();
	    try {
	        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	        builder.setTables("floor");

	        String queryColumns[] = new String[] {
	                "id",
	                "name",
	                "description",
	                "level",
	                "mmheight",
	                "mmwidth",
	                "mmleftorigin",
	                "mmtoporigin"
	        };

	        try {
	            cFloor = builder.query(
	                    db,
	                    queryColumns,
	                    null,
	                    null,
	                    null, null, null);
	        } catch (SQLiteException e) {
	            logger.debug("does not have a valid indoors.db (floor) file, complain to the package provider");
	            e.printStackTrace();
	        }
	        if (cFloor == null) {
	            return null;
	        }

	        if (cFloor.getCount() < 1) {
	            logger.debug(db.getPath()+" has no floors");
	            return null;
	        }

	        while (cFloor.moveToNext()) {
	            long id      = cFloor.getLong(0);
	            String name  = cFloor.getString(1);
	            String desc  = cFloor.getString(2);
	            int level    = cFloor.getInt(3);
	            int mmHeight = cFloor.getInt(4);
	            int mmWidth  = cFloor.getInt(5);
	            int mmLeftOrigin = cFloor.getInt(6);
	            int mmTopOrigin  = cFloor.getInt(7);
	            Floor floor = new Floor();
	            floor.setId(id);
	            floor.setName(name);
	            floor.setDescription(desc);
	            floor.setLevel(level);
	            floor.setMmHeight(mmHeight);
	            floor.setMmWidth(mmWidth);
	            floor.setMmLeftOrigin(mmLeftOrigin);
	            floor.setMmTopOrigin(mmTopOrigin);
	            floors.put(level, floor);
	        }
	    } finally {
	        if(cFloor != null) {
	            cFloor.close();
	        }
	    }
	    return floors;
	}

	/**
	 * Reads in two passes: first all waypoints into an id map, then all links attached to their
	 * from waypoint. The building's floors must already be loaded so each waypoint can find its
	 * Floor. It returns null if either table is empty, and the result list follows HashMap order,
	 * not row order.
	 */
	public static List<WayPoint> readWayPoints(SQLiteDatabase db, Building building) {
	    Map<Long, WayPoint> ways = new HashMap<Long, WayPoint>();
	    Cursor cWayPoint = null;
	    try {
	        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	        builder.setTables("waypoint");

	        String queryColumns[] = new String[] {
	                "id",
	                "x",
	                "y",
	                "floor_id"
	        };

	        cWayPoint = builder.query(
	                db,
	                queryColumns,
	                null,
	                null,
	                null, null, null);
	        if (cWayPoint != null) {
	            if (cWayPoint.getCount() < 1) {
	                logger.debug("building  "+building.getName()+" has no waypoints");
	                return null;
	            }

	            while (cWayPoint.moveToNext()) {
	                long id      = cWayPoint.getLong(0);
	                int x        = cWayPoint.getInt(1);
	                int y        = cWayPoint.getInt(2);
	                long floor_id= cWayPoint.getLong(3);
	                WayPoint wp = new WayPoint();
	                wp.setId(id);
	                wp.setMapPoint(new MapPoint(x, y));
	                // Linear search by floor id; a waypoint whose floor_id matches no floor keeps
	                // no floor.
	                for(Floor f : building.getFloors().values()) {
	                    if(f.getId() == floor_id) {
	                        wp.setFloor(f);
	                        break;
	                    }
	                }
	                // Keyed by id so the link pass can resolve from_id and to_id in constant time.
	                ways.put(wp.getId(), wp);
	            }
	        }
	        
	    } finally {
	        if(cWayPoint != null) {
	            cWayPoint.close();
	        }
	    }

	    Cursor cWayPointLink = null;
	    try {
	        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	        builder.setTables("waypointlink");

	        String queryColumns[] = new String[] {
	                "id",
	                "cost",
	                "from_id",
	                "to_id"
	        };

	        cWayPointLink = builder.query(
	                db,
	                queryColumns,
	                null,
	                null,
	                null, null, null);
	        if (cWayPointLink != null) {
	            if (cWayPointLink.getCount() < 1) {
	                logger.debug("building  "+building.getName()+" has no waypointlinks");
	                // Returns null even though the waypoints were already read.
	                return null;
	            }

	            while (cWayPointLink.moveToNext()) {
	                long id      = cWayPointLink.getLong(0);
	                double cost  = cWayPointLink.getDouble(1);
	                long from_id = cWayPointLink.getLong(2);
	                long to_id = cWayPointLink.getLong(3);

	                WayPoint from = ways.get(from_id);
	                WayPoint to = ways.get(to_id);

	                WaypointLink link = new WaypointLink();
	                link.setId(id);
	                link.setFrom(from);
	                link.setTo(to);
	                link.setCost(cost);

	                // Each link is stored only on its from waypoint, so a link is one-directional
	                // unless the table holds the reverse row too.
	                from.addConnection(link);
	            }
	        }
	        
	    } finally {
	        if(cWayPointLink != null) {
	            cWayPointLink.close();
	        }
	    }
	    
	    return new ArrayList<WayPoint>(ways.values());
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; a missing key gives null,
	 * which parses to false.
	 */
	public static boolean isProximityMap(SQLiteDatabase db) {
	    String bool = readMetadata(db, "proximity_map");
        return Boolean.parseBoolean(bool);
	}
	
	
	/**
	 * Same as readZones but for the Inbound type, and without a catch, so an SQLiteException
	 * reaches the caller.
	 */
	public static List<Zone> readInboundZones(SQLiteDatabase db) {
		Cursor cZone = null;
		List<Zone> zones = new ArrayList<Zone>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			String queryColumns[] = new String[] {
					"zone.id",
					"zone.name",
					"zone.description",
					"zone.speed",
					"zone.floor_id",
					"floor.level"
			};

			final int ZONE_TYPE_INBOUND = Zone.ZoneType.Inbound.ordinal();
			cZone = builder.query(
					db,
					queryColumns,
					"zonetype=" + ZONE_TYPE_INBOUND,
					null,
					null, null, null);
			if (cZone == null) {
				return zones;
			}

			if (cZone.getCount() < 1) {
				logger.debug("no inbound zones in db");
			}
			
			while (cZone.moveToNext()) {
				long id        = cZone.getLong(0);
				String name    = cZone.getString(1);
				String desc    = cZone.getString(2);
				double speed   = cZone.getDouble(3);
				long floor_id  = cZone.getLong(4);
				int level      = cZone.getInt(5);
				
				Zone zone = new Zone();
				zone.setId(id);
				zone.setName(name);
				zone.setDescription(desc);
				zone.setSpeed(speed);
				final Floor floor = new Floor();
				floor.setId(floor_id);
				floor.setLevel(level);
				zone.setFloor(floor);
				zone.setZonePoints(readZonePoints(db, zone));
				zones.add(zone);
			}
		}
		finally {
			if(cZone != null) {
				cZone.close();
			}
		}
		return zones;
	}


	/**
	 * Same as readInboundZones but for the DeadZone type; an SQLiteException also reaches the
	 * caller.
	 */
	public static List<Zone> readDeadZones(SQLiteDatabase db) {
		Cursor cZone = null;
		List<Zone> zones = new ArrayList<Zone>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			String queryColumns[] = new String[] {
					"zone.id",
					"zone.name",
					"zone.description",
					"zone.speed",
					"zone.floor_id",
					"floor.level"
			};

			final int ZONE_TYPE_DEAD_ZONE = Zone.ZoneType.DeadZone.ordinal();
			cZone = builder.query(
					db,
					queryColumns,
					"zonetype=" + ZONE_TYPE_DEAD_ZONE,
					null,
					null, null, null);
			if (cZone == null) {
				return zones;
			}

			if (cZone.getCount() < 1) {
				logger.debug("no inbound zones in db");
			}
			
			while (cZone.moveToNext()) {
				long id        = cZone.getLong(0);
				String name    = cZone.getString(1);
				String desc    = cZone.getString(2);
				double speed   = cZone.getDouble(3);
				long floor_id  = cZone.getLong(4);
				int level      = cZone.getInt(5);
				
				Zone zone = new Zone();
				zone.setId(id);
				zone.setName(name);
				zone.setDescription(desc);
				zone.setSpeed(speed);
				final Floor floor = new Floor();
				floor.setId(floor_id);
				floor.setLevel(level);
				zone.setFloor(floor);
				zone.setZonePoints(readZonePoints(db, zone));
				zones.add(zone);
			}
		}
		finally {
			if(cZone != null) {
				cZone.close();
			}
		}
		return zones;
	}
}
