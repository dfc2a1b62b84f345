package com.norlavik.remote;

import android.os.Build;

import com.norlavik.pipeline.DataSource;
import com.norlavik.events.Timestamped;
import com.norlavik.pipeline.DefaultSink;
import com.norlavik.device.DeviceInfo;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.sensor.SensorDataSource;
import com.norlavik.sensor.SensorReading;
import com.norlavik.network.ManagerServer;
import com.norlavik.network.Messages;
import com.norlavik.network.ResponseHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobHandler extends ManagerServer {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private DataSource<Timestamped, ClaimEvent> wifiSource;
	private DataSource<SensorReading, Timestamped> sensorSource;
	private TcpServer wifiServer;
	private TcpServer sensorServer;
	private SensorDataSource sensorManager;


	public OobHandler(SensorDataSource sensorManager) {
		this.sensorManager = sensorManager;
	}

	public void startWifiServer() {
		if (wifiServer == null || wifiServer.serverSocket.isClosed()) {
			wifiSource = ClaimManager.INSTANCE.setOobEnabled(true);
			try {
				wifiServer = new TcpServer();
				wifiServer.start(wifiSource, null, 13100);
			} catch (IOException ioe) {
				log.error("error starting wifi oob tcpserver", ioe);
			}
		}
	}

	public void stopWifiServer() {
		if (wifiServer != null) {
			wifiServer.stop();
		}
		ClaimManager.INSTANCE.setOobEnabled(false);
	}

	public void startSensorServer() {
		if (sensorServer == null || sensorServer.serverSocket.isClosed()) {
			sensorSource = new DataSource<SensorReading, Timestamped>(new DefaultSink());
			sensorSource.addChild(sensorManager, SensorReading.class);
			try {
				sensorServer = new TcpServer();
				sensorServer.start(sensorSource, null, 13101);
			} catch (IOException ioe) {
				log.error("error starting sensor oob tcpserver", ioe);
			}
		}
	}

	public void stopSensorServer() {
		if (sensorServer != null) {
			sensorServer.stop();
		}
		sensorManager.detachFrom(sensorSource);
	}

	@Override
	protected void enableWifiOob(Logger outputLog, com.google.protobuf.CodedInputStream connection, com.google.protobuf.CodedOutputStream device) throws IOException {
		Messages.Packet action = ResponseHelper.readMessage(outputLog, connection);

		if (action.hasText()) {
			ResponseHelper.sendError(outputLog, device, "Outgoing WIFI_OOB not implemented");
		}
		if (Messages.Packet.AckType.WRITE_ACK_RETVAL_START.equals(action.getAck())) {
			ResponseHelper.sendAck(outputLog, device);
		} else if (Messages.Packet.AckType.READ_NACK_STOP.equals(action.getAck())) {
			ResponseHelper.sendAck(outputLog, device);
		} else {
			ResponseHelper.sendError(outputLog, device, "invalid action");
		}
	}

	@Override
	protected void enableSensorOob(Logger outputLog, com.google.protobuf.CodedInputStream connection, com.google.protobuf.CodedOutputStream device) throws IOException {
		Messages.Packet action = ResponseHelper.readMessage(outputLog, connection);

		if (action.hasText()) {
			ResponseHelper.sendError(outputLog, device, "Outgoing SENSOR_OOB not implemented");
		}
		if (Messages.Packet.AckType.WRITE_ACK_RETVAL_START.equals(action.getAck())) {
			ResponseHelper.sendAck(outputLog, device);
		} else if (Messages.Packet.AckType.READ_NACK_STOP.equals(action.getAck())) {
			ResponseHelper.sendAck(outputLog, device);
		} else {
			ResponseHelper.sendError(outputLog, device, "invalid action");
		}
	}

	@Override
	public void sendAgentInfo(Logger outputLog, com.google.protobuf.CodedOutputStream device) throws IOException {
		Messages.DeviceInfo.Builder info = Messages.DeviceInfo.newBuilder();
		info.setCreatedAt(DeviceInfo.INSTANCE.uid);
		info.setPlatform(Messages.DeviceInfo.Platform.ANDROID);
		info.setDeviceId(Build.BOARD);
		info.setImei(Build.BRAND);
		info.setMacAddress(Build.CPU_ABI);
		info.setOsVersion(Build.DEVICE);
		info.setAppVersion(Build.DISPLAY);
		info.setBrand(Build.FINGERPRINT);
		info.setManufacturer(Build.HOST);
		info.setModel(Build.ID);
		info.setSerial(Build.MANUFACTURER);
		info.setLocale(Build.MODEL);
		info.setTimezone(Build.PRODUCT);
		info.setCarrier(Build.TAGS);
		info.setNetworkType(Build.TYPE);
		info.setUserAgent(Build.USER);
		info.setSessionId(Build.TIME);

		ResponseHelper.sendResponse(outputLog, device, info.build());
	}
}
