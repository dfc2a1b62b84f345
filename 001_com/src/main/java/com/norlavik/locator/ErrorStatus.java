package com.norlavik.locator;

public
enum
ErrorStatus
{
	/// no error
	OK,
	/// recoverable error
	FAIL_RETRY,
	/// invalid parameters
	FAIL_PARAMETERS,
	FAIL_NO_SUCH_TYPE,
	/// authentication failed
	FAIL_NO_AUTH,
	/// network not available
	FAIL_NO_CONNECTION,
	/// item not found in cache
	FAIL_NOT_IN_CACHE,
	/// the error isn't recoverable, not even by retrying
	FAIL_PERMANENT,
	/// locator not initialized
	FAIL_NOT_INITIALIZED,
	/// it is not known what type of fail
	FAIL_UNKNOWN
	;
	
	public final int swigValue() {
		return swigValue;
	}
	
	public static ErrorStatus swigToEnum(int swigValue) {
		ErrorStatus[] swigValues = ErrorStatus.class.getEnumConstants();
		// Index equals value here, so the lookup hits directly; the scan is only a fallback.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (ErrorStatus swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + ErrorStatus.class + " with value " + swigValue);
	}
	
	private final int swigValue;
	
	private ErrorStatus() {
		// Values follow declaration order, OK = 0 through FAIL_UNKNOWN = 9; reordering or
		// inserting constants changes which native code maps to which constant.
		this.swigValue = ErrorStatusCounter.nextOrdinal++;
	}
	
	private
	static class ErrorStatusCounter {
		private static int nextOrdinal = 0;
	}
}
