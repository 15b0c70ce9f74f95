package com.obmenix.isxc.util.worker;

/**
 * Per-element callback; QueueWorker.run calls it once for each dequeued item on the worker thread.
 */
public interface Processor<T>
{
    /**
     * Process the <em>obj</em> 
     */
    public abstract void process(T obj);
}
