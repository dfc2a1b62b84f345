/*
 * Maps ObjectIntPair keys to generated extensions. newInstance and the package-private constructor
 * each give a registry its own mutable HashMap, while getEmpty returns one shared instance whose
 * map is Collections.emptyMap.
 */
package com.a.protobuf;

import com.google.protobuf.ExtensionRegistryLite$ObjectIntPair;
import com.google.protobuf.GeneratedMessageLite$GeneratedExtension;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionRegistry {
    public static ExtensionRegistry newInstance() {
        return new ExtensionRegistry();
    }

    ExtensionRegistry() {
        registry = new HashMap<ExtensionRegistryLite$ObjectIntPair, GeneratedMessageLite$GeneratedExtension<?, ?>>();
    }

    private ExtensionRegistry(boolean empty) {
        registry = Collections.emptyMap();
    }

    public static ExtensionRegistry getEmpty() {
        return EMPTY;
    }

    private final Map<ExtensionRegistryLite$ObjectIntPair, GeneratedMessageLite$GeneratedExtension<?, ?>> registry;
    /**
     * Built once when the class loads. Its map is the immutable empty map, so every caller of
     * getEmpty can share this one instance.
     */
    private static final ExtensionRegistry EMPTY = new ExtensionRegistry(true);
}
