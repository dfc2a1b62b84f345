package com.norlavik.library.callbacks;

import com.norlavik.library.model.DebugInfo;

/**
 * Callback for debug information.
 * 
 */
@Deprecated
public interface DebugInfoCallback {

	/**
	 * Will provide debug information about the Indoors instance.
	 * 
	 * @param debugInfo
	 */
	public void setDebugInfo(DebugInfo debugInfo);
}
