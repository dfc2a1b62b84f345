/*
 * Runs one beacon measurement session at a time against a native BeaconMeasureController and
 * reports each outcome as a message to the session's Messenger. start creates a background looper
 * thread, and the Async methods post their work to it, so start must come before them. A session
 * counts as running while beaconController is set: startSession sets it, and reset clears it
 * together with listener and messenger. BeaconListener takes controller callbacks, turns native
 * beacon lists into parcelable Beacons and forwards upload results. destroy ends a live session in
 * the order stop, cancel, reset and then quits the thread.
 */
package com.norlavik.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.model.Beacon;
import com.norlavik.locator.BeaconMeasureController;
import com.norlavik.locator.CppVectorOfBeacons;
import com.norlavik.locator.ErrorStatus;
import com.norlavik.locator.IBeaconMeasureControllerListener;
import com.norlavik.locator.MapLocation;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeaconMeasurementHelper {
	
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	/**
	 * Owns the looper that handler posts to; it is created in start and quit in destroy.
	 */
	private HandlerThread handlerThread;
	private Handler handler;
	private BeaconMeasureController beaconController;
	private BeaconListener listener;
	/**
	 * Reply target for the current session, set in startSession and cleared in reset; the listener
	 * reads it too.
	 */
	private Messenger messenger;
	
	/**
	 * Must run before any Async method, since handler stays null until here.
	 */
	public void start(){
		handlerThread = new HandlerThread( "BeaconMeasurementHelper-HandlerThread" );
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	public void startSessionAsync(final RecorderFactory factory, final Messenger messenger){
		handler.post( new Runnable(){

			@Override
			public void run() {
				startSession(factory, messenger);
			}} );
	}

	/**
	 * The checks throw NullPointerException or IllegalStateException before any state changes.
	 * messenger is stored before the listener is registered, so controller callbacks already have
	 * a target. If startScanning fails, the enum name is sent as the error text, but
	 * beaconController stays set, so the session still counts as running until reset.
	 */
	public void startSession(RecorderFactory factory, final Messenger messenger){
		Preconditions.checkNotNull( factory );
		Preconditions.checkNotNull( messenger );
		Preconditions.checkState( !isSessionRunning(), "measurementSession already running" );
		this.messenger = messenger;
		listener = new BeaconListener();
		beaconController = factory.getBeaconMeasureController();
		beaconController.registerListener( listener );
		final ErrorStatus status = beaconController.startScanning();
		if(status == ErrorStatus.OK){
			MessageSender.forwardMessage( this.messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION , null );
		} else{
			MessageSender.sendError( this.messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, status.name() );
		}
	}
	
	/**
	 * This tracks whether a controller is held, not whether scanning is active. stopScanning
	 * leaves it true.
	 */
	public boolean isSessionRunning() {
		return beaconController != null;
	}
	
	public void addBeaconAsync(final Coordinate coordinate, final Beacon beacon){
		handler.post( new Runnable() {
			@Override
			public void run() {
				addBeacon(coordinate, beacon);
			}
		} );
	}
	
	/**
	 * The Coordinate and Beacon are converted to native types first. The controller's status then
	 * picks a success or error reply under MEASUREMENT_BEACON_MEASURE.
	 */
	public void addBeacon(final Coordinate coordinate, final Beacon beacon){
		Preconditions.checkState( isSessionRunning(), "no measurementSession running" );
		Preconditions.checkNotNull( coordinate );
		Preconditions.checkNotNull( beacon );
		final MapLocation loc = toMapLocation(coordinate);
		final com.norlavik.locator.Beacon beacon2 = toNativeBeacon(beacon);
		final ErrorStatus status = beaconController.addBeaconAt(loc, beacon2 );
        if(status == ErrorStatus.OK){
            MessageSender.forwardMessage( messenger, MessageType.MEASUREMENT_BEACON_MEASURE, null );
        } else{
            MessageSender.sendError( messenger, MessageType.MEASUREMENT_BEACON_MEASURE, status.name() );
        } 
	}

	public void stopScanning() {
		Preconditions.checkState( isSessionRunning(), "no measurementSession running" );
		beaconController.stopScanning();
	}
	
	/**
	 * There is no session check here, so a session must be running; the persist message goes to
	 * the session messenger.
	 */
	public void cancelRecording() {
		beaconController.cancel();
		MessageSender.forwardMessage(messenger, MessageType.RECORDER_PERSIST_RECORDING, null);
		
	}

	/**
	 * Only starts the upload; the result arrives later through BeaconListener.finishedUploads.
	 */
	public void uploadBeacons() {
		Preconditions.checkState( isSessionRunning(), "no measurementSession running" );
		beaconController.upload();
	}
	
	/**
	 * Drops references only and does not stop scanning, so stopScanning should come first, as
	 * destroy does.
	 */
	public void reset(){
		Preconditions.checkState( isSessionRunning(), "no measurementSession running" );
		beaconController = null;
		listener = null;
		messenger = null;
	}
	
	/**
	 * reset runs last because cancelRecording still needs messenger to send its reply.
	 */
	public void destroy(){
		if( isSessionRunning() ){
			logger.error( "measurementSession still running, destroying now" );
			stopScanning();
			cancelRecording();
			reset();
		}
		handlerThread.quit();
		handlerThread = null;
		handler = null;
	}
	
	private MapLocation toMapLocation(Coordinate coordinate){
		final MapLocation loc = new MapLocation();
		loc.setX( coordinate.x );
		loc.setY( coordinate.y );
		loc.setZ( coordinate.z );
		return loc;
	}
	
	/**
	 * The native constructor takes major, minor, uuid, name, rssi in that order.
	 */
	private com.norlavik.locator.Beacon toNativeBeacon(Beacon beacon){
		return new com.norlavik.locator.Beacon( beacon.getMajor(), beacon.getMinor(), beacon.getUuid(), beacon.getName(), beacon.getRssi() );
	}
	
	private class BeaconListener extends IBeaconMeasureControllerListener {

		@Override
		public void updateBeaconList(CppVectorOfBeacons beacons) {
			// Callbacks that arrive after reset are dropped instead of being sent to a null
			// messenger.
			if (!isSessionRunning()) {
				logger.warn("no measurementSession running but updateBeaconList called");
				return;
			}

			Preconditions.checkNotNull( messenger );
			
			// The native size is a long and is narrowed to int for the loop and the list capacity.
			final int size = (int) beacons.size();
			// An empty scan result sends no message at all.
			if(size == 0){
				logger.debug( "ignoring empty beacon list" );
				return;
			}
			final ArrayList<Beacon> beacons2 = new ArrayList< Beacon >(size);
			for(int i = 0; i < size; i++){
				final com.norlavik.locator.Beacon beacon = beacons.get( i ); 
				// The Java Beacon constructor takes rssi, name, uuid, major, minor, an order that
				// differs from the native one.
				beacons2.add( new Beacon( beacon.getRssi(), beacon.getName(), beacon.getUuid(), beacon.getMajor_value(), beacon.getMinor_value() ) );
			}
			final Bundle data = new Bundle();
			// The receiver must read the list under this exact key.
			data.putParcelableArrayList( "EXTRA_MEASUREMENT_TOOL_BEACONS", beacons2 );
			MessageSender.forwardMessage( messenger, MessageType.MEASUREMENT_TOOL_BEACON_LIST, data);
		}

		@Override
		public void finishedUploads(boolean success) {
			if(success){
				MessageSender.forwardMessage( messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, null );
			} else{
				MessageSender.sendError( messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, "upload failed" );
			}
		}
	}
}
