package com.norlavik.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TcpConnection {
  public abstract ConnectionRole getRole();

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  public abstract String getRemoteAddress();

  @Override
  public String toString() {
    return new StringBuilder().append("TcpConnection [").append(getRole()).append(",").append(getRemoteAddress()).append("]").toString();
  }
}
