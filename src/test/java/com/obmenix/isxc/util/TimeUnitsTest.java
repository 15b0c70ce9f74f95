/*
 * Tests TimeUtils formatting, midnight rounding and same-day comparison, and Units GPS text and
 * metric detection. Fixed instants are checked against explicit zones (UTC and New York). Results
 * that depend on the default zone are checked only by bounds or round-trips. The GPS test sets the
 * default locale and restores it afterwards.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimeUnitsTest
{
	/** 2020-03-04T05:06:07.008Z */
	private static final long T = 1583298367008L;
	/**
	 * Start of the UTC day that contains T.
	 */
	private static final long MIDNIGHT_UTC = 1583280000000L;
	private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
	
	@Test
	public void formatsLocalTimes()
	{
		// A default-zone Calendar keeps the expected strings valid wherever the test runs.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2020, Calendar.MARCH, 4, 13, 6, 7);
		assertEquals("Mar 4, 2020", TimeUtils.date(c.getTime()));
		assertEquals("13:06", TimeUtils.time24(c.getTime()));
		assertEquals("1:06 PM", TimeUtils.time(c.getTime()));
		assertEquals("Mar 4, 2020 13:06:07", TimeUtils.dateTime24(c.getTime()));
		assertEquals("Mar 4, 2020 1:06:07 PM", TimeUtils.dateTime(c.getTime()));
		assertEquals(TimeUtils.dateTime(c.getTime()), TimeUtils.toLocalString(c.getTimeInMillis()));
		assertEquals("01 Jan 1970 00:00:00 GMT", TimeUtils.toGMTString(0));
	}
	
	/**
	 * Two threads format different instants 20000 times each, and any wrong string or exception is
	 * counted. Shared formatter state would show up as mismatches.
	 */
	@Test
	public void formatsFromSeveralThreads() throws Exception
	{
		final long[] times = { 0, T };
		final String[] expected = { TimeUtils.dateTime24(new Date(0)), TimeUtils.dateTime24(new Date(T)) };
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++)
		{
			final int i = t;
			threads[t] = new Thread(() -> {
				for (int n = 0; n < 20000; n++)
				{
					try
					{
						if (!expected[i].equals(TimeUtils.dateTime24(new Date(times[i]))))
						{
							wrong.incrementAndGet();
						}
					}
					catch (RuntimeException e)
					{
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads)
		{
			thread.join();
		}
		assertEquals(0, wrong.get());
	}
	
	@Test
	public void roundsToUtcMidnight()
	{
		assertEquals(MIDNIGHT_UTC, TimeUtils.roundToLastMidnightUTC(T));
		// An instant exactly at midnight stays where it is.
		assertEquals(MIDNIGHT_UTC, TimeUtils.roundToLastMidnightUTC(MIDNIGHT_UTC));
		assertEquals(MIDNIGHT_UTC + TimeUtils.MILLISECONDS_IN_DAY, TimeUtils.roundToNextMidnightUTC(T));
	}
	
	@Test
	public void roundsToLocalMidnight()
	{
		// 05:06 UTC is 00:06 EST on March 4th
		long midnight = MIDNIGHT_UTC + 5 * 3600000L;
		assertEquals(midnight, TimeUtils.roundToLastMidnight(Calendar.getInstance(NEW_YORK), T));
		assertEquals(midnight + TimeUtils.MILLISECONDS_IN_DAY,
			TimeUtils.roundToNextMidnight(Calendar.getInstance(NEW_YORK), T));
		// 04:06 UTC is still March 3rd in New York
		assertEquals(midnight - TimeUtils.MILLISECONDS_IN_DAY,
			TimeUtils.roundToLastMidnight(Calendar.getInstance(NEW_YORK), T - 3600000L));
		
		long local = TimeUtils.roundToLastMidnight(T);
		// The default zone is unknown, so this checks only that the result falls within the day
		// before T.
		assertTrue(local <= T && T - local < TimeUtils.MILLISECONDS_IN_DAY);
		assertTrue(TimeUtils.equalsYMD(local, T));
		assertFalse(TimeUtils.equalsYMD(local - 1, T));
		assertTrue(TimeUtils.roundToNextMidnight(T) > T);
	}
	
	@Test
	public void comparesDays()
	{
		TimeZone utc = TimeZone.getTimeZone("UTC");
		assertTrue(TimeUtils.equalsYMD(T, MIDNIGHT_UTC, utc));
		assertFalse(TimeUtils.equalsYMD(T, MIDNIGHT_UTC - 1, utc));
		// 00:06 and 23:59 the evening before in New York
		assertFalse(TimeUtils.equalsYMD(T, T - 7 * 60000L, NEW_YORK));
		assertTrue(TimeUtils.equalsYMD(T, T - 7 * 60000L, utc));
		// The same time of day a year later is a different day.
		assertFalse(TimeUtils.equalsYMD(T, T + 365 * TimeUtils.MILLISECONDS_IN_DAY, utc));
		assertTrue(TimeUtils.equalsYMD(new java.util.Date(T), new java.util.Date(T + 1)));
	}
	
	@Test
	public void formatsGpsAndUnits()
	{
		// The default locale is changed below, and restoring it keeps other tests unaffected.
		Locale saved = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.US);
			assertFalse(Units.isMetric());
			// Degrees and minutes with four decimals: 52.5 gives 52° 30.0000', and a negative
			// latitude or longitude gives S or W.
			assertEquals("52\u00b0 30.0000' N, 13\u00b0 15.0000' E", Units.gps(52.5, 13.25));
			assertEquals("33\u00b0 30.0000' S, 70\u00b0 45.0000' W", Units.gps(-33.5, -70.75));
			Locale.setDefault(Locale.GERMANY);
			assertTrue(Units.isMetric());
		}
		finally
		{
			Locale.setDefault(saved);
		}
	}
}
