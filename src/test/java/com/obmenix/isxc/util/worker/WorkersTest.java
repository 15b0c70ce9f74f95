/*
 * Tests drive QueueWorker, CollectingQueueWorker and AdaptiveWorker from the test thread while
 * each worker consumes on its own thread. Most tests hand the worker a Recorder, then poll with
 * await until the expected items or batches appear, instead of sleeping a fixed time. Latches in
 * the bounded test pin the worker inside one item so the queue's capacity can be filled exactly.
 * Each test stops its worker at the end.
 */
package com.obmenix.isxc.util.worker;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.Test;

public class WorkersTest
{
	/** Waits at most five seconds for the condition. */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// The deadline is fixed once, so a condition that never holds fails the test after five
		// seconds instead of spinning forever.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}
	
	/** Records items and batches, and throws on the item "boom". */
	private static class Recorder implements ListProcessor<String>
	{
		/**
		 * Synchronized lists and a volatile name are needed because the worker thread writes them
		 * while the test thread reads them.
		 */
		final List<String> items = Collections.synchronizedList(new ArrayList<String>());
		final List<List<String>> batches = Collections.synchronizedList(new ArrayList<List<String>>());
		volatile String threadName;
		
		public void process(String item)
		{
			threadName = Thread.currentThread().getName();
			if ("boom".equals(item))
			{
				throw new IllegalStateException("boom");
			}
			// The throw comes first, so "boom" is never recorded.
			items.add(item);
		}
		
		public void process(List<String> list)
		{
			// Storing a copy keeps the recorded batch fixed even if the caller changes the list
			// afterwards.
			batches.add(new ArrayList<String>(list));
			for (String item : list)
			{
				// An exception here ends the loop, so later items of the same batch go unrecorded;
				// the batch a, boom, b records only a.
				process(item);
			}
		}
	}
	
	@Test
	public void queueWorkerProcessesInOrderOnItsThread() throws Exception
	{
		Recorder recorder = new Recorder();
		QueueWorker<String> worker = new QueueWorker<String>(recorder, "w-order", "w-order");
		for (String item : new String[] { "a", "b", "c" })
		{
			assertTrue(worker.queue(item));
		}
		await(() -> recorder.items.size() == 3);
		assertEquals(Arrays.asList("a", "b", "c"), recorder.items);
		assertEquals("w-order", recorder.threadName);
		assertTrue(worker.thread.isDaemon());
		// Statistics are read only after the queue drains; the three serviced items should show as
		// 3 under the name given as the third constructor argument.
		await(() -> worker.getQueueSize() == 0);
		assertEquals(3, ManagementFactory.getPlatformMBeanServer().getAttribute(
			new ObjectName("IsxcQueues:name=w-order"), "NumTotalServiced"));
		
		worker.stopWorking();
		// Once stopped, the worker refuses new items.
		assertFalse(worker.queue("d"));
		worker.thread.join(5000);
		assertFalse(worker.thread.isAlive());
	}
	
	@Test
	public void boundedQueueRefusesWhenFull() throws Exception
	{
		CountDownLatch entered = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		QueueWorker<String> worker = new QueueWorker<String>(item -> {
			entered.countDown();
			try
			{
				release.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
		}, "w-bounded", false, 1);
		assertTrue(worker.queue("a"));
		// Waiting for "a" to be taken leaves the single queue slot empty, so "b" fills it and "c"
		// is refused.
		assertTrue(entered.await(5, TimeUnit.SECONDS));
		assertTrue(worker.queue("b"));
		assertFalse(worker.queue("c"));
		release.countDown();
		worker.stopWorking();
	}
	
	@Test
	public void restartDecidesWhetherAnExceptionEndsTheWorker() throws Exception
	{
		Recorder recorder = new Recorder();
		// With the flag true, the exception on "boom" is followed by a different thread that then
		// processes "next".
		QueueWorker<String> restarting = new QueueWorker<String>(recorder, "w-restart", true, 0);
		Thread first = restarting.thread;
		restarting.queue("boom");
		restarting.queue("next");
		await(() -> recorder.items.contains("next"));
		assertNotSame(first, restarting.thread);
		restarting.stopWorking();
		
		Recorder other = new Recorder();
		QueueWorker<String> ending = new QueueWorker<String>(other, "w-end", false, 0);
		ending.queue("boom");
		ending.thread.join(5000);
		assertFalse(ending.thread.isAlive());
		// The dead worker still accepts items, but nothing processes them, so the recorder stays
		// empty.
		assertTrue(ending.queue("late"));
		assertTrue(other.items.isEmpty());
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void nullProcessorIsRefused()
	{
		new QueueWorker<String>(null, "w-null");
	}
	
	@Test
	public void collectingWorkerHandsOverWhatQueuedTogether() throws Exception
	{
		Recorder recorder = new Recorder();
		CollectingQueueWorker<String> worker = new CollectingQueueWorker<String>(recorder, "w-collect", 300);
		// Queueing starts only once the thread sits in a timed wait, so all three items are
		// expected back as a single batch.
		await(() -> worker.thread.getState() == Thread.State.TIMED_WAITING);
		worker.queue("a");
		worker.queue("boom");
		worker.queue("b");
		await(() -> recorder.batches.size() == 1);
		assertEquals(Arrays.asList("a", "boom", "b"), recorder.batches.get(0));
		
		worker.queue("c");
		await(() -> recorder.batches.size() == 2);
		assertEquals(Arrays.asList("c"), recorder.batches.get(1));
		assertEquals(Arrays.asList("a", "c"), recorder.items);
		worker.stopWorking();
	}
	
	@Test
	public void adaptiveWorkerTakesBoundedBatches() throws Exception
	{
		Recorder recorder = new Recorder();
		AdaptiveWorker<String> worker = new AdaptiveWorker<String>(recorder, "w-adaptive", "w-adaptive", 10, 40, 5, 1);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 23; i++)
		{
			expected.add("i" + i);
			assertTrue(worker.queue("i" + i));
		}
		await(() -> recorder.items.size() >= 23);
		// The extra pause lets any duplicate or late items surface before the exact comparison.
		Thread.sleep(100);
		assertEquals(expected, recorder.items);
		for (List<String> batch : recorder.batches)
		{
			assertTrue(batch.size() <= 5);
		}
		worker.stopWorking();
	}
	
	@Test
	public void adaptiveWorkerRefusesBadArguments()
	{
		Recorder recorder = new Recorder();
		// Each row breaks one check: a zero first value, a first value above the second, a zero
		// third value, or a negative fourth value.
		int[][] bad = { { 0, 10, 5, 1 }, { 20, 10, 5, 1 }, { 10, 20, 0, 1 }, { 10, 20, 5, -1 } };
		for (int[] args : bad)
		{
			try
			{
				new AdaptiveWorker<String>(recorder, "w-bad", "w-bad", args[0], args[1], args[2], args[3]).stopWorking();
				fail(Arrays.toString(args));
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		for (String[] names : new String[][] { { null, "w-bad" }, { "w-bad", null } })
		{
			try
			{
				new AdaptiveWorker<String>(recorder, names[0], names[1]).stopWorking();
				fail();
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		// The check confirms that a constructor that threw left no thread named "w-bad" running.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			assertNotEquals("a refused worker leaves no thread", "w-bad", thread.getName());
		}
	}
}
