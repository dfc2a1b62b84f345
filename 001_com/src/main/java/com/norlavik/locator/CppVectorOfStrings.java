/*
 * Gives Java code a handle on a native vector of strings through the address in swigCPtr. add, get
 * and set pass Java String values straight to and from indoorslocatorJNI, so no element wrappers
 * are involved. The public constructors create owned vectors, which delete or finalize frees once
 * before zeroing the address.
 */
package com.norlavik.locator;

public
class
CppVectorOfStrings
{
	protected
	CppVectorOfStrings(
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
		final CppVectorOfStrings	v
	)
	{
		// Maps a null wrapper to address 0.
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
				// Ownership is cleared before freeing, so repeated delete calls free nothing
				// further.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfStrings(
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
		if( other instanceof CppVectorOfStrings ){
			final CppVectorOfStrings	o	= (CppVectorOfStrings)other;
			// Equal only when both wrappers hold the same native address.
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
		// Drops the address's high 32 bits, e.g. 4294967312 becomes 16.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfStrings(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfStrings__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfStrings(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfStrings__SWIG_1( size ),
			true
		);
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfStrings_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfStrings_capacity(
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
		indoorslocatorJNI.CppVectorOfStrings_reserve(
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
		return indoorslocatorJNI.CppVectorOfStrings_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfStrings_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final String	x
	)
	{
		indoorslocatorJNI.CppVectorOfStrings_add(
			this.swigCPtr,
			this,
			x
		);
	}
	
	public
	String
	get(
		final int	i
	)
	{
		// Returns a Java String rather than a wrapper, so the result does not depend on this
		// vector staying alive.
		return indoorslocatorJNI.CppVectorOfStrings_get(
			this.swigCPtr,
			this,
			i
		);
	}
	
	public
	void
	set(
		final int		i,
		final String	val
	)
	{
		indoorslocatorJNI.CppVectorOfStrings_set(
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
