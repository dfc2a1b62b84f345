package com.norlavik.service;

import android.content.Context;

import com.norlavik.core.CacheDirectories;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.BackendServer;

/**
 * The stand-in backend, started once: DebugSettings and RestClient take the server URL from
 * settings.properties only at their first use.
 */
public final class TestBackend {
	private static BackendServer server;

	/**
	 * Starts the server if needed and writes settings.properties into the storage directory of
	 * context; the engine's locator cycles every 200 ms.
	 */
	public static synchronized BackendServer start(Context context) throws Exception {
		if (server == null) {
			server = BackendServer.start(0, new File("stubs/server/data"), null);
		}
		File dir = CacheDirectories.getStorageDirectory(context);
		dir.mkdirs();
		String url = server.getUrl();
		String settings = "rest.urlprefix=" + url + "\nslamserver.url=" + url + "\nrecorder.url=" + url + "recording/\n"
				+ "locator.emulatedscanrate=200\n";
		Files.write(new File(dir, "settings.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
		return server;
	}

	private TestBackend() {
	}
}
