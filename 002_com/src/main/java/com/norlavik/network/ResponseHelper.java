package com.norlavik.network;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.norlavik.util.DeviceIdProvider;

import java.io.IOException;

import org.slf4j.Logger;

public class ResponseHelper {
  private static ExtensionRegistryLite codec = ExtensionRegistryLite.getEmptyRegistry();

  public static void sendError(Logger log2, CodedOutputStream coded_out, String s) throws IOException {
    Messages.Packet.Builder response = Messages.Packet.newBuilder();
    response.setType(Messages.Packet.MessageType.RESPONSE);
    response.setAck(Messages.Packet.AckType.READ_NACK_STOP);
    response.setText(s);
    log2.warn(s);
    coded_out.writeMessageNoTag(response.build());
    coded_out.flush();
  }

  /**
   * Reaction of the handshake, when counterpart connects
   *
   * @throws IOException
   */
  public static void performHandshake(Logger log2, CodedInputStream coded_in, CodedOutputStream coded_out) throws IOException {
    Messages.Packet message = readMessage(log2, coded_in);

    if (!message.getType().equals(Messages.Packet.MessageType.HELLO)) {
      sendError(log2, coded_out, "Counterpart did not start with HELLO message");
      throw new IOException("Counterpart did not start with HELLO message");
    }

    if (message.getCount() != 1) {
      sendError(log2, coded_out, "Counterpart is not Version 1");
      throw new IOException("Counterpart is not Version 1");
    }
    log2.debug("connected to Manager");

    Messages.Packet.Builder response = Messages.Packet.newBuilder();
    response.setType(Messages.Packet.MessageType.HELLO);
    response.setAck(Messages.Packet.AckType.WRITE_ACK_RETVAL_START);
    response.setCount(1);
    response.setTimestamp(DeviceIdProvider.INSTANCE.id);
    coded_out.writeMessageNoTag(response.build());
    coded_out.flush();
  }

  public static void sendAck(Logger log2, CodedOutputStream coded_out) throws IOException {
    Messages.Packet.Builder response = Messages.Packet.newBuilder();
    response.setType(Messages.Packet.MessageType.RESPONSE);
    response.setAck(Messages.Packet.AckType.WRITE_ACK_RETVAL_START);
    coded_out.writeMessageNoTag(response.build());
    coded_out.flush();
  }

  public static void sendResponse(Logger log2, CodedOutputStream coded_out, GeneratedMessageLite msg) throws IOException {
    Messages.Packet.Builder response = Messages.Packet.newBuilder();
    response.setType(Messages.Packet.MessageType.RESPONSE);
    response.setAck(Messages.Packet.AckType.WRITE_ACK_RETVAL_START);
    response.setPayload(msg.toByteString());
    coded_out.writeMessageNoTag(response.build());
    coded_out.flush();
  }

  public static Messages.Packet readMessage(Logger log2, CodedInputStream coded_in) throws IOException {
    Messages.Packet.Builder builder = Messages.Packet.newBuilder();
    coded_in.readMessage(builder, codec);
    return builder.build();
  }
}
