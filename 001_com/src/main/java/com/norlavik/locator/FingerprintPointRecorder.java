package com.norlavik.locator;

/**
 * Handle to a native fingerprint recorder; swigCMemOwn decides whether delete frees it.
 */
public
class
FingerprintPointRecorder
{
	protected
	FingerprintPointRecorder(
		final long			cPtr,
		final boolean		owner
	)
	{
		this.swigCMemOwn	= owner;
		this.swigCPtr		= cPtr;
	}
	
	protected static
	long
	getCPtr(
		final FingerprintPointRecorder	v
	)
	{
		return (v==null)?0:v.swigCPtr;
	}
	
	@Override
	protected
	void
	finalize(
	)
	{
		delete();
	}
	
	public synchronized
	void
	delete(
	)
	{
		if( this.swigCPtr != 0 ){
			// Ownership is dropped before freeing, so a repeat call or a later finalize frees
			// nothing twice.
			if( this.swigCMemOwn ){
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_FingerprintPointRecorder(
					this.swigCPtr
				);
			}
			// Zeroed even without ownership, so getCPtr then returns 0.
			this.swigCPtr	= 0;
		}
	}
	
	@Override
	public
	boolean
	equals(
		final Object	other
	)
	{
		boolean res = false;
		if( other instanceof FingerprintPointRecorder ){
			final FingerprintPointRecorder	o	= (FingerprintPointRecorder)other;
			// Equal when both wrap the same native address.
			res												= (o.swigCPtr == this.swigCPtr);
		}
		return res;
	}
	
	@Override
	public
	int
	hashCode(
	)
	{
		// Low 32 bits of the native address; equal addresses hash alike.
		return (int)this.swigCPtr;
	}
	
	/**
	 * Set the device name
	 */
	public
	void
	setDeviceName(
		final String	deviceName
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_setDeviceName(
			this.swigCPtr,
			this,
			deviceName
		);
	}
	
	/**
	 * Register a callback for measuring events.
	 */
	public
	void
	setListener(
		final IFingerprintPointRecorderListener	listener
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_setListener(
			this.swigCPtr,
			this,
			IFingerprintPointRecorderListener.getCPtr( listener ),
			listener
		);
	}
	
	/**
	 * Measure a fingerprint at location @p loc. 
	 * @return whether measuring was started
	 */
	public
	boolean
	measure(
		final MapLocation	loc
	)
	{
		// The MapLocation object goes along with its pointer so it stays reachable during the
		// native call.
		return indoorslocatorJNI.FingerprintPointRecorder_measure(
			this.swigCPtr,
			this,
			MapLocation.getCPtr( loc ),
			loc
		);
	}
	
	/**
	 * Cancel a running measurement
	 */
	public
	void
	cancel(
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_cancel(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Set the duration to measure a fingerprint 
	 */
	public
	void
	setMeasureDuration(
		final long	duration
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_setMeasureDuration(
			this.swigCPtr,
			this,
			duration
		);
	}
	
	/**
	 * Use the default duration to measure a fingerprint 
	 */
	public
	void
	resetMeasureDuration(
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_resetMeasureDuration(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * @return The duration a fingerprint is measured
	 */
	public
	long
	getMeasureDuration(
	)
	{
		return indoorslocatorJNI.FingerprintPointRecorder_getMeasureDuration(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Set the id of the building you are measuring 
	 */
	public
	void
	setBuildingID(
		final long	buildingId
	)
	{
		indoorslocatorJNI.FingerprintPointRecorder_setBuildingID(
			this.swigCPtr,
			this,
			buildingId
		);
	}
	
	/**
	 * Get a list of fingerprint point locations.
	 */
	public
	CppVectorOfMapLocations
	getAllFingerprintPointLocations(
	)
	{
		// Owner true: the returned vector wrapper frees the native vector when deleted or
		// finalized.
		return new CppVectorOfMapLocations(
			indoorslocatorJNI.FingerprintPointRecorder_getAllFingerprintPointLocations(
				this.swigCPtr,
				this
			),
			true
		);
	}
	
	/**
	 * Enable/Disable the usage of a RadioType
	 */
	public
	void
	setRadioTypeEnabled(
		final RadioType	type,
		final boolean	enable
	)
	{
		// A null type throws NullPointerException before the native call.
		indoorslocatorJNI.FingerprintPointRecorder_setRadioTypeEnabled(
			this.swigCPtr,
			this,
			type.swigValue(),
			enable
		);
	}
	
	private
	boolean swigCMemOwn;
	private long swigCPtr;
}
