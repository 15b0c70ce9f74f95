package com.obmenix.isxc.util.worker;

import java.util.LinkedList;
import java.util.List;

/**
 * A {@link QueueWorker} that drains up to a maximum number of
 * elements from its queue on each pass.  Its period of invocation may
 * be increased or decreased depending on queue backpressure.
 *
 * @param <E> the type of the queued elements.
 */
public class AdaptiveWorker<E> extends QueueWorker<E>
{

    public static final int DEFAULT_MIN_TIME_INTERVAL_MS = 20;
    public static final int DEFAULT_MAX_TIME_INTERVAL_MS = 1000;
    public static final int DEFAULT_MAX_ELEMENTS_PER_ITERATION = 250;
    public static final int DEFAULT_MINIMA_ITERATIONS = 5;

    /**
     * Current sleep in ms between the blocking take and the drain; always kept within [minTI,
     * maxTI] and never 0.
     */
    private int wait;
    /**
     * Counts consecutive passes that emptied the queue or filled a batch while wait was above
     * minTI; any other pass resets it.
     */
    private int iters;
    private final int minTI;
    private final int maxTI;
    private final int maxElem;
    private final int minIter;

    /**
     * Constructs a queue worker with the given processor and thread
     * name and a queue whose capacity is <tt>Integer.MAX_VALUE</tt>.
     * The worker has the following defaults:
     * <ul>
     * <li><em>maxTimeIntervalMs</em> := DEFAULT_MAX_TIME_INTERVAL_MS
     * <li><em>minTimeIntervalMs</em> := DEFAULT_MIN_TIME_INTERVAL_MS
     * <li><em>maxElementsPerIteration</em> := DEFAULT_MAX_ELEMENTS_PER_ITERATION
     * <li><em>minimaIterations</em> := DEFAULT_MINIMA_ITERATIONS
     * </ul>
     *
     * @param p the <em>processor</em> to which the dequeued elements
     * are delegated.
     * @param tName the <em>threadName</em> that will be assigned to
     * the thread underlying this worker.
     * @param jmxName the name of the Mbean that will expose operation
     * on this worker's queue.
     *
     * @throws IllegalArgumentException if <em>p</em>, <em>tName</em>,
     * or <em>jmxName</em> are <tt>null</tt>.
     *
     * @see AdaptiveWorker#AdaptiveWorker(com.obmenix.isxc.util.worker.ListProcessor,
     * java.lang.String, java.lang.String,
     * int, int, int, int)
     */
    public AdaptiveWorker(ListProcessor<E> p, String tName, String jmxName)
        throws IllegalArgumentException
    {
        this(p, tName, jmxName, DEFAULT_MIN_TIME_INTERVAL_MS,
             DEFAULT_MAX_TIME_INTERVAL_MS,
             DEFAULT_MAX_ELEMENTS_PER_ITERATION,
             DEFAULT_MINIMA_ITERATIONS);
    }

    /**
     * Constructs a queue worker with the given
     * <em>processor</em>, <em>thread name</em>,
     * <em>minTimeIntervalMs</em>, <em>maxTimeIntervalMs</em>, and
     * <em>maxElementsPerIteration</em>.  The other constructor
     * delegates to this one.
     *
     * @param p the <em>processor</em> to which the dequeued
     * elements are delegated.
     * @param tName the <em>threadName</em> that will be assigned
     * to the thread underlying this worker.
     * @param jmxName the name of the Mbean that will be created
     * for purposes of exposing operations, such as max queue size
     * changes, to the underlying queue.
     * @param minimumTimeInterval the <b>minimum</b> (floor)
     * milliseconds between passes.
     * @param maximumTimeInterval the <b>maximum</b> (ceiling)
     * milliseconds between passes.
     * @param maximumElements the maximum number of elements that will
     * be dequeued on a pass.
     * @param minimaIterations the <b>minimum</b> number of
     * consecutive passes needed to trigger a period reduction when
     * the queue is drained.  Said differently, this parameter
     * mitigates decreases in pass periods when such decreases may be
     * premature.
     *
     * @throws IllegalArgumentException if parameters are not
     * sufficient for constructing a queue worker (instance) in a
     * usable form.
     */
    public AdaptiveWorker(ListProcessor<E> p, String tName,
                          String jmxName, int minimumTimeInterval,
                          int maximumTimeInterval, int maximumElements,
                          int minimaIterations)
        throws IllegalArgumentException
    {
        // The base class rejects a null processor, always restarts on an uncaught exception and
        // uses a queue of Integer.MAX_VALUE capacity. The worker thread starts at the end of this
        // constructor, once the fields below are set (see createThread).
        super(p, tName, jmxName);
        if (tName == null || jmxName == null
            || minimumTimeInterval <= 0
            || maximumTimeInterval < minimumTimeInterval
            || maximumElements <= 0
            || minimaIterations < 0)
        {
            throw new IllegalArgumentException("invalid argument");
        }

        this.minTI = minimumTimeInterval;
        this.wait = minimumTimeInterval;
        this.maxTI = maximumTimeInterval;
        this.maxElem = maximumElements;
        this.minIter = minimaIterations;
        createThread();
    }

    /**
     * The base constructor calls this before the fields are set, when maxElem is still 0; the
     * thread is then left to this class's constructor.
     */
    @Override
    protected void createThread()
    {
        if (maxElem > 0)
        {
            super.createThread();
        }
    }

    /** {@inheritDoc}
     */
    @Override
    public void run()
    {
        while (continueProcessing)
        {
            List<E> elems = new LinkedList<E>();
            int count = 0;
            int newWait = 0;
            // retrieve just one element and measure how long it took.
            long t1 = System.nanoTime();
            try
            {
                elems.add(queue.take());
            }
            catch (InterruptedException ie)
            {
                // Nothing was taken and nothing needs processing; loop back to recheck
                // continueProcessing.
                continue;
            }
            long t2 = System.nanoTime();
            // Whole milliseconds, truncated: 1,999,999 ns gives 1 ms. A take that blocked at least
            // maxTI means the queue sat idle that long, so the period drops straight to the floor.
            long blocked = (long) ((t2 - t1) / 1e6);
            // if the blocked time is greater than max, and the wait
            // doesn't already equal min, set wait to min.
            if (blocked >= maxTI && wait != minTI)
            {
                wait = minTI;
            }
            count++;

            try
            {
                // Let more elements arrive before draining. On interrupt, the element already
                // taken is still processed so it is not dropped.
                Thread.sleep(wait);
            }
            catch (InterruptedException e)
            {
                process(elems);
                continue;
            }
            // Cap the drain so the batch, counting the element from take, never exceeds maxElem.
            count += queue.drainTo(elems, (maxElem - elems.size()));

            try
            {
                // A further minTI pause before the emptiness test, so that test also sees elements
                // that arrived meanwhile.
                Thread.sleep(minTI);
            }
            catch (InterruptedException e)
            {
                process(elems);
                continue;
            }
            // A full batch counts as fit even when elements remain queued.
            boolean fit = (queue.isEmpty() || count == maxElem);
            if (fit)
            {
                // the queue was drained or a full batch was taken, so
                // it may be a good time to reduce the period.
                if (wait != minTI)
                {
                    // increment iters and reset the period if the
                    // iters counter reached the minimaIters.  I.e. if
                    // this is the nth time in a row that the queue
                    // has been drained.
                    if (iters == minIter)
                    {
                        // Shrink by minTI, floored at minTI: wait 100 with minTI 20 gives 80, and
                        // wait 30 gives 20. With minIter 5, the first decrease comes on the 6th
                        // consecutive fit pass and later ones every 5th, since iters restarts at
                        // 1.
                        newWait = Math.max(wait - minTI, minTI);
                        iters = 0;
                    }
                    iters++;
                }
                // 0 means no change; every computed wait is at least minTI, which is positive.
                if (newWait != 0)
                {
                    wait = newWait;
                }
                process(elems);
            }
            else
            {
                // reset number of iterations required to trigger decrease
                iters = 0;
                if (wait != maxTI)
                {
                    // Grow by minTI, capped at maxTI: wait 990, minTI 20 and maxTI 1000 give 1000.
                    newWait = Math.min(wait + minTI, maxTI);
                }
                // Top the batch up to maxElem from what is still queued before handing it over.
                count += queue.drainTo(elems, (maxElem - elems.size()));
                if (newWait != 0)
                {
                    wait = newWait;
                }
                process(elems);
            }
        }
    }
    
    /**
     * The cast holds because both constructors accept only a ListProcessor; the list is processed
     * on this worker thread.
     */
    private void process(List<E> elems)
    {
        ((ListProcessor<E>) processor).process(elems);
    }

    /** 
     * Before recreating the thread, set wait to be min in case errors were
     * caused by contention.
     */
    @Override
    public void uncaughtException(java.lang.Thread t, java.lang.Throwable e)
    {
        // Reset before the base handler recreates the thread, so the new thread starts at the
        // floor period with a fresh decrease count.
        wait = minTI;
        iters = 0;
        super.uncaughtException(t, e);
    }
}
