/*
 * Tests the JMX statistics that QueueJmxifier and BlockingQueueJmxifier keep for a wrapped queue.
 * Each test builds a wrapper under its own name, drives it through the queue methods, and reads
 * the counts back through the platform MBean server rather than from the object. Names must differ
 * between tests because a wrapper made under a name already in use replaces the earlier bean. MBS
 * and read are package-visible so IsxcJmxMasterTest can reuse them.
 */
package com.obmenix.isxc.jmx.impl;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class QueueJmxifierTest
{
	/**
	 * Shared with IsxcJmxMasterTest through a static import.
	 */
	static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();
	
	/**
	 * Every attribute read through this helper is cast to Integer, so it works only for int-valued
	 * attributes.
	 */
	static int read(String name, String attribute) throws Exception
	{
		return (Integer)MBS.getAttribute(new ObjectName("IsxcQueues:name=" + name), attribute);
	}
	
	@Test
	public void countsQueueTrafficThroughJmx() throws Exception
	{
		BlockingQueueJmxifier<String> q = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(3), "qj-count");
		assertTrue(q.offer("a"));
		q.put("b");
		assertTrue(q.offer("c", 1, TimeUnit.MILLISECONDS));
		assertEquals(3, read("qj-count", "NumTotalArrivals"));
		// Three items in a queue of capacity 3 fill it to 100 percent.
		assertEquals(100, read("qj-count", "PercentFull"));
		
		assertFalse(q.offer("d"));
		try
		{
			q.add("e");
			fail();
		}
		catch (IllegalStateException e)
		{
		}
		// Both the failed offer and the add that throws count as rejections (2), and neither
		// counts as an arrival.
		assertEquals(2, read("qj-count", "NumTotalRejected"));
		assertEquals(3, read("qj-count", "NumTotalArrivals"));
		
		assertEquals("a", q.poll());
		// Two of three slots are used, 66.7 percent, which is expected to read as 67.
		assertEquals(67, read("qj-count", "PercentFull"));
		assertEquals("b", q.take());
		assertEquals("c", q.poll(1, TimeUnit.MILLISECONDS));
		assertNull(q.poll());
		assertEquals(3, read("qj-count", "NumTotalServiced"));
		// HighWaterMark keeps the peak size of 3 after the queue has emptied.
		assertEquals(3, read("qj-count", "HighWaterMark"));
		assertEquals(0, read("qj-count", "QueueSize"));
		assertEquals(3, read("qj-count", "RemainingCapacity"));
		
		q.offer("f");
		q.offer("g");
		List<String> out = new ArrayList<String>();
		assertEquals(1, q.drainTo(out, 1));
		assertEquals(1, q.drainTo(out));
		// Each item drained counts as serviced: three polls plus two drained items make 5.
		assertEquals(5, read("qj-count", "NumTotalServiced"));
		assertEquals(5, read("qj-count", "NumServicedInInterval"));
		assertEquals(0, read("qj-count", "ArrivalsExceedServiced"));
		assertEquals(1, read("qj-count", "ArrivalsToServicedRatio"));
	}
	
	@Test
	public void stopFreezesAndResetClears() throws Exception
	{
		BlockingQueueJmxifier<String> q = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "qj-stop");
		q.offer("a");
		// Once stopped, the queue still accepts and hands out items, but the counts stay frozen at
		// what they were.
		q.stop();
		assertEquals(0, read("qj-stop", "Running"));
		assertTrue(q.offer("b"));
		assertEquals("a", q.poll());
		assertEquals(1, q.size());
		assertEquals(1, read("qj-stop", "NumTotalArrivals"));
		assertEquals(0, read("qj-stop", "NumTotalServiced"));
		
		q.start();
		q.offer("c");
		assertEquals(2, read("qj-stop", "NumTotalArrivals"));
		// After the restart the queue holds "b" and "c", so the peak size reads 2.
		assertEquals(2, read("qj-stop", "HighWaterMark"));
		q.reset();
		assertEquals(0, read("qj-stop", "NumTotalArrivals"));
		assertEquals(0, read("qj-stop", "HighWaterMark"));
		
		q.offer("d");
		// "d" raised arrivals to 1 after the reset, and clear is expected to zero it again.
		q.clear();
		assertTrue(q.isEmpty());
		assertEquals(0, read("qj-stop", "NumTotalArrivals"));
	}
	
	@Test
	public void stringHeadingsMatchValues() throws Exception
	{
		BlockingQueueJmxifier<String> q = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "qj-strings");
		q.offer("a");
		q.offer("b");
		q.poll();
		List<String> headings = q.getStringHeadings();
		List<String> values = q.getStringValues();
		assertEquals(headings.size(), values.size());
		assertEquals(headings, java.util.Arrays.asList((String[])MBS.getAttribute(new ObjectName("IsxcQueues:name=qj-strings"), "StringHeadings")));
		// Each heading is the bean name, a hyphen and the attribute name, and it indexes the value
		// list at the same position.
		assertEquals("2", values.get(headings.indexOf("qj-strings-NumTotalArrivals")));
		assertEquals("1", values.get(headings.indexOf("qj-strings-NumTotalServiced")));
		// One of ten slots is used, which gives 10 percent.
		assertEquals("10", values.get(headings.indexOf("qj-strings-PercentFull")));
		assertEquals("9", values.get(headings.indexOf("qj-strings-RemainingCapacity")));
		assertEquals("5000", values.get(headings.indexOf("qj-strings-StatsInterval")));
	}
	
	@Test
	public void closedWindowSetsBurstAndAverage() throws Exception
	{
		BlockingQueueJmxifier<String> q = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "qj-window");
		// A 10 ms interval is expected to read back as 1000.
		q.setStatsInterval(10);
		assertEquals(1000, read("qj-window", "StatsInterval"));
		q.offer("a");
		q.offer("b");
		q.offer("c");
		q.poll();
		assertEquals(0, read("qj-window", "MaxArrivalBurst"));
		// Three arrivals against one service give 1 here and a ratio of 3.
		assertEquals(1, read("qj-window", "ArrivalsExceedServiced"));
		assertEquals(3, read("qj-window", "ArrivalsToServicedRatio"));
		BlockingQueueJmxifier<String> full = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(1), "qj-window-full");
		full.setStatsInterval(1000);
		full.offer("a");
		
		// Waits past the 1000 ms interval so the next event on each queue closes its window.
		Thread.sleep(1050);
		// a rejection that closes the window samples that window's arrivals too
		assertFalse(full.offer("b"));
		assertEquals(1, read("qj-window-full", "MaxArrivalBurst"));
		assertEquals(0, read("qj-window-full", "NumArrivalsInInterval"));
		// The late offer is expected to count in the window it closes, making a burst of 4 (a, b,
		// c, d) and leaving 0 in the new window. The poll that follows closes the service side the
		// same way, with 2 services.
		q.offer("d");
		q.poll();
		assertEquals(4, read("qj-window", "MaxArrivalBurst"));
		assertEquals(4, read("qj-window", "AvgArrivalRate"));
		assertEquals(0, read("qj-window", "NumArrivalsInInterval"));
		assertEquals(2, read("qj-window", "MaxServiceBurst"));
		assertEquals(2, read("qj-window", "AvgServiceRate"));
		assertEquals(4, read("qj-window", "NumTotalArrivals"));
	}
	
	@Test
	public void sameNameReplacesEarlierBean() throws Exception
	{
		QueueJmxifier<String> first = new QueueJmxifier<String>(new java.util.LinkedList<String>(), "qj-replace");
		QueueJmxifier<String> second = new QueueJmxifier<String>(new java.util.LinkedList<String>(), "qj-replace");
		first.offer("a");
		second.offer("b");
		second.offer("c");
		assertEquals(2, read("qj-replace", "NumTotalArrivals"));
		// A LinkedList has no capacity limit, so RemainingCapacity reads Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, read("qj-replace", "RemainingCapacity"));
	}
	
	@Test
	public void describesAttributesAndOperations() throws Exception
	{
		new QueueJmxifier<String>(new java.util.LinkedList<String>(), "qj-info");
		MBeanInfo info = MBS.getMBeanInfo(new ObjectName("IsxcQueues:name=qj-info"));
		assertTrue(info.getDescription().startsWith("Bean to report"));
		for (MBeanAttributeInfo attribute : info.getAttributes())
		{
			assertFalse(attribute.getName(), attribute.getDescription().startsWith("Unknown"));
		}
		for (MBeanOperationInfo op : info.getOperations())
		{
			assertNotNull(op.getName(), op.getDescription());
		}
		// Exactly three operations must be exposed, each with a description.
		assertEquals(3, info.getOperations().length);
	}
}
