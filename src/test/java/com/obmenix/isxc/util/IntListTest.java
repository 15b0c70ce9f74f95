/*
 * Tests IntList, a growable list of int values. It checks insertion and removal by index, bounds
 * checks, joining a range, appending a list to itself, sorting with binary search, and cloning
 * with List-style equality. Every list is built by the of helper from an empty start.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class IntListTest
{
	private static IntList of(int... values)
	{
		// Starts at capacity 0 so every add has to grow the storage.
		IntList list = new IntList(0);
		for (int v : values)
		{
			list.add(v);
		}
		return list;
	}
	
	@Test
	public void growsAndEdits()
	{
		IntList list = of(5, 2, 9);
		assertEquals("[5, 2, 9]", list.toString());
		list.add(1, 7);
		// Index 4 equals the size, so this appends.
		list.add(4, 3);
		assertEquals("[5, 7, 2, 9, 3]", list.toString());
		assertEquals(7, list.remove(1));
		assertEquals(2, list.set(1, 4));
		assertEquals(4, list.get(1));
		list.removeIfExists(9);
		assertArrayEquals(new int[] { 5, 4, 3 }, list.toArray());
		assertFalse(list.addIfAbsent(4));
		// trim removes that many elements from the end, and asking for more than the size empties
		// the list.
		list.trim(1);
		assertEquals("[5, 4]", list.toString());
		list.trim(5);
		assertTrue(list.isEmpty());
	}
	
	@Test
	public void refusesIndexesOutsideTheList()
	{
		IntList list = of(1, 2);
		// An index equal to the size is out of range for get and remove, and beyond the size for
		// add.
		for (Runnable call : new Runnable[] { () -> list.get(2), () -> list.set(-1, 0),
			() -> list.remove(2), () -> list.add(3, 0) })
		{
			try
			{
				call.run();
				fail();
			}
			catch (IndexOutOfBoundsException e)
			{
			}
		}
	}
	
	@Test
	public void joinsARange()
	{
		IntList list = of(5, 2, 9);
		assertEquals("5,2,9", list.join(','));
		// The last argument is a count: from index 1, two elements give "2,9".
		assertEquals("2,9", list.join(',', 1, 2));
		assertEquals("5", list.join(',', 0, 1));
		StringBuffer buf = new StringBuffer();
		list.join(buf, ';');
		assertEquals("5;2;9", buf.toString());
	}
	
	@Test
	public void addsAllOfItself()
	{
		IntList list = of(1, 2, 3);
		list.addAll(of(4));
		// Adding a list to itself doubles it.
		list.addAll(list);
		assertEquals("[1, 2, 3, 4, 1, 2, 3, 4]", list.toString());
	}
	
	@Test
	public void sortsAndSearches()
	{
		IntList list = of(9, 2, 5);
		list.sort();
		assertEquals("[2, 5, 9]", list.toString());
		assertEquals(1, list.binarySearch(5));
		// A missing value gives minus its insertion point minus one: 6 would go at index 2, giving
		// -3.
		assertEquals(-3, list.binarySearch(6));
		assertEquals(-1, list.binarySearch(1));
		assertEquals(-4, list.binarySearch(10));
	}
	
	@Test
	public void clonesAndCompares()
	{
		IntList list = of(1, 2, 3);
		IntList copy = (IntList)list.clone();
		assertEquals(list, copy);
		assertEquals(list.hashCode(), copy.hashCode());
		// The hash matches that of a java.util.List holding the same Integers.
		assertEquals(java.util.Arrays.asList(1, 2, 3).hashCode(), list.hashCode());
		copy.set(0, 8);
		assertEquals(1, list.get(0));
		assertNotEquals(list, copy);
		list.trim(1);
		assertNotEquals(list, of(1, 2, 3));
		assertEquals(list, of(1, 2));
	}
}
