/*
 * Gives Java code a handle on a native vector of doubles through the address in swigCPtr. Values
 * cross the native boundary directly, so add, get and set copy primitives and create no element
 * wrappers. The public constructors allocate and own the vector. delete or finalize frees it once
 * if owned, then zeroes the address.
 */
package com.norlavik.locator;

public
class
CppVectorOfDoubles
{
	protected
	CppVectorOfDoubles(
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
		final CppVectorOfDoubles	v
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
			// Owner is reset before the native delete, so calling delete again, or finalize after
			// an explicit delete, does nothing.
			if( this.swigCMemOwn ){
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfDoubles(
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
		if( other instanceof CppVectorOfDoubles ){
			final CppVectorOfDoubles	o	= (CppVectorOfDoubles)other;
			// Two wrappers are equal when they refer to the same native vector, not when their
			// contents match.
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
		// Truncates the 64-bit address to int, e.g. 4294967312 gives 16.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfDoubles(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfDoubles__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfDoubles(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfDoubles__SWIG_1( size ),
			true
		);
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfDoubles_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfDoubles_capacity(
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
		indoorslocatorJNI.CppVectorOfDoubles_reserve(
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
		return indoorslocatorJNI.CppVectorOfDoubles_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfDoubles_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final double	x
	)
	{
		indoorslocatorJNI.CppVectorOfDoubles_add(
			this.swigCPtr,
			this,
			x
		);
	}
	
	public
	double
	get(
		final int	i
	)
	{
		// Returns the stored double itself rather than a wrapper, so later changes to the vector
		// do not affect the value already returned.
		return indoorslocatorJNI.CppVectorOfDoubles_get(
			this.swigCPtr,
			this,
			i
		);
	}
	
	public
	void
	set(
		final int	i,
		final double	val
	)
	{
		indoorslocatorJNI.CppVectorOfDoubles_set(
			this.swigCPtr,
			this,
			i,
			val
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;
}
