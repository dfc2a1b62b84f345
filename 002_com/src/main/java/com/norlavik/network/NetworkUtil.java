package com.norlavik.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
  private static final Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

  private static Enumeration<NetworkInterface> getInterfacesOrEmpty() {
    Enumeration<NetworkInterface> interfaces = null;
    try {
      interfaces = NetworkInterface.getNetworkInterfaces();
    } catch (SocketException sockException) {
      // ignore exception
    }
    if (interfaces == null) {
      interfaces = new EmptyEnumeration();
    }
    return interfaces;
  }

  static final class EmptyEnumeration implements Enumeration<NetworkInterface> {
    public EmptyEnumeration() {
    } // constructor

    @Override
    public boolean hasMoreElements() {
      return false;
    }

    @Override
    public NetworkInterface nextElement() {
      throw new NoSuchElementException();
    }
  } // EmptyEnumeration

  /**
   * Gets all network interfaces of this host.
   *
   * @return {@link java.util.Collection} of {@link java.net.NetworkInterface}.
   */
  public static Collection<NetworkInterface> getNetworkInterfaces() {
    final Enumeration<NetworkInterface> interfaces = getInterfacesOrEmpty();
    ArrayList<NetworkInterface> interfacesList = new ArrayList<NetworkInterface>();
    while (interfaces.hasMoreElements()) {
      NetworkInterface iface = interfaces.nextElement();
      log.debug("iface found  {}", iface.getDisplayName());
      interfacesList.add(iface);
    }

    return interfacesList;
  }

  public static Collection<InetAddress> getSiteLocalAddresses(Collection<NetworkInterface> interfaces) {
    ArrayList<InetAddress> adresses = new ArrayList<InetAddress>();

    for (NetworkInterface networkInterface : interfaces) {
      Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
      while (addresses.hasMoreElements()) {
        InetAddress inetAddr = addresses.nextElement();
        if (inetAddr.isSiteLocalAddress()) {
          adresses.add(inetAddr);
        }
      }
    }

    return adresses;
  }

  public static Collection<String> getHostAddresses(Collection<InetAddress> interfaces) {
    ArrayList<String> adresses = new ArrayList<String>(interfaces.size());

    for (InetAddress networkInterface : interfaces) {
      adresses.add(networkInterface.getHostAddress());
    }

    return adresses;
  }
}
