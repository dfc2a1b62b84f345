package com.norlavik.network;

import java.io.IOException;

/**
 * This is a Callback for the TcpServer.
 */
public interface ConnectionHandler {

  void onDisconnected(TcpConnection connection);

  void onConnected(TcpConnection connection)
      throws IOException;

}
