/*
 * Downloads a building's map file into the given File unless the local copy already has the
 * version named in the response. The version comes from the Content-Disposition filename; the body
 * is then streamed to disk in 10 KB chunks while the listener gets progress, and the result says
 * whether an existing file was replaced. Any exception from handleResponse, checked or not, leaves
 * it unwrapped through rethrow.
 */
package com.norlavik.service.rest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RestRequest to download a building map file
 */
public class MapFileRequest extends RestClient.ApiRequest<MapFileResult> {
  private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

  private long buildingId;
  private File file;
  /**
   * May be null, in which case no progress is reported.
   */
  private ProgressListener listener;

  public interface ProgressListener {
    /**
     * Called while the map file is being downloaded
     *
     * @param percent download progress, reaching at most 80 for a complete download
     */
    void onProgress(int percent);
  }


  public MapFileRequest(long buildingId, File file, ProgressListener listener, ResultCallback<MapFileResult> callback) {
    super(callback);
    this.buildingId = buildingId;
    this.file = file;
    this.listener = listener;
  }

  @Override
  MapFileResult parseResponse(HttpResponse response) {
    return handleResponse(response);
  }

  /**
   * handle download of map file
   */
  MapFileResult handleResponse(HttpResponse resp) {
    try {
      // Used only as the denominator when computing download progress.
      long size = resp.getEntity().getContentLength();
      String fn = "";
      
      HeaderElement[] elements =
          resp.getFirstHeader("Content-Disposition").getElements();
      if (elements.length > 0) {
        HeaderElement elem = elements[0];
        if (elem.getName().equalsIgnoreCase("attachment")) {
          NameValuePair filePart = elem.getParameterByName("filename");
          if (filePart != null) {
            fn = filePart.getValue();
          }
        }
      }
      // Versions are compared as text: a local file 12.zip gives 12, and an attachment filename
      // map_12.zip gives map_12 and then 12; a filename without an underscore before its first dot
      // throws when indexed.
      String currentVersion = file.getName().split("\\.")[0];
      String newVersion = "";
      if(fn != null && !fn.isEmpty())
        newVersion = fn.split("\\.")[0].split("_")[1];
      
      boolean update = false;
      // An empty local file is always downloaded and reported as not updated; a non-empty one is
      // returned as is when the versions match.
      if(file.length() == 0) {
        update = false;
      } else {
        if(currentVersion.equals(newVersion)) {
          log.info("buidling "+buildingId+" already up-to-date.");
          return new MapFileResult(file, false);
        } else {
          log.info("updating building "+buildingId);
          update = true;
        }
      }
      
      long current = 0;
      int percent = 0;
      InputStream input = resp.getEntity().getContent();
      try {
        byte[] buffer = new byte[10*1024];
        int n = 0;
        // Opening the stream truncates the existing file, so the old map is gone once writing
        // starts.
        FileOutputStream fos = new FileOutputStream(file);
        try {
          while ((n = input.read(buffer, 0, buffer.length)) >= 0) {
            fos.write(buffer, 0, n);
            current +=n;
            if(listener != null) {
              // Scaled so that a full download reports 80: 500 of 1000 bytes gives 0.5 * 100 * 0.8
              // = 40.
              percent = (int)((current/(float)size)*100*0.8);
              listener.onProgress(percent);
            }
          }
        } finally {
          fos.close();
        }
      } finally {
        input.close();
      }

      return new MapFileResult(file, update);
    } catch (Exception error) {
      throw rethrow(error);
    }
  }

  @Override
  HttpRequestBase createRequest() {
    HttpGet httpGet = new HttpGet(RestClient.buildUri("buildings/" + buildingId + "/mapfile").toString());
    httpGet.addHeader("Accept", "application/x-com.norlavik.indoorsphonemap+zip");
    return httpGet;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Erasure turns the cast into a no-op, so the original throwable is thrown while callers see
    // only an unchecked type; the RuntimeException return type lets them write throw rethrow(e).
    throw (T) thrown;
  }
}
