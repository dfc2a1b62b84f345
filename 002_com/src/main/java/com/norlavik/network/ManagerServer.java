package com.norlavik.network;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.util.DeviceIdProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagerServer {
  private static final Logger log = LoggerFactory.getLogger(new Object() {
  }.getClass().getEnclosingClass());
  public static final ManagerServer instance = new ManagerServer();

  private volatile TcpServer mainListener;
  private UdpAdvertiser advertiser;

  private ConnectionHandler connectionHandler = new ConnectionHandler() {
    @Override
    public void onDisconnected(TcpConnection connection) {
      // empty implementation
    }

    @Override
    public final void onConnected(TcpConnection connection) throws IOException {
      InputStream in = connection.getInputStream();
      OutputStream out = connection.getOutputStream();
      CodedInputStream coded_in = CodedInputStream.newInstance(in);
      CodedOutputStream coded_out = CodedOutputStream.newInstance(out);

      ResponseHelper.performHandshake(log, coded_in, coded_out);

      while (!Thread.currentThread().isInterrupted()) {
        Messages.Packet message = ResponseHelper.readMessage(log, coded_in);

        switch (message.getType()) {
          case SENSOR_OOB:
            enableSensorOob(log, coded_in, coded_out);
            break;
          case WIFI_OOB:
            enableWifiOob(log, coded_in, coded_out);
            break;
          case AGENT_INFO:
            sendAgentInfo(log, coded_out);
            break;
          case NOP:
            ResponseHelper.sendAck(log, coded_out);
            break;
          default:
            ResponseHelper.sendError(log, coded_out, "Unknown Command");
        }
      }
    }
  };

  protected void enableWifiOob(Logger log2, CodedInputStream coded_in, CodedOutputStream coded_out) throws IOException {
    log.debug("enableWifiOob");
    ResponseHelper.sendError(log2, coded_out, "WIFI_OOB not implemented");
  }

  protected void enableSensorOob(Logger log2, CodedInputStream coded_in, CodedOutputStream coded_out) throws IOException {
    log.debug("enableSensorOob");
    ResponseHelper.sendError(log2, coded_out, "SENSOR_OOB not implemented");
  }

  public void startAdvertiser() {
    if (advertiser != null && advertiser.isAlive()) {
      return;
    }
    try {
      advertiser = new UdpAdvertiser(Inet4Address.getByName("237.234.183.2"), 5000, 5000);
      advertiser.start();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
  }

  public void stopAdvertiser() {
    if (advertiser == null) return;
    advertiser.shutdown();
  }

  public void startMainListener() {
    if (mainListener != null && !mainListener.serverSocket.isClosed()) {
      return;
    }
    try {
      // bind to all interfaces
      mainListener = new TcpServer();
      mainListener.start(connectionHandler, null, 13200);
      log.debug("Starting TcpServer for mainTcpListener");
    } catch (IOException e) {
      mainListener = null;
      log.error("Failed to start TcpServer for mainTcpListener", e);
    }
  }

  public void stopMainListener() {
    if (mainListener == null) return;
    mainListener.stop();
  }

  public void sendAgentInfo(Logger log2, CodedOutputStream coded_out) throws IOException {
    String hostName = "unknown";
    Collection<NetworkInterface> interfaces = NetworkUtil.getNetworkInterfaces();
    Collection<InetAddress> addresses = NetworkUtil.getSiteLocalAddresses(interfaces);
    if (!addresses.isEmpty()) {
      hostName = addresses.iterator().next().getHostName();
    }

    Messages.DeviceInfo.Builder info = Messages.DeviceInfo.newBuilder();
    info.setCreatedAt(DeviceIdProvider.INSTANCE.id);
    info.setPlatform(Messages.DeviceInfo.Platform.PC);
    info.setOsVersion(hostName);

    ResponseHelper.sendResponse(log2, coded_out, info.build());
  }
}
