/*
 * A message writes itself to an Output, reports its serialized size and returns its bytes; its
 * Cloneable builder merges an Input or a byte array and builds a message.
 */
package com.a.protobuf;

import java.io.IOException;

public interface Message2 {
    interface Builder extends Cloneable {
        Builder mergeFrom(
                Input input,
                ExtensionRegistry extensionRegistry) throws IOException;

        public Builder mergeFrom(byte[] bytes) throws
                InvalidProtocolBufferException;


        Message2 buildPartial();

    }


    void writeTo(Output output) throws IOException;

    int getSerializedSize();

    byte[] toByteArray();
}
