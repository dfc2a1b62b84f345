package com.norlavik.example;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.network.ManagerServer;
import com.norlavik.network.Messages;
import com.norlavik.network.Messages.Packet;
import com.norlavik.network.Messages.Packet.AckType;
import com.norlavik.network.Messages.Packet.MessageType;
import com.norlavik.network.OutOfBandController;
import com.norlavik.sensor.SensorDataSource;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the remote agent on the device (under Robolectric) and talks to it as a PC tool would, over loopback:
 * HELLO, NOP and AGENT_INFO on the control channel (TCP 13200).
 */
@RunWith(RobolectricTestRunner.class)
public class AgentRun {

	@Test
	public void run() throws Exception {
		ManagerServer agent = new OutOfBandController(new SensorDataSource(RuntimeEnvironment.getApplication()));
		agent.startMainListener();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 13200)) {
			CodedInputStream in = CodedInputStream.newInstance(socket.getInputStream());
			CodedOutputStream out = CodedOutputStream.newInstance(socket.getOutputStream());
			Packet hello = exchange(in, out, MessageType.HELLO);
			System.out.println("handshake: " + hello.getType() + ", device id " + hello.getTimestamp());
			Packet ack = exchange(in, out, MessageType.NOP);
			System.out.println("NOP: " + ack.getType() + " " + ack.getAck());
			Messages.DeviceInfo info = Messages.DeviceInfo.newBuilder()
					.mergeFrom(exchange(in, out, MessageType.AGENT_INFO).getPayload()).build();
			System.out.println("device info: platform " + info.getPlatform() + ", device " + info.getDeviceId() + ", "
					+ info.getManufacturer() + " " + info.getModel() + ", OS " + info.getOsVersion());
		} finally {
			agent.stopMainListener();
		}
	}

	private static Packet exchange(CodedInputStream in, CodedOutputStream out, MessageType type) throws Exception {
		out.writeMessageNoTag(Packet.newBuilder().setType(type).setAck(AckType.WRITE_ACK_RETVAL_START).setCount(1).build());
		out.flush();
		int limit = in.pushLimit(in.readRawVarint32());
		Packet packet = Packet.newBuilder().mergeFrom(in).build();
		in.popLimit(limit);
		return packet;
	}
}
