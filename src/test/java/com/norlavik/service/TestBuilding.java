package com.norlavik.service;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Makes the map database of test building 42 from the SQL in the stand-in server's data.
 */
public final class TestBuilding {

	public static File create(File dir) throws IOException {
		File file = new File(dir, "building42.db");
		String sql = new String(Files.readAllBytes(Paths.get("stubs/server/data/buildings/42/building.sql")),
				StandardCharsets.UTF_8);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
		} finally {
			db.close();
		}
		return file;
	}

	public static SQLiteDatabase open(File file) {
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private TestBuilding() {
	}
}
