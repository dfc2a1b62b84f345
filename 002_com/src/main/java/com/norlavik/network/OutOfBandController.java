package com.norlavik.network;

import android.os.Build;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.util.DeviceIdProvider;
import com.norlavik.pipeline.DataSource;
import com.norlavik.pipeline.DefaultSink;
import com.norlavik.events.Timestamped;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.sensor.SensorDataSource;
import com.norlavik.sensor.SensorReading;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutOfBandController extends ManagerServer {
  private static final Logger log2 = LoggerFactory.getLogger(new Object() {
  }.getClass().getEnclosingClass());
  private DataSource<SensorReading, Timestamped> sensorChannel;
  private DataSource<Timestamped, ClaimEvent> wifiChannel;
  private TcpServer wifiServer;
  private TcpServer sensorServer;
  private SensorDataSource hub;

  public OutOfBandController(SensorDataSource hub) {
    this.hub = hub;
  }

  public void startWifiOob() {
    if (wifiServer != null && !wifiServer.serverSocket.isClosed()) {
      return;
    }

    wifiChannel = ClaimManager.INSTANCE.setOobEnabled(true);
    try {
      wifiServer = new TcpServer();
      wifiServer.start(wifiChannel, null, 13100);
    } catch (IOException e) {
      wifiServer = null;
      log2.error("error starting wifi oob tcpserver", e);
    }
  }

  public void stopWifiOob() {
    if (wifiServer != null)
      wifiServer.stop();
    ClaimManager.INSTANCE.setOobEnabled(false);
  }

  public void startSensorOob() {
    if (sensorServer != null && !sensorServer.serverSocket.isClosed()) {
      return;
    }

    sensorChannel = new DataSource<SensorReading, Timestamped>(new DefaultSink());
    sensorChannel.addChild(this.hub, SensorReading.class);

    try {
      sensorServer = new TcpServer();
      sensorServer.start(sensorChannel, null, 13101);
    } catch (IOException e) {
      sensorServer = null;
      log2.error("error starting sensor oob tcpserver", e);
    }
  }

  public void stopSensorOob() {
    if (sensorServer != null)
      sensorServer.stop();
    hub.detachFrom(sensorChannel);
  }

  @Override
  protected void enableWifiOob(Logger log, CodedInputStream in, CodedOutputStream out) throws IOException {
    Messages.Packet message = ResponseHelper.readMessage(log, in);

    if (message.hasText()) {
      ResponseHelper.sendError(log, out, "Outgoing WIFI_OOB not implemented");
    }

    if (Messages.Packet.AckType.WRITE_ACK_RETVAL_START.equals(message.getAck())) {
      startWifiOob();
      ResponseHelper.sendAck(log, out);
    } else if (Messages.Packet.AckType.READ_NACK_STOP.equals(message.getAck())) {
      stopWifiOob();
      ResponseHelper.sendAck(log, out);
    } else {
      ResponseHelper.sendError(log, out, "invalid action");
    }
  }

  @Override
  protected void enableSensorOob(Logger log, CodedInputStream in, CodedOutputStream out) throws IOException {
    Messages.Packet message = ResponseHelper.readMessage(log, in);

    if (message.hasText()) {
      ResponseHelper.sendError(log, out, "Outgoing SENSOR_OOB not implemented");
    }

    if (Messages.Packet.AckType.WRITE_ACK_RETVAL_START.equals(message.getAck())) {
      startSensorOob();
      ResponseHelper.sendAck(log, out);
    } else if (Messages.Packet.AckType.READ_NACK_STOP.equals(message.getAck())) {
      stopSensorOob();
      ResponseHelper.sendAck(log, out);
    } else {
      ResponseHelper.sendError(log, out, "invalid action");
    }
  }

  @Override
  public void sendAgentInfo(Logger log, CodedOutputStream out) throws IOException {

    Messages.DeviceInfo.Builder info = Messages.DeviceInfo.newBuilder();
    info.setCreatedAt(DeviceIdProvider.INSTANCE.id);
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

    ResponseHelper.sendResponse(log, out, info.build());
  }
}
