/*
 * Tests Interner. A name becomes interned only after MARK_THRESHOLD marks, and marking stops
 * adding names once MAX_INTERNED names are held.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class InternerTest
{
	private static void mark(Interner interner, String name, int times)
	{
		for (int i = 0; i < times; i++)
		{
			interner.mark(name);
		}
	}
	
	@Test
	public void internsNamesAtTheThreshold()
	{
		Interner interner = new Interner();
		// A fresh String instance, distinct from the literal, so assertSame can tell the argument
		// apart from the canonical copy.
		String name = new String("interner-test-name");
		mark(interner, name, Interner.MARK_THRESHOLD - 1);
		assertFalse(interner.isInterned(name));
		// Below the threshold, get hands back the argument itself.
		assertSame(name, interner.get(name));
		
		interner.mark(name);
		assertTrue(interner.isInterned(name));
		assertSame("interner-test-name", interner.get(new String("interner-test-name")));
		
		// further marks past the threshold change nothing
		mark(interner, name, 5);
		assertTrue(interner.isInterned(name));
	}
	
	@Test
	public void stopsMarkingAtCapacity()
	{
		Interner interner = new Interner();
		for (int n = 0; n < Interner.MAX_INTERNED; n++)
		{
			assertFalse(interner.isAtCapacity());
			mark(interner, "name" + n, Interner.MARK_THRESHOLD);
		}
		// Full after MAX_INTERNED names; a later name cannot be interned, while earlier ones stay
		// interned.
		assertTrue(interner.isAtCapacity());
		mark(interner, "late", Interner.MARK_THRESHOLD);
		assertFalse(interner.isInterned("late"));
		assertTrue(interner.isInterned("name0"));
	}
}
