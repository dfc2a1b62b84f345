package com.norlavik.events;

/**
 * A part of the event framework. Implemented by objects that carry a timestamp.
 */
public interface Timestamped {
	/**
	 * Returns the timestamp.
	 * 
	 * @return timestamp
	 */
	public long getTimestamp();

}
