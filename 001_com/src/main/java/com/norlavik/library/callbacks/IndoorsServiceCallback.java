package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsError;
import com.norlavik.library.IndoorsException;

/**
 * Callback for getting the {@link #connected()} state as well as handling
 * {@link IndoorsException}s.
 * 
 */
public interface IndoorsServiceCallback extends IndoorsError {

	/**
	 * Gets called when the positioning service is connected
	 */
	public void connected();

	/**
	 * Gets called when there was an error
	 * 
	 * @param exception
	 *            contains the error-code and additional information about the
	 *            error
	 */
	@Override
	public void onError(IndoorsException exception);
}
