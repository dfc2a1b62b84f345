package com.a.protobuf;

public class Utf8Validator {


/**
 * Checks byteSource in one pass and returns false at the first malformed or truncated sequence. An
 * empty source is valid.
 */
public static boolean isValidUtf8(ByteSource byteSource) {
    int i = 0;
    int bytesRemaining = byteSource.size();
    while (i < bytesRemaining) {
      int byte1 = byteSource.byteAt(i++) & 0xFF;

      if (byte1 < 0x80) {
        // 1 byte read, ASCII state.
        continue;
      }
      // Leads 0xC0 and 0xC1 could only start overlong two-byte forms, and leads above 0xF4 would
      // exceed U+10FFFF.
      if (byte1 < 0xC2 || byte1 > 0xF4) {
        // Not a valid lead byte of a multi-byte sequence.
        return false;
      }
      // A lead byte with nothing after it is a truncated sequence.
      if (i >= bytesRemaining) {
        return false;
      }

      int byte2 = byteSource.byteAt(i++) & 0xFF;
      if (byte2 < 0x80 || byte2 > (0xBF)) {
        // The first continuation byte is invalid
        return false;
      }
      if (byte1 <= 0xDF) {
        // Two byte sequence complete.
        continue;
      }
      if (i >= bytesRemaining) {
        return false;
      }

      int byte3 = byteSource.byteAt(i++) & 0xFF;
      if (byte3 < 0x80 || byte3 > (0xBF)) {
        // The second continuation byte is invalid
        return false;
      }
      if (byte1 <= 0xEF) {
        // Three byte sequence: reject overlong encodings and surrogates.
        if (byte1 == 0xE0 && byte2 < 0xA0 || byte1 == 0xED && byte2 > 0x9F) {
          return false;
        }
        continue;
      }
      if (i >= bytesRemaining) {
        return false;
      }

      int byte4 = byteSource.byteAt(i++) & 0xFF;
      if (byte4 < 0x80 || byte4 > (0xBF)) {
        // The third continuation byte is invalid
        return false;
      }
      // Four byte sequence: reject overlong encodings and code points above U+10FFFF.
      if (byte1 == 0xF0 && byte2 < 0x90 || byte1 == 0xF4 && byte2 > 0x8F) {
        return false;
      }
    }

    // Got to end without detecting an invalid sequence.
    return true;
  }


    public interface Marker {}
}
