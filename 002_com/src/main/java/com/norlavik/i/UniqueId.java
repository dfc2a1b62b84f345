package com.norlavik.i;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.lang.reflect.Method;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** An Id identifying the device, taken from the ANDROID_ID where available, else chosen at random. */
public enum UniqueId {
    
    /** Singleton of the UniqueId */
    INSTANCE;
    
    /**
     * Instance rather than static because the enum constructor logs through readAndroidId, and
     * static fields are not yet set while INSTANCE is built.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
    
    /** Holds the unique ID */
    public final long id;
    
    // Hash function used to derive ids from the device id
    private static HashFunction encryptor = Hashing.murmur3_128();
    
    /**
     * The id is fixed once, when the enum initialises. An ANDROID_ID of 0 counts as unreadable and
     * leads to a random id, which differs on every process start.
     */
    private UniqueId() {
        // read stored ANDROID_ID if enabled
        long identifier = 0;
        
        if (com.norlavik.util.Platform.INSTANCE.isAndroid) {
            identifier = readAndroidId();
        }
        
        // fall back to a random id
        if (identifier == 0) {
            identifier = randomSeed();
        }
        
        this.id = identifier;
    }
    
    
    /** Obfuscate a seed value by deriving an identifier from it
     * 
     * @param seed seed value which should converted to an ID
     * @return the ID for the given seed */  
    public final long encrypt(long seed) {        
        return encryptor.newHasher()
                           .putLong(id)
                           .putLong(seed)
                           .hash()
                           .asLong();
    }
    
    /** Derives a new ID from a random seed
     * 
     * @return the new ID */
    public final long nextId() {
        return encrypt(randomSeed());
    }
    
    /** @return a random seed suitable to get an ID using #encrypt(long). */
    public static long randomSeed() {
        // Uses a new Random on every call.
        return new Random().nextLong();
    }
    
    /** Extract the ANDROID_ID using reflection.
     *
     * @return the android id, or 0 if it could not be read */
    private long readAndroidId() {
        Long androidId = 0L;
        
        try {
            // Looked up by name, so this class needs no compile-time reference to the Android
            // service class. Any reflective failure is logged and returns 0.
            final Class<?> idService = Class.forName("com.norlavik.service.IdServiceAndroid");
            final Method getId = idService.getMethod("getAndroidId");
            // getAndroidId is invoked as a static method, so the target is null.
            androidId = (Long) getId.invoke(null);
            
        } catch (Exception e) {
            LOGGER.error("Could not get ANDROID_ID with reflection.", e);
        }
        
        return androidId;
    }
    
    
}
