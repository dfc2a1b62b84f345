package com.norlavik.library;

/**
 * provides method to respond to IndoorsExceptions
 */
public interface IndoorsError {

	/**
	 * Method for responding to errors when using IndoorsFactory. Provides a
	 * IndoorsException as parameter.
	 *
	 * @param error
	 */
	public void onError(IndoorsException error);
}
