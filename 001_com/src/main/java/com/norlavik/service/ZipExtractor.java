package com.norlavik.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unpacks idm map files, zip archives that hold the map database indoors.db.
 */
final class ZipExtractor {

	private static final Logger log = LoggerFactory.getLogger(ZipExtractor.class);

	static void unzipAll(File zip, File destDir) {
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				if (!entry.isDirectory()) {
					File target = new File(destDir, entry.getName());
					if (!target.getCanonicalFile().toPath().startsWith(destDir.getCanonicalFile().toPath())) {
						throw new IOException("entry outside destination directory: " + entry.getName());
					}
					copy(file, entry, target);
				}
			}
		} catch (IOException e) {
			log.error("could not unzip " + zip, e);
		}
	}

	/**
	 * Writes one entry to a temporary file; null when the zip cannot be read or lacks the entry.
	 */
	static File extractEntry(File zip, String entryName) {
		try (ZipFile file = new ZipFile(zip)) {
			ZipEntry entry = file.getEntry(entryName);
			if (entry == null) {
				return null;
			}
			File target = File.createTempFile("extracted", "-" + new File(entryName).getName());
			copy(file, entry, target);
			return target;
		} catch (IOException e) {
			log.error("could not extract " + entryName + " from " + zip, e);
			return null;
		}
	}

	private static void copy(ZipFile file, ZipEntry entry, File target) throws IOException {
		target.getParentFile().mkdirs();
		try (InputStream in = file.getInputStream(entry)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
