/*
 * Reads primitive values from an InputStream low byte first, the reverse of the big-endian order
 * DataInputStream uses. Each multi-byte integer read pulls exactly its bytes into a shared 8-byte
 * buffer through DataInputStream.readFully, which throws EOFException on a short stream, and then
 * assembles them with the first byte lowest. Float and double reuse the int and long reads and
 * reinterpret the bits. Boolean, byte, line, UTF and skip calls pass straight to the wrapped
 * DataInputStream, so their byte order does not change.
 */
package com.b.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("all")
public final class LittleEndianDataInput implements DataInput {

    protected final DataInputStream dataInput;
    protected final InputStream inputStream;
    /**
     * Scratch space reused by every multi-byte read. Eight bytes fits a long, the largest value,
     * and each read overwrites what the last one left.
     */
    protected final byte[] buffer;

	public LittleEndianDataInput(InputStream in) {
		this.inputStream = in;
        this.dataInput = new DataInputStream(in);
        buffer = new byte[8];
	}
	
	public final boolean readBoolean() throws IOException {
		return dataInput.readBoolean();
	}
	public final byte readByte() throws IOException {
		return dataInput.readByte();
	}
	
	public final char readChar() throws IOException {
		dataInput.readFully(buffer, 0, 2);
		// The second byte is the high one, so the bytes 0x41 0x00 give 'A'.
		return (char)((((int)buffer[1] & 0xFF) << 8) |
						(((int)buffer[0] & 0xFF)));
	}
	
	
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}
	
	public final void readFully(byte[] b) throws IOException {
		dataInput.readFully(b, 0, b.length);
	}
	
	public final void readFully(byte[] b, int off, int len) throws IOException {
		dataInput.readFully(b, off, len);
	}
	
	public final int readInt() throws IOException {
		dataInput.readFully(buffer, 0, 4);
		// The bytes 01 02 03 04 give 0x04030201. The top byte needs no mask because its
		// sign-extension bits shift out past bit 31.
		return (((int)buffer[3] << 24)) |
			   (((int)buffer[2] & 0xFF) << 16) |
			   (((int)buffer[1] & 0xFF) << 8) |
			   (((int)buffer[0] & 0xFF));
	}
	
	
	
	public final String readLine() throws IOException {
		return dataInput.readLine();
	}
	
	public final long readLong() throws IOException {
		dataInput.readFully(buffer, 0, 8);
		return ((((long)buffer[7]) << 56 |
				 ((long)(buffer[6] & 0xFF)) << 48 |
				 ((long)(buffer[5] & 0xFF)) << 40 |
				 ((long)(buffer[4] & 0xFF)) << 32 |
				 ((long)(buffer[3] & 0xFF)) << 24 |
				 ((long)(buffer[2] & 0xFF)) << 16 |
				 ((long)(buffer[1] & 0xFF)) << 8 |
				 ((long)(buffer[0] & 0xFF))));		
	}
	
	public final short readShort() throws IOException {
		dataInput.readFully(buffer, 0, 2);
		// The bytes 0x00 0x80 give (short)0x8000, which is -32768.
		return (short)((((int)buffer[1] & 0xFF) << 8) |
						(((int)buffer[0] & 0xFF)));
	}
	

	public final String readUTF() throws IOException {
		// DataInputStream reads the two-byte length prefix big-endian, so this read does not
		// follow the class's little-endian order.
		return dataInput.readUTF();
	}
	
	
	public final int readUnsignedByte() throws IOException {
		return dataInput.readUnsignedByte();
	}
	
	
	public final int readUnsignedShort() throws IOException {
		dataInput.readFully(buffer, 0, 2);
		// No narrowing cast here, so the same bytes 0x00 0x80 give 32768 instead of the -32768
		// that readShort returns.
		return ((((int)buffer[1] & 0xFF) << 8) | 
				(((int)buffer[0] & 0xFF)));
	}

	
	public final int skipBytes(int n) throws IOException {
		return dataInput.skipBytes(n);
	}
	
}
