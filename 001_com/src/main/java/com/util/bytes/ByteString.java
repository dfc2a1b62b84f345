/*
 * Wraps a byte array with value semantics: equals compares the length and then each byte, and
 * hashCode computes once and caches in a volatile field. Instances come only from EMPTY or
 * encodeUtf8, because the constructor is private. The bytes can be read back through copyTo or
 * inputStream.
 */
package com.util.bytes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ByteString {

    private final byte[] data;

    private ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }


    public static final ByteString EMPTY =
            new ByteString(new byte[0]);

    public static ByteString encodeUtf8(String s) {
        try {
            return new ByteString(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    /**
     * offset indexes this data and otherOffset indexes out; System.arraycopy throws
     * IndexOutOfBoundsException when either range is out of bounds.
     */
    public void copyTo(byte[] out, int offset, int otherOffset, int byteCount) {
        System.arraycopy(data, offset, out, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ByteString)) {
            return false;
        } else {
            ByteString that = (ByteString) o;
            int byteCount = data.length;
            if (byteCount != that.data.length) {
                return false;
            }


            byte[] a = data;
            byte[] b = that.data;
            for (int i = 0; i < byteCount; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    private volatile int hash = 0;

    @Override
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            byte[] thisBytes = data;
            int size = data.length;
            // The hash is seeded with the size, so the bytes {1} hash to 1*31+1 = 32. An empty
            // array starts at 0 and is then stored as 1.
            h = size;
            for (int i = 0; i < size; i++) {
                h = h * 31 + thisBytes[i];
            }
            // 0 marks a not yet computed hash
            if (h == 0) {
                h = 1;
            }
            hash = h;
        }
        return h;
    }

    public InputStream inputStream() {
        return new ByteArrayInputStream(data);
    }
}
