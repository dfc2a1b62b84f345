/*
 * Sends recording controls from the app to the Indoors service as Android messages and handles the
 * replies. initialize must run first: it stores the Indoors object and creates the Handler and
 * Messenger used as the reply address for requests sent with MessageSender. Ground-truth
 * coordinates are buffered locally with their capture time and are sent one message each when
 * stopRecorder runs, ahead of the stop request. Metadata goes out as parallel key and value lists,
 * and handleMessage passes persist replies to the StatusListener given to startRecorder.
 */
package com.norlavik.library;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsRecorderBridge implements Handler.Callback {
  
  
  
  /**
   * A coordinate together with the wall-clock time in milliseconds at which addGroundTruth stored
   * it.
   */
  private class GroundTruthEntry {
    Coordinate coordinate;
    long timestamp;
  }
  
  /**
   * Buffer in insertion order, emptied only by flushGroundTruths, so removeLastGroundTruth can
   * undo the latest point that has not yet been sent.
   */
  private LinkedList<GroundTruthEntry> groundTruths = new LinkedList<IndoorsRecorderBridge.GroundTruthEntry>();

  public interface StatusListener {
    public void onSuccessRecording(Bundle bundle);
    public void onErrorRecording(Bundle bundle);
    public void onSuccessPersistRecording(Bundle bundle);
    public void onErrorPersistRecording(Bundle bundle);
  }
  
  public enum PersistMode {
    DISCARD,
    SAVE,
    UPLOAD;
  }
  
  private static final Logger logger = LoggerFactory.getLogger(IndoorsRecorderBridge.class);

  public static final String EXTRA_RECORDER_TIMESTAMP = "EXTRA_RECORDER_TIMESTAMP";
  public static final String EXTRA_RECORDER_METADATA_KEYS = "EXTRA_RECORDER_METADATA_KEYS";
  public static final String EXTRA_RECORDER_METADATA_VALUES = "EXTRA_RECORDER_METADATA_VALUES";
  public static final String EXTRA_RECORDER_UPLOAD = "EXTRA_RECORDER_UPLOAD";

  private StatusListener statusListener;

  private Messenger messenger;

  private Handler handler;

  private Indoors indoors;

  public void initialize(Indoors indoors) {
    this.indoors = indoors;
    // Handler(Callback) binds to the calling thread's Looper, so initialize must run on a thread
    // that has one, and replies are handled on that thread.
    handler = new Handler(this);
    messenger = new Messenger(handler);
  }

  
  public void startRecorder(StatusListener statusListener) {
    this.statusListener = statusListener;
    // handleMessage calls this listener, so startRecorder must run before any persist reply
    // arrives.
    MessageSender.send(indoors, messenger, MessageType.RECORDER_START_RECORDING);
  }
  
  public void stopRecorder() {
    // Buffered points are sent before the stop request, so they are queued ahead of it.
    flushGroundTruths();
    MessageSender.send(indoors, messenger, MessageType.RECORDER_STOP_RECORDING);
  }

  public void addGroundTruth(Coordinate coordinate) {
    GroundTruthEntry entry = new GroundTruthEntry();
    entry.coordinate = coordinate;
    entry.timestamp = System.currentTimeMillis();
    groundTruths.add(entry);
  }

  public void removeLastGroundTruth() {
    // An empty buffer is ignored, since LinkedList.removeLast would otherwise throw
    // NoSuchElementException.
    if (groundTruths.isEmpty()) {
      return;
    }
    groundTruths.removeLast();
  }

  public List<Coordinate> getAllGroundTruth() {
    // Builds a new list, so changes to the result leave the buffer untouched.
    List<Coordinate> coords = new LinkedList<Coordinate>();
    for (GroundTruthEntry entry : groundTruths) {
      coords.add(entry.coordinate);
    }
    return coords;
  }

  public void addComment(String inComment) {
    // Keys and values are parallel lists: the entry at index i of one pairs with index i of the
    // other.
    final ArrayList<String> keys = new ArrayList<String>();
    final ArrayList<String> values = new ArrayList<String>();
    keys.add("comment");
    values.add(inComment);

    final Message msg = Message.obtain(null,
        MessageType.RECORDER_SEND_METADATA.ordinal());
    final Bundle dataBundle = new Bundle();
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
    msg.setData(dataBundle);
    indoors.sendMessage(msg);
  }

  public void addUsername(String inUsername) {
    final ArrayList<String> keys = new ArrayList<String>();
    final ArrayList<String> values = new ArrayList<String>();
    keys.add("username");
    values.add(inUsername);

    final Message msg = Message.obtain(null,
        MessageType.RECORDER_SEND_METADATA.ordinal());
    final Bundle dataBundle = new Bundle();
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
    msg.setData(dataBundle);
    indoors.sendMessage(msg);
  }

  public void setBasicMetadata(String inApiKey, long inBuildingId) {
    ArrayList<String> keys = new ArrayList<String>();
    ArrayList<String> values = new ArrayList<String>();
    keys.add("api_key");
    values.add(inApiKey);
    keys.add("building_id");
    // The building ID is sent as text, e.g. 42 becomes "42", because every value in the bundle is
    // a string.
    values.add(inBuildingId + "");
    keys.add("device_name");
    values.add(DeviceInfo.getDeviceId());
    keys.add("app_version");
    values.add("2.5.0_21");
    keys.add("os_version");
    // Yields, for example, android-28 on API level 28.
    values.add("android-" + android.os.Build.VERSION.SDK_INT);
    Message msg = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
    Bundle dataBundle = new Bundle();
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
    dataBundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
    msg.setData(dataBundle);
    indoors.sendMessage(msg);
  }

  private void flushGroundTruths() {
    for (int i = 0; i < groundTruths.size(); i++) {
      GroundTruthEntry entry = groundTruths.get(i);
      Bundle dataBundle = new Bundle();
      dataBundle.putSerializable("coordinate", entry.coordinate);
      dataBundle.putLong(EXTRA_RECORDER_TIMESTAMP, entry.timestamp);

      final Message msg = Message.obtain(null,
          MessageType.RECORDER_SEND_GROUND_TRUTH.ordinal());
      msg.setData(dataBundle);
      indoors.sendMessage(msg);
    }
    // Cleared after sending, so calling stopRecorder a second time does not resend the same
    // points.
    groundTruths.clear();
  }

  @Override
  public boolean handleMessage(android.os.Message inMsg) {
    // Maps the what field back to a type through its ordinal; a value outside the enum's range
    // throws ArrayIndexOutOfBoundsException.
    MessageType msgType = MessageType.values()[inMsg.what];
    Bundle data = inMsg.getData();
    switch (msgType) {      
      case RECORDER_PERSIST_RECORDING:
        // The presence of an error key, whatever its value, selects the error path.
        if (data.containsKey("error")) {
          statusListener.onErrorPersistRecording(data);
        } else {
          statusListener.onSuccessPersistRecording(data);
        }
        break;
      
      default:
        logger.info("unknown messageType sent to IndoorsRecorderBridge: " + msgType);
        break;
    }
    // Returning false marks the message as not consumed by this callback, so the Handler's own
    // handleMessage also runs.
    return false;
  }

  public void setWorkerPermanent(boolean inForegroundFlag, String inTickerText) {
    Bundle data = new Bundle();
    data.putBoolean("foreground_flag", inForegroundFlag);
    data.putString("tickertext", inTickerText);
    MessageSender.send(indoors, messenger, MessageType.WORKER_PERMANENT, data);
  }

  public void persist(PersistMode inMode) {
    Bundle data = new Bundle();
    // The mode is sent as its ordinal (DISCARD 0, SAVE 1, UPLOAD 2), so reordering PersistMode
    // changes what the service receives.
    data.putInt("recorder_persist_mode", inMode.ordinal());
    MessageSender.send(indoors, messenger, MessageType.RECORDER_PERSIST_RECORDING, data);
  }

  public void cleanup() {
    MessageSender.send(indoors, messenger, MessageType.RECORDER_CLEANUP);
  }


}
