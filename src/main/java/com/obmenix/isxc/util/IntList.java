package com.obmenix.isxc.util;

import java.util.Arrays;

/**
 * Similar to Vector, but is a growable integer array with methods similar to StringBuffer.
 * 
 * */
public class IntList
	implements Cloneable
{
	/** The attribute elements. */
	private int[] _elements;

	/** The attribute size. */
	private int _size;

	/**
	 * Instantiates a new int vector.
	 * 
	 * @param initialCapacity
	 *            the initial capacity
	 * 
	 * @throws IllegalArgumentException
	 *             the illegal argument exception
	 */
	public IntList(int initialCapacity)
	{
		if (initialCapacity < 0)
		{
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		// A capacity of 0 is allowed. Growth in ensureCapacity adds 1, so the first add still
		// succeeds.
		_elements = new int[initialCapacity];
	}

	/**
	 * Instantiates a new int vector.
	 */
	public IntList()
	{
		this(10);
	}

	/**
	 * Copies elements from this list to the given array.
	 * 
	 * @param srcPos
	 *            the src pos
	 * @param dest
	 *            the dest
	 * @param destPos
	 *            the dest pos
	 * @param length
	 *            the length
	 * 
	 * @throws IndexOutOfBoundsException
	 *             the index out of bounds exception
	 * @throws NullPointerException
	 *             the null pointer exception
	 */
	public void copy(int srcPos, int[] dest, int destPos, int length)
	{
		// Reads the backing array directly, so positions at or past size() but within capacity
		// give stale or zero values instead of throwing.
		System.arraycopy(_elements, srcPos, dest, destPos, length);
	}

	/**
	 * Join.
	 * 
	 * @param buf
	 *            the buf
	 * @param ch
	 *            the ch
	 */
	public void join(StringBuffer buf, char ch)
	{
		for (int i = 0; i < _size; i++)
		{
			if (i > 0)
			{
				buf.append(ch);
			}
			buf.append(_elements[i]);
		}
	}

	/**
	 * Join.
	 * 
	 * @param ch
	 *            the ch
	 * 
	 * @return the string
	 */
	public String join(char ch)
	{
		return join(ch, 0, _size);
	}

	/**
	 * Join.
	 * 
	 * @param ch
	 *            the ch
	 * @param off
	 *            the off
	 * @param len
	 *            the len
	 * 
	 * @return the string
	 */
	public String join(char ch, int off, int len)
	{
		StringBuilder buf = new StringBuilder(_elements.length * 4);

		for (int i = off; i < off + len; i++)
		{
			if (buf.length() > 0)
			{
				buf.append(ch);
			}
			buf.append(_elements[i]);
		}
		return buf.toString();
	}

	/**
	 * Sort.
	 */
	public void sort()
	{
		// Only the first size() elements are sorted. binarySearch depends on this order.
		Arrays.sort(_elements, 0, _size);
	}

	/**
	 * Binary search.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the int
	 */
	public int binarySearch(int key)
	{
		// Requires sort() first. Like Arrays.binarySearch, it returns the index or -(insertion
		// point + 1). For example, [2, 5, 9] searched for 6 gives -3.
		int low = 0;
		int high = this._size - 1;

		while (low <= high)
		{
			int mid = (low + high) >> 1;
			int midVal = _elements[mid];

			if (midVal < key)
			{
				low = mid + 1;
			}
			else if (midVal > key)
			{
				high = mid - 1;
			}
			else
			{
				return mid; // key found
			}
		}
		return -(low + 1); // key not found.
	}

	/**
	 * Trim.
	 * 
	 * @param num
	 *            the num
	 */
	public void trim(int num)
	{
		// Drops num elements from the end and clamps size at 0. The capacity and the old values
		// stay in place.
		this._size -= num;
		if (this._size < 0)
		{
			this._size = 0;
		}
	}

	/**
	 * Trim to size.
	 */
	public void trimToSize()
	{
		int oldCapacity = _elements.length;
		if (_size < oldCapacity)
		{
			int oldData[] = _elements;
			_elements = new int[_size];
			System.arraycopy(oldData, 0, _elements, 0, _size);
		}
	}

	/**
	 * Ensure capacity.
	 * 
	 * @param minCapacity
	 *            the min capacity
	 */
	public void ensureCapacity(int minCapacity)
	{
		int oldCapacity = _elements.length;
		if (minCapacity > oldCapacity)
		{
			int oldData[] = _elements;
			// 50% increase from the original capacity + 1 (for the case of 0 size)
			int newCapacity = (oldCapacity * 3) / 2 + 1;

			// When one growth step is not enough, as with addAll, the capacity jumps straight to
			// minCapacity. For example, capacity 10 grows to 16.
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			_elements = new int[newCapacity];
			System.arraycopy(oldData, 0, _elements, 0, _size);
		}
	}

	/**
	 * Size.
	 * 
	 * @return the int
	 */
	public int size()
	{
		return _size;
	}

	/**
	 * Checks if is empty.
	 * 
	 * @return true, if is empty
	 */
	public boolean isEmpty()
	{
		return this._size == 0;
	}

	/**
	 * Adds the element if it is absent.
	 * 
	 * @param elem
	 *            the elem
	 * 
	 * @return true, if successful
	 */
	public boolean addIfAbsent(int elem)
	{
		// indexOf is a linear scan, so each call is O(size).
		if (indexOf(elem) >= 0)
		{
			return false;
		}

		return add(elem);
	}

	/**
	 * Contains.
	 * 
	 * @param elem
	 *            the elem
	 * 
	 * @return true, if successful
	 */
	public boolean contains(int elem)
	{
		return (indexOf(elem) >= 0);
	}

	/**
	 * Index of.
	 * 
	 * @param elem
	 *            the elem
	 * 
	 * @return the int
	 */
	public int indexOf(int elem)
	{
		for (int i = 0; i < _size; i++)
		{
			if (elem == _elements[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Last index of.
	 * 
	 * @param elem
	 *            the elem
	 * 
	 * @return the int
	 */
	public int lastIndexOf(int elem)
	{
		for (int i = _size - 1; i >= 0; i--)
		{
			if (elem == _elements[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clone.
	 * 
	 * @return the object
	 */
	public Object clone()
	{
		try
		{
			IntList v = (IntList) super.clone();
			// The clone's array is cut to size, so its capacity equals its size.
			v._elements = new int[ _size ];
			System.arraycopy(_elements, 0, v._elements, 0, _size);
			return v;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	/**
	 * To array.
	 * 
	 * @return the int[]
	 */
	public int[] toArray()
	{
		int[] result = new int[_size];
		System.arraycopy(_elements, 0, result, 0, _size);
		return result;
	}

	/**
	 * Gets the element at the given index.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return the int
	 */
	public int get(int index)
	{
		RangeCheck(index);

		return _elements[index];
	}

	/**
	 * Sets the element at the given index.
	 * 
	 * @param index
	 *            the index
	 * @param element
	 *            the element
	 * 
	 * @return the int
	 */
	public int set(int index, int element)
	{
		RangeCheck(index);

		int oldValue = _elements[index];
		_elements[index] = element;
		return oldValue;
	}

	/**
	 * Adds the element.
	 * 
	 * @param o
	 *            the o
	 * 
	 * @return true, if successful
	 */
	public boolean add(int o)
	{
		ensureCapacity(_size + 1);
		_elements[_size++] = o;
		return true;
	}

	/**
	 * Adds all elements of the given list.
	 * 
	 * @param list
	 *            the list
	 * 
	 * @return true, if successful
	 */
	public boolean addAll(IntList list)
	{
		ensureCapacity(this._size + list._size);
		// Capacity grows before the copy. When list is this list, list._elements already refers to
		// the grown array, so appending a list to itself doubles its contents.
		System.arraycopy(list._elements, 0, this._elements, this._size, list._size);
		this._size += list._size;
		return true;
	}

	/**
	 * Adds the element at the given index.
	 * 
	 * @param index
	 *            the index
	 * @param element
	 *            the element
	 */
	public void add(int index, int element)
	{
		if (index > _size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _size);
		}

		ensureCapacity(_size + 1);
		// Shifts index..size-1 one slot right. An index equal to size appends.
		System.arraycopy(_elements, index, _elements, index + 1, _size - index);
		_elements[index] = element;
		_size++;
	}

	/**
	 * Removes the element at the given index.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return the int
	 */
	public int remove(int index)
	{
		RangeCheck(index);

		int oldValue = _elements[index];

		int numMoved = _size - index - 1;
		if (numMoved > 0)
		{
			System.arraycopy(_elements, index + 1, _elements, index, numMoved);
		}
		_size--;
		return oldValue;
	}

	/**
	 * Removes the element if it exists.
	 * 
	 * @param o
	 */
	public void removeIfExists(int o)
	{
		int index = indexOf(o);
		if (index != -1)
		{
			remove(index);
		}
	}

	/**
	 * Clear.
	 */
	public void clear()
	{
		// The capacity and the old values remain; only the logical size is reset.
		_size = 0;
	}

	/**
	 * Equals.
	 * 
	 * @param o
	 *            the o
	 * 
	 * @return true, if successful
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		if (!(o instanceof IntList))
		{
			return false;
		}

		IntList l2 = (IntList) o;
		if (this._size != l2._size)
		{
			return false;
		}

		for (int i = 0; i < this._size; i++)
		{
			// Only the first size elements are compared, and capacity is ignored.
			if (_elements[i] != l2._elements[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Hash code.
	 * 
	 * @return the int
	 */
	public int hashCode()
	{
		int hashCode = 1;

		for (int i = 0; i < this._size; i++)
		{
			// Same formula as List.hashCode over Integer values, since an Integer hashes to its
			// value.
			hashCode = 31 * hashCode + _elements[i];
		}
		return hashCode;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append("[");
		for (int i = 0; i < _size; i++)
		{
			if (i > 0)
			{
				buf.append(", ");
			}
			buf.append(_elements[i]);
		}
		buf.append("]");

		return buf.toString();
	}

	/**
	 * Range check.
	 * 
	 * @param index
	 *            the index
	 */
	private void RangeCheck(int index)
	{
		if (index >= _size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _size);
		}
	}
}
