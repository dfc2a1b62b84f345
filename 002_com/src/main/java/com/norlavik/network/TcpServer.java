package com.norlavik.network;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpServer {
  private static final Logger log = LoggerFactory.getLogger(new Object() {
  }.getClass().getEnclosingClass());

  protected ServerSocket serverSocket;
  private final ExecutorService executor;
  private final ArrayList<Future<?>> pendingTasks = new ArrayList<Future<?>>();
  private ConnectionHandler handler;

  public TcpServer() {
    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("TcpServerExecThread-%d").build();
    this.executor = Executors.newCachedThreadPool(threadFactory);
  }

  /**
   * Stops the server immediately
   */
  public synchronized void stop() {
    for (Future<?> f : pendingTasks) {
      f.cancel(true);
    }
    pendingTasks.clear();
    try {
      serverSocket.close();
    } catch (IOException e) {
      log.debug("close server socket", e);
    }

    handler.onDisconnected(null);
    this.executor.shutdown();
  }

  /**
   * Starts the server and handles incoming connections in Threads
   *
   * @param handler
   * @throws IOException
   */
  public void start(ConnectionHandler handler, InetAddress bindAddress, int port) throws IOException {
    this.handler = handler;
    log.debug("Creating the server object on port " + port);
    if (bindAddress == null)
      serverSocket = new ServerSocket(port);
    else
      serverSocket = new ServerSocket(port, 50, bindAddress);

    serverSocket.setSoTimeout(1000);
    Future<?> future = executor.submit(new AcceptLoop());
    pendingTasks.add(future);
  }

  final class AcceptLoop implements Callable<Object> {
    private TcpServer owner;

    private AcceptLoop() {
      owner = TcpServer.this;
    }

    @Override
    public Object call() {
      return acceptLoop();
    }

    private Void acceptLoop() {
      Socket clientSocket = null;
      try {
        while (!Thread.currentThread().isInterrupted()) {
          try {
            clientSocket = owner.serverSocket.accept();
            log.debug("TcpServer established new client connection on port {} from {}", clientSocket.getLocalPort(), clientSocket.getInetAddress());
            synchronized (owner) {
              Future<?> f = owner.executor.submit(owner.new ConnectionTask(clientSocket));
              owner.pendingTasks.add(f);
            }
          } catch (SocketTimeoutException noClient) {
            // not so serious, but required to implement the stop function
            // reacting in regular intervals when no connections come in...
            // and we are able to exit the while loop
          } catch (SocketException e) {
            log.debug(e.getMessage());
          } catch (Exception e) {
            log.debug("TcpServer connection failure on port " + clientSocket.getLocalPort() + " from " + clientSocket.getInetAddress().getHostAddress(), e);
          }
        }
      } finally {
        log.debug(Thread.currentThread().getName() + " finished");
        if (owner.serverSocket != null) { // Close the whole stuff
          try {
            owner.serverSocket.close();
          } catch (IOException e1) {
            log.error("Error while trying to close TCP connection for SmallTCPServer", e1);
          }
        }
      }
      return null;
    }
  }


  final class ConnectionTask implements Callable<Object> {
    private final Socket socket;
    private TcpServer owner;

    ConnectionTask(Socket socket) {
      this.owner = TcpServer.this;
      this.socket = socket;
    }

    public Object call() {
      return handleConnection();
    }

    private Void handleConnection() {
      final TcpConnection connection = new TcpConnection() {

        @Override
        public OutputStream getOutputStream() throws IOException {
          return socket.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
          return socket.getInputStream();
        }

        @Override
        public String getRemoteAddress() {
          return socket.getInetAddress().getHostAddress();
        }

        @Override
        public ConnectionRole getRole() {
          return ConnectionRole.SERVER;
        }
      };

      try {
        final ConnectionHandler h = owner.handler;
        h.onConnected(connection);
      } catch (IOException e) {
        log.debug(new StringBuilder().append("connection handler (from ").append(socket.getInetAddress().getHostAddress()).append(":").append(socket.getLocalPort()).append(") ").append("received i/o error ")
                .append("removing handler (maybe the remote was closed or got unavailable): {}").toString(),
            e.getMessage());
        try {
          socket.close();
        } catch (IOException e1) {
          log.debug("failed closing socket client of handler: {}", e1.getMessage());
        }
        owner.handler.onDisconnected(connection);
      } catch (Throwable e) {
        log.error("unknown error.", e);
      }

      return null;
    }
  }

}
