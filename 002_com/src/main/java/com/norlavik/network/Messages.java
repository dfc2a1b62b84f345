/*
 * Defines two Protocol Buffers lite message types, Packet and DeviceInfo, each with a mutable
 * Builder, nested number-backed enums, and hand-written encode and decode logic for the wire
 * format. A caller fills a Builder through setters that record one presence bit per field. build()
 * then copies the values and bits into a message, and fails when either of that message's two
 * required fields is absent. Parsing runs through Builder.mergeFrom(CodedInputStream, ...), which
 * dispatches on each tag and keeps string fields as raw ByteString until a getter decodes them.
 * writeTo() calls getSerializedSize() before it writes, so the size and the byte form of every
 * string are cached first.
 */
package com.norlavik.network;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * Messages only groups the two message classes and has no members of its own.
 */
public final class Messages {
    /**
     * Eight fields numbered 1 to 8, of which type and ack must be present for isInitialized() to
     * pass. Both constructors are private, so instances come from Builder.buildPartial() or from
     * the static default instance.
     */
    public static final class Packet extends GeneratedMessageLite {
        /**
         * Keeps a mutable copy of every field plus its own presence bits. buildPartial() snapshots
         * both into a new Packet, and every field type is either primitive or immutable, so later
         * setter calls never reach into a Packet that was already built.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<Packet, Builder> {

            /**
             * Sets bit 1 for field 1. A null argument throws before the bit or the value changes,
             * so the builder stays exactly as it was.
             */
            public final Builder setType(MessageType type) {
                if(type == null) {
                    throw new NullPointerException();
                }
                bits |= 1;
                this.type = type;
                return this;
            }

            /**
             * Sets bit 2 for field 2. Together with type, this field decides isInitialized(), so
             * build() fails until both setters have run, or until a parse has read both tags.
             */
            public final Builder setAck(AckType ack) {
                if(ack == null) {
                    throw new NullPointerException();
                }
                bits |= 2;
                this.ack = ack;
                return this;
            }

            /**
             * There is no check on primitive setters. Any value, including 0, marks the field as
             * set, and writeTo() will write it out.
             */
            public final Builder setCount(int count) {
                bits |= 4;
                this.count = count;
                return this;
            }

            /**
             * Sets bit 8. Any long is accepted, and writeTo() encodes it with zigzag through
             * writeSInt64, so small negative values stay short: -1 goes out as 1 and takes one
             * byte after the tag.
             */
            public final Builder setTimestamp(long timestamp) {
                bits |= 8;
                this.timestamp = timestamp;
                return this;
            }

            /**
             * Sets bit 0x10. Any double, NaN included, is stored as given and later written as
             * eight fixed bytes, so the encoded size of this field doesn't depend on the value.
             */
            public final Builder setRatio(double ratio) {
                bits |= 0x10;
                this.ratio = ratio;
                return this;
            }

            /**
             * Sets bit 0x20. Passing false still marks the field present, so false is written
             * rather than skipped.
             */
            public final Builder setFlag(boolean flag) {
                bits |= 0x20;
                this.flag = flag;
                return this;
            }

            /**
             * Sets bit 0x40. The String is stored as is in the Object field and becomes a
             * ByteString only inside the built Packet, when sizing or writing calls
             * getTextBytes().
             */
            public final Builder setText(String text) {
                if(text == null) {
                    throw new NullPointerException();
                }
                bits |= 0x40;
                this.text = text;
                return this;
            }

            /**
             * Sets bit 0x80. An empty ByteString is accepted, and once it is marked, writeTo()
             * emits it as the tag followed by a zero length.
             */
            public final Builder setPayload(ByteString payload) {
                if(payload == null) {
                    throw new NullPointerException();
                }
                bits |= 0x80;
                this.payload = payload;
                return this;
            }

            // Presence bits of the fields that have been set
            private int bits;
            /**
             * These fields start at the same values as DEFAULT_INSTANCE, because of the private
             * constructor below, so a getter on a Packet built without setting a field returns
             * that default.
             */
            private MessageType type;
            private AckType ack;
            private int count;
            private long timestamp;
            private double ratio;
            private boolean flag;
            /**
             * Declared as Object because setText stores a String while parsing stores the raw
             * ByteString. The built Packet's getters work out which one is held.
             */
            private Object text;
            private ByteString payload;

            /**
             * Called by newBuilder() and cloneBuilder(). type, ack, text and payload get the same
             * starting values as Packet's static block, while count, timestamp, ratio and flag
             * keep Java's zero values, which also match that block.
             */
            private Builder() {
                type = MessageType.HELLO;
                ack = AckType.WRITE_ACK_RETVAL_START;
                text = "";
                payload = ByteString.EMPTY;
            }


            /**
             * Round-trips through buildPartial() and mergeFrom(Packet). The copy therefore gets
             * the same values and presence bits, and shares no mutable state with this builder.
             */
            public final Builder cloneBuilder() {
                return (new Builder()).mergeFrom(buildPartial());
            }

            /**
             * Fails through newUninitializedMessageException(...) when type or ack has no presence
             * bit. Use buildPartial() to get a Packet without that check.
             */
            public final Packet build() {
                Packet packet = buildPartial();
                if(!packet.isInitialized()) {
                    throw newUninitializedMessageException(packet);
                } else {
                    return packet;
                }
            }

            /**
             * Copies every field whatever its bit, but rebuilds the presence mask in j from only
             * the bits that are set. Example: after setType and setCount, bits is 0b101, so j ends
             * as 5, and hasAck() on the result is false even though ack holds
             * WRITE_ACK_RETVAL_START.
             */
            public final Packet buildPartial() {
                Packet packet = new Packet(this);
                int i = bits;
                int j = 0;
                if((i & 1) == 1) {
                    j = 1;
                }
                packet.type = type;
                if((i & 2) == 2) {
                    j |= 2;
                }
                packet.ack = ack;
                if((i & 4) == 4) {
                    j |= 4;
                }
                packet.count = count;
                if((i & 8) == 8) {
                    j |= 8;
                }
                packet.timestamp = timestamp;
                if((i & 0x10) == 16) {
                    j |= 0x10;
                }
                packet.ratio = ratio;
                if((i & 0x20) == 32) {
                    j |= 0x20;
                }
                packet.flag = flag;
                if((i & 0x40) == 64) {
                    j |= 0x40;
                }
                packet.text = text;
                if((i & 0x80) == 128) {
                    j |= 0x80;
                }
                packet.payload = payload;
                // The mask is assigned after all values are copied. The memo fields set by the
                // constructor stay at -1 until isInitialized() or getSerializedSize() first runs.
                packet.bits = j;
                return packet;
            }

            /**
             * Merges field by field. A field present in packet overwrites this builder's value and
             * sets its bit, while an absent field leaves the builder untouched. The identity check
             * skips the shared default instance, which has no bits set, so merging it would change
             * nothing anyway.
             */
            public final Builder mergeFrom(Packet packet) {
                if(packet == Packet.getDefaultInstance()) {
                    return this;
                }
                if(packet.hasType()) {
                    setType(packet.getType());
                }
                if(packet.hasAck()) {
                    setAck(packet.getAck());
                }
                if(packet.hasCount()) {
                    setCount(packet.getCount());
                }
                if(packet.hasTimestamp()) {
                    setTimestamp(packet.getTimestamp());
                }
                if(packet.hasRatio()) {
                    setRatio(packet.getRatio());
                }
                if(packet.hasFlag()) {
                    setFlag(packet.getFlag());
                }
                // getText() decodes text when the source still holds bytes, so the setter always
                // receives a String here.
                if(packet.hasText()) {
                    setText(packet.getText());
                }
                if(packet.hasPayload()) {
                    setPayload(packet.getPayload());
                }
                return this;
            }

            // Reads tagged fields until tag 0; unknown tags are handed to the base class
            public final Builder mergeFrom(CodedInputStream coded, ExtensionRegistryLite extensions) throws IOException {
                // The nested do-while loops act as a single loop. The break on tag 0 leaves the
                // inner loop, and the break right after it leaves the outer loop, which ends at
                // the return below.
                do {
                    do {
                        int tag;
                        // readTag() returns 0 at the end of the input, which is the normal way out
                        // of the loop.
                        if((tag = coded.readTag()) == 0) {
                            break;
                        }
                        // Each tag is (field number << 3) | wire type. 8 is field 1 as a varint,
                        // 41 is field 5 as fixed 64-bit (5<<3|1), and 58 is field 7 as
                        // length-delimited (7<<3|2). A known field number that arrives with
                        // another wire type falls to default.
                        switch(tag) {
                            case 8: {
                                int value;
                                MessageType messagetype;
                                // forNumber returns null for a number it doesn't know, such as 7.
                                // That value is read and dropped, and neither type nor bit 1
                                // changes, so a packet whose only type tag is unknown fails
                                // isInitialized().
                                if((messagetype = MessageType.forNumber(value = coded.readEnum())) != null) {
                                    bits |= 1;
                                    type = messagetype;
                                }
                                break;
                            }
                            case 16: {
                                int value;
                                AckType acktype;
                                if((acktype = AckType.forNumber(value = coded.readEnum())) != null) {
                                    bits |= 2;
                                    ack = acktype;
                                }
                                break;
                            }
                            // readUInt32 returns the raw 32 bits in an int, so a wire value above
                            // 2147483647 shows up here as a negative count.
                            case 24: {
                                bits |= 4;
                                count = coded.readUInt32();
                                break;
                            }
                            // Zigzag decoding maps wire value 3 to -2 and wire value 4 to 2.
                            case 32: {
                                bits |= 8;
                                timestamp = coded.readSInt64();
                                break;
                            }
                            case 41: {
                                bits |= 0x10;
                                ratio = coded.readDouble();
                                break;
                            }
                            case 48: {
                                bits |= 0x20;
                                flag = coded.readBool();
                                break;
                            }
                            // The bytes are kept with no UTF-8 check. Invalid sequences only
                            // surface when getText() decodes them, and they are never cached as a
                            // String.
                            case 58: {
                                bits |= 0x40;
                                text = coded.readBytes();
                                break;
                            }
                            // When a tag repeats, the later occurrence replaces the earlier value,
                            // as it does for every field in this switch.
                            case 66: {
                                bits |= 0x80;
                                payload = coded.readBytes();
                                break;
                            }
                            default:
                                // When parseUnknownField returns false, parsing stops and the
                                // builder is returned with whatever it has read so far.
                                if(!parseUnknownField(coded, extensions, tag)) {
                                    return this;
                                }
                                break;
                        }
                    } while(true);
                    break;
                } while(true);
                return this;
            }

            @Override
            public final Builder clone() {
                return cloneBuilder();
            }

            /**
             * Returns the shared default Packet, not a fresh one.
             */
            public final Packet getDefaultInstanceForType() {
                return Packet.getDefaultInstance();
            }

            /**
             * Builds a fresh partial Packet on each call just to check type and ack, so the
             * builder never caches this result.
             */
            public final boolean isInitialized() {
                return buildPartial().isInitialized();
            }
        }

        /**
         * Enum for field 2. forNumber maps only 1 and 2 and returns null for every other number.
         */
        public static enum AckType implements Internal.EnumLite {
            WRITE_ACK_RETVAL_START(1),
            READ_NACK_STOP(2);

            /**
             * Lookup object for the base library. It defers to forNumber, so it returns null for
             * the same unknown numbers.
             */
            private static Internal.EnumLiteMap<AckType> VALUE_MAP = new Internal.EnumLiteMap<AckType>() {
                public AckType findValueByNumber(int number) {
                    return AckType.forNumber(number);
                }
            };
            private final int value;

            /**
             * This number is what writeTo() puts on the wire and what getSerializedSize()
             * measures.
             */
            public final int getNumber() {
                return value;
            }

            public static AckType forNumber(int number) {
                switch(number) {
                    case 1:
                        return WRITE_ACK_RETVAL_START;
                    case 2:
                        return READ_NACK_STOP;
                    default:
                        return null;
                }
            }

            private AckType(int value) {
                this.value = value;
            }
        }

        /**
         * Enum for field 1. Numbers 5 through 13, and any number below 1 or above 15, have no
         * constant and map to null in forNumber.
         */
        public static enum MessageType implements Internal.EnumLite {
            HELLO(1),
            AGENT_INFO(2),
            WIFI_OOB(3),
            SENSOR_OOB(4),
            NOP(14),
            RESPONSE(15);

            private static Internal.EnumLiteMap<MessageType> VALUE_MAP = new Internal.EnumLiteMap<MessageType>() {
                public MessageType findValueByNumber(int number) {
                    return MessageType.forNumber(number);
                }
            };
            private final int value;

            public final int getNumber() {
                return value;
            }

            public static MessageType forNumber(int number) {
                switch(number) {
                    case 1:
                        return HELLO;
                    case 2:
                        return AGENT_INFO;
                    case 3:
                        return WIFI_OOB;
                    case 4:
                        return SENSOR_OOB;
                    case 14:
                        return NOP;
                    case 15:
                        return RESPONSE;
                    default:
                        return null;
                }
            }

            private MessageType(int value) {
                this.value = value;
            }
        }

        /**
         * -1 in both memo fields means "not computed yet". They are filled on the first call to
         * isInitialized() or getSerializedSize().
         */
        private Packet(Builder builder) {
            super(builder);
            memoizedIsInitialized = -1;
            memoizedSize = -1;
        }

        /**
         * Called only by the static block to create DEFAULT_INSTANCE. bits stays 0, so every has
         * method on that instance returns false.
         */
        private Packet() {
            memoizedIsInitialized = -1;
            memoizedSize = -1;
        }

        /**
         * Shared singleton. Builder.mergeFrom(Packet) compares against it by identity.
         */
        public static Packet getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Presence tests read the mask that buildPartial() set. A false result does not mean the
         * getter returns null, because absent fields hold their defaults.
         */
        public final boolean hasType() {
            return (bits & 1) == 1;
        }

        public final MessageType getType() {
            return type;
        }

        public final boolean hasAck() {
            return (bits & 2) == 2;
        }

        public final AckType getAck() {
            return ack;
        }

        public final boolean hasCount() {
            return (bits & 4) == 4;
        }

        public final int getCount() {
            return count;
        }

        public final boolean hasTimestamp() {
            return (bits & 8) == 8;
        }

        public final long getTimestamp() {
            return timestamp;
        }

        public final boolean hasRatio() {
            return (bits & 0x10) == 16;
        }

        public final double getRatio() {
            return ratio;
        }

        public final boolean hasFlag() {
            return (bits & 0x20) == 32;
        }

        public final boolean getFlag() {
            return flag;
        }

        public final boolean hasText() {
            return (bits & 0x40) == 64;
        }

        /**
         * Decodes the bytes form on demand. The decoded String is stored back only when
         * Internal.isValidUtf8 accepts the bytes. Otherwise every call decodes again, and callers
         * get an equal String either way.
         */
        public final String getText() {
            // text is read once into a local, so the type check and the cast see the same object
            // even if another call swaps the field between them.
            Object obj = text;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                // Getting here means text came from parsing, or was already turned into bytes by
                // getTextBytes().
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    text = s;
                }
                return s;
            }
        }

        /**
         * Works the opposite way to getText(): a String is encoded once, and the ByteString
         * replaces it in text, so later calls return the cached bytes. Only getSerializedSize()
         * and writeTo() call it.
         */
        private ByteString getTextBytes() {
            Object obj = text;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                text = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasPayload() {
            return (bits & 0x80) == 128;
        }

        public final ByteString getPayload() {
            return payload;
        }

        /**
         * The result is cached in memoizedIsInitialized as 1 or 0. The cache stays correct because
         * no method of Packet changes bits after buildPartial() returns.
         */
        public final boolean isInitialized() {
            byte state = memoizedIsInitialized;
            if(state != -1) {
                return state == 1;
            }
            if(!hasType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if(!hasAck()) {
                memoizedIsInitialized = 0;
                return false;
            } else {
                memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Calling getSerializedSize() first fills memoizedSize. Through getTextBytes() it also
            // moves text to its bytes form, so the write below reuses the encoding that was measured.
            getSerializedSize();
            // Fields are written in ascending field number, and only where the presence bit is
            // set. For example, a packet with only type HELLO and ack READ_NACK_STOP writes the
            // bytes 08 01 10 02.
            if((bits & 1) == 1) {
                output.writeEnum(1, type.getNumber());
            }
            if((bits & 2) == 2) {
                output.writeEnum(2, ack.getNumber());
            }
            if((bits & 4) == 4) {
                output.writeUInt32(3, count);
            }
            if((bits & 8) == 8) {
                output.writeSInt64(4, timestamp);
            }
            if((bits & 0x10) == 16) {
                // Always nine bytes: tag byte 41, then the eight little-endian bytes of the
                // double.
                output.writeDouble(5, ratio);
            }
            if((bits & 0x20) == 32) {
                output.writeBool(6, flag);
            }
            if((bits & 0x40) == 64) {
                output.writeBytes(7, getTextBytes());
            }
            if((bits & 0x80) == 128) {
                output.writeBytes(8, payload);
            }
        }

        @Override
        public final int getSerializedSize() {
            // Once computed, the size is returned from the cache and never cleared. That holds
            // because the fields don't change after construction, and the String-to-bytes swap
            // keeps the same encoding.
            int i = memoizedSize;
            if(i != -1) {
                return i;
            }
            int j = 0;
            if((bits & 1) == 1) {
                // Each term is the tag size plus the value size. Example: type HELLO gives 1 + 1 =
                // 2, ack READ_NACK_STOP adds 2, ratio adds 1 + 8 = 9, and text "hi" adds 1 + 1 + 2
                // = 4, for 17 bytes in total.
                j = CodedOutputStream.computeEnumSize(1, type.getNumber()) + 0;
            }
            if((bits & 2) == 2) {
                j += CodedOutputStream.computeEnumSize(2, ack.getNumber());
            }
            if((bits & 4) == 4) {
                // A negative count is measured as an unsigned 32-bit varint, which is five bytes
                // plus the tag byte.
                j += CodedOutputStream.computeUInt32Size(3, count);
            }
            if((bits & 8) == 8) {
                j += CodedOutputStream.computeSInt64Size(4, timestamp);
            }
            if((bits & 0x10) == 16) {
                j += CodedOutputStream.computeDoubleSize(5, ratio);
            }
            if((bits & 0x20) == 32) {
                j += CodedOutputStream.computeBoolSize(6, flag);
            }
            if((bits & 0x40) == 64) {
                // getTextBytes() is used rather than getText(), so the bytes measured here are the
                // same ones writeTo() writes.
                j += CodedOutputStream.computeBytesSize(7, getTextBytes());
            }
            if((bits & 0x80) == 128) {
                j += CodedOutputStream.computeBytesSize(8, payload);
            }
            i = j;
            memoizedSize = j;
            return i;
        }

        @Override
        protected final Object writeReplace() throws ObjectStreamException {
            // Java serialization uses the base class's replacement object; this override adds no
            // behavior of its own.
            return super.writeReplace();
        }

        /**
         * Each call returns a new builder with every field at its default and no presence bits
         * set.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        public final Packet getDefaultInstanceForType() {
            return getDefaultInstance();
        }

        public final Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the present fields, so the new builder's bits match this packet's, and
         * build() on it succeeds exactly when isInitialized() here returns true.
         */
        public final Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Shared instance with no presence bits, so isInitialized() on it returns false.
         */
        private static final Packet DEFAULT_INSTANCE;
        private static final long serialVersionUID = 0L;
        // Presence bits of the fields that have been set
        private int bits;
        private MessageType type;
        private AckType ack;
        private int count;
        private long timestamp;
        private double ratio;
        private boolean flag;
        // Holds either a String or its encoded ByteString form
        private Object text;
        private ByteString payload;
        private byte memoizedIsInitialized;
        private int memoizedSize;


        static {
            // Gives the default instance the same starting values as the Builder constructor, so a
            // getter returns the same value on it as on a partial build from a fresh builder.
            DEFAULT_INSTANCE = new Packet();
            DEFAULT_INSTANCE.type = MessageType.HELLO;
            DEFAULT_INSTANCE.ack = AckType.WRITE_ACK_RETVAL_START;
            DEFAULT_INSTANCE.count = 0;
            DEFAULT_INSTANCE.timestamp = 0L;
            DEFAULT_INSTANCE.ratio = 0.0D;
            DEFAULT_INSTANCE.flag = false;
            DEFAULT_INSTANCE.text = "";
            DEFAULT_INSTANCE.payload = ByteString.EMPTY;
        }
    }

    /**
     * Seventeen fields numbered 1 to 17: the enum platform, the fixed64 longs createdAt and
     * sessionId, and fourteen strings. platform and createdAt must be present for isInitialized()
     * to pass. The layout mirrors Packet, with a presence mask that reaches bit 0x10000.
     */
    public static final class DeviceInfo extends GeneratedMessageLite {
        /**
         * Uses the same builder pattern as Packet.Builder: each setter sets a bit and a value, and
         * buildPartial() snapshots both into a new DeviceInfo.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<DeviceInfo, Builder> {

            /**
             * Sets bit 1. platform is one of the two fields that build() requires.
             */
            public final Builder setPlatform(Platform platform) {
                if(platform == null) {
                    throw new NullPointerException();
                }
                bits |= 1;
                this.platform = platform;
                return this;
            }

            /**
             * Sets bit 2 for the second required field. The value is written as eight fixed bytes
             * whatever its size, so 0 costs as much on the wire as any other long.
             */
            public final Builder setCreatedAt(long createdAt) {
                bits |= 2;
                this.createdAt = createdAt;
                return this;
            }

            /**
             * The fourteen string setters use bits 4 through 0x8000 in field order. Each rejects
             * null before it touches any state.
             */
            public final Builder setDeviceId(String deviceId) {
                if(deviceId == null) {
                    throw new NullPointerException();
                }
                bits |= 4;
                this.deviceId = deviceId;
                return this;
            }

            public final Builder setImei(String imei) {
                if(imei == null) {
                    throw new NullPointerException();
                }
                bits |= 8;
                this.imei = imei;
                return this;
            }

            public final Builder setMacAddress(String macAddress) {
                if(macAddress == null) {
                    throw new NullPointerException();
                }
                bits |= 0x10;
                this.macAddress = macAddress;
                return this;
            }

            public final Builder setOsVersion(String osVersion) {
                if(osVersion == null) {
                    throw new NullPointerException();
                }
                bits |= 0x20;
                this.osVersion = osVersion;
                return this;
            }

            public final Builder setAppVersion(String appVersion) {
                if(appVersion == null) {
                    throw new NullPointerException();
                }
                bits |= 0x40;
                this.appVersion = appVersion;
                return this;
            }

            public final Builder setBrand(String brand) {
                if(brand == null) {
                    throw new NullPointerException();
                }
                bits |= 0x80;
                this.brand = brand;
                return this;
            }

            public final Builder setManufacturer(String manufacturer) {
                if(manufacturer == null) {
                    throw new NullPointerException();
                }
                bits |= 0x100;
                this.manufacturer = manufacturer;
                return this;
            }

            public final Builder setModel(String model) {
                if(model == null) {
                    throw new NullPointerException();
                }
                bits |= 0x200;
                this.model = model;
                return this;
            }

            public final Builder setSerial(String serial) {
                if(serial == null) {
                    throw new NullPointerException();
                }
                bits |= 0x400;
                this.serial = serial;
                return this;
            }

            public final Builder setLocale(String locale) {
                if(locale == null) {
                    throw new NullPointerException();
                }
                bits |= 0x800;
                this.locale = locale;
                return this;
            }

            public final Builder setTimezone(String timezone) {
                if(timezone == null) {
                    throw new NullPointerException();
                }
                bits |= 0x1000;
                this.timezone = timezone;
                return this;
            }

            public final Builder setCarrier(String carrier) {
                if(carrier == null) {
                    throw new NullPointerException();
                }
                bits |= 0x2000;
                this.carrier = carrier;
                return this;
            }

            public final Builder setNetworkType(String networkType) {
                if(networkType == null) {
                    throw new NullPointerException();
                }
                bits |= 0x4000;
                this.networkType = networkType;
                return this;
            }

            public final Builder setUserAgent(String userAgent) {
                if(userAgent == null) {
                    throw new NullPointerException();
                }
                bits |= 0x8000;
                this.userAgent = userAgent;
                return this;
            }

            /**
             * Sets bit 0x10000, the highest bit in use. Like createdAt, sessionId accepts any
             * long, including 0 and negative values, and marks it present.
             */
            public final Builder setSessionId(long sessionId) {
                bits |= 0x10000;
                this.sessionId = sessionId;
                return this;
            }

            // Presence bits of the fields that have been set
            private int bits;
            /**
             * Every Object field below holds a String once a setter has stored it, or a ByteString
             * after parsing.
             */
            private Platform platform;
            private long createdAt;
            private Object deviceId;
            private Object imei;
            private Object macAddress;
            private Object osVersion;
            private Object appVersion;
            private Object brand;
            private Object manufacturer;
            private Object model;
            private Object serial;
            private Object locale;
            private Object timezone;
            private Object carrier;
            private Object networkType;
            private Object userAgent;
            private long sessionId;

            /**
             * The starting values mirror DEFAULT_INSTANCE: platform ANDROID, both longs 0 and
             * every string empty.
             */
            private Builder() {
                platform = DeviceInfo.Platform.ANDROID;
                deviceId = "";
                imei = "";
                macAddress = "";
                osVersion = "";
                appVersion = "";
                brand = "";
                manufacturer = "";
                model = "";
                serial = "";
                locale = "";
                timezone = "";
                carrier = "";
                networkType = "";
                userAgent = "";
            }


            /**
             * Copies state the same way as Packet.Builder.cloneBuilder(): through buildPartial()
             * and then mergeFrom into a new builder.
             */
            public final Builder cloneBuilder() {
                return (new Builder()).mergeFrom(buildPartial());
            }

            /**
             * Fails through newUninitializedMessageException(...) when platform or createdAt has no
             * presence bit.
             */
            public final DeviceInfo build() {
                DeviceInfo deviceinfo = buildPartial();
                if(!deviceinfo.isInitialized()) {
                    throw newUninitializedMessageException(deviceinfo);
                } else {
                    return deviceinfo;
                }
            }

            /**
             * Uses the same copying scheme as Packet.Builder.buildPartial(), over 17 bits.
             * Example: with platform, createdAt and sessionId set, bits is 0x10003, and the
             * result's mask is also 0x10003.
             */
            public final DeviceInfo buildPartial() {
                DeviceInfo deviceinfo = new DeviceInfo(this);
                int i = bits;
                int j = 0;
                if((i & 1) == 1) {
                    j = 1;
                }
                deviceinfo.platform = platform;
                if((i & 2) == 2) {
                    j |= 2;
                }
                deviceinfo.createdAt = createdAt;
                if((i & 4) == 4) {
                    j |= 4;
                }
                deviceinfo.deviceId = deviceId;
                if((i & 8) == 8) {
                    j |= 8;
                }
                deviceinfo.imei = imei;
                if((i & 0x10) == 16) {
                    j |= 0x10;
                }
                deviceinfo.macAddress = macAddress;
                if((i & 0x20) == 32) {
                    j |= 0x20;
                }
                deviceinfo.osVersion = osVersion;
                if((i & 0x40) == 64) {
                    j |= 0x40;
                }
                deviceinfo.appVersion = appVersion;
                if((i & 0x80) == 128) {
                    j |= 0x80;
                }
                deviceinfo.brand = brand;
                if((i & 0x100) == 256) {
                    j |= 0x100;
                }
                deviceinfo.manufacturer = manufacturer;
                if((i & 0x200) == 512) {
                    j |= 0x200;
                }
                deviceinfo.model = model;
                if((i & 0x400) == 1024) {
                    j |= 0x400;
                }
                deviceinfo.serial = serial;
                if((i & 0x800) == 2048) {
                    j |= 0x800;
                }
                deviceinfo.locale = locale;
                if((i & 0x1000) == 4096) {
                    j |= 0x1000;
                }
                deviceinfo.timezone = timezone;
                if((i & 0x2000) == 8192) {
                    j |= 0x2000;
                }
                deviceinfo.carrier = carrier;
                if((i & 0x4000) == 16384) {
                    j |= 0x4000;
                }
                deviceinfo.networkType = networkType;
                if((i & 0x8000) == 32768) {
                    j |= 0x8000;
                }
                deviceinfo.userAgent = userAgent;
                if((i & 0x10000) == 65536) {
                    j |= 0x10000;
                }
                deviceinfo.sessionId = sessionId;
                deviceinfo.bits = j;
                return deviceinfo;
            }

            /**
             * Present fields overwrite this builder's values and absent ones are left alone. The
             * string getters on the source decode bytes, so only Strings reach the setters.
             */
            public final Builder mergeFrom(DeviceInfo deviceinfo) {
                if(deviceinfo == DeviceInfo.getDefaultInstance()) {
                    return this;
                }
                if(deviceinfo.hasPlatform()) {
                    setPlatform(deviceinfo.getPlatform());
                }
                if(deviceinfo.hasCreatedAt()) {
                    setCreatedAt(deviceinfo.getCreatedAt());
                }
                if(deviceinfo.hasDeviceId()) {
                    setDeviceId(deviceinfo.getDeviceId());
                }
                if(deviceinfo.hasImei()) {
                    setImei(deviceinfo.getImei());
                }
                if(deviceinfo.hasMacAddress()) {
                    setMacAddress(deviceinfo.getMacAddress());
                }
                if(deviceinfo.hasOsVersion()) {
                    setOsVersion(deviceinfo.getOsVersion());
                }
                if(deviceinfo.hasAppVersion()) {
                    setAppVersion(deviceinfo.getAppVersion());
                }
                if(deviceinfo.hasBrand()) {
                    setBrand(deviceinfo.getBrand());
                }
                if(deviceinfo.hasManufacturer()) {
                    setManufacturer(deviceinfo.getManufacturer());
                }
                if(deviceinfo.hasModel()) {
                    setModel(deviceinfo.getModel());
                }
                if(deviceinfo.hasSerial()) {
                    setSerial(deviceinfo.getSerial());
                }
                if(deviceinfo.hasLocale()) {
                    setLocale(deviceinfo.getLocale());
                }
                if(deviceinfo.hasTimezone()) {
                    setTimezone(deviceinfo.getTimezone());
                }
                if(deviceinfo.hasCarrier()) {
                    setCarrier(deviceinfo.getCarrier());
                }
                if(deviceinfo.hasNetworkType()) {
                    setNetworkType(deviceinfo.getNetworkType());
                }
                if(deviceinfo.hasUserAgent()) {
                    setUserAgent(deviceinfo.getUserAgent());
                }
                if(deviceinfo.hasSessionId()) {
                    setSessionId(deviceinfo.getSessionId());
                }
                return this;
            }

            // Reads tagged fields until tag 0; unknown tags are handed to the base class
            public final Builder mergeFrom(CodedInputStream coded, ExtensionRegistryLite extensions) throws IOException {
                // Same single-pass loop as Packet's parser. It ends on tag 0, or when
                // parseUnknownField returns false.
                do {
                    do {
                        int tag;
                        if((tag = coded.readTag()) == 0) {
                            break;
                        }
                        switch(tag) {
                            // Unknown platform numbers, such as 4, are dropped without setting bit
                            // 1, so that input fails isInitialized() unless a later tag 8 carries
                            // a known value.
                            case 8: {
                                int value;
                                Platform platform;
                                if((platform = Platform.forNumber(value = coded.readEnum())) != null) {
                                    bits |= 1;
                                    this.platform = platform;
                                }
                                break;
                            }
                            // 17 is field 2 with wire type 1 (2<<3|1): eight little-endian bytes
                            // read as a long.
                            case 17: {
                                bits |= 2;
                                createdAt = coded.readFixed64();
                                break;
                            }
                            // Fields 3 to 15 are length-delimited with one-byte tags, from 26
                            // (3<<3|2) up to 122 (15<<3|2).
                            case 26: {
                                bits |= 4;
                                deviceId = coded.readBytes();
                                break;
                            }
                            case 34: {
                                bits |= 8;
                                imei = coded.readBytes();
                                break;
                            }
                            case 42: {
                                bits |= 0x10;
                                macAddress = coded.readBytes();
                                break;
                            }
                            case 50: {
                                bits |= 0x20;
                                osVersion = coded.readBytes();
                                break;
                            }
                            case 58: {
                                bits |= 0x40;
                                appVersion = coded.readBytes();
                                break;
                            }
                            case 66: {
                                bits |= 0x80;
                                brand = coded.readBytes();
                                break;
                            }
                            case 74: {
                                bits |= 0x100;
                                manufacturer = coded.readBytes();
                                break;
                            }
                            case 82: {
                                bits |= 0x200;
                                model = coded.readBytes();
                                break;
                            }
                            case 90: {
                                bits |= 0x400;
                                serial = coded.readBytes();
                                break;
                            }
                            case 98: {
                                bits |= 0x800;
                                locale = coded.readBytes();
                                break;
                            }
                            case 106: {
                                bits |= 0x1000;
                                timezone = coded.readBytes();
                                break;
                            }
                            case 114: {
                                bits |= 0x2000;
                                carrier = coded.readBytes();
                                break;
                            }
                            case 122: {
                                bits |= 0x4000;
                                networkType = coded.readBytes();
                                break;
                            }
                            // Field 16 needs a two-byte tag on the wire, since 16<<3|2 = 130 is
                            // above 127. readTag returns it as this single int.
                            case 130: {
                                bits |= 0x8000;
                                userAgent = coded.readBytes();
                                break;
                            }
                            // 137 is 17<<3|1, which is field 17 as fixed64.
                            case 137: {
                                bits |= 0x10000;
                                sessionId = coded.readFixed64();
                                break;
                            }
                            default:
                                // Unknown field numbers, and known numbers that arrive with
                                // another wire type, go to parseUnknownField. A false return ends
                                // parsing with the fields read so far.
                                if(!parseUnknownField(coded, extensions, tag)) {
                                    return this;
                                }
                                break;
                        }
                    } while(true);
                    break;
                } while(true);
                return this;
            }

            @Override
            public final Builder clone() {
                return cloneBuilder();
            }

            public final DeviceInfo getDefaultInstanceForType() {
                return DeviceInfo.getDefaultInstance();
            }

            /**
             * Builds a throwaway DeviceInfo on each call just to check platform and createdAt.
             */
            public final boolean isInitialized() {
                return buildPartial().isInitialized();
            }
        }

        /**
         * Enum for field 1. forNumber maps 1, 2 and 3 and returns null for every other number.
         */
        public static enum Platform implements Internal.EnumLite {
            ANDROID(1),
            IOS(2),
            PC(3);

            /**
             * Wraps forNumber for the base library's enum lookups, so it shares the null result
             * for unknown numbers.
             */
            private static Internal.EnumLiteMap<Platform> VALUE_MAP = new Internal.EnumLiteMap<Platform>() {
                public Platform findValueByNumber(int number) {
                    return Platform.forNumber(number);
                }
            };
            private final int value;

            public final int getNumber() {
                return value;
            }

            public static Platform forNumber(int number) {
                switch(number) {
                    case 1:
                        return ANDROID;
                    case 2:
                        return IOS;
                    case 3:
                        return PC;
                    default:
                        return null;
                }
            }

            private Platform(int value) {
                this.value = value;
            }
        }

        /**
         * As in Packet, the memo fields start at -1, and the base constructor receives the
         * builder.
         */
        private DeviceInfo(Builder builder) {
            super(builder);
            memoizedIsInitialized = -1;
            memoizedSize = -1;
        }

        /**
         * Called only by the static block. A DeviceInfo made here has bits 0, so every has method
         * on it returns false.
         */
        private DeviceInfo() {
            memoizedIsInitialized = -1;
            memoizedSize = -1;
        }

        public static DeviceInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasPlatform() {
            return (bits & 1) == 1;
        }

        public final Platform getPlatform() {
            return platform;
        }

        public final boolean hasCreatedAt() {
            return (bits & 2) == 2;
        }

        public final long getCreatedAt() {
            return createdAt;
        }

        public final boolean hasDeviceId() {
            return (bits & 4) == 4;
        }

        /**
         * Same lazy decoding as Packet.getText(). The String is cached only when Internal.isValidUtf8
         * accepts the bytes. Every String getter below follows this pattern.
         */
        public final String getDeviceId() {
            Object obj = deviceId;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    deviceId = s;
                }
                return s;
            }
        }

        /**
         * Encodes a String deviceId once and keeps the ByteString in its place. The other private
         * Bytes getters below do the same for their fields, and only getSerializedSize() and
         * writeTo() call them.
         */
        private ByteString getDeviceIdBytes() {
            Object obj = deviceId;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                deviceId = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasImei() {
            return (bits & 8) == 8;
        }

        public final String getImei() {
            Object obj = imei;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    imei = s;
                }
                return s;
            }
        }

        private ByteString getImeiBytes() {
            Object obj = imei;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                imei = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasMacAddress() {
            return (bits & 0x10) == 16;
        }

        public final String getMacAddress() {
            Object obj = macAddress;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    macAddress = s;
                }
                return s;
            }
        }

        private ByteString getMacAddressBytes() {
            Object obj = macAddress;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                macAddress = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasOsVersion() {
            return (bits & 0x20) == 32;
        }

        public final String getOsVersion() {
            Object obj = osVersion;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    osVersion = s;
                }
                return s;
            }
        }

        private ByteString getOsVersionBytes() {
            Object obj = osVersion;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                osVersion = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasAppVersion() {
            return (bits & 0x40) == 64;
        }

        public final String getAppVersion() {
            Object obj = appVersion;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    appVersion = s;
                }
                return s;
            }
        }

        private ByteString getAppVersionBytes() {
            Object obj = appVersion;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                appVersion = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasBrand() {
            return (bits & 0x80) == 128;
        }

        public final String getBrand() {
            Object obj = brand;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    brand = s;
                }
                return s;
            }
        }

        private ByteString getBrandBytes() {
            Object obj = brand;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                brand = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasManufacturer() {
            return (bits & 0x100) == 256;
        }

        public final String getManufacturer() {
            Object obj = manufacturer;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    manufacturer = s;
                }
                return s;
            }
        }

        private ByteString getManufacturerBytes() {
            Object obj = manufacturer;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                manufacturer = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasModel() {
            return (bits & 0x200) == 512;
        }

        public final String getModel() {
            Object obj = model;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    model = s;
                }
                return s;
            }
        }

        private ByteString getModelBytes() {
            Object obj = model;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                model = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasSerial() {
            return (bits & 0x400) == 1024;
        }

        public final String getSerial() {
            Object obj = serial;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    serial = s;
                }
                return s;
            }
        }

        private ByteString getSerialBytes() {
            Object obj = serial;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                serial = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasLocale() {
            return (bits & 0x800) == 2048;
        }

        public final String getLocale() {
            Object obj = locale;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    locale = s;
                }
                return s;
            }
        }

        private ByteString getLocaleBytes() {
            Object obj = locale;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                locale = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasTimezone() {
            return (bits & 0x1000) == 4096;
        }

        public final String getTimezone() {
            Object obj = timezone;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    timezone = s;
                }
                return s;
            }
        }

        private ByteString getTimezoneBytes() {
            Object obj = timezone;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                timezone = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasCarrier() {
            return (bits & 0x2000) == 8192;
        }

        public final String getCarrier() {
            Object obj = carrier;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    carrier = s;
                }
                return s;
            }
        }

        private ByteString getCarrierBytes() {
            Object obj = carrier;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                carrier = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasNetworkType() {
            return (bits & 0x4000) == 16384;
        }

        public final String getNetworkType() {
            Object obj = networkType;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    networkType = s;
                }
                return s;
            }
        }

        private ByteString getNetworkTypeBytes() {
            Object obj = networkType;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                networkType = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasUserAgent() {
            return (bits & 0x8000) == 32768;
        }

        public final String getUserAgent() {
            Object obj = userAgent;
            if(obj instanceof String) {
                return (String)obj;
            } else {
                ByteString bytes = (ByteString)obj;
                String s = bytes.toStringUtf8();
                if(Internal.isValidUtf8(bytes)) {
                    userAgent = s;
                }
                return s;
            }
        }

        private ByteString getUserAgentBytes() {
            Object obj = userAgent;
            if(obj instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)obj);
                userAgent = bytes;
                return bytes;
            } else {
                return (ByteString)obj;
            }
        }

        public final boolean hasSessionId() {
            return (bits & 0x10000) == 65536;
        }

        public final long getSessionId() {
            return sessionId;
        }

        /**
         * Cached the same way as Packet.isInitialized(), but checks platform and createdAt
         * instead.
         */
        public final boolean isInitialized() {
            byte state = memoizedIsInitialized;
            if(state != -1) {
                return state == 1;
            }
            if(!hasPlatform()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if(!hasCreatedAt()) {
                memoizedIsInitialized = 0;
                return false;
            } else {
                memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // getSerializedSize() runs first so the size is cached, and every set String field is
            // converted to bytes before the writes below reuse them.
            getSerializedSize();
            // Writes the present fields in ascending field number. A DeviceInfo with only platform
            // IOS and createdAt 0 writes 08 02 11 followed by eight zero bytes.
            if((bits & 1) == 1) {
                output.writeEnum(1, platform.getNumber());
            }
            if((bits & 2) == 2) {
                output.writeFixed64(2, createdAt);
            }
            if((bits & 4) == 4) {
                output.writeBytes(3, getDeviceIdBytes());
            }
            if((bits & 8) == 8) {
                output.writeBytes(4, getImeiBytes());
            }
            if((bits & 0x10) == 16) {
                output.writeBytes(5, getMacAddressBytes());
            }
            if((bits & 0x20) == 32) {
                output.writeBytes(6, getOsVersionBytes());
            }
            if((bits & 0x40) == 64) {
                output.writeBytes(7, getAppVersionBytes());
            }
            if((bits & 0x80) == 128) {
                output.writeBytes(8, getBrandBytes());
            }
            if((bits & 0x100) == 256) {
                output.writeBytes(9, getManufacturerBytes());
            }
            if((bits & 0x200) == 512) {
                output.writeBytes(10, getModelBytes());
            }
            if((bits & 0x400) == 1024) {
                output.writeBytes(11, getSerialBytes());
            }
            if((bits & 0x800) == 2048) {
                output.writeBytes(12, getLocaleBytes());
            }
            if((bits & 0x1000) == 4096) {
                output.writeBytes(13, getTimezoneBytes());
            }
            if((bits & 0x2000) == 8192) {
                output.writeBytes(14, getCarrierBytes());
            }
            if((bits & 0x4000) == 16384) {
                output.writeBytes(15, getNetworkTypeBytes());
            }
            if((bits & 0x8000) == 32768) {
                output.writeBytes(16, getUserAgentBytes());
            }
            if((bits & 0x10000) == 65536) {
                // Field 17 has a two-byte tag, so when present this field costs ten bytes in all.
                output.writeFixed64(17, sessionId);
            }
        }

        @Override
        public final int getSerializedSize() {
            // Cached after the first call, so later calls also skip encoding the strings.
            int i = memoizedSize;
            if(i != -1) {
                return i;
            }
            int j = 0;
            if((bits & 1) == 1) {
                // Example: platform IOS gives 1 + 1 = 2 bytes, createdAt adds 1 + 8 = 9, and
                // sessionId adds 2 + 8 = 10, for 21 bytes in total.
                j = CodedOutputStream.computeEnumSize(1, platform.getNumber()) + 0;
            }
            if((bits & 2) == 2) {
                j += CodedOutputStream.computeFixed64Size(2, createdAt);
            }
            if((bits & 4) == 4) {
                j += CodedOutputStream.computeBytesSize(3, getDeviceIdBytes());
            }
            if((bits & 8) == 8) {
                j += CodedOutputStream.computeBytesSize(4, getImeiBytes());
            }
            if((bits & 0x10) == 16) {
                j += CodedOutputStream.computeBytesSize(5, getMacAddressBytes());
            }
            if((bits & 0x20) == 32) {
                j += CodedOutputStream.computeBytesSize(6, getOsVersionBytes());
            }
            if((bits & 0x40) == 64) {
                j += CodedOutputStream.computeBytesSize(7, getAppVersionBytes());
            }
            if((bits & 0x80) == 128) {
                j += CodedOutputStream.computeBytesSize(8, getBrandBytes());
            }
            if((bits & 0x100) == 256) {
                j += CodedOutputStream.computeBytesSize(9, getManufacturerBytes());
            }
            if((bits & 0x200) == 512) {
                j += CodedOutputStream.computeBytesSize(10, getModelBytes());
            }
            if((bits & 0x400) == 1024) {
                j += CodedOutputStream.computeBytesSize(11, getSerialBytes());
            }
            if((bits & 0x800) == 2048) {
                j += CodedOutputStream.computeBytesSize(12, getLocaleBytes());
            }
            if((bits & 0x1000) == 4096) {
                j += CodedOutputStream.computeBytesSize(13, getTimezoneBytes());
            }
            if((bits & 0x2000) == 8192) {
                j += CodedOutputStream.computeBytesSize(14, getCarrierBytes());
            }
            if((bits & 0x4000) == 16384) {
                j += CodedOutputStream.computeBytesSize(15, getNetworkTypeBytes());
            }
            if((bits & 0x8000) == 32768) {
                // userAgent is the only string field with a two-byte tag. An empty value measures
                // 2 + 1 = 3 bytes, while an empty string in fields 3 to 15 measures 2.
                j += CodedOutputStream.computeBytesSize(16, getUserAgentBytes());
            }
            if((bits & 0x10000) == 65536) {
                j += CodedOutputStream.computeFixed64Size(17, sessionId);
            }
            memoizedSize = j;
            return j;
        }

        @Override
        protected final Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public final DeviceInfo getDefaultInstanceForType() {
            return getDefaultInstance();
        }

        public final Builder newBuilderForType() {
            return newBuilder();
        }

        public final Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Shared instance with no presence bits. Builder.mergeFrom(DeviceInfo) skips it by
         * identity.
         */
        private static final DeviceInfo DEFAULT_INSTANCE;
        private static final long serialVersionUID = 0L;
        // Presence bits of the fields that have been set
        private int bits;
        private Platform platform;
        private long createdAt;
        // The Object fields hold either a String or its encoded ByteString form
        private Object deviceId;
        private Object imei;
        private Object macAddress;
        private Object osVersion;
        private Object appVersion;
        private Object brand;
        private Object manufacturer;
        private Object model;
        private Object serial;
        private Object locale;
        private Object timezone;
        private Object carrier;
        private Object networkType;
        private Object userAgent;
        private long sessionId;
        private byte memoizedIsInitialized;
        private int memoizedSize;


        static {
            // Uses the same starting values as the Builder constructor, so getters on the default
            // and on a fresh partial build agree.
            DEFAULT_INSTANCE = new DeviceInfo();
            DEFAULT_INSTANCE.platform = Platform.ANDROID;
            DEFAULT_INSTANCE.createdAt = 0L;
            DEFAULT_INSTANCE.deviceId = "";
            DEFAULT_INSTANCE.imei = "";
            DEFAULT_INSTANCE.macAddress = "";
            DEFAULT_INSTANCE.osVersion = "";
            DEFAULT_INSTANCE.appVersion = "";
            DEFAULT_INSTANCE.brand = "";
            DEFAULT_INSTANCE.manufacturer = "";
            DEFAULT_INSTANCE.model = "";
            DEFAULT_INSTANCE.serial = "";
            DEFAULT_INSTANCE.locale = "";
            DEFAULT_INSTANCE.timezone = "";
            DEFAULT_INSTANCE.carrier = "";
            DEFAULT_INSTANCE.networkType = "";
            DEFAULT_INSTANCE.userAgent = "";
            DEFAULT_INSTANCE.sessionId = 0L;
        }

    }

}
