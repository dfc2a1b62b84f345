/*
 * Passes upload counts and upload events between an UploadMonitor and one client Messenger.
 * initialize must run first to create the monitor from the service's network manager. setClient
 * also registers this object as the monitor's listener the first time it is called. The two
 * request methods and the two upload callbacks each reply to the client, and each only logs when
 * no client is set.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IUploadMonitorListener;
import com.norlavik.locator.UploadMonitor;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadMonitorController extends IUploadMonitorListener {

   private static final Logger logger = LoggerFactory
         .getLogger(new Object() {
         }.getClass().getEnclosingClass());

   private UploadMonitor monitor;

   private Messenger client = null;
   /**
    * Ensures the monitor's listener is set only once, however often setClient is called.
    */
   private boolean listening = false;


   public void initialize(LocatorService service) {
      monitor = new UploadMonitor(service.getNetworkManager());
   }

   public void setClient(Messenger client) {
      com.google.common.base.Preconditions.checkNotNull(client);
      if (!listening) {
         this.monitor.setListener(this);
         listening = true;
      }
      // A later call only replaces the Messenger that receives replies and callbacks.
      this.client = client;
   }

   public void triggerUpload() {
      if (client == null) {
         // fail!
         logger.error("No listener set, ignoring triggerUpload call");
         return;
      }

      long amount = monitor.triggerUpload();

      // reply with updated values/status
      Bundle bundle = new Bundle();
      // The long count is narrowed to int, so counts above Integer.MAX_VALUE would wrap.
      bundle.putInt("amount", (int) amount);
      MessageSender.forwardMessage(client, MessageType.MEASUREMENT_UPLOAD_TRIGGER, bundle);
   }

   public void reportPendingUploads() {
      if (client == null) {
         // fail!
         logger.error("No listener set, ignoring getPendingUploads call");
         return;
      }

      long amount = monitor.getPendingUploads();

      // and reply
      Bundle bundle = new Bundle();
      bundle.putInt("amount", (int) amount);
      MessageSender.forwardMessage(client, MessageType.MEASUREMENT_GET_PENDING_UPLOADS, bundle);
   }

   // UploadMonitor callbacks

   @Override
   public void startedUpload(long requestId) {
      if (client == null) {
         // we're boned
         logger.error("No listener set, ignoring startedUpload call");
         return;
      }

      // just pass information along:
      Bundle bundle = new Bundle();
      bundle.putLong("request_id", requestId);
      MessageSender.forwardMessage(client, MessageType.MEASUREMENT_UPLOAD_STARTED, bundle);
   }

   @Override
   public void finishedUpload(long requestId, boolean success) {
      if (client == null) {
         // we're boned
         logger.error("No listener set, ignoring finishedUpload call");
         return;
      }

      Bundle bundle = new Bundle();
      // The pending count is read when the callback runs, so the "amount" sent with a finished
      // upload reflects the queue at that moment.
      long pendingUploads = monitor.getPendingUploads();
      
      bundle.putLong("request_id", requestId);
      bundle.putBoolean("success", success);
      bundle.putInt("amount", (int) pendingUploads);
      MessageSender.forwardMessage(client, MessageType.MEASUREMENT_UPLOAD_FINISHED, bundle);
   }

}
