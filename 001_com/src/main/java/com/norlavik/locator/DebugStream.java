/*
 * Gives Java code a handle on a native debug stream obtained from getInstance. Messages go out
 * through put with a channel name, and listeners are registered or removed by passing their native
 * address and object. Wrappers from getInstance are non-owning, so delete or finalize only zeroes
 * their address.
 */
package com.norlavik.locator;

/**
 * for debugging.
 */
public
class
DebugStream
{
	protected
	DebugStream(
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
		final DebugStream	v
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
			if( this.swigCMemOwn ){
				// Reached only for wrappers built with owner true, which getInstance never
				// produces.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_DebugStream(
					this.swigCPtr
				);
			}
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
		if( other instanceof DebugStream ){
			final DebugStream	o	= (DebugStream)other;
			// Each getInstance call creates a new wrapper, but wrappers of the same native stream
			// compare equal by address.
			res								= (o.swigCPtr == this.swigCPtr);
		}
		return res;
	}
	
	@Override
	public
	int
	hashCode(
	)
	{
		return (int)this.swigCPtr;
	}
	
	public static
	DebugStream
	getInstance(
	)
	{
		final long	res = indoorslocatorJNI.DebugStream_getInstance();
		// Address 0 from native code yields null, so callers must check for null before calling
		// put.
		return (res == 0)
			? null
			: new DebugStream( res, false );
	}
	
	public
	void
	put(
		final String	channel,
		final String	message
	)
	{
		indoorslocatorJNI.DebugStream_put(
			this.swigCPtr,
			this,
			channel,
			message
		);
	}
	
	public
	void
	addListener(
		final IDebugStreamListener	listener
	)
	{
		// A null listener is passed as address 0.
		indoorslocatorJNI.DebugStream_addListener(
			this.swigCPtr,
			this,
			IDebugStreamListener.getCPtr( listener ),
			listener
		);
	}
	
	public
	void
	removeListener(
		final IDebugStreamListener	listener
	)
	{
		indoorslocatorJNI.DebugStream_removeListener(
			this.swigCPtr,
			this,
			IDebugStreamListener.getCPtr( listener ),
			listener
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;
}
