/*
 * Gives Java code a handle on a native vector of Coordinate3D elements through the address in
 * swigCPtr, forwarding each call with that address and the wrapper to indoorslocatorJNI. Vectors
 * made by the public constructors are owned and freed by delete or finalize. Adopted ones are
 * freed only when created with owner true. After delete the address is 0 and later calls pass 0 to
 * native code.
 */
package com.norlavik.locator;

public
class
CppVectorOfCoordinate3D
{
	protected
	CppVectorOfCoordinate3D(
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
		final CppVectorOfCoordinate3D	v
	)
	{
		// Null becomes address 0 for the native side.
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
				// Clearing the flag first makes delete idempotent together with the zeroed address
				// below.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfCoordinate3D(
					this.swigCPtr
				);
			}
			// Runs for owned and non-owned wrappers alike, detaching both from the native vector.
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
		if( other instanceof CppVectorOfCoordinate3D ){
			final CppVectorOfCoordinate3D	o	= (CppVectorOfCoordinate3D)other;
			res									= (o.swigCPtr == this.swigCPtr);
		}
		return res;
	}
	
	@Override
	public
	int
	hashCode(
	)
	{
		// The cast drops the high 32 bits of the address; this stays consistent with equals, which
		// compares the full address.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfCoordinate3D(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfCoordinate3D__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfCoordinate3D(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfCoordinate3D__SWIG_1( size ),
			true
		);
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfCoordinate3D_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfCoordinate3D_capacity(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	reserve(
		final long	n
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate3D_reserve(
			this.swigCPtr,
			this,
			n
		);
	}
	
	public
	boolean
	isEmpty(
	)
	{
		return indoorslocatorJNI.CppVectorOfCoordinate3D_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate3D_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final Coordinate3D	x
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate3D_add(
			this.swigCPtr,
			this,
			Coordinate3D.getCPtr( x ),
			x
		);
	}
	
	public
	Coordinate3D
	get(
		final int	i
	)
	{
		// get takes an int index while size returns long, so positions past Integer.MAX_VALUE are
		// out of reach; the element wrapper is created non-owning.
		return new Coordinate3D(
			indoorslocatorJNI.CppVectorOfCoordinate3D_get(
				this.swigCPtr,
				this,
				i
			),
			false
		);
	}
	
	public
	void
	set(
		final int			i,
		final Coordinate3D	val
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate3D_set(
			this.swigCPtr,
			this,
			i,
			Coordinate3D.getCPtr( val ), val
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;
}
