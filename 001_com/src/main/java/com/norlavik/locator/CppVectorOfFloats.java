/*
 * Gives Java code a handle on a native vector of floats through the address in swigCPtr. Elements
 * move as primitive floats, so no element objects are created. Public constructors allocate and
 * own the native vector, and the protected constructor adopts an address with stated ownership.
 * delete or finalize releases owned memory once and then leaves the address at 0.
 */
package com.norlavik.locator;

public
class
CppVectorOfFloats
{
	protected
	CppVectorOfFloats(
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
		final CppVectorOfFloats	v
	)
	{
		// Maps null to address 0.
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
				// Dropping ownership before the native free keeps a repeated delete from freeing
				// twice.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfFloats(
					this.swigCPtr
				);
			}
			// Zeroing runs even for non-owning wrappers, so they simply stop pointing at the
			// native vector.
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
		if( other instanceof CppVectorOfFloats ){
			final CppVectorOfFloats	o	= (CppVectorOfFloats)other;
			// Compares native addresses only, so two wrappers of one vector are equal.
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
	
	public
	CppVectorOfFloats(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfFloats__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfFloats(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfFloats__SWIG_1( size ),
			true
		);
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfFloats_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfFloats_capacity(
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
		indoorslocatorJNI.CppVectorOfFloats_reserve(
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
		return indoorslocatorJNI.CppVectorOfFloats_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfFloats_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final float	x
	)
	{
		indoorslocatorJNI.CppVectorOfFloats_add(
			this.swigCPtr,
			this,
			x
		);
	}
	
	public
	float
	get(
		final int	i
	)
	{
		// The index is an int although size is long; the float is returned by value.
		return indoorslocatorJNI.CppVectorOfFloats_get(
			this.swigCPtr,
			this,
			i
		);
	}
	
	public
	void
	set(
		final int	i,
		final float	val
	)
	{
		indoorslocatorJNI.CppVectorOfFloats_set(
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
