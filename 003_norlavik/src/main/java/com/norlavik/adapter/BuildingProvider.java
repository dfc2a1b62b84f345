/*
 * Serves the native locator's building queries from two in-memory collections: a set of listeners
 * and an ordered list of database paths, each guarded by synchronizing on the collection itself.
 * Java callers fill the paths with addDbPath and clearDbPaths, and getDBPathList copies them into
 * a fresh native string vector. initialize always reports BUILDING_OK, and every lock method
 * always reports BUILDING_FAIL_PERMANENT. dispose empties both collections.
 */
package com.norlavik.adapter;

import android.content.Context;

import com.norlavik.locator.BuildingStatus;
import com.norlavik.locator.CppVectorOfStrings;
import com.norlavik.locator.IBuildingProvider;
import com.norlavik.locator.IBuildingProviderListener;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @see IBuildingProvider
 */
final public class BuildingProvider extends IBuildingProvider {
    private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
    


    /**
     * A set, so registering the same listener twice is refused instead of duplicated.
     */
    private Set<IBuildingProviderListener> listeners = new HashSet<IBuildingProviderListener>();
    
    /**
     * Keeps insertion order and allows duplicate paths; getDBPathList returns them in this order.
     */
    private List<String> dbPaths = new LinkedList<String>();


    
    public BuildingProvider(Context context) {

    }

    @Override
    public BuildingStatus initialize() {
       
        return BuildingStatus.BUILDING_OK;
    }
    
    @Override
    public BuildingStatus registerListener(IBuildingProviderListener listener)
    {
        synchronized(listeners) {
            // add returns false when the listener is already present, and that case becomes
            // BUILDING_FAIL_PERMANENT.
            return listeners.add(listener) ? BuildingStatus.BUILDING_OK : BuildingStatus.BUILDING_FAIL_PERMANENT;
        }
    }

    @Override
    public BuildingStatus unregisterListener(
            IBuildingProviderListener listener) {
        boolean removed;
        // The lock covers only the removal; logging and the status choice happen after it is
        // released.
        synchronized(listeners) {
            removed = listeners.remove(listener);
        }
        if (!removed) {
            logger.error("Listener to be removed was not removed!");
            return BuildingStatus.BUILDING_FAIL_RETRY;
        }
        return BuildingStatus.BUILDING_OK;
    }

    @Override
    public CppVectorOfStrings getDBPathList() {
        // The vector is a snapshot taken under the lock, so paths added later do not appear in it.
        CppVectorOfStrings vect = new CppVectorOfStrings();
        synchronized(dbPaths) {
            for (String s: dbPaths) {
                vect.add(s);
            }
        }
	    return vect;
    }

        
    @Override
    public BuildingStatus getReadLock(String buildingId) {        
        return BuildingStatus.BUILDING_FAIL_PERMANENT;
    }

    @Override
    public BuildingStatus getWriteLock(String buildingId) {
        return BuildingStatus.BUILDING_FAIL_PERMANENT;
    }

    @Override
    public BuildingStatus releaseLock(String buildingId) {
        return BuildingStatus.BUILDING_FAIL_PERMANENT;
    }
    
    public void addDbPath(String dbPath) {        
        synchronized(dbPaths) { dbPaths.add(dbPath); };
    }
    
    public void clearDbPaths() {
        synchronized(dbPaths) { dbPaths.clear(); };
    }
    
    public void dispose() {
        // Leftover listeners are logged with their count and then cleared, so dispose always
        // leaves the set empty.
        synchronized(listeners) { if (listeners.size() > 0) {
            logger.error("{} listeners still registered", listeners.size());
            listeners.clear();
        } }
        
        clearDbPaths();
    }
}
