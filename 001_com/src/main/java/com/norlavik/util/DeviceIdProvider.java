/*
 * Holds one device id per process and derives further ids from it. The enum constant is built
 * once: on Android it reads the id by reflection from IdServiceAndroid.getAndroidId, and it falls
 * back to a random long when that fails or gives 0.
 */
package com.norlavik.util;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.lang.reflect.Method;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum DeviceIdProvider {
    INSTANCE;

    private final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
    public final long id;
    private static HashFunction idGenerator;

    static {
        idGenerator = Hashing.murmur3_128();
    }

    private DeviceIdProvider() {
        long id = 0;
        if (Platform.INSTANCE.isAndroid) {
            id = readAndroidId();
        }
        if (id == 0) {
            id = randomSeed();
        }
        this.id = id;
    }

    /**
     * Murmur3 128-bit hash of id followed by seed, cut to a long; within one process the same seed
     * always gives the same result.
     */
    public final long hash(final long seed) {
        return idGenerator.newHasher().putLong(id).putLong(seed).hash().asLong();
    }

    /**
     * Each call uses a new random seed, so repeated calls give unrelated ids.
     */
    public final long newId() {
        return hash(randomSeed());
    }

    public static long randomSeed() {
        return new Random().nextLong();
    }

    private long readAndroidId() {
        Long id = 0L;
        try {
            final Class<?> idServiceAndroidClz = Class.forName("com.norlavik.service.IdServiceAndroid");
            final Method method = idServiceAndroidClz.getMethod("getAndroidId");
            // invoke(null) calls a static method; any failure leaves id at 0, which the
            // constructor replaces with a random value.
            id = (Long) method.invoke(null);

        } catch (Exception e) {
            logger.error("Could not get ANDROID_ID with reflection.", e);
        }
        return id;
    }
}
