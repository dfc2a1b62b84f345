package com.norlavik.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MessagesTest {

    // The framing of the TCP control channel: a varint length, then the Packet.
    private static Messages.Packet.Builder readDelimited(byte[] bytes) throws Exception {
        Messages.Packet.Builder builder = Messages.Packet.newBuilder();
        CodedInputStream.newInstance(new ByteArrayInputStream(bytes))
                .readMessage(builder, ExtensionRegistryLite.getEmptyRegistry());
        return builder;
    }

    @Test
    public void packetRoundTripsWithTheWireFormatOfEachField() throws Exception {
        Messages.Packet sent = Messages.Packet.newBuilder()
                .setType(Messages.Packet.MessageType.HELLO)
                .setAck(Messages.Packet.AckType.WRITE_ACK_RETVAL_START)
                .setCount(1).setTimestamp(-5).setRatio(0.5).setFlag(true).setText("hi")
                .setPayload(ByteString.copyFrom(new byte[] {1, 2}))
                .build();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        coded.writeMessageNoTag(sent);
        coded.flush();

        // enum, enum, uint32, sint64 (-5 zigzags to 9), double, bool, string, bytes
        byte[] expected = {27, 0x08, 1, 0x10, 1, 0x18, 1, 0x20, 9,
                0x29, 0, 0, 0, 0, 0, 0, (byte) 0xe0, 0x3f, 0x30, 1, 0x3a, 2, 'h', 'i', 0x42, 2, 1, 2};
        assertArrayEquals(expected, out.toByteArray());

        Messages.Packet got = readDelimited(out.toByteArray()).build();
        assertEquals(Messages.Packet.MessageType.HELLO, got.getType());
        assertEquals(Messages.Packet.AckType.WRITE_ACK_RETVAL_START, got.getAck());
        assertEquals(1, got.getCount());
        assertEquals(-5L, got.getTimestamp());
        assertEquals(0.5, got.getRatio(), 0.0);
        assertTrue(got.getFlag());
        assertEquals("hi", got.getText());
        assertEquals(ByteString.copyFrom(new byte[] {1, 2}), got.getPayload());
    }

    @Test
    public void unknownFieldIsSkippedAndMissingAckFailsBuild() throws Exception {
        // field 9 (unknown, varint 7), then type = NOP; ack is never sent
        Messages.Packet.Builder builder = readDelimited(new byte[] {4, 0x48, 7, 0x08, 14});
        assertEquals(Messages.Packet.MessageType.NOP, builder.buildPartial().getType());
        assertFalse(builder.buildPartial().hasAck());
        try {
            builder.build();
            fail("a Packet without ack was built");
        } catch (UninitializedMessageException expected) {
        }
    }
}
