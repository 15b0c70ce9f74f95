/*
 * Tests IsxcJmxMaster and ProbeJmxifier against the platform MBean server shared with
 * QueueJmxifierTest, whose MBS field and read helper are imported. Queues are wrapped in
 * BlockingQueueJmxifier and probes are CountingProbe instances, and all attributes are read back
 * through JMX. The master is one static instance, so state that one test leaves on a bean stays
 * visible to later tests. That is why the control test restarts everything in a finally block.
 */
package com.obmenix.isxc.jmx.impl;

import static com.obmenix.isxc.jmx.impl.QueueJmxifierTest.MBS;
import static com.obmenix.isxc.jmx.impl.QueueJmxifierTest.read;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.monitor.MonitorMBean;

import org.junit.Test;

import com.obmenix.isxc.jmx.IProbeIntegerMXBean;

public class IsxcJmxMasterTest
{
	private static final IsxcJmxMaster MASTER = new IsxcJmxMaster();
	
	/** A caller's probe: counts what it is asked to observe while running. */
	public static class CountingProbe implements IProbeIntegerMXBean
	{
		/**
		 * Volatile because the value is written by the test thread and read through the MBean
		 * server.
		 */
		volatile int value;
		volatile boolean running = true;
		
		void observe()
		{
			if (running)
			{
				value++;
			}
		}
		public int getValue() { return value; }
		public List<Integer> getValues() { return Collections.singletonList(value); }
		public String getMessage() { return "count " + value; }
		public void doOperation(String operation, String arg0) { }
		public void start() { running = true; }
		public void stop() { running = false; }
		public int getRunning() { return running ? 1 : 0; }
		public void reset() { value = 0; }
		public List<String> getStringHeadings() { return Collections.singletonList("count"); }
		public List<String> getStringValues() { return Collections.singletonList(String.valueOf(value)); }
	}
	
	/**
	 * Probes are registered under the IsxcProbes domain, so the name given to register maps to
	 * "IsxcProbes:name=" plus that name.
	 */
	private static Object probeAttribute(String name, String attribute) throws Exception
	{
		return MBS.getAttribute(new ObjectName("IsxcProbes:name=" + name), attribute);
	}
	
	@Test
	public void registersProbeAndReplacesByName() throws Exception
	{
		CountingProbe first = new CountingProbe();
		first.value = 1;
		ProbeJmxifier.register("m-probe", first);
		assertEquals(1, probeAttribute("m-probe", "Value"));
		assertEquals("count 1", probeAttribute("m-probe", "Message"));
		
		CountingProbe second = new CountingProbe();
		second.value = 2;
		// Registering under a name already in use is expected to replace the bean, so Value now
		// reads 2 rather than 1.
		ProbeJmxifier.register("m-probe", second);
		assertEquals(2, probeAttribute("m-probe", "Value"));
		// a malformed name is logged, not thrown
		ProbeJmxifier.register("bad,name", second);
	}
	
	@Test
	public void masterControlsQueuesAndProbes() throws Exception
	{
		assertTrue(MBS.isRegistered(new ObjectName("IsxcMaster:name=IsxcJmxMaster")));
		BlockingQueueJmxifier<String> q = new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "m-queue");
		CountingProbe probe = new CountingProbe();
		ProbeJmxifier.register("m-control", probe);
		try
		{
			MASTER.stopQueueStats();
			assertEquals(0, read("m-queue", "Running"));
			assertEquals(1, probeAttribute("m-control", "Running"));
			MASTER.startQueueStats();
			MASTER.stopProbes();
			assertEquals(1, read("m-queue", "Running"));
			assertEquals(0, probeAttribute("m-control", "Running"));
			MASTER.startProbes();
			
			q.offer("a");
			probe.observe();
			// After stopAll, offering "b" and observing again must not count, so arrivals and
			// Value both stay at 1.
			MASTER.stopAll();
			q.offer("b");
			probe.observe();
			assertEquals(1, read("m-queue", "NumTotalArrivals"));
			assertEquals(1, probeAttribute("m-control", "Value"));
			
			MASTER.startAll();
			assertEquals(1, read("m-queue", "Running"));
			assertEquals(1, probeAttribute("m-control", "Running"));
			// Resets only the queue side, so arrivals drop to 0 while the probe keeps 1.
			MASTER.resetQueueStats();
			assertEquals(0, read("m-queue", "NumTotalArrivals"));
			assertEquals(1, probeAttribute("m-control", "Value"));
			q.offer("c");
			// The offer of "c" made arrivals 1 again; resetProbes must zero only Value and leave
			// that 1 alone.
			MASTER.resetProbes();
			assertEquals(1, read("m-queue", "NumTotalArrivals"));
			assertEquals(0, probeAttribute("m-control", "Value"));
			probe.observe();
			MASTER.resetAll();
			assertEquals(0, read("m-queue", "NumTotalArrivals"));
			assertEquals(0, probeAttribute("m-control", "Value"));
		}
		finally
		{
			// Restarts everything even when an assertion fails, so later tests do not find stopped
			// beans.
			MASTER.startAll();
		}
	}
	
	@Test
	public void createsMonitorsOverMatchingBeans() throws Exception
	{
		new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "m-watched1");
		new BlockingQueueJmxifier<String>(new ArrayBlockingQueue<String>(10), "m-watched2");
		String name = MASTER.createGaugeMonitor("m-gauge", "IsxcQueues:*", "QueueSize");
		assertEquals("IsxcMonitors:name=m-gauge", name);
		MonitorMBean monitor = JMX.newMBeanProxy(MBS, new ObjectName(name), MonitorMBean.class);
		assertEquals("QueueSize", monitor.getObservedAttribute());
		List<ObjectName> observed = Arrays.asList(monitor.getObservedObjects());
		assertTrue(observed.contains(new ObjectName("IsxcQueues:name=m-watched1")));
		assertTrue(observed.contains(new ObjectName("IsxcQueues:name=m-watched2")));
		assertEquals(MBS.queryNames(new ObjectName("IsxcQueues:*"), null).size(), observed.size());
		assertTrue(MBS.isInstanceOf(new ObjectName(name), "javax.management.monitor.GaugeMonitor"));
		
		String counter = MASTER.createCounterMonitor("m-counter", "IsxcQueues:name=m-watched1", "NumTotalArrivals");
		assertTrue(MBS.isInstanceOf(new ObjectName(counter), "javax.management.monitor.CounterMonitor"));
		String string = MASTER.createStringMonitor("m-string", null, null);
		assertTrue(MBS.isInstanceOf(new ObjectName(string), "javax.management.monitor.StringMonitor"));
		assertEquals(0, JMX.newMBeanProxy(MBS, new ObjectName(string), MonitorMBean.class).getObservedObjects().length);
		
		// the same name replaces the earlier monitor
		assertEquals(counter, MASTER.createStringMonitor("m-counter", null, null));
		assertTrue(MBS.isInstanceOf(new ObjectName(counter), "javax.management.monitor.StringMonitor"));
		
		MASTER.removeJmxBean(name);
		assertFalse(MBS.isRegistered(new ObjectName(name)));
		// Removing a bean that is already gone is expected not to throw.
		MASTER.removeJmxBean(name);
		MASTER.removeJmxBean(counter);
		MASTER.removeJmxBean(string);
	}
}
