package com.obmenix.isxc.util.worker;

import java.util.List;

/**
 * Process lists of elements, <em>not</em> single elements.
 */
public interface ListProcessor<T> extends Processor<T> {
    /**
     * Process a list of elements.
     *
     * @param list the elements to process.  This call is expected to
     * be synchronous in nature, i.e. the list will not be touched
     * after return from the call.  The client <b>need not</b>
     * copy any elements out of the list.
     */
    public abstract void process(List<T> list);
}
