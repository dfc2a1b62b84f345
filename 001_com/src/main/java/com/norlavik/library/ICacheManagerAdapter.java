package com.norlavik.library;

import com.norlavik.locator.ICacheManagerListener;

/**
 * Empty base class of cache manager listener which can be used when extending from ICacheManagerListener
 *
 */
public class ICacheManagerAdapter extends ICacheManagerListener {
    public ICacheManagerAdapter() {
    }

	/**
	 * Every override does nothing, so subclasses override only the events they need.
	 */
	@Override
	public void handleTilesAvailableEvent(long buildingID) {
		
	}

	@Override
	public void handleBuildingAvailableEvent(long buildingID) {
		
	}

	@Override
	public void onDownloadProgressUpdate(long downloaded, long delta, long building_id, String filename) {
		
	}
}
