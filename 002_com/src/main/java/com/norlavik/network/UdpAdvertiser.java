package com.norlavik.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpAdvertiser extends Thread {
  private static final Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
  private volatile boolean running = true;
  private final InetAddress targetAddress;
  private final int intervalMillis;
  private final int targetPort;
  private DatagramSocket socket;

  public UdpAdvertiser(InetAddress addr, int p, int m) {
    super("LocalUDPAdvertiser-Thread");
    super.setDaemon(true);
    this.targetAddress = addr;
    this.targetPort = p;
    this.intervalMillis = m;
  }

  private static Collection<byte[]> toAsciiBytes(Collection<String> host) {
    Collection<byte[]> r = new ArrayList<byte[]>(host.size());
    for (String string : host) {
      try {
        byte[] asciiBytes = string.getBytes("ASCII");
        r.add(asciiBytes);
      } catch (UnsupportedEncodingException shouldNotHappen) {
        throw new AssertionError(shouldNotHappen);
      }
    }
    return r;
  }

  /**
   * Shuts down the advertising
   */
  public void shutdown() {
    running = false;
    interrupt();
  }

  @Override
  public void run() {
    Collection<NetworkInterface> interfaces = null;
    Collection<InetAddress> addresses = null;
    Collection<byte[]> adresses_binary = null;
    int skip = 3;
    while (running) {
      // refresh the local addresses every third round
      if (skip == 3) {
        skip = 0;
        interfaces = NetworkUtil.getNetworkInterfaces();
        addresses = NetworkUtil.getSiteLocalAddresses(interfaces);
        Collection<String> host = NetworkUtil.getHostAddresses(addresses);
        adresses_binary = toAsciiBytes(host);
      }
      skip += 1;

      for (InetAddress addr : addresses) {
        try {
          InetSocketAddress addrSocket = new InetSocketAddress(addr, 13546);
          socket = new DatagramSocket(addrSocket);
          try {
            for (byte[] data : adresses_binary) {
              DatagramPacket packet = new DatagramPacket(data, data.length, targetAddress, targetPort);
              socket.send(packet);
            }
          } catch (IOException e) {
            log.debug("send broadcast datagram", e);
          }
        } catch (BindException e) {
          log.debug("", e);
        } catch (SocketException e) {
          log.debug("", e);
        } finally {
          if (socket != null)
            socket.close();
        }
      }

      try {
        Thread.sleep(intervalMillis);
      } catch (InterruptedException shutdown) {
        log.debug("advertiser shutdown", shutdown);
        shutdown();
      }
    }
  }
}
