package com.norlavik.remote;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.norlavik.network.ConnectionHandler;
import com.norlavik.network.ConnectionRole;
import com.norlavik.network.TcpConnection;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a TCP Server.
 *
 * <p/>
 * provides connection handling (managed by a client-specific
 * {@link com.norlavik.network.TcpConnection})
 */
public class TcpServer {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final ArrayList<Future<?>> futures = new ArrayList<Future<?>>();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("TcpServerExecThread-%d").build());
	private ConnectionHandler connections;
	protected ServerSocket serverSocket;

	/**
	 * Will stop the TCPServer deleting all Connection Handlers and Connections
	 * with it
	 */
	public synchronized void stop() {
		for (Future<?> future : futures) {
			future.cancel(true);
		}
		futures.clear();
		try {
			serverSocket.close();
		} catch (IOException e) {
			log.debug("close server socket", e);
		}
		connections.onDisconnected(null);
		executor.shutdown();
	}

	/**
	 * Runs the Server and listens on the given port. Every accepted client is
	 * wrapped in a {@link TcpConnection} and handed to the given registry.
	 *
	 * @param connectionFactory receives the accepted connections
	 * @param ip                With this IP we listen on the tcp socket. Can be left null to
	 *                          use {@link ServerSocket#ServerSocket(int)} which listens on
	 *                          all interfaces
	 * @param port              server port to listen
	 * @throws java.io.IOException Failed to bind to specified port
	 */
	public void start(ConnectionHandler connectionFactory, InetAddress ip, int port) throws IOException {
		connections = connectionFactory;
		log.debug("Creating the server object on port " + port);
		if (ip == null) {
			serverSocket = new ServerSocket(port);
		} else {
			serverSocket = new ServerSocket(port, 50, ip);
		}
		serverSocket.setSoTimeout(1000);
		/* accept loop */
		Future<?> future = executor.submit(new AcceptLoop());
		futures.add(future);
	}

	final class AcceptLoop implements Callable<Void> {
		@Override
		public final Void call() {
			Socket socket = null;
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						socket = serverSocket.accept();
						/* creating a instance of the client task */
						log.debug("TcpServer established new client connection on port {} from {}", socket.getLocalPort(), socket.getInetAddress());
						Future<?> future = executor.submit(new ClientTask(socket));
						synchronized (TcpServer.this) {
							futures.add(future);
						}
					} catch (SocketTimeoutException ignored) {
					} catch (SocketException e) {
						/* the server has stopped listening */
						log.debug(e.getMessage());
					} catch (Exception e) {
						/* the client connection has not been successfully established */
						log.debug("TcpServer connection failure on port " + socket.getLocalPort() + " from "
								+ socket.getInetAddress().getHostAddress(), e);
					}
				}
			} finally {
				log.debug(Thread.currentThread().getName() + " finished");
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						log.error("Error while trying to close TCP connection for SmallTCPServer", e);
					}
				}
			}
			return null;
		}
	}

	final class ClientTask implements Callable<Void> {
		private final Socket socket;

		ClientTask(Socket socket) {
			this.socket = socket;
		}

		@Override
		public Void call() {
			/* facade to handler */
			TcpConnection o = new TcpConnection() {
				@Override
				public final ConnectionRole getRole() {
					return ConnectionRole.SERVER;
				}

				@Override
				public final OutputStream getOutputStream() throws IOException {
					return socket.getOutputStream();
				}

				@Override
				public final InputStream getInputStream() throws IOException {
					return socket.getInputStream();
				}

				@Override
				public final String getRemoteAddress() {
					return socket.getInetAddress().getHostAddress();
				}
			};

			try {
				connections.onConnected(o);
			} catch (IOException ioe) {
				log.debug("connection handler (from " + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort()
						+ ") received i/o error removing handler " + "(maybe the remote was closed or got unavailable): {}", ioe.getMessage());

				try {
					socket.close();
				} catch (IOException ignored) {
					log.debug("failed closing socket client of handler: {}", ignored.getMessage());
				}

				connections.onDisconnected(o);
			} catch (Throwable t) {
				log.error("unknown error.", t);
			}

			return null;
		}
	}
}
