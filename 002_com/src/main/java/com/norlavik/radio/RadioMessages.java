/*
 * Defines four protocol buffer lite message types with fixed field tags (an envelope carrying a
 * kind, a radio measurement, a scan event and a subscription), four enums, and one mutable builder
 * per message. Data enters a builder through setters, mergeFrom(message) or
 * mergeFrom(CodedInputStream), and buildPartial() copies the builder's values and presence bits
 * into a new message. After that, only the message's caches and the form of its string fields
 * change. Each message keeps a bitField0 presence mask that getSerializedSize(), writeTo() and
 * isInitialized() all read, and it memoizes the size and initialized results in fields that start
 * at -1. build() rejects messages that lack a required field, and Subscription can also parse
 * length-prefixed input, where the same failure becomes a parse error.
 */
package com.norlavik.radio;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Declares no members of its own; it only groups the nested message types and enums under one
 * outer class.
 */
public final class RadioMessages {

  /**
   * Wire numbers 1 to 3 are what get serialized, not ordinals, so changing a number changes how
   * already encoded data is read back.
   */
  public enum MessageKind implements Internal.EnumLite {
    DATA(1),
    META_DATA(2),
    PRIORITY_META_DATA(3),
    ;

    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to a constant and returns null for any other number, including 0 and
     * negatives; Envelope's parser uses that null to drop kinds it does not know.
     */
    public static MessageKind forNumber(int value) {
      switch (value) {
        case 1:  return DATA;
        case 2:  return META_DATA;
        case 3:  return PRIORITY_META_DATA;
        default:
          return null;
      }
    }

    /**
     * Exposes forNumber through the library's EnumLiteMap lookup interface, with the same answers,
     * null included.
     */
    private static Internal.EnumLiteMap<MessageKind>
        PARSER = new Internal.EnumLiteMap<MessageKind>() {
          public MessageKind findValueByNumber(int number) {
            return MessageKind.forNumber(number);
          }
        };
    /**
     * Wire number returned by getNumber() and written by the message serializers.
     */
    private final int value;

    private MessageKind(int value) {
      this.value = value;
    }
  }

  /**
   * Message with a single enum field, kind (field 1), which isInitialized() treats as required, so
   * build() fails without it.
   */
  public static final class Envelope extends
      GeneratedMessageLite {

    /**
     * Called only from buildPartial(), which assigns the kind and presence mask directly after
     * construction.
     */
    private Envelope(EnvelopeBuilder builder) {
      super(builder);
    }
    /**
     * No-argument form, used only to create DEFAULT_INSTANCE in the static block below.
     */
    private Envelope() {}

    /**
     * Bit 0x1 of bitField0 is kind's presence flag; getKind() returns the stored value whether or
     * not the bit is set, for example DATA from the default instance.
     */
    public boolean hasKind() { return ((bitField0 & 0x00000001) == 0x00000001); }
    public MessageKind getKind() { return kind; }

    /**
     * Presence mask. A set bit means the field was set in the builder or read from the wire, and
     * only buildPartial() assigns it.
     */
    private int bitField0;

    private MessageKind kind;

    public static Envelope getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
    private static final Envelope DEFAULT_INSTANCE;

    static {
      // The default instance gets DATA as its kind but no presence bit, so it serializes to zero
      // bytes and its isInitialized() returns false.
      DEFAULT_INSTANCE = new Envelope();
      DEFAULT_INSTANCE.kind = MessageKind.DATA;
    }

    /**
     * memoizedIsInitialized caches the answer: -1 means not yet computed, 0 false, 1 true. The
     * cache stays valid because nothing changes the presence mask after buildPartial().
     */
    public final boolean isInitialized() {
      byte isInitializedCached;
      if ((isInitializedCached = memoizedIsInitialized) != -1) {
        if (isInitializedCached == 1) return true;
        return false;
      }
      // kind is the only field checked, so an Envelope is initialized exactly when kind was set or
      // parsed.
      if (!hasKind()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    private byte memoizedIsInitialized = -1;

    @Override
    public final void writeTo(CodedOutputStream sink)
        throws IOException {
      // The size is computed and cached before any field is written. writeTo() and
      // getSerializedSize() must test the same bits, or the cached size will not match the bytes
      // written.
      getSerializedSize();
      // Field 1 is written as a varint holding the constant's number, so META_DATA produces tag
      // byte 8 followed by value byte 2.
      if ((bitField0 & 0x00000001) == 0x00000001) {
        sink.writeEnum(1, kind.getNumber());
      }
    }

    /**
     * Sums the encoded size of each present field and keeps it in memoizedSerializedSize, where -1
     * means not yet computed. Example: kind = PRIORITY_META_DATA gives 1 tag byte plus 1 value
     * byte, 2 in all; without the presence bit the size is 0.
     */
    @Override
    public final int getSerializedSize() {
      int size;
      if ((size = memoizedSerializedSize) != -1) {
        return size;
      }

      size = 0;
      if ((bitField0 & 0x00000001) == 0x00000001) {
        size += CodedOutputStream.computeEnumSize(1, kind.getNumber());
      }
      memoizedSerializedSize = size;
      return size;
    }
    private int memoizedSerializedSize = -1;
    private static final long serialVersionUID = 0L;

    /**
     * Hands the Java serialization replacement over to the library superclass.
     */
    @Override
    protected final Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each call returns a fresh builder holding DATA and no presence bits.
     */
    public static EnvelopeBuilder newBuilder() {
      return new EnvelopeBuilder();
    }

    public final Envelope getDefaultInstanceForType() {
      return getDefaultInstance();
    }

    public final EnvelopeBuilder newBuilderForType() {
      return newBuilder();
    }

    /**
     * Goes through mergeFrom(Envelope), so only fields whose presence bit is set reach the new
     * builder.
     */
    public final EnvelopeBuilder toBuilder() {
      return newBuilder().mergeFrom(this);
    }

    /**
     * Mutable accumulator with its own kind and presence mask. It stays usable after build(),
     * because buildPartial() copies values into a new message and does not hand over or reset its
     * own fields.
     */
    public static final class EnvelopeBuilder
        extends GeneratedMessageLite.Builder<Envelope, EnvelopeBuilder> {

      private EnvelopeBuilder() {}

      /**
       * Null is rejected before the mask is touched, so a failed call leaves the builder as it
       * was.
       */
      public EnvelopeBuilder setKind(MessageKind value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000001;
        kind = value;
        return this;
      }
      /**
       * Starts as DATA, the same value the default instance holds.
       */
      private MessageKind kind = MessageKind.DATA;

      /**
       * Reads tags until readTag() returns 0 at the end of input or the unknown-field handler
       * stops the loop. A field that appears twice is overwritten, so the last value wins. Tags
       * are field number << 3 | wire type, so 8 is field 1 sent as a varint.
       */
      public final EnvelopeBuilder mergeFrom(CodedInputStream source,
          ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
          int tag = source.readTag();
          switch (tag) {
            case 0:
              return this;
            case 8: {
              int rawValue = source.readEnum();
              // An enum number forNumber does not know, for example 7, is consumed and dropped:
              // kind and its presence bit keep their earlier state.
              MessageKind value = MessageKind.forNumber(rawValue);
              if (value != null) {
                bitField0 |= 0x00000001;
                kind = value;
              }
              break;
            }
            default: {
              // Any other tag goes to parseUnknownField(...), and reading stops when it returns
              // false.
              if (!parseUnknownField(source, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      /**
       * Copies only the fields whose presence bit is set in other. The default instance is skipped
       * by identity, while a distinct but equal message simply goes through the has-checks.
       */
      public final EnvelopeBuilder
          mergeFrom(Envelope other) {
        if (other == getDefaultInstance()) return this;
        if (other.hasKind()) {
          setKind(other.getKind());
        }
        return this;
      }

      /**
       * Snapshots this builder with buildPartial() and merges the snapshot into a fresh builder,
       * so presence bits carry over and unset fields keep the new builder's defaults.
       */
      public final EnvelopeBuilder duplicate() {
        return new EnvelopeBuilder().mergeFrom(buildPartial());
      }

      /**
       * Throws through newUninitializedMessageException(...) when a required field is missing. Use
       * buildPartial to get an incomplete message.
       */
      public final Envelope build() {
        Envelope result;
        // buildPartial() runs first, so a message object exists even when the exception follows;
        // the exception is built from that partial message.
        if (!(result = buildPartial()).isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value, set or not, but carries over only the presence bits that are set. The
       * message therefore reads builder defaults for unset fields while its has-methods report
       * false. No required-field check happens here.
       */
      public final Envelope buildPartial() {
        int from_bitField0 = bitField0;
        int to_bitField0 = 0;
        Envelope result = new Envelope(this);
        if ((from_bitField0 & 0x00000001) == 0x00000001) {
          to_bitField0 |= 0x00000001;
        }
        result.kind = kind;
        result.bitField0 = to_bitField0;
        return result;
      }

      /**
       * The builder's own presence mask, set by setKind() and by parsing; buildPartial()
       * translates it into the message's mask.
       */
      private int bitField0;

      @Override
      public final EnvelopeBuilder clone() {
        return duplicate();
      }

      public final Envelope getDefaultInstanceForType() {
        return Envelope.getDefaultInstance();
      }

      /**
       * Builds a throwaway partial message on each call just to ask it, so the answer always
       * reflects the current setter state.
       */
      public final boolean isInitialized() {
        return buildPartial().isInitialized();
      }
    }
  }



  /**
   * Ten-field message. timestamp, duration, rssi and radioType are required by isInitialized();
   * channel, frequency, label, address, sequence and level are optional.
   */
  public static final class Measurement extends
      GeneratedMessageLite {

    /**
     * Called only from buildPartial(), which then assigns every field and the presence mask.
     */
    private Measurement(MeasurementBuilder builder) {
      super(builder);
    }
    private Measurement() {}

    /**
     * Presence bits run from 0x1 for timestamp to 0x200 for radioType, one per field in
     * declaration order, doubling each time.
     */
    public boolean hasTimestamp() { return ((bitField0 & 0x00000001) == 0x00000001); }
    public long getTimestamp() { return timestamp; }

    public boolean hasDuration() { return ((bitField0 & 0x00000002) == 0x00000002); }
    public long getDuration() { return duration; }

    public boolean hasRssi() { return ((bitField0 & 0x00000004) == 0x00000004); }
    public int getRssi() { return rssi; }

    public boolean hasChannel() { return ((bitField0 & 0x00000008) == 0x00000008); }
    public int getChannel() { return channel; }

    public boolean hasFrequency() { return ((bitField0 & 0x00000010) == 0x00000010); }
    public int getFrequency() { return frequency; }

    public boolean hasLabel() { return ((bitField0 & 0x00000020) == 0x00000020); }
    /**
     * The stored bytes are decoded on every call, and the String is cached in label only when
     * Internal.isValidUtf8 accepts the bytes.
     */
    public String getLabel() {
      Object ref;
      if ((ref = label) instanceof String) {
        return (String) ref;
      } else {
        ByteString byteString;
        String stringValue = (byteString = (ByteString) ref).toStringUtf8();
        if (Internal.isValidUtf8(byteString)) {
          label = stringValue;
        }
        return stringValue;
      }
    }
    /**
     * Counterpart of getLabel(): a String is encoded once and the ByteString replaces it in label,
     * so repeated size and write passes reuse the bytes; a later getLabel() may swap the String
     * form back in. For "abc" this yields 3 bytes.
     */
    private ByteString getLabelBytes() {
      Object ref;
      if ((ref = label) instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String) ref);
        label = byteString;
        return byteString;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasAddress() { return ((bitField0 & 0x00000040) == 0x00000040); }
    /**
     * Follows getLabel(): after parsing, address holds a ByteString, which is decoded on each call
     * and kept as a String only when the bytes are valid UTF-8.
     */
    public String getAddress() {
      Object ref;
      if ((ref = address) instanceof String) {
        return (String) ref;
      } else {
        ByteString byteString;
        String stringValue = (byteString = (ByteString) ref).toStringUtf8();
        if (Internal.isValidUtf8(byteString)) {
          address = stringValue;
        }
        return stringValue;
      }
    }
    /**
     * Encodes a String address once and stores the ByteString in its place, so writeTo() can reuse
     * the form that getSerializedSize() produced.
     */
    private ByteString getAddressBytes() {
      Object ref;
      if ((ref = address) instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String) ref);
        address = byteString;
        return byteString;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasSequence() { return ((bitField0 & 0x00000080) == 0x00000080); }
    public long getSequence() { return sequence; }

    public boolean hasLevel() { return ((bitField0 & 0x00000100) == 0x00000100); }
    public int getLevel() { return level; }

    public boolean hasRadioType() { return ((bitField0 & 0x00000200) == 0x00000200); }
    public RadioType getRadioType() { return radioType; }

    /**
     * Presence mask for all ten fields; buildPartial() is the only place that assigns it.
     */
    private int bitField0;

    private long timestamp;

    private long duration;

    /**
     * Signed value written with zigzag sint32 encoding, which keeps small negative readings short
     * on the wire.
     */
    private int rssi;

    private int channel;

    private int frequency;

    // Holds either a String or its encoded byte form.
    private Object label;

    // Holds either a String or its encoded byte form.
    private Object address;

    private long sequence;

    private int level;

    private RadioType radioType;

    public static Measurement getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
    private static final Measurement DEFAULT_INSTANCE;

    static {
      // All ten fields get values but no presence bits, so the default instance serializes to 0
      // bytes and fails isInitialized().
      DEFAULT_INSTANCE = new Measurement();
      DEFAULT_INSTANCE.timestamp = 0L;
      DEFAULT_INSTANCE.duration = 0L;
      DEFAULT_INSTANCE.rssi = 0;
      DEFAULT_INSTANCE.channel = 0;
      DEFAULT_INSTANCE.frequency = 0;
      DEFAULT_INSTANCE.label = "";
      DEFAULT_INSTANCE.address = "";
      DEFAULT_INSTANCE.sequence = 0L;
      DEFAULT_INSTANCE.level = 0;
      DEFAULT_INSTANCE.radioType = RadioType.WLAN;
    }

    /**
     * Checks the four required fields in order and memoizes 0 at the first one that is missing. A
     * message with timestamp and rssi set but no duration stops at hasDuration() and stores 0.
     */
    public final boolean isInitialized() {
      byte isInitializedCached;
      if ((isInitializedCached = memoizedIsInitialized) != -1) {
        if (isInitializedCached == 1) return true;
        return false;
      }
      if (!hasTimestamp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDuration()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRssi()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasRadioType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    private byte memoizedIsInitialized = -1;

    @Override
    public final void writeTo(CodedOutputStream sink)
        throws IOException {
      // As in Envelope, the size is computed first, and these bit tests must match those in
      // getSerializedSize().
      getSerializedSize();
      if ((bitField0 & 0x00000001) == 0x00000001) {
        // Field 1 is fixed64: always 8 value bytes after a 1-byte tag, 9 in all, whatever the
        // timestamp.
        sink.writeFixed64(1, timestamp);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        // duration goes out as an unsigned varint, so a negative long takes the full 10 value
        // bytes.
        sink.writeUInt64(2, duration);
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        // Zigzag maps -70 to 139, which needs 2 varint bytes, so rssi = -70 costs 3 bytes
        // including its tag.
        sink.writeSInt32(3, rssi);
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        // channel and frequency are plain unsigned varints. A negative int is treated as its
        // unsigned bit pattern, so -1 becomes 4294967295 and takes 5 value bytes.
        sink.writeUInt32(4, channel);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        sink.writeUInt32(5, frequency);
      }
      if ((bitField0 & 0x00000020) == 0x00000020) {
        // Strings are written length-delimited: "abc" under field 6 is 1 tag byte, 1 length byte
        // and 3 data bytes.
        sink.writeBytes(6, getLabelBytes());
      }
      if ((bitField0 & 0x00000040) == 0x00000040) {
        sink.writeBytes(7, getAddressBytes());
      }
      if ((bitField0 & 0x00000080) == 0x00000080) {
        sink.writeFixed64(8, sequence);
      }
      if ((bitField0 & 0x00000100) == 0x00000100) {
        // level is fixed32, so it always takes 4 value bytes whatever its sign or size.
        sink.writeFixed32(9, level);
      }
      if ((bitField0 & 0x00000200) == 0x00000200) {
        // Tag byte 80 for field 10 still fits in one byte, since every field number up to 15 needs
        // only one tag byte.
        sink.writeEnum(10, radioType.getNumber());
      }
    }

    /**
     * Mirrors writeTo() field by field and memoizes the sum. A message holding only timestamp and
     * rssi = -70 comes to 9 + 3 = 12 bytes.
     */
    @Override
    public final int getSerializedSize() {
      int size;
      if ((size = memoizedSerializedSize) != -1) {
        return size;
      }

      size = 0;
      if ((bitField0 & 0x00000001) == 0x00000001) {
        size += CodedOutputStream.computeFixed64Size(1, timestamp);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        size += CodedOutputStream.computeUInt64Size(2, duration);
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        size += CodedOutputStream.computeSInt32Size(3, rssi);
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        size += CodedOutputStream.computeUInt32Size(4, channel);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        size += CodedOutputStream.computeUInt32Size(5, frequency);
      }
      if ((bitField0 & 0x00000020) == 0x00000020) {
        // getLabelBytes may switch label to its byte form here, and writeTo() then reuses that form.
        size += CodedOutputStream.computeBytesSize(6, getLabelBytes());
      }
      if ((bitField0 & 0x00000040) == 0x00000040) {
        // Same lazy conversion for address as for label above; both forms encode to the same
        // bytes.
        size += CodedOutputStream.computeBytesSize(7, getAddressBytes());
      }
      if ((bitField0 & 0x00000080) == 0x00000080) {
        size += CodedOutputStream.computeFixed64Size(8, sequence);
      }
      if ((bitField0 & 0x00000100) == 0x00000100) {
        size += CodedOutputStream.computeFixed32Size(9, level);
      }
      if ((bitField0 & 0x00000200) == 0x00000200) {
        size += CodedOutputStream.computeEnumSize(10, radioType.getNumber());
      }
      memoizedSerializedSize = size;
      return size;
    }
    private int memoizedSerializedSize = -1;
    private static final long serialVersionUID = 0L;

    @Override
    protected final Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each call returns a fresh builder with default values and no presence bits.
     */
    public static MeasurementBuilder newBuilder() {
      return new MeasurementBuilder();
    }

    public final Measurement getDefaultInstanceForType() {
      return getDefaultInstance();
    }

    public final MeasurementBuilder newBuilderForType() {
      return newBuilder();
    }

    /**
     * Copies only the present fields; label and address arrive as String through the getters.
     */
    public final MeasurementBuilder toBuilder() {
      return newBuilder().mergeFrom(this);
    }

    /**
     * Holds one value per field plus its own presence mask. Setters record presence even when the
     * value equals the default, so setChannel(0) still makes hasChannel() true on the built
     * message.
     */
    public static final class MeasurementBuilder
        extends GeneratedMessageLite.Builder<Measurement, MeasurementBuilder> {

      private MeasurementBuilder() {}

      public MeasurementBuilder setTimestamp(long value) {
        bitField0 |= 0x00000001;
        timestamp = value;
        return this;
      }
      private long timestamp = 0L;

      public MeasurementBuilder setDuration(long value) {
        bitField0 |= 0x00000002;
        duration = value;
        return this;
      }
      private long duration = 0L;

      public MeasurementBuilder setRssi(int value) {
        bitField0 |= 0x00000004;
        rssi = value;
        return this;
      }
      private int rssi = 0;

      public MeasurementBuilder setChannel(int value) {
        bitField0 |= 0x00000008;
        channel = value;
        return this;
      }
      private int channel = 0;

      public MeasurementBuilder setFrequency(int value) {
        bitField0 |= 0x00000010;
        frequency = value;
        return this;
      }
      private int frequency = 0;

      /**
       * Null is rejected; an empty string is accepted and still marks the field as present.
       */
      public MeasurementBuilder setLabel(String value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000020;
        label = value;
        return this;
      }
      /**
       * A String when set through setLabel(), a ByteString when read by
       * mergeFrom(CodedInputStream); buildPartial() passes either form on unchanged.
       */
      private Object label = "";

      public MeasurementBuilder setAddress(String value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000040;
        address = value;
        return this;
      }
      private Object address = "";

      public MeasurementBuilder setSequence(long value) {
        bitField0 |= 0x00000080;
        sequence = value;
        return this;
      }
      private long sequence = 0L;

      public MeasurementBuilder setLevel(int value) {
        bitField0 |= 0x00000100;
        level = value;
        return this;
      }
      private int level = 0;

      /**
       * Null is rejected before the mask changes, so the required radioType bit is set only with a
       * real constant.
       */
      public MeasurementBuilder setRadioType(RadioType value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000200;
        radioType = value;
        return this;
      }
      /**
       * Defaults to WLAN like the default instance, but without the presence bit the field still
       * counts as missing for isInitialized().
       */
      private RadioType radioType = RadioType.WLAN;

      /**
       * Each case tag is field << 3 | wire type: 9 is field 1 fixed64 (type 1), 50 field 6
       * length-delimited (type 2), 77 field 9 fixed32 (type 5), 80 field 10 varint. A known field
       * sent with another wire type, for example tag 8 for field 1 as a varint, matches no case
       * and goes to the default branch.
       */
      public final MeasurementBuilder mergeFrom(CodedInputStream source,
          ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
          int tag = source.readTag();
          switch (tag) {
            case 0:
              return this;
            case 9: {
              bitField0 |= 0x00000001;
              timestamp = source.readFixed64();
              break;
            }
            case 16: {
              bitField0 |= 0x00000002;
              duration = source.readUInt64();
              break;
            }
            case 24: {
              bitField0 |= 0x00000004;
              rssi = source.readSInt32();
              break;
            }
            case 32: {
              bitField0 |= 0x00000008;
              channel = source.readUInt32();
              break;
            }
            case 40: {
              bitField0 |= 0x00000010;
              frequency = source.readUInt32();
              break;
            }
            case 50: {
              bitField0 |= 0x00000020;
              // The raw bytes are stored without a UTF-8 check; decoding happens later, in
              // getLabel().
              label = source.readBytes();
              break;
            }
            case 58: {
              bitField0 |= 0x00000040;
              address = source.readBytes();
              break;
            }
            case 65: {
              bitField0 |= 0x00000080;
              sequence = source.readFixed64();
              break;
            }
            case 77: {
              bitField0 |= 0x00000100;
              level = source.readFixed32();
              break;
            }
            case 80: {
              int rawValue = source.readEnum();
              // Unknown RadioType numbers, for example 9, are consumed and dropped, leaving
              // radioType and its presence bit unchanged.
              RadioType value = RadioType.forNumber(rawValue);
              if (value != null) {
                bitField0 |= 0x00000200;
                radioType = value;
              }
              break;
            }
            default: {
              // parseUnknownField(...) decides whether reading continues; when it returns false
              // the merge ends with whatever has been read so far.
              if (!parseUnknownField(source, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      /**
       * Overwrites only the fields present in other and leaves the rest, so merging a message
       * holding only timestamp = 5 into a builder that has rssi keeps rssi. Label and address pass
       * through getLabel() and getAddress(), so byte forms arrive as String.
       */
      public final MeasurementBuilder
          mergeFrom(Measurement other) {
        if (other == getDefaultInstance()) return this;
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasDuration()) {
          setDuration(other.getDuration());
        }
        if (other.hasRssi()) {
          setRssi(other.getRssi());
        }
        if (other.hasChannel()) {
          setChannel(other.getChannel());
        }
        if (other.hasFrequency()) {
          setFrequency(other.getFrequency());
        }
        if (other.hasLabel()) {
          setLabel(other.getLabel());
        }
        if (other.hasAddress()) {
          setAddress(other.getAddress());
        }
        if (other.hasSequence()) {
          setSequence(other.getSequence());
        }
        if (other.hasLevel()) {
          setLevel(other.getLevel());
        }
        if (other.hasRadioType()) {
          setRadioType(other.getRadioType());
        }
        return this;
      }

      /**
       * Snapshots through buildPartial(), so the new builder has the same values and presence bits
       * as this one.
       */
      public final MeasurementBuilder duplicate() {
        return new MeasurementBuilder().mergeFrom(buildPartial());
      }

      /**
       * Throws for any of the four required fields that is missing; callers who want an incomplete
       * message use buildPartial() instead.
       */
      public final Measurement build() {
        Measurement result;
        if (!(result = buildPartial()).isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies all ten values whatever their presence and translates the set bits one by one. The
       * new message's caches start at -1, so its size and initialized state are computed on first
       * use.
       */
      public final Measurement buildPartial() {
        int from_bitField0 = bitField0;
        int to_bitField0 = 0;
        Measurement result = new Measurement(this);
        if ((from_bitField0 & 0x00000001) == 0x00000001) {
          to_bitField0 |= 0x00000001;
        }
        result.timestamp = timestamp;
        if ((from_bitField0 & 0x00000002) == 0x00000002) {
          to_bitField0 |= 0x00000002;
        }
        result.duration = duration;
        if ((from_bitField0 & 0x00000004) == 0x00000004) {
          to_bitField0 |= 0x00000004;
        }
        result.rssi = rssi;
        if ((from_bitField0 & 0x00000008) == 0x00000008) {
          to_bitField0 |= 0x00000008;
        }
        result.channel = channel;
        if ((from_bitField0 & 0x00000010) == 0x00000010) {
          to_bitField0 |= 0x00000010;
        }
        result.frequency = frequency;
        if ((from_bitField0 & 0x00000020) == 0x00000020) {
          to_bitField0 |= 0x00000020;
        }
        result.label = label;
        if ((from_bitField0 & 0x00000040) == 0x00000040) {
          to_bitField0 |= 0x00000040;
        }
        result.address = address;
        if ((from_bitField0 & 0x00000080) == 0x00000080) {
          to_bitField0 |= 0x00000080;
        }
        result.sequence = sequence;
        if ((from_bitField0 & 0x00000100) == 0x00000100) {
          to_bitField0 |= 0x00000100;
        }
        result.level = level;
        if ((from_bitField0 & 0x00000200) == 0x00000200) {
          to_bitField0 |= 0x00000200;
        }
        result.radioType = radioType;
        result.bitField0 = to_bitField0;
        return result;
      }

      /**
       * Builder presence mask, set by the setters and the stream parser, and read by
       * buildPartial().
       */
      private int bitField0;

      @Override
      public final MeasurementBuilder clone() {
        return duplicate();
      }

      public final Measurement getDefaultInstanceForType() {
        return Measurement.getDefaultInstance();
      }

      /**
       * Builds a fresh partial message on each call, so the result follows the latest setters.
       */
      public final boolean isInitialized() {
        return buildPartial().isInitialized();
      }
    }
  }



  /**
   * Wire numbers 1 to 6; forNumber returns null for anything else, which Measurement parsing uses
   * to drop types it does not know.
   */
  public enum RadioType implements Internal.EnumLite {
    WLAN(1),
    GSM(2),
    UKW(3),
    BLUETOOTH(4),
    BLUETOOTH_LE(5),
    IBEACON(6),
    ;

    public final int getNumber() { return value; }

    public static RadioType forNumber(int value) {
      switch (value) {
        case 1:  return WLAN;
        case 2:  return GSM;
        case 3:  return UKW;
        case 4:  return BLUETOOTH;
        case 5:  return BLUETOOTH_LE;
        case 6:  return IBEACON;
        default:
          return null;
      }
    }

    /**
     * Same lookup as forNumber, exposed through the library's EnumLiteMap interface.
     */
    private static Internal.EnumLiteMap<RadioType>
        PARSER = new Internal.EnumLiteMap<RadioType>() {
          public RadioType findValueByNumber(int number) {
            return RadioType.forNumber(number);
          }
        };
    private final int value;

    private RadioType(int value) {
      this.value = value;
    }
  }



  /**
   * Five-field message whose only required field is eventType; timestamp, name, elapsed and count
   * are optional.
   */
  public static final class ScanEvent extends
      GeneratedMessageLite {

    private ScanEvent(ScanEventBuilder builder) {
      super(builder);
    }
    private ScanEvent() {}

    public boolean hasTimestamp() { return ((bitField0 & 0x00000001) == 0x00000001); }
    public long getTimestamp() { return timestamp; }

    public boolean hasName() { return ((bitField0 & 0x00000002) == 0x00000002); }
    /**
     * Decodes the ByteString left by parsing on each call and keeps the String only when the bytes
     * are valid UTF-8.
     */
    public String getName() {
      Object ref;
      if ((ref = name) instanceof String) {
        return (String) ref;
      } else {
        ByteString byteString;
        String stringValue = (byteString = (ByteString) ref).toStringUtf8();
        if (Internal.isValidUtf8(byteString)) {
          name = stringValue;
        }
        return stringValue;
      }
    }
    /**
     * Encodes a String name once and keeps the ByteString in its place for the size and write
     * passes.
     */
    private ByteString getNameBytes() {
      Object ref;
      if ((ref = name) instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String) ref);
        name = byteString;
        return byteString;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasEventType() { return ((bitField0 & 0x00000004) == 0x00000004); }
    public ScanEventType getEventType() { return eventType; }

    public boolean hasElapsed() { return ((bitField0 & 0x00000008) == 0x00000008); }
    public long getElapsed() { return elapsed; }

    public boolean hasCount() { return ((bitField0 & 0x00000010) == 0x00000010); }
    public int getCount() { return count; }

    private int bitField0;

    private long timestamp;

    // Holds either a String or its encoded byte form.
    private Object name;

    private ScanEventType eventType;

    private long elapsed;

    private int count;

    public static ScanEvent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
    private static final ScanEvent DEFAULT_INSTANCE;

    static {
      // eventType is set to SCAN_FINISHED without a presence bit, so the default instance fails
      // isInitialized() and serializes to 0 bytes.
      DEFAULT_INSTANCE = new ScanEvent();
      DEFAULT_INSTANCE.timestamp = 0L;
      DEFAULT_INSTANCE.name = "";
      DEFAULT_INSTANCE.eventType = ScanEventType.SCAN_FINISHED;
      DEFAULT_INSTANCE.elapsed = 0L;
      DEFAULT_INSTANCE.count = 0;
    }

    /**
     * Only eventType is checked; the answer is memoized as 0 or 1 on the first call.
     */
    public final boolean isInitialized() {
      byte isInitializedCached;
      if ((isInitializedCached = memoizedIsInitialized) != -1) {
        if (isInitializedCached == 1) return true;
        return false;
      }
      if (!hasEventType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    private byte memoizedIsInitialized = -1;

    @Override
    public final void writeTo(CodedOutputStream sink)
        throws IOException {
      // Size is computed first, as in Measurement, so name may already be held in byte form when
      // it is written below.
      getSerializedSize();
      if ((bitField0 & 0x00000001) == 0x00000001) {
        sink.writeFixed64(1, timestamp);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        sink.writeBytes(2, getNameBytes());
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        sink.writeEnum(3, eventType.getNumber());
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        sink.writeFixed64(4, elapsed);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        // count is fixed32, taking 4 value bytes even for 0 or negative values.
        sink.writeFixed32(5, count);
      }
    }

    /**
     * Memoizes the sum of the present fields. Example: timestamp plus eventType SWITCHED gives 9 +
     * 2 = 11 bytes.
     */
    @Override
    public final int getSerializedSize() {
      int size;
      if ((size = memoizedSerializedSize) != -1) {
        return size;
      }

      size = 0;
      if ((bitField0 & 0x00000001) == 0x00000001) {
        size += CodedOutputStream.computeFixed64Size(1, timestamp);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        size += CodedOutputStream.computeBytesSize(2, getNameBytes());
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        size += CodedOutputStream.computeEnumSize(3, eventType.getNumber());
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        size += CodedOutputStream.computeFixed64Size(4, elapsed);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        size += CodedOutputStream.computeFixed32Size(5, count);
      }
      memoizedSerializedSize = size;
      return size;
    }
    private int memoizedSerializedSize = -1;
    private static final long serialVersionUID = 0L;

    @Override
    protected final Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    public static ScanEventBuilder newBuilder() {
      return new ScanEventBuilder();
    }

    public final ScanEvent getDefaultInstanceForType() {
      return getDefaultInstance();
    }

    public final ScanEventBuilder newBuilderForType() {
      return newBuilder();
    }

    public final ScanEventBuilder toBuilder() {
      return newBuilder().mergeFrom(this);
    }

    /**
     * Builder with one value and one presence bit per field; it stays usable after build().
     */
    public static final class ScanEventBuilder
        extends GeneratedMessageLite.Builder<ScanEvent, ScanEventBuilder> {

      private ScanEventBuilder() {}

      public ScanEventBuilder setTimestamp(long value) {
        bitField0 |= 0x00000001;
        timestamp = value;
        return this;
      }
      private long timestamp = 0L;

      public ScanEventBuilder setName(String value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000002;
        name = value;
        return this;
      }
      private Object name = "";

      public ScanEventBuilder setEventType(ScanEventType value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000004;
        eventType = value;
        return this;
      }
      private ScanEventType eventType = ScanEventType.SCAN_FINISHED;

      public ScanEventBuilder setElapsed(long value) {
        bitField0 |= 0x00000008;
        elapsed = value;
        return this;
      }
      private long elapsed = 0L;

      public ScanEventBuilder setCount(int value) {
        bitField0 |= 0x00000010;
        count = value;
        return this;
      }
      private int count = 0;

      /**
       * Tags: 9 is field 1 fixed64, 18 field 2 length-delimited, 24 field 3 varint, 33 field 4
       * fixed64 and 45 field 5 fixed32; any other tag goes to parseUnknownField(...).
       */
      public final ScanEventBuilder mergeFrom(CodedInputStream source,
          ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
          int tag = source.readTag();
          switch (tag) {
            case 0:
              return this;
            case 9: {
              bitField0 |= 0x00000001;
              timestamp = source.readFixed64();
              break;
            }
            case 18: {
              bitField0 |= 0x00000002;
              // The name bytes are kept raw and decoded only when getName() is called.
              name = source.readBytes();
              break;
            }
            case 24: {
              int rawValue = source.readEnum();
              // ScanEventType has no number 4, so a 4 read here is dropped like any other unknown
              // value, and eventType stays unset if it was unset before.
              ScanEventType value = ScanEventType.forNumber(rawValue);
              if (value != null) {
                bitField0 |= 0x00000004;
                eventType = value;
              }
              break;
            }
            case 33: {
              bitField0 |= 0x00000008;
              elapsed = source.readFixed64();
              break;
            }
            case 45: {
              bitField0 |= 0x00000010;
              count = source.readFixed32();
              break;
            }
            default: {
              if (!parseUnknownField(source, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      /**
       * Copies only the present fields, with name converted to String by getName(); the default
       * instance is skipped by identity.
       */
      public final ScanEventBuilder
          mergeFrom(ScanEvent other) {
        if (other == getDefaultInstance()) return this;
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasEventType()) {
          setEventType(other.getEventType());
        }
        if (other.hasElapsed()) {
          setElapsed(other.getElapsed());
        }
        if (other.hasCount()) {
          setCount(other.getCount());
        }
        return this;
      }

      public final ScanEventBuilder duplicate() {
        return new ScanEventBuilder().mergeFrom(buildPartial());
      }

      /**
       * Throws when eventType was never set or parsed.
       */
      public final ScanEvent build() {
        ScanEvent result;
        if (!(result = buildPartial()).isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies all five values and only the set presence bits into a new message whose caches
       * start at -1.
       */
      public final ScanEvent buildPartial() {
        int from_bitField0 = bitField0;
        int to_bitField0 = 0;
        ScanEvent result = new ScanEvent(this);
        if ((from_bitField0 & 0x00000001) == 0x00000001) {
          to_bitField0 |= 0x00000001;
        }
        result.timestamp = timestamp;
        if ((from_bitField0 & 0x00000002) == 0x00000002) {
          to_bitField0 |= 0x00000002;
        }
        result.name = name;
        if ((from_bitField0 & 0x00000004) == 0x00000004) {
          to_bitField0 |= 0x00000004;
        }
        result.eventType = eventType;
        if ((from_bitField0 & 0x00000008) == 0x00000008) {
          to_bitField0 |= 0x00000008;
        }
        result.elapsed = elapsed;
        if ((from_bitField0 & 0x00000010) == 0x00000010) {
          to_bitField0 |= 0x00000010;
        }
        result.count = count;
        result.bitField0 = to_bitField0;
        return result;
      }

      private int bitField0;

      @Override
      public final ScanEventBuilder clone() {
        return duplicate();
      }

      public final ScanEvent getDefaultInstanceForType() {
        return ScanEvent.getDefaultInstance();
      }

      /**
       * Builds a throwaway partial message just to check eventType's presence bit.
       */
      public final boolean isInitialized() {
        return buildPartial().isInitialized();
      }
    }

    /**
     * Numbers skip 4, so forNumber(4) returns null.
     */
    public enum ScanEventType implements Internal.EnumLite {
      SCAN_FINISHED(1),
      SWITCHING(2),
      SWITCHED(3),
      PRODUCER_FAILURE(5),
      PRODUCER_ARRIVED(6),
      PRODUCER_LEFT(7),
      ;

      public final int getNumber() { return value; }

      public static ScanEventType forNumber(int value) {
        switch (value) {
          case 1:  return SCAN_FINISHED;
          case 2:  return SWITCHING;
          case 3:  return SWITCHED;
          case 5:  return PRODUCER_FAILURE;
          case 6:  return PRODUCER_ARRIVED;
          case 7:  return PRODUCER_LEFT;
          default:
            return null;
        }
      }

      private static Internal.EnumLiteMap<ScanEventType>
          PARSER = new Internal.EnumLiteMap<ScanEventType>() {
            public ScanEventType findValueByNumber(int number) {
              return ScanEventType.forNumber(number);
            }
          };
      private final int value;

      private ScanEventType(int value) {
        this.value = value;
      }
    }
  }



  /**
   * Five-field message that requires only priority; it is the only type here with a
   * length-prefixed stream parser.
   */
  public static final class Subscription extends
      GeneratedMessageLite {

    private Subscription(SubscriptionBuilder builder) {
      super(builder);
    }
    private Subscription() {}

    public boolean hasId() { return ((bitField0 & 0x00000001) == 0x00000001); }
    public long getId() { return id; }

    public boolean hasLabel() { return ((bitField0 & 0x00000002) == 0x00000002); }
    /**
     * Decodes a parsed ByteString on each call and keeps the String only for valid UTF-8.
     */
    public String getLabel() {
      Object ref;
      if ((ref = label) instanceof String) {
        return (String) ref;
      } else {
        ByteString byteString;
        String stringValue = (byteString = (ByteString) ref).toStringUtf8();
        if (Internal.isValidUtf8(byteString)) {
          label = stringValue;
        }
        return stringValue;
      }
    }
    /**
     * Encodes a String label once and stores the ByteString, so getSerializedSize() and writeTo()
     * share one encoding.
     */
    private ByteString getLabelBytes() {
      Object ref;
      if ((ref = label) instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String) ref);
        label = byteString;
        return byteString;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasPriority() { return ((bitField0 & 0x00000004) == 0x00000004); }
    public Priority getPriority() { return priority; }

    public boolean hasInterval() { return ((bitField0 & 0x00000008) == 0x00000008); }
    public long getInterval() { return interval; }

    public boolean hasCount() { return ((bitField0 & 0x00000010) == 0x00000010); }
    public int getCount() { return count; }

    private int bitField0;

    private long id;

    // Holds either a String or its encoded byte form.
    private Object label;

    private Priority priority;

    private long interval;

    private int count;

    public static Subscription getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
    private static final Subscription DEFAULT_INSTANCE;

    static {
      // priority is set to PRIORITY_HIGH without a presence bit, so the default instance is not
      // initialized and has a size of 0.
      DEFAULT_INSTANCE = new Subscription();
      DEFAULT_INSTANCE.id = 0L;
      DEFAULT_INSTANCE.label = "";
      DEFAULT_INSTANCE.priority = Priority.PRIORITY_HIGH;
      DEFAULT_INSTANCE.interval = 0L;
      DEFAULT_INSTANCE.count = 0;
    }

    /**
     * priority is the only required field; the result is cached in memoizedIsInitialized.
     */
    public final boolean isInitialized() {
      byte isInitializedCached;
      if ((isInitializedCached = memoizedIsInitialized) != -1) {
        if (isInitializedCached == 1) return true;
        return false;
      }
      if (!hasPriority()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    private byte memoizedIsInitialized = -1;

    @Override
    public final void writeTo(CodedOutputStream sink)
        throws IOException {
      // Size first, as in the other messages: id and interval are fixed64, label is
      // length-delimited, priority is a varint enum and count is fixed32.
      getSerializedSize();
      if ((bitField0 & 0x00000001) == 0x00000001) {
        sink.writeFixed64(1, id);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        sink.writeBytes(2, getLabelBytes());
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        sink.writeEnum(3, priority.getNumber());
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        sink.writeFixed64(4, interval);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        sink.writeFixed32(5, count);
      }
    }

    @Override
    public final int getSerializedSize() {
      int size;
      if ((size = memoizedSerializedSize) != -1) {
        return size;
      }

      size = 0;
      if ((bitField0 & 0x00000001) == 0x00000001) {
        size += CodedOutputStream.computeFixed64Size(1, id);
      }
      if ((bitField0 & 0x00000002) == 0x00000002) {
        size += CodedOutputStream.computeBytesSize(2, getLabelBytes());
      }
      if ((bitField0 & 0x00000004) == 0x00000004) {
        size += CodedOutputStream.computeEnumSize(3, priority.getNumber());
      }
      if ((bitField0 & 0x00000008) == 0x00000008) {
        size += CodedOutputStream.computeFixed64Size(4, interval);
      }
      if ((bitField0 & 0x00000010) == 0x00000010) {
        size += CodedOutputStream.computeFixed32Size(5, count);
      }
      memoizedSerializedSize = size;
      return size;
    }
    private int memoizedSerializedSize = -1;
    private static final long serialVersionUID = 0L;

    @Override
    protected final Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    // Returns null if no message could be read from the stream.
    public static Subscription parseDelimitedFrom(InputStream stream) throws IOException {
      SubscriptionBuilder builder;
      // The varint length prefix limits how much is read, so several messages can follow one
      // another on one stream. A message without priority makes buildParsed() throw rather than
      // return.
      if ((builder = newBuilder()).mergeDelimitedFrom(stream)) {
        return builder.buildParsed();
      }
      return null;
    }

    /**
     * Numbers 1 to 5; anything else maps to null and is dropped during parsing.
     */
    public enum Priority implements Internal.EnumLite {
      PRIORITY_HIGH(1),
      PRIORITY_NORMAL(2),
      PRIORITY_BACKGROUND(3),
      PRIORITY_OPPORTUNISTIC(4),
      PRIORITY_OFF(5),
      ;

      public final int getNumber() { return value; }

      public static Priority forNumber(int value) {
        switch (value) {
          case 1:  return PRIORITY_HIGH;
          case 2:  return PRIORITY_NORMAL;
          case 3:  return PRIORITY_BACKGROUND;
          case 4:  return PRIORITY_OPPORTUNISTIC;
          case 5:  return PRIORITY_OFF;
          default:
            return null;
        }
      }

      private static Internal.EnumLiteMap<Priority>
          PARSER = new Internal.EnumLiteMap<Priority>() {
            public Priority findValueByNumber(int number) {
              return Priority.forNumber(number);
            }
          };
      private final int value;

      private Priority(int value) {
        this.value = value;
      }
    }

    /**
     * Each call returns a fresh builder with no presence bits.
     */
    public static SubscriptionBuilder newBuilder() {
      return new SubscriptionBuilder();
    }

    public final Subscription getDefaultInstanceForType() {
      return getDefaultInstance();
    }

    public final SubscriptionBuilder newBuilderForType() {
      return newBuilder();
    }

    public final SubscriptionBuilder toBuilder() {
      return newBuilder().mergeFrom(this);
    }

    /**
     * id, interval and count have no initializer and start at Java's 0, the same values as the
     * default instance.
     */
    public static final class SubscriptionBuilder
        extends GeneratedMessageLite.Builder<Subscription, SubscriptionBuilder> {

      private SubscriptionBuilder() {}

      public SubscriptionBuilder setId(long value) {
        bitField0 |= 0x00000001;
        id = value;
        return this;
      }
      private long id;

      public SubscriptionBuilder setLabel(String value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000002;
        label = value;
        return this;
      }
      private Object label = "";

      /**
       * Null is rejected; setting priority is what makes build() and buildParsed() succeed.
       */
      public SubscriptionBuilder setPriority(Priority value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000004;
        priority = value;
        return this;
      }
      private Priority priority = Priority.PRIORITY_HIGH;

      public SubscriptionBuilder setInterval(long value) {
        bitField0 |= 0x00000008;
        interval = value;
        return this;
      }
      private long interval;

      public SubscriptionBuilder setCount(int value) {
        bitField0 |= 0x00000010;
        count = value;
        return this;
      }
      private int count;

      /**
       * Uses the same tag numbers as ScanEvent's parser: 9, 18, 24, 33 and 45 for fields 1 to 5; a
       * later occurrence of a field overwrites an earlier one.
       */
      public final SubscriptionBuilder mergeFrom(CodedInputStream source,
          ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
          int tag = source.readTag();
          switch (tag) {
            case 0:
              return this;
            case 9: {
              bitField0 |= 0x00000001;
              id = source.readFixed64();
              break;
            }
            case 18: {
              bitField0 |= 0x00000002;
              label = source.readBytes();
              break;
            }
            case 24: {
              int rawValue = source.readEnum();
              // An unknown priority number, for example 6, is consumed and dropped, leaving the
              // required field unset if it was unset before.
              Priority value = Priority.forNumber(rawValue);
              if (value != null) {
                bitField0 |= 0x00000004;
                priority = value;
              }
              break;
            }
            case 33: {
              bitField0 |= 0x00000008;
              interval = source.readFixed64();
              break;
            }
            case 45: {
              bitField0 |= 0x00000010;
              count = source.readFixed32();
              break;
            }
            default: {
              if (!parseUnknownField(source, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
          }
        }
      }

      /**
       * Copies only the present fields; the default instance is skipped by identity.
       */
      public final SubscriptionBuilder
          mergeFrom(Subscription other) {
        if (other == Subscription.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasLabel()) {
          setLabel(other.getLabel());
        }
        if (other.hasPriority()) {
          setPriority(other.getPriority());
        }
        if (other.hasInterval()) {
          setInterval(other.getInterval());
        }
        if (other.hasCount()) {
          setCount(other.getCount());
        }
        return this;
      }

      /**
       * Snapshots through buildPartial(), carrying over values and presence bits.
       */
      public final SubscriptionBuilder duplicate() {
        return new SubscriptionBuilder().mergeFrom(buildPartial());
      }

      public final Subscription build() {
        Subscription result;
        if (!(result = buildPartial()).isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      // Like build(), but reports a missing required field as a parse error.
      private Subscription buildParsed() throws InvalidProtocolBufferException {
        Subscription result;
        if (!(result = buildPartial()).isInitialized()) {
          // asInvalidProtocolBufferException() turns the unchecked uninitialized error into the
          // checked exception type, which parseDelimitedFrom passes on under its IOException
          // declaration.
          throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return result;
      }

      /**
       * Copies all five values and only the set presence bits; no required-field check is made
       * here.
       */
      public final Subscription buildPartial() {
        int from_bitField0 = bitField0;
        int to_bitField0 = 0;
        Subscription result = new Subscription(this);
        if ((from_bitField0 & 0x00000001) == 0x00000001) {
          to_bitField0 |= 0x00000001;
        }
        result.id = id;
        if ((from_bitField0 & 0x00000002) == 0x00000002) {
          to_bitField0 |= 0x00000002;
        }
        result.label = label;
        if ((from_bitField0 & 0x00000004) == 0x00000004) {
          to_bitField0 |= 0x00000004;
        }
        result.priority = priority;
        if ((from_bitField0 & 0x00000008) == 0x00000008) {
          to_bitField0 |= 0x00000008;
        }
        result.interval = interval;
        if ((from_bitField0 & 0x00000010) == 0x00000010) {
          to_bitField0 |= 0x00000010;
        }
        result.count = count;
        result.bitField0 = to_bitField0;
        return result;
      }

      private int bitField0;

      @Override
      public final SubscriptionBuilder clone() {
        return duplicate();
      }

      public final Subscription getDefaultInstanceForType() {
        return Subscription.getDefaultInstance();
      }

      /**
       * Builds a throwaway partial message just to check the priority presence bit.
       */
      public final boolean isInitialized() {
        return buildPartial().isInitialized();
      }
    }
  }
}
