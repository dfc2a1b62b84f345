/*
 * Supplies a numeric id per installation. The first call writes a random seed as decimal text to
 * an installation file, and each call then returns the value parsed from it, kept in memory. Calls
 * are synchronized, and the file is written to a temporary name, synced to disk and renamed into
 * place.
 */
package com.norlavik.service;

import com.norlavik.util.DeviceIdProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdServiceAndroid {

	private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

	private static final File installationFile = new File(Worker.baseDir, "installation");
	private static long cachedId = 0;

	private IdServiceAndroid() { }

	public synchronized static long getAndroidId() {
		// Zero means not loaded yet; any failure is logged, zero is returned, and the next call
		// tries again.
		if (cachedId == 0) {
			try {
				if (!installationFile.exists()) {
					writeInstallationId();
				}
				cachedId = Long.parseLong(readInstallationId());
			} catch (Exception e) {
				log.debug("failed to read / write installation-file", e);
			}
		}
		return cachedId;
	}

	private static String readInstallationId() throws IOException {
		RandomAccessFile f = new RandomAccessFile(installationFile, "r");
		// The whole file is read at once, its length cast to int.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationId() throws IOException {
		File tmp = new File(installationFile.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			long id = DeviceIdProvider.randomSeed();
			out.write(Long.toString(id).getBytes());
			out.getFD().sync();
		} finally {
			out.close();
		}
		if (!tmp.renameTo(installationFile)) {
			throw new IOException("could not rename " + tmp);
		}
	}

}
