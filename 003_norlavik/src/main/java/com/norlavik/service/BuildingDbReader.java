/*
 * Reads an indoor building model out of an SQLite database. loadBuilding extracts indoors.db from
 * a directory, opens it read-only, reads only the building row and then deletes the extracted
 * copy. loadBuildingGraph works on an already open database and builds a fuller graph: the
 * building, then its floors keyed by level, then for each floor its map, the map's tiles keyed by
 * tile size, and the floor's walls with their edge points. Separate readers load POI, inbound and
 * dead zones with their points, waypoints joined by directed links, devices, and metadata values.
 * Every cursor is closed in a finally block, and apart from readBuildingDatabase the caller owns
 * the database handle.
 */
package com.norlavik.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.model.Building;
import com.norlavik.model.DefaultMap;
import com.norlavik.model.Device;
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
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the building package (zip file) and imports its database data into a Building object.
 */
public class BuildingDbReader {

	/**
	 * The anonymous Object's enclosing class is this class, so the logger is named after it
	 * without writing the class literal.
	 */
	private static final Logger log = LoggerFactory.getLogger(
			new Object() {
			}.getClass().getEnclosingClass()
	);

	/**
	 * Returns the files directly inside extractTo whose names end in .idm or .idp, ignoring case;
	 * File.listFiles gives null when extractTo is not a readable directory.
	 */
	static File[] listModelFiles(File extractTo) {
		return extractTo.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Lowercasing with Locale.US keeps the match independent of the device's default
				// locale, so "MAP.IDM" is accepted.
				return file.getName().toLowerCase(Locale.US).endsWith(".idm") ||
						file.getName().toLowerCase(Locale.US).endsWith(".idp");
			}
		});
	}

	/**
	 * Returns null when the entry cannot be extracted or the database cannot be read; the result
	 * holds only the building row, with no floors or maps.
	 */
	static Building loadBuilding(File extractTo) {



		Building building = null;
		File dbFile = ZipExtractor.extractEntry(extractTo, "indoors.db");
		if (dbFile != null) {
			building = readBuildingDatabase(dbFile);
			// readBuildingDatabase has already closed the database in its finally block, so the
			// copy is deleted whether reading succeeded or not.
			dbFile.delete();		//deletes the extracted database file
		}
		return building;
	}

	private static Building readBuildingDatabase(File dbFile) {
		SQLiteDatabase db = null;

		try {

			// Read-only, so nothing is written to the extracted file; NO_LOCALIZED_COLLATORS skips
			// Android's localized collator setup.
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// The finally block still closes the database before this value reaches the caller.
			return readBuilding(db);		//opens indoors.db -- building portion only
		}
		catch (SQLiteException e) {
			// Only SQLiteException is caught; it is logged with the file path and the method falls
			// through to return null.
			log.error(dbFile.getAbsolutePath(), e);
		}
		finally {
			if (db != null) {
				db.close();
			}
		}


		return null;
	}

	/**
	 * Builds a Building from the first row of the building table, or returns null when the table
	 * has no rows or the cursor is null.
	 */
	private static Building readBuilding(SQLiteDatabase db) {

		//retrieves building object from indoors.db file
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;


		try {
			qb.setTables("building");

			c = qb.query(db, new String[]{"id", "latorigin", "lonorigin", "name", "description", "rotation"},
					null, null, null, null, null);

			if (c == null) {
				return null;
			}
			// With 0 rows this logs and moveToNext fails, so the method returns null; with 3 rows
			// it logs and then uses the first row only.
			if (c.getCount() != 1) {
				log.debug("building table row count: " + c.getCount() + ", try to access first row");
			}

			if (c.moveToNext()) {

				long id = c.getLong(0);
				int latorigin = c.getInt(1);
				int lonorigin = c.getInt(2);
				String name = c.getString(3);
				String description = c.getString(4);
				float rotation = c.getFloat(5);

				Building building = new Building();
				building.setId(id);
				building.setName(name);
				building.setDescription(description);
				building.setLatOrigin(latorigin);
				building.setLonOrigin(lonorigin);
				building.setRotation(rotation);
				return building;
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	// reads the building with its floors, maps, tiles and walls
	static Building loadBuildingGraph(SQLiteDatabase db) {
		// Returns null when there is no building row, no floor, a floor without a map, or a map
		// with no tiles, and also on any SQLiteException, so a partly built graph is never
		// returned. The floors are stored on the building first, and each floor's map and walls
		// are then attached to those same Floor objects.
		Building building = null;
		try {
			building = readBuilding(db);
			if (building != null) {
				building.setFloors(readFloors(db, building));
				// readFloors returns null for an empty floor table or a failed query, so both the
				// null check and the size check are needed.
				if (building.getFloors() == null || building.getFloors().size() < 1) {
					return null;
				}
				for (Floor floor : building.getFloors().values()) {
					DefaultMap map = readDefaultMap(db, floor);
					if (map == null) {
						return null;
					}

					map.setTiles(readTiles(db, map));
					// readTiles never returns null, so only emptiness is checked; a map with no
					// tiles rows makes the whole load return null.
					if (map.getTiles().size() < 1) {
						return null;
					}
					// Called only after setTiles, so it sees the tiles just loaded.
					map.updateMaxTileSize();
					floor.setDefaultMap(map);

					// Walls do not decide whether the floor is accepted; readWalls may return null
					// here when the floor has no edge rows.
					floor.setWalls(readWalls(db, floor));
				}
			}
		} catch (SQLiteException e) {
			// The exception is printed rather than logged, and everything read so far is
			// discarded.
			e.printStackTrace();
			building = null;
		}

		return building;
	}


	// used to retrieve metadata from indoors.db file
	public static String getMetadata(SQLiteDatabase db, String name) {
		// Returns the value column of the metadata row with the given name, using a bound
		// parameter. String.valueOf turns a null name into the text "null".
		SQLiteStatement pStmt;
		pStmt = db.compileStatement("select value from metadata where name=?;");
		pStmt.bindString(1, String.valueOf(name));
		try {
			return pStmt.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			// simpleQueryForString throws SQLiteDoneException when no row matches, and that case
			// is reported as null.
			return null;
		} finally {
			pStmt.close();
		}
	}

	// reads the walls (edges) of a floor
	public static List<Wall> readWalls(SQLiteDatabase db, Floor floor) {
		// Each edge row becomes a Wall tied to this floor, and its points are loaded with one
		// extra query per wall. The result is an empty list when the cursor is null, but null when
		// the floor has no edge rows.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<Wall> walls = new ArrayList<Wall>();

		try {
			qb.setTables("edge");

			c = qb.query(db, new String[]{"id"}, "floor_id=?", new String[]{floor.getId()  + ""},
					null, null, null);


			if (c == null) {
				return walls;
			}
			if (c.getCount() < 1) {
				log.debug("floor  " + floor.getName() + " has no edges (walls)");
				return null;
			}
			while (c.moveToNext()) {
				long id = c.getLong(0);

				Wall wall = new Wall();
				wall.setId(id);
				wall.setFloor(floor);

				// The Wall is passed where an Edge is expected; an edge with no points gets null
				// instead of an empty list.
				wall.setEdgePoints(readEdgePoints(db, wall));

				walls.add(wall);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return walls;
	}

	// used together with reading walls
	public static List<EdgePoint> readEdgePoints(SQLiteDatabase db, Edge edge) {
		// No orderBy is given, so rows arrive in no guaranteed order; each point keeps its
		// sortOrder so callers can put the outline in sequence. Returns null when the edge has no
		// point rows.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<EdgePoint> points = new ArrayList<EdgePoint>();

		try {
			qb.setTables("edgepoint");

			c = qb.query(db, new String[]{"id", "x", "y", "sortOrder"}, "edge_id=?", new String[]{edge.getId() + ""}, null, null, null);

			if (c == null) {
				return points;
			}
			if (c.getCount() < 1) {
				log.debug("edge has no edge points (walls)");
				return null;
			}
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int x = c.getInt(1);
				int y = c.getInt(2);
				int sortOrder = c.getInt(3);

				EdgePoint edgePoint = new EdgePoint();
				edgePoint.setId(id);
				edgePoint.setSortOrder(sortOrder);

				edgePoint.setMapPoint(new MapPoint(x, y));
				points.add(edgePoint);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return points;
	}


	/**
	 * The LEFT OUTER JOIN keeps zones whose floor_id matches no floor row; for those, floor.level
	 * comes back NULL. Zones are picked by the ordinal of ZoneType.POI, so reordering the enum
	 * constants changes which rows match. Each zone gets a new Floor carrying only id and level,
	 * not one of the building's Floor objects.
	 */
	public static List<Zone> readPoiZones(SQLiteDatabase db){

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<Zone> zones = new ArrayList<Zone>();


		try {
			qb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			c = qb.query(db,
					new String[]{"zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level"},
					"zonetype=" + Zone.ZoneType.POI.ordinal(), null, null, null, null);
			if (c == null) {
				return zones;
			}
			// No rows is only logged; the loop does nothing and an empty list is returned.
			if (c.getCount() < 1) {
				log.debug("has no zones");

			}
			while (c.moveToNext()) {
				long id = c.getLong(0);
				String name = c.getString(1);
				String description = c.getString(2);
				double speed = c.getDouble(3);
				long floor_id = c.getLong(4);
				int floor_level = c.getInt(5);

				Zone zone = new Zone();
				zone.setId(id);
				zone.setName(name);
				zone.setDescription(description);
				zone.setSpeed(speed);

				Floor floor = new Floor();
				floor.setId(floor_id);
				floor.setLevel(floor_level);

				zone.setFloor(floor);
				zone.setZonePoints(readZonePoints(db, zone));

				zones.add(zone);
			}

		} catch (SQLiteException e) {
			log.error("could not read zones", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return zones;
	}

	/**
	 * Reads the outline points of one zone, with the zone id concatenated into the selection. No
	 * rows gives an empty list, not null, and the rows are not ordered, so callers must sort by
	 * sortOrder.
	 */
	public static List<ZonePoint> readZonePoints(SQLiteDatabase db, Zone zone){

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<ZonePoint> points = new ArrayList<ZonePoint>();

		try {
			qb.setTables("zonepoint");

			c = qb.query(db, new String[]{"id", "x", "y", "sortOrder"}, "zone_id="+ zone.getId() , null, null, null, null);
			if (c == null) {
				return points;
			}
			if (c.getCount() < 1) {
				log.debug("zone has no zone points");
			}
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int x = c.getInt(1);
				int y = c.getInt(2);
				int sortOrder = c.getInt(3);

				ZonePoint zonePoint = new ZonePoint();
				zonePoint.setId(id);
				zonePoint.setSortOrder(sortOrder);

				zonePoint.setMapPoint(new MapPoint(x, y));
				points.add(zonePoint);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return points;
	}


	// reads the tiles of a map, keyed by tile size
	static HashMap<Integer, Tiles> readTiles(SQLiteDatabase db, DefaultMap map) {
		// Builds a map of tile sets keyed by tile size for one map id. Rows with the same tileSize
		// replace each other: two rows with size 256 leave only the one read last. The result is
		// never null, only empty.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		HashMap<Integer, Tiles> tiles = new HashMap<Integer, Tiles>();

		try {
			qb.setTables("tiles");


			c = qb.query(db,
					new String[]{"id", "countHorizontalTiles", "countVerticalTiles", "sumPixHeight", "sumPixWidth", "tileSize"},
					"map_id=" + map.getId(), null, null, null, null);
			if (c == null) {
				return tiles;
			}
			if (c.getCount() < 1) {
				log.debug("map id " + map.getId() + " has no tiles");
			}
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int countHorizontalTiles = c.getInt(1);
				int countVerticalTiles= c.getInt(2);
				int sumPixHeight = c.getInt(3);
				int sumPixWidth = c.getInt(4);
				int tileSize = c.getInt(5);



				Tiles tile = new Tiles();
				tile.setId(id);
				tile.setCountHorizontalTiles(countHorizontalTiles);
				tile.setCountVerticalTiles(countVerticalTiles);
				tile.setSumPixHeight(sumPixHeight);
				tile.setSumPixWidth(sumPixWidth);
				tile.setTileSize(tileSize);

				tiles.put(tileSize, tile);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return tiles;
	}

	/**
	 * Uses only the first map row for the floor and ignores any others; returns null when the
	 * floor has none.
	 */
	static DefaultMap readDefaultMap(SQLiteDatabase db, Floor floor) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;

		try {
			qb.setTables("map");

			c = qb.query(db, new String[]{"id", "maxTileSize", "mmPerPixelBase"}, "floor_id=" + floor.getId(), null, null, null, null);

			if (c == null) {
				return null;
			}
			if (c.getCount() < 1) {
				log.debug("floor  " + floor.getName() + " has no map");
				return null;
			}

			if (c.moveToNext()) {

				long id = c.getLong(0);
				int maxTileSize = c.getInt(1);
				double mmPerPixelBase = c.getDouble(2);

				DefaultMap map = new DefaultMap();
				map.setId(id);
				map.setMaxTileSize(maxTileSize);
				map.setMmPerPixelBase(mmPerPixelBase);

				return map;
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

	/**
	 * Returns floors keyed by level, so two floors with the same level keep only the one read
	 * last. The result is null when the query fails or the table is empty.
	 */
	static HashMap<Integer, Floor> readFloors(SQLiteDatabase db, Building building) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		HashMap<Integer, Floor> floors = new HashMap<Integer, Floor>();

		try {
			qb.setTables("floor");
			// A missing or malformed floor table is logged here, which leaves c null, so the
			// method returns null instead of throwing.
			try {
				c = qb.query(db, new String[]{"id", "name", "description", "level", "mmheight", "mmwidth", "mmleftorigin", "mmtoporigin"}, null, null, null, null, null);
			} catch (SQLiteException e) {
				log.debug("does not have a valid indoors.db (floor) file, complain to the package provider");
				e.printStackTrace();
			}


			if (c == null) {
				return null;
			}
			if (c.getCount() < 1) {
				log.debug(db.getPath() + " has no floors");
				return null;
			}

			while (c.moveToNext()) {

				long id = c.getLong(0);
				String name = c.getString(1);
				String description = c.getString(2);
				int level = c.getInt(3);
				int mmheight = c.getInt(4);
				int mmwidth = c.getInt(5);
				int mmleftorigin = c.getInt(6);
				int mmtoporigin = c.getInt(7);

				Floor floor = new Floor();
				floor.setId(id);
				floor.setName(name);
				floor.setDescription(description);
				floor.setLevel(level);
				floor.setMmHeight(mmheight);
				floor.setMmWidth(mmwidth);
				floor.setMmLeftOrigin(mmleftorigin);
				floor.setMmTopOrigin(mmtoporigin);

				floors.put(level, floor);
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return floors;
	}

	/**
	 * Works in two passes. First it loads every waypoint into wpById, then it reads the links and
	 * resolves both ends through that map, so all waypoints must exist before any link is read.
	 * The result is null when either table is empty, and building.getFloors() must already be set.
	 */
	public static List<WayPoint> readWayPoints(SQLiteDatabase db, Building building) {
		 	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			Map<Long, WayPoint> wpById = new HashMap<Long, WayPoint>();
			Cursor c = null;
			try {

				qb.setTables("waypoint");

				c = qb.query(db, new String[] {"id", "x", "y","floor_id"}, null, null, null, null, null);
				if (c != null) {
					if (c.getCount() < 1) {
						log.debug("building  " + building.getName() + " has no waypoints");
						return null;
					}
					while (c.moveToNext()) {

						long id = c.getLong(0);
						int x = c.getInt(1);
						int y = c.getInt(2);
						long floorId = c.getLong(3);

						WayPoint waypoint = new WayPoint();
						waypoint.setId(id);
						waypoint.setMapPoint(new MapPoint(x, y));
						// A linear scan over the building's floors; when no floor id matches, the
						// waypoint's floor is left unset.
						for (Floor floor : building.getFloors().values()) {
							if (floor.getId() == floorId) {
								waypoint.setFloor(floor);
								break;
							}
						}

						wpById.put(waypoint.getId(), waypoint);
					}
				}
			}
			finally {
				if (c != null) {
					c.close();
				}
			}

			// c is cleared so that if the second query throws, the finally block below does not
			// close the first cursor a second time.
			c = null;
			try {
				qb.setTables("waypointlink");

				c = qb.query(db, new String[] {"id", "cost", "from_id", "to_id"}, null, null, null, null, null);
				if (c != null) {
					if (c.getCount() < 1) {
						log.debug("building  " + building.getName() + " has no waypointlinks");
						return null;
					}
					while (c.moveToNext()) {

						long id = c.getLong(0);
						double cost = c.getDouble(1);
						long fromId = c.getLong(2);
						long toId = c.getLong(3);

						WayPoint from = wpById.get(fromId);
						WayPoint to = wpById.get(toId);

						WaypointLink link = new WaypointLink();
						link.setId(id);
						link.setFrom(from);
						link.setTo(to);
						link.setCost(cost);

						// Only the from waypoint records the link, so each row is one direction; a
						// two-way path needs two rows.
						from.addConnection(link);
					}
				}
			}
			finally {
				if (c != null) {
					c.close();
				}
			}

			// The list follows HashMap iteration order, which is unspecified.
			List<WayPoint> waypoints = new ArrayList<WayPoint>(wpById.values());
			return waypoints;
	}

	// reads the proximity_map flag from the metadata table
	public static boolean isProximityMap(SQLiteDatabase db) {
		// Boolean.parseBoolean is true only for "true" in any case; a missing row gives null,
		// which parses as false.
		return Boolean.parseBoolean(getMetadata(db, "proximity_map"));
	}

	/**
	 * Returns all device rows keyed by id, and a duplicate id keeps the row read last. The query
	 * runs before the try, and the cursor is closed in the finally block.
	 */
	public static Map<Long, Device> readDevices(SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("device");

		Cursor cursor = qb.query(db, new String[] {"id", "name"}, null, null, null, null, null);

		Map<Long, Device> devicesById = new HashMap<Long, Device>();
		try {
			if (cursor != null) {
				// A freshly returned cursor must sit before its first row, or the loop would skip
				// rows; anything else raises AssertionError.
				if (!cursor.isBeforeFirst()) {
					throw new AssertionError();
				}
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String name = cursor.getString(1);
					Device device = new Device();
					device.setId(id);
					device.setName(name);
					devicesById.put(id, device);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return devicesById;
	}

	// reads the inbound zones
	public static List<Zone> readInboundZones(SQLiteDatabase db) {

		// Reads zones the same way as readPoiZones but for ZoneType.Inbound. An SQLiteException is
		// not caught here and propagates to the caller, and no rows gives an empty list.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<Zone> zones = new ArrayList<Zone>();
		try {
			qb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			c = qb.query(db, new String[]{"zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level"},
					"zonetype=" + Zone.ZoneType.Inbound.ordinal(),
					null, null, null, null);
			if (c != null) {
				if (c.getCount() < 1) {
					log.debug("no inbound zones in db");

				}
				while (c.moveToNext()) {
					long id = c.getLong(0);
					String name = c.getString(1);
					String description = c.getString(2);
					double speed = c.getDouble(3);
					long floor_id = c.getLong(4);
					int floor_level = c.getInt(5);

					Zone zone = new Zone();
					zone.setId(id);
					zone.setName(name);
					zone.setDescription(description);
					zone.setSpeed(speed);

					Floor floor = new Floor();
					floor.setId(floor_id);
					floor.setLevel(floor_level);

					zone.setFloor(floor);
					zone.setZonePoints(readZonePoints(db, zone));

					zones.add(zone);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return zones;
	}

	// reads the dead zones
	public static List<Zone> readDeadZones(SQLiteDatabase db) {

		// Reads zones the same way as readInboundZones but selects ZoneType.DeadZone by its
		// ordinal; failures also propagate to the caller.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		List<Zone> zones = new ArrayList<Zone>();
		try {
			qb.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

			c = qb.query(db, new String[]{"zone.id", "zone.name", "zone.description", "zone.speed", "zone.floor_id", "floor.level"},
					"zonetype=" + Zone.ZoneType.DeadZone.ordinal(),
					null, null, null, null);
			if (c != null) {
				if (c.getCount() < 1) {
					log.debug("no inbound zones in db");

				}
				while (c.moveToNext()) {
					long id = c.getLong(0);
					String name = c.getString(1);
					String description = c.getString(2);
					double speed = c.getDouble(3);
					long floor_id = c.getLong(4);
					int floor_level = c.getInt(5);

					Zone zone = new Zone();
					zone.setId(id);
					zone.setName(name);
					zone.setDescription(description);
					zone.setSpeed(speed);

					Floor floor = new Floor();
					floor.setId(floor_id);
					floor.setLevel(floor_level);

					zone.setFloor(floor);
					zone.setZonePoints(readZonePoints(db, zone));

					zones.add(zone);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return zones;
	}



}
