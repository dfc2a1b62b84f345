/*
 * Gives Java code a handle on a native vector of Coordinate2D elements, held by its address in
 * swigCPtr; each operation passes that address and the wrapper itself to indoorslocatorJNI. The
 * public constructors create a native vector and own it, while the protected one adopts an
 * existing address with the ownership the caller states. delete, called directly or from finalize,
 * frees the native vector once and only if owned.
 */
package com.norlavik.locator;

public
class
CppVectorOfCoordinate2D
{
	protected
	CppVectorOfCoordinate2D(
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
		final CppVectorOfCoordinate2D	v
	)
	{
		// A null wrapper maps to address 0, which is how null reaches the native calls.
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
				// Ownership is cleared before the native free, so a second delete cannot free the
				// same vector again.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfCoordinate2D(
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
		if( other instanceof CppVectorOfCoordinate2D ){
			final CppVectorOfCoordinate2D	o	= (CppVectorOfCoordinate2D)other;
			// Equality is identity of the native address, so two deleted wrappers, both at 0,
			// compare equal.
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
		// Keeps the low 32 bits of the address, e.g. 4294967312 (2^32 + 16) hashes to 16; equal
		// addresses still hash alike.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfCoordinate2D(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfCoordinate2D__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfCoordinate2D(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfCoordinate2D__SWIG_1( size ),
			true
		);
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfCoordinate2D_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfCoordinate2D_capacity(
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
		indoorslocatorJNI.CppVectorOfCoordinate2D_reserve(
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
		return indoorslocatorJNI.CppVectorOfCoordinate2D_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate2D_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final Coordinate2D	x
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate2D_add(
			this.swigCPtr,
			this,
			Coordinate2D.getCPtr( x ),
			x
		);
	}
	
	public
	Coordinate2D
	get(
		final int	i
	)
	{
		// Passes owner false, so the returned element wrapper is not the one that frees this
		// native memory.
		return new Coordinate2D(
			indoorslocatorJNI.CppVectorOfCoordinate2D_get(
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
		final Coordinate2D	val
	)
	{
		indoorslocatorJNI.CppVectorOfCoordinate2D_set(
			this.swigCPtr,
			this,
			i,
			Coordinate2D.getCPtr( val ), val
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;
}
