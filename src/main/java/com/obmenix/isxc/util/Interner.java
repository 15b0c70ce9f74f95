package com.obmenix.isxc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Counts encounters per name. A name that reaches MARK_THRESHOLD joins a set of at most
 * MAX_INTERNED names, and get returns the String.intern() form of those names.
 */
public class Interner
{
	/**
	 * The maximum number of interned names.  Once reached, marking stops.
	 */
	public static final int MAX_INTERNED    = 100;
	
	/**
	 * This is the threshold count (of encounters) before a name is added
	 * to the interning set.
	 */
	public static final int MARK_THRESHOLD = 1_000;
	
	
	/** The set contains the names that are "interned". */
	private final Set<String> internedSet = Collections.synchronizedSet(new HashSet<>(MAX_INTERNED, 1.0f));

	private final Map<String, Integer> markingMap = new HashMap<>();
	
	/**
	 * This is a fair lock, so waiting markers acquire it in arrival order.
	 */
	private final ReentrantLock markLock = new ReentrantLock(true); 
	
	/** Stops "marking" if it reaches the maximum */
	private boolean atCapacity;
	


	public boolean isAtCapacity()
	{
		return atCapacity;
	}
	
	/**
	 * This method determines if a name should be a candidate for interning (in the case of a 
	 * String as a map key usually, but determined by the client). This method is thread safe.
	 * 
	 * @param nominee the name
	 * @see #get(String)
	 */
	public void mark(String nominee)
	{
		markLock.lock();
		try
		{
			
			if (atCapacity)
				return;
			
			Integer marked = markingMap.get(nominee);
			if (marked == null)
			{
				marked = 0;
			}
			else if (marked == MARK_THRESHOLD)
			{
				return;
			}
			
			marked += 1;
			markingMap.put(nominee, marked);
			
			
			if (marked == MARK_THRESHOLD)
			{
				// add as a candidate..
				
				internedSet.add(nominee);
				
				// Once the set is full, counting stops for good and the counts are cleared to
				// release their memory.
				if (internedSet.size() == MAX_INTERNED)
				{
					atCapacity = true;
					markingMap.clear();
				}
			}
		}
		finally
		{
			markLock.unlock();
		}
	}
	
	/**
	 * Returns the interned string if the string exists in the interning set
	 *  
	 * @param s the string 
	 * @return the interned string (same)
	 */
	public String get(String s)
	{
		if (internedSet.contains( s ))
		{
			
			// Only names in the set are interned. All other strings are returned unchanged.
			return s.intern();
		}
		
		return s;
	}
	
	public boolean isInterned(String s)
	{
		return internedSet.contains( s );
	}

}
