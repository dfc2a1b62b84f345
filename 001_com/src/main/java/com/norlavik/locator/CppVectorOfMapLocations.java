/*
 * Gives Java code a handle on a native vector of MapLocation elements through the address in
 * swigCPtr, with each call forwarding that address and the wrapper to indoorslocatorJNI. Public
 * constructors allocate and own the vector. The protected constructor adopts an address, as done
 * with owner true by code elsewhere that receives a vector from native code. delete or finalize
 * frees an owned vector once, then zeroes the address so later calls pass 0.
 */
package com.norlavik.locator;

public
class
CppVectorOfMapLocations
{
	protected
	CppVectorOfMapLocations(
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
		final CppVectorOfMapLocations	v
	)
	{
		// Null wrappers turn into address 0 for native calls.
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
				// Cleared first, so that delete followed by finalize frees the vector only once.
				this.swigCMemOwn	= false;
				indoorslocatorJNI.delete_CppVectorOfMapLocations(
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
		if( other instanceof CppVectorOfMapLocations ){
			final CppVectorOfMapLocations	o	= (CppVectorOfMapLocations)other;
			// Identity of the native address decides equality, not the stored locations.
			res											= (o.swigCPtr == this.swigCPtr);
		}
		return res;
	}
	
	@Override
	public
	int
	hashCode(
	)
	{
		// Low 32 bits of the address, e.g. 4294967312 hashes to 16.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfMapLocations(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfMapLocations__SWIG_0(),
			true
		);
	}
	
	public
	CppVectorOfMapLocations(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfMapLocations__SWIG_1( size ),
			true );
	}
	
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfMapLocations_size(
			this.swigCPtr,
			this
		);
	}
	
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfMapLocations_capacity(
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
		indoorslocatorJNI.CppVectorOfMapLocations_reserve(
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
		return indoorslocatorJNI.CppVectorOfMapLocations_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfMapLocations_clear(
			this.swigCPtr,
			this
		);
	}
	
	public
	void
	add(
		final MapLocation	x
	)
	{
		// Passes both the element's address and the element object; a null element arrives as
		// address 0.
		indoorslocatorJNI.CppVectorOfMapLocations_add(
			this.swigCPtr,
			this,
			MapLocation.getCPtr( x ),
			x
		);
	}
	
	public
	MapLocation
	get(
		final int	i
	)
	{
		// The element wrapper gets owner false and so does not free the MapLocation it refers to.
		return new MapLocation(
			indoorslocatorJNI.CppVectorOfMapLocations_get(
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
		final MapLocation	val
	)
	{
		indoorslocatorJNI.CppVectorOfMapLocations_set(
			this.swigCPtr,
			this,
			i,
			MapLocation.getCPtr( val ), val
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;	
}
