package com.norlavik.remote;

import android.os.Build;

import com.norlavik.pipeline.DataSource;
import com.norlavik.pipeline.Sample;
import com.norlavik.pipeline.SampleBuffer;
import com.norlavik.device.DeviceInfo;
import com.norlavik.radio.ScanManager;
import com.norlavik.radio.packet.PriorityPacket;
import com.norlavik.sensor.SensorManager;
import com.norlavik.sensor.SensorType;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobHandler extends MessageHandler {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private DataSource<Sample, PriorityPacket> wifiSource;
	private DataSource<SensorType, Sample> sensorSource;
	private TcpServer wifiServer;
	private TcpServer sensorServer;
	private SensorManager sensorManager;


	public OobHandler(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	public void startWifiServer() {
		if (wifiServer == null || wifiServer.serverSocket.isClosed()) {
			wifiSource = ScanManager.INSTANCE.setOobEnabled(true);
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
		ScanManager.INSTANCE.setOobEnabled(false);
	}

	public void startSensorServer() {
		if (sensorServer == null || sensorServer.serverSocket.isClosed()) {
			sensorSource = new DataSource<SensorType, Sample>(new SampleBuffer());
			sensorSource.attach(sensorManager, SensorType.class);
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
		sensorManager.detach(sensorSource);
	}

	@Override
	protected void handleWifiOob(Logger outputLog, com.google.protobuf.CodedInputStream connection, com.google.protobuf.CodedOutputStream device) throws IOException {
		Protocol.Request action = ProtocolIo.readRequest(outputLog, connection);

		if (action.getOutgoing() != null) {
			ProtocolIo.sendError(outputLog, device, "Outgoing WIFI_OOB not implemented");
		}
		if (Protocol.Request.Action.WRITE_ACK_RETVAL_START.equals(action.getAction())) {
			ProtocolIo.sendAck(outputLog, device);
		} else if (Protocol.Request.Action.READ_NACK_STOP.equals(action.getAction())) {
			ProtocolIo.sendAck(outputLog, device);
		} else {
			ProtocolIo.sendError(outputLog, device, "invalid action");
		}
	}

	@Override
	protected void handleSensorOob(Logger outputLog, com.google.protobuf.CodedInputStream connection, com.google.protobuf.CodedOutputStream device) throws IOException {
		Protocol.Request action = ProtocolIo.readRequest(outputLog, connection);

		if (action.getOutgoing() != null) {
			ProtocolIo.sendError(outputLog, device, "Outgoing SENSOR_OOB not implemented");
		}
		if (Protocol.Request.Action.WRITE_ACK_RETVAL_START.equals(action.getAction())) {
			ProtocolIo.sendAck(outputLog, device);
		} else if (Protocol.Request.Action.READ_NACK_STOP.equals(action.getAction())) {
			ProtocolIo.sendAck(outputLog, device);
		} else {
			ProtocolIo.sendError(outputLog, device, "invalid action");
		}
	}

	@Override
	public void sendDeviceInfo(Logger outputLog, com.google.protobuf.CodedOutputStream device) throws IOException {
		Protocol.DeviceDescription.Builder info = Protocol.DeviceDescription.newBuilder();
		info.setClientId(DeviceInfo.INSTANCE.clientId);
		info.setPlatform(Protocol.DeviceDescription.Platform.ANDROID);
		info.setBoard(Build.BOARD);
		info.setBrand(Build.BRAND);
		info.setCpuAbi(Build.CPU_ABI);
		info.setDevice(Build.DEVICE);
		info.setDisplay(Build.DISPLAY);
		info.setFingerprint(Build.FINGERPRINT);
		info.setHost(Build.HOST);
		info.setId(Build.ID);
		info.setManufacturer(Build.MANUFACTURER);
		info.setModel(Build.MODEL);
		info.setProduct(Build.PRODUCT);
		info.setTags(Build.TAGS);
		info.setType(Build.TYPE);
		info.setUser(Build.USER);
		info.setTime(Build.TIME);

		ProtocolIo.sendDeviceDescription(outputLog, device, info.build());
	}
}
