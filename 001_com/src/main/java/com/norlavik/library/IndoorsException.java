/*
 * Unchecked exception, serializable so it can cross the service boundary in a Bundle, optionally
 * carrying an ErrorCode; ClientMessageHandler requires that code for CLIENT_ERROR.
 */
package com.norlavik.library;

public class IndoorsException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private ErrorCode errorCode;

	public IndoorsException() {
	}

	public IndoorsException(Throwable e) {
		super(e);
	}

	public IndoorsException(String message) {
		super(message);
	}

	public IndoorsException(String message, Throwable e) {
		super(message, e);
	}

	public IndoorsException(String message, Throwable e, ErrorCode errorCode) {
		super(message, e);
		this.errorCode = errorCode;
	}

	/**
	 * The message is taken from the code, so a null errorCode throws NullPointerException here.
	 */
	public IndoorsException(ErrorCode errorCode) {
		super(errorCode.getErrorMessage());
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
