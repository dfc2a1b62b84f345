/*
 * Contract for payloads that write themselves to a protobuf CodedOutputStream, report their size
 * and give their bytes, built through Builder.write.
 */
package com.util.bytes;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public interface Payload {

    interface Builder extends Cloneable {
        public Payload build();

        public Builder write(byte[] array);


    }

    public void writeTo(CodedOutputStream fr) throws IOException;

    public int size();

    public byte[] toByteArray();
}
