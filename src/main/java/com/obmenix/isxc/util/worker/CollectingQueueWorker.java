/*
 * Collects queued elements in batches on the thread the base class starts. Each pass moves
 * everything currently queued into a list, hands a non-empty list to the ListProcessor, then
 * sleeps for the configured period. Producers add items through queue(T), and stopWorking clears
 * continueProcessing and interrupts the thread so the loop ends. Exceptions other than interrupts
 * are logged inside the loop, so the thread keeps running and the base restart handler never sees
 * them.
 */
package com.obmenix.isxc.util.worker;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodically drains the whole queue into a list and hands non-empty
 * lists to a {@link ListProcessor}, sleeping for
 * <em>dequeuePeriodMillis</em> between passes.
 */
public class CollectingQueueWorker<T> extends QueueWorker<T>
{
    /**
     * Volatile because the worker thread, started by the base constructor, reads it.
     */
    private volatile long dequeuePeriodMillis;

    public CollectingQueueWorker(ListProcessor<T> processor,
                                 String threadName,
                                 boolean restartOnException,
                                 int queueBounds,
                                 long dequeuePeriodMillis,
                                 String jmxBeanName)
        throws IllegalArgumentException
    {
        // A queueBounds of zero or less gives a queue of Integer.MAX_VALUE capacity, and a
        // non-null jmxBeanName wraps the queue in a JMX bean.
        super(processor, threadName, restartOnException,
              queueBounds, jmxBeanName);
        // The base constructor has already started the thread, so passes before this assignment
        // may read 0 and not sleep at all.
        this.dequeuePeriodMillis = dequeuePeriodMillis;
    }

    public CollectingQueueWorker(ListProcessor<T> processor,
                                 String threadName,
                                 boolean restartOnException,
                                 int queueBounds,
                                 long dequeuePeriodMillis)
        throws IllegalArgumentException
    {
        super(processor, threadName, restartOnException, queueBounds);
        this.dequeuePeriodMillis = dequeuePeriodMillis;
    }

    /**
     * Uses the base defaults: restart after an uncaught exception and Integer.MAX_VALUE queue
     * capacity.
     */
    public CollectingQueueWorker(ListProcessor<T> processor,
                                 String threadName,
                                 long dequeuePeriodMillis,
                                 String jmxBeanName)
        throws IllegalArgumentException
    {
        super(processor, threadName, jmxBeanName);
        this.dequeuePeriodMillis = dequeuePeriodMillis;
    }

    public CollectingQueueWorker(ListProcessor<T> processor,
                                 String threadName,
                                 long dequeuePeriodMillis)
        throws IllegalArgumentException
    {
        super(processor, threadName);
        this.dequeuePeriodMillis = dequeuePeriodMillis;
    }

    /** {@inheritDoc}
     */
    @Override
    public void run()
    {
        List<T> dequeued = null;
        // Starts true so the first pass allocates a list.
        boolean createNewList = true;
        while (continueProcessing)
        {
            try
            {
                if (createNewList)
                {
                    dequeued = new ArrayList<T>();
                }
                // A list that received elements goes to the processor and is replaced on the next
                // pass. An empty list is kept, so idle passes allocate nothing.
                createNewList = (queue.drainTo(dequeued) > 0);
                if (createNewList)
                {
                    ((ListProcessor<T>)processor).process(dequeued);
                }
                if (LOGGER.isDebugEnabled() && !queue.isEmpty())
                {
                    LOGGER.debug(queue.size() + " elements left to process.");
                }
                // An interrupt skips this sleep, and the loop then rechecks continueProcessing.
                Thread.sleep(dequeuePeriodMillis);
            }
            catch (InterruptedException e)
            {
                // ignore...
            }
            catch (Exception e)
            {
                LOGGER.warn(this.getClass(), e);
            }
        }
    }
}
