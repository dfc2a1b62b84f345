/*
 * Wraps an OnDemandRecorder and reports its outcome to one client Messenger. initialize must come
 * first and creates the recorder from the factory. start records the client, applies the radio
 * type switches and starts recording. stop reports which data types are available, cancel and
 * finish end the recording and send a persist message, and reset clears everything so initialize
 * can run again. release stops and resets a recorder that is still held.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IOnDemandRecorderListener;
import com.norlavik.locator.OnDemandRecorder;
import com.norlavik.locator.RadioType;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import java.util.Map;

public class RecorderController extends ThreadedHandler {

   private RecorderListener listener;
   private OnDemandRecorder recorder;
   private Messenger client;

   public void initialize(RecorderFactory factory) {
      com.google.common.base.Preconditions.checkNotNull(factory);
      // checkState throws if a recorder is already held, so initialize works once per reset.
      com.google.common.base.Preconditions.checkState(this.recorder == null);

      this.listener = new RecorderListener();
      this.recorder = factory.getOnDemandRecorder();
      this.recorder.setListener(this.listener);
   }

   public void start(Messenger client, Map<RadioType, Boolean> enabledRadioTypes) {
      com.google.common.base.Preconditions.checkNotNull(client);
      this.client = client;

      // Only radio types present in the map are changed; any others keep whatever setting the
      // recorder already has.
      for (Map.Entry<RadioType, Boolean> enabledRadioType : enabledRadioTypes.entrySet()) {
         this.recorder.setRadioTypeEnabled(enabledRadioType.getKey(), enabledRadioType.getValue());
      }
      this.recorder.start();
   }

   public void addMetadata(String key, String value) {
      this.recorder.addMetadata(value, key);
   }

   /**
    * The recorder is stopped before the availability flags are read, and the client gets them in
    * the CLIENT_RECORDER_STOPPED bundle under the RECORDER_IS_* keys.
    */
   public void stop() {
      this.recorder.stop();

      // create bundle with available data information
      OnDemandRecorder.AvailableData availableData = getAvailableData();
      Bundle b = new Bundle();
      b.putSerializable("RECORDER_IS_RADIO_DATA_AVAILABLE", availableData.getRadio_data_available());
      b.putSerializable("RECORDER_IS_GROUND_TRUTH_AVAILABLE", availableData.getGround_thruth_available());
      b.putSerializable("RECORDER_IS_ROTATION_DATA_AVAILABLE", availableData.getRotation_data_available());
      b.putSerializable("RECORDER_IS_STEPS_AVAILABLE", availableData.getSteps_available());
      b.putSerializable("RECORDER_IS_ACCELERATION_AVAILABLE", availableData.getAcceleration_available());

      if (this.client != null) {
         MessageSender.forwardMessage(this.client, MessageType.CLIENT_RECORDER_STOPPED, b);
      }
   }

   public OnDemandRecorder.AvailableData getAvailableData() {
      return this.recorder.getAvailableData();
   }

   public void cancel(Bundle b) {
      this.recorder.cancel();
      if (this.client != null) {
         MessageSender.forwardMessage(this.client, MessageType.RECORDER_PERSIST, b);
      }
   }

   public void finish(Bundle b) {
      this.recorder.finish();
      MessageSender.forwardMessage(this.client, MessageType.RECORDER_PERSIST, b);
   }

   /**
    * Drops the recorder, listener and client references without calling the recorder, which lets
    * initialize pass its checkState again.
    */
   public void reset() {
      this.recorder = null;
      this.listener = null;
      this.client = null;
   }

   // ThreadedHandler Member
   @Override
   public void release() {
      // A non-null recorder here means reset was never called, so stop sends the client its
      // stopped message before the references are cleared.
      if (this.recorder != null) {
         logger.error("recording still running, destroying now");
         stop();
         reset();
      }
   }

   private class RecorderListener extends IOnDemandRecorderListener {

   }
}
