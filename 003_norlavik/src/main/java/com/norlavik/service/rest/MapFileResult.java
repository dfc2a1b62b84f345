/*
 * Holds the downloaded map file and whether an existing copy was replaced.
 */
package com.norlavik.service.rest;

import java.io.File;

public class MapFileResult {
  public MapFileResult(File file, boolean updated) {
    this.file = file;
    this.updated = updated;
  }
  public File file;
  public boolean updated;
}
