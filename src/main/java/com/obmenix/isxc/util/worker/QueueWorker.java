package com.obmenix.isxc.util.worker;

import com.obmenix.isxc.jmx.impl.BlockingQueueJmxifier;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * A <tt>QueueWorker</tt> facilitates common producer/consumer pattern
 * employed by simple, asynchronous feature clients.  Clients of this
 * class need only implement the {@link Processor} interface for the
 * type of object to be handled by this worker.
 */
public class QueueWorker<T> implements Runnable, Thread.UncaughtExceptionHandler
{
    /**
     * Shared with subclasses; logs under QueueWorker's category.
     */
    protected static final Logger LOGGER = Logger.getLogger(QueueWorker.class);

    /**
     * Also the lock that guards assigning, starting and interrupting thread.
     */
    protected final BlockingQueue<T> queue;
    protected Thread thread;
    /**
     * Volatile so a stopWorking call from any thread is seen by the run loop and by queue(T).
     */
    protected volatile boolean continueProcessing;
    protected final boolean restart;
    protected final String threadName;
    protected final Processor<T> processor;
    /**
     * Registered by the first createThread call and removed by stopWorking.
     */
    private Thread shutdownHook;

    /**
     * Constructs a queue worker with the given processor and thread
     * name.  All other constructors delegate to this one.
     *
     * @param processor the <em>processor</em> to which the dequeued
     * elements are delegated.
     * @param threadName the <em>threadName</em> that will be assigned
     * to the thread underlying this worker.
     * @param restartOnException <tt>true</tt> if the thread
     * associated with this worker should be restarted following
     * runtime exception.
     * @param queueBounds the number of elements that will be set as
     * the allocated capacity of the underlying <tt>Queue</tt>.
     * @param jmxBeanName the name of the Mbean that will be created
     * for purposes of exposing operations, such as max queue size
     * changes, to the underlying queue.
     *
     * @throws IllegalArgumentException if parameters are not
     * sufficient for constructing a queue worker (instance) in a
     * usable form.
     */
    public QueueWorker(Processor<T> processor,
                       String threadName,
                       boolean restartOnException,
                       int queueBounds,
                       String jmxBeanName)
        throws IllegalArgumentException
    {
        // Only the processor is checked here; a null threadName leaves the thread with a
        // JVM-assigned name.
        if (processor == null)
        {
            throw new IllegalArgumentException(
                "Processor parameter cannot be null.");
        }

        this.continueProcessing = true;
        this.processor = processor;
        this.restart = restartOnException;
        this.threadName = threadName;

        if (jmxBeanName != null)
        {
            // A bound of zero or less means a capacity of Integer.MAX_VALUE.
            if (queueBounds > 0)
            {
                queue = new BlockingQueueJmxifier<T>(
                    new LinkedBlockingQueue<T>(queueBounds), jmxBeanName);
            }
            else
            {
                queue = new BlockingQueueJmxifier<T>(
                    new LinkedBlockingQueue<T>(Integer.MAX_VALUE), jmxBeanName);
            }
        }
        else
        {
            if (queueBounds > 0)
            {
                queue = new LinkedBlockingQueue<T>(queueBounds);
            }
            else
            {
                queue = new LinkedBlockingQueue<T>(Integer.MAX_VALUE);
            }
        }

        // Consumption starts at once; the thread and its shutdown hook exist before this
        // constructor returns.
        createThread();
    }

    /**
     * Constructs a queue worker with the given processor, thread
     * name, restart policy and queue bounds, without a JMX bean.
     *
     * @param processor the <em>processor</em> to which the dequeued
     * elements are delegated.
     * @param threadName the <em>threadName</em> that will be assigned
     * to the thread underlying this worker.
     * @param restartOnException <tt>true</tt> if the thread
     * associated with this worker should be restarted following
     * runtime exception.
     * @param queueBounds the number of elements that will be set as
     * the allocated capacity of the underlying <tt>Queue</tt>.
     *
     * @throws IllegalArgumentException if parameters are not
     * sufficient for constructing a queue worker (instance) in a
     * usable form.
     *
     * @see CollectingQueueWorker#CollectingQueueWorker(ListProcessor, String, boolean, int, long)
     */
    public QueueWorker(Processor<T> processor,
                       String threadName,
                       boolean restartOnException,
                       int queueBounds)
        throws IllegalArgumentException
    {
        this(processor, threadName, restartOnException, queueBounds, null);
    }

    /**
     * Constructs a queue worker with the given processor, thread
     * name, and the JMX bean name for management.  By default, the
     * thread is recreated if an uncaught exception terminates
     * the actual thread (vs. throwing an exception within the
     * asynchronous handoff), and the maximum size of the queue is
     * that of <tt>Integer.MAX_VALUE</tt>.
     *
     * @see QueueWorker#QueueWorker(Processor, String, boolean, int)
     */
    public QueueWorker(Processor<T> processor, String threadName,
                       String jmxBeanName)
        throws IllegalArgumentException
    {
        this(processor, threadName, true, Integer.MAX_VALUE, jmxBeanName);
    }

    /**
     * Constructs a queue worker with the given processor and thread
     * name.  By default, the thread is recreated if an uncaught
     * exception terminates the actual thread (vs. throwing an
     * exception within the asynchronous handoff), and the maximum
     * size of the queue is that of <tt>Integer.MAX_VALUE</tt>.
     *
     * @see QueueWorker#QueueWorker(Processor, String, boolean, int)
     */
    public QueueWorker(Processor<T> processor, String threadName)
        throws IllegalArgumentException
    {
        this(processor, threadName, true, Integer.MAX_VALUE);
    }

    /**
     * Queue the <em>item</em> for processing by the delegate
     * supplied at <tt>QueueWorker</tt> creation.  An element is only
     * added to the queue when the <tt>Queue</tt> implementation has
     * not reached its upper (optional) bound.
     *
     * @param item the item to queue.
     *
     * @return <tt>true</tt> if the <em>item</em> was successfully
     * queued.
     */
    public boolean queue(T item)
    {
        // After stopWorking, items are refused. offer never blocks: it returns false when the
        // queue is full, and a null item throws NullPointerException.
        if (!continueProcessing)
        {
            return false;
        }
        return queue.offer(item);
    }

    /**
     * Get the number of elements waiting in the queue.  This method is
     * intended for use by JMX clients and not implementers.  The
     * latter should use the return values from <em>queue(T)</em>.
     *
     * @return the number of elements waiting in the queue.
     */
    public int getQueueSize()
    {
        return queue.size();
    }

    /**
     * Processing may be stopped by interrupting the underlying
     * processing <tt>Thread</tt>.
     */
    public void stopWorking()
    {
        // Clear the flag before interrupting, so the woken thread sees false and leaves its loop.
        continueProcessing = false;
        // Same lock as createThread, so the interrupt reaches the thread most recently started
        // there.
        synchronized(queue)
        {
            // interrupt the processing thread...
            thread.interrupt();
            try
            {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            }
            catch (IllegalStateException e)
            {
                // the JVM is already shutting down
            }
        }
    }

    /**
     * If processing has not been stopped, create a new daemon Thread
     * using this as Runnable, set thread name, set this as
     * UncaughtExceptionHandler, and start it.
     */
    protected void createThread()
    {
        // After stopWorking no thread is created, so a restart from uncaughtException then does
        // nothing.
        if (continueProcessing)
        {
            synchronized(queue)
            {
                if (threadName != null)
                {
                    thread = new Thread(this, threadName);
                }
                else
                {
                    thread = new Thread(this);
                }

                // Daemon, so this worker never keeps the JVM alive.
                this.thread.setDaemon(true);
                this.thread.setUncaughtExceptionHandler(this);
                thread.start();

                // Stop this worker when the JVM shuts down. Restarts keep the first hook.
                if (shutdownHook == null)
                {
                    shutdownHook = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            stopWorking();
                        }
                    };
                    Runtime.getRuntime().addShutdownHook(shutdownHook);
                }
            }
        }
    }

    /** {@inheritDoc}
     */
    public void uncaughtException(java.lang.Thread t,
                                  java.lang.Throwable e)
    {
        // If the user requested restarts on exception, then recreate
        // this worker's thread and continue consuming.  Otherwise,
        // the thread terminates.
        if (restart)
        {
            // Runs on the dying thread. The item or batch whose processing threw is not requeued;
            // the new thread continues with what is still queued.
            createThread();
            LOGGER.warn("Recreated thread '" + threadName
                        + "' from thread '" + t.getName()
                        + "' due to: " + e, e);
        }
        else
        {
            LOGGER.error("Unhandled exception on thread '" + threadName
                        + "'.  Thread is terminating due to: " + e, e);
        }
    }

    /** {@inheritDoc}
     */
    public void run()
    {
        while (continueProcessing)
        {
            T item;
            try
            {
                // Blocks until an element arrives; the interrupt from stopWorking wakes it.
                item = queue.take();
                if (item != null)
                {
                    // An exception thrown here ends run and this thread, and is passed to
                    // uncaughtException.
                    processor.process(item);
                    // isDebugEnabled is checked first, so the message string is built only when
                    // debug logging is on.
                    if (LOGGER.isDebugEnabled() && !queue.isEmpty())
                    {
                        LOGGER.debug(
                                queue.size() + " "
                                + item.getClass().getSimpleName()
                                + " elements left to process.");
                    }
                }
            }
            catch (InterruptedException e)
            {
                // this is ok -- it simply means we need to evaluate
                // continueProcessing.
            }
        }
    }
}
