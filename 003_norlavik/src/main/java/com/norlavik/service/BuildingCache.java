/*
 * Prepares one building map for use. open() finds a cache directory, unpacks an idm archive there
 * when needed, opens the SQLite database read-only, loads the building graph, queues waypoint
 * loading on the executor, then reads devices and zones. Results sit in volatile fields and other
 * threads read them through the getters once open() has returned true; waypoints arrive through a
 * future that may still be pending. A getter returns null for anything open() did not reach, and
 * close() releases the database.
 */
package com.norlavik.service;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norlavik.model.Building;
import com.norlavik.model.Device;
import com.norlavik.model.WayPoint;
import com.norlavik.model.Zone;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for caching of unpacked IDM-files.
 */
public class BuildingCache {

	/**
	 * The anonymous subclass's enclosing class is BuildingCache, so the logger is named after this
	 * class.
	 */
	private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

	/**
	 * Runs the waypoint task queued by open().
	 */
	private com.google.common.util.concurrent.ListeningExecutorService executor;

	private File idmFile;
	private volatile File cacheDir;
	private volatile File dbFile;
	private volatile SQLiteDatabase database;
	private volatile Building building;
	private volatile com.google.common.util.concurrent.ListenableFuture<List<WayPoint>> waypointsFuture;
	private volatile List<Zone> portalZones;
	private volatile List<Zone> floorZones;
	private volatile List<Zone> obstacleZones;
	private volatile Map<Long, Device> devices;

	/**
	 * Does no I/O; every getter but getIdmFile returns null until open() has run.
	 */
	BuildingCache(com.google.common.util.concurrent.ListeningExecutorService executor, File idmFile) {
		this.executor = executor;
		this.idmFile = idmFile;
	}

	boolean open() {

		long startTime = System.currentTimeMillis();

		// Set for .db files too, although open() then neither creates nor reads that directory.
		this.cacheDir = cacheDirFor(idmFile);

		// A map database (the building file of the cache manager) is opened where it is; only an
		// idm file is unpacked. Only the directory's existence is checked. If the directory is
		// present, extraction is skipped without looking at its contents.
		boolean mapDatabase = idmFile.getName().endsWith(".db");
		if (mapDatabase) {
			log.debug("map database: {}", idmFile);
		} else if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				return false;
			}
			ZipExtractor.unzipAll(idmFile, cacheDir);
			long time = System.currentTimeMillis() - startTime;
			log.debug("extracting idm took: {} ms", time);
		} else {
			log.debug("already extracted: {}", idmFile.getAbsoluteFile());
		}

		// For an unpacked archive the database is expected as indoors.db at the top of the cache
		// directory.
		this.dbFile = mapDatabase ? idmFile : new File(cacheDir, "indoors.db");

		startTime = System.currentTimeMillis();
		try {
			// On failure open() returns false and database stays null, so close() has nothing to
			// release.
			this.database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLException e) {
			log.error("BuildingCache init: " + e.getMessage(), e);
			return false;
		}
		long time = System.currentTimeMillis() - startTime;
		log.debug("open indoors db took: {} ms", time);

		startTime = System.currentTimeMillis();
		// A null graph makes open() return false, but the database stays open until close() is
		// called.
		building = BuildingDbReader.loadBuildingGraph(database);
		time = System.currentTimeMillis() - startTime;
		log.debug("get buildings resolved took: {} ms", time);

		if (building == null) {
			return false;
		}

		// Queued only after the building is loaded, since the reader needs both the database and
		// the building; the task runs on the executor's thread against the same database object.
		waypointsFuture = executor.submit(new Callable<List<WayPoint>>() {

			public List<WayPoint> loadWaypoints() {
				long startTime = System.currentTimeMillis();
				List<WayPoint> waypoints = BuildingDbReader.readWayPoints(database, building);
				log.debug("get waypoints took: {} ms", (System.currentTimeMillis() - startTime));
				return waypoints;
			}

			@Override
			public List<WayPoint> call() throws Exception {
				return loadWaypoints();
			}
		});

		// Read on the calling thread and not wrapped in a catch, so an exception here leaves
		// open() without returning.
		devices = BuildingDbReader.readDevices(database);

		// Read in this order: if readDeadZones throws, floorZones is already set while portalZones
		// and obstacleZones stay null, and open() still returns true.
		try {
			floorZones = BuildingDbReader.readInboundZones(database);
			portalZones = BuildingDbReader.readDeadZones(database);
			obstacleZones = BuildingDbReader.readPoiZones(database);
		} catch (SQLiteException e) {
			// thrown for old map formats or invalid maps; the building stays usable
			log.error("old map format / or invalid map", e);
		}

		return true;
	}

	void close() {
		if (database != null) {
			database.close();
		}
	}

	public Building getBuilding() {
		return building;
	}

	public File getIdmFile() {
		return idmFile;
	}

	public File getDbFile() {
		return dbFile;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	File getCacheDir() {
		return cacheDir;
	}

	public com.google.common.util.concurrent.ListenableFuture<List<WayPoint>> getWaypointsFuture() {
		return waypointsFuture;
	}

	public List<Zone> getFloorZones() {
		return floorZones;
	}

	public List<Zone> getPortalZones() {
		return portalZones;
	}

	public List<Zone> getObstacleZones() {
		return obstacleZones;
	}

	/**
	 * The name is the absolute value of the path hash times the file length in bytes, so a file
	 * whose size changes gets a new directory; hash 7 and length 100 give cache/700.
	 */
	public static File cacheDirFor(File file) {
		long hash_id = Math.abs(file.hashCode() * file.length());
		return new File(Worker.baseDir, "cache/" + hash_id + "/");
	}

}
