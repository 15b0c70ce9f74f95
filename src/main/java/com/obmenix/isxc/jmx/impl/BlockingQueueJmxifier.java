/*
 * Wraps a BlockingQueue and reports each successful blocking insert or removal to the
 * QueueJmxifier superclass, through arrived for inserts and serviced for removals, before
 * returning the result. Every operation delegates straight to the wrapped queue, and a count is
 * reported only when the queue confirms that an element moved.
 */
package com.obmenix.isxc.jmx.impl;

import com.obmenix.isxc.jmx.IQueueStatisticsMXBean;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingQueueJmxifier<E> extends QueueJmxifier<E> implements
		IQueueStatisticsMXBean, BlockingQueue<E> {

	/**
	 * Same object handed to the superclass, kept here with its blocking type so the blocking
	 * operations can be delegated.
	 */
	BlockingQueue<E> bq;
	
	public BlockingQueueJmxifier(BlockingQueue<E> queue, String queueName) {
		super(queue, queueName);
		
		bq = queue;

	}
	
	@Override
	public int getPercentFull() {
		int size = super.size();
		// Example: 3 queued and 9 free gives round(300 / 12) = 25.
		return Math.round(size * 100f / (size + bq.remainingCapacity()));
	}

	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		
		int drained = bq.drainTo(c, maxElements);

		if (drained > 0)
			super.serviced(drained);
		
		return drained;
	}

	@Override
	public int drainTo(Collection<? super E> c) {
		
		int drained = bq.drainTo(c);

		if (drained > 0)
			super.serviced(drained);
		
		return drained;
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit)
			throws InterruptedException {
		boolean offered = bq.offer(e, timeout, unit);
		
		if (offered)
			super.arrived(1);
		
		return offered;
	}

	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		E polled = bq.poll(timeout, unit);
		
		if (polled != null)
			super.serviced(1);

		return polled;
	}

	@Override
	public void put(E e) throws InterruptedException {
		bq.put(e);
		// Counted only after put returns, so an interrupted wait records nothing.
		super.arrived(1);
	}

	@Override
	public int remainingCapacity() {
		return bq.remainingCapacity();
	}
	
	@Override
	public int getRemainingCapacity() {
		return bq.remainingCapacity();
	}

	@Override
	public E take() throws InterruptedException {
		E taken = bq.take();
		
		super.serviced(1);
		
		return taken;
	}
}
