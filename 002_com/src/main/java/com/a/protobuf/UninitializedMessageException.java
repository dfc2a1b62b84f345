/*
 * Unchecked exception for a message that lacks required fields. Its one constructor sets a fixed
 * text and leaves missingFields null, and toInvalidProtocolBufferException carries that same text
 * over into the other exception type.
 */
package com.a.protobuf;

import java.util.List;

public class UninitializedMessageException extends RuntimeException {

    public UninitializedMessageException(
            Message2 message) {
        super("Message was missing required fields.  (Lite runtime could not " +
                "determine which fields were missing).");
        missingFields = null;
    }

    private static final long serialVersionUID = -7466929953374883507L;

    private final List<String> missingFields;

    /** Returns an {@link InvalidProtocolBufferException} carrying this exception's message. */
    public InvalidProtocolBufferException
        toInvalidProtocolBufferException() {
    return new InvalidProtocolBufferException(getMessage());
  }
}
