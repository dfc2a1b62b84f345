package com.norlavik.locator;

/**
 * Handle to a native vector of ILocatorStrategy pointers; swigCMemOwn decides whether delete frees
 * the vector.
 */
public
class
CppVectorOfILocatorStrategyPtrs
{
	protected
	CppVectorOfILocatorStrategyPtrs(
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
		final CppVectorOfILocatorStrategyPtrs	v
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
	
	/**
	 * Synchronized so finalize and an explicit delete cannot interleave.
	 */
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
				indoorslocatorJNI.delete_CppVectorOfILocatorStrategyPtrs(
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
		if( other instanceof CppVectorOfILocatorStrategyPtrs ){
			final CppVectorOfILocatorStrategyPtrs	o	= (CppVectorOfILocatorStrategyPtrs)other;
			// Equal when both wrap the same native address.
			res														= (o.swigCPtr == this.swigCPtr);
		}
		return res;
	}
	
	@Override
	public
	int
	hashCode(
	)
	{
		// Low 32 bits of the address; equal addresses hash alike.
		return (int)this.swigCPtr;
	}
	
	public
	CppVectorOfILocatorStrategyPtrs(
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfILocatorStrategyPtrs__SWIG_0(),
			true );
	}
	
	/**
	 * @param size the number of items in this vector.
	 */
	public
	CppVectorOfILocatorStrategyPtrs(
		final long	size
	)
	{
		this(
			indoorslocatorJNI.new_CppVectorOfILocatorStrategyPtrs__SWIG_1( size ),
			true
		);
	}
	/**
	 * @return The number of ILocatorStrategy* elements in this collection.
	 */
	public
	long
	size(
	)
	{
		return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_size(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Please consult documentation of std::vector to understand the
	 * concept behind the capacity of a vector.
	 *
	 * @return the capacity of this vector.
	 */
	public
	long
	capacity(
	)
	{
		return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_capacity(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Please consult documentation of std::vector to understand the
	 * concept behind the reserve-method of std::vector.
	 *
	 * @param n the capacity to be reserved for this vector.
	 */
	public
	void
	reserve(
		final long	n
	)
	{
		indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_reserve(
			this.swigCPtr,
			this,
			n
		);
	}
	
	/**
	 * @return true if this vector is empty, false otherwise.
	 */
	public
	boolean
	isEmpty(
	)
	{
		return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_isEmpty(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Removes all elements from this container.
	 */
	public
	void
	clear(
	)
	{
		indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_clear(
			this.swigCPtr,
			this
		);
	}
	
	/**
	 * Adds another element at the end of this container.
	 */
	public
	void
	add(
		final ILocatorStrategy	x
	)
	{
		indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_add(
			this.swigCPtr,
			this,
			ILocatorStrategy.getCPtr( x ),
			x
		);
	}
	
	/**
	 * @param i the index of the element to be retrieved, range is
	 * 0 <= i < this.size()
	 * @return the i-th element of this container, or null for a null pointer.
	 */
	public
	ILocatorStrategy
	get(
		final int	i
	)
	{
		final long				x = indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_get(
			this.swigCPtr,
			this,
			i
		);
		
		ILocatorStrategy ret = null;
		
		// A null pointer stored in the vector comes back as null rather than as a wrapper around
		// address 0.
		if( x != 0 ) {
			// false: this wrapper never frees the strategy it points to; deleting it only
			// detaches.
			ret = new ILocatorStrategy( x, false );
		}
		
		return ret;
	}
	
	/**
	 * Replaces element at the given index.
	 *
	 * @param i the index of the element to be replaced
	 * @param val the new value, may be the same as the old value
	 */
	public
	void
	set(
		final int				i,
		final ILocatorStrategy	val
	)
	{
		indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_set(
			this.swigCPtr,
			this,
			i,
			ILocatorStrategy.getCPtr( val ),
			val
		);
	}
	
	protected
	boolean			swigCMemOwn;
	private long	swigCPtr;
}
