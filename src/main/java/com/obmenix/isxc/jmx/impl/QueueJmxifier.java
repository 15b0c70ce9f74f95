package com.obmenix.isxc.jmx.impl;

import com.obmenix.isxc.jmx.IQueueStatisticsMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;

// FIXME: Kinda weird to implement Queue and use MXBean.  Not sure how useful this really is since
//        instantaneous container stats like size and remaining capacity can be obtained through MXBean as well.
//        Split into a stats class and another that implements the Queue decorator?
public class QueueJmxifier<E> extends StandardMBean implements IQueueStatisticsMXBean, Queue<E> {
	
	/**
	 * Named after the runtime class, so subclasses log under their own name.
	 */
	protected final Logger LOG = Logger.getLogger(this.getClass());
	
	/**
	 * Calls made on q directly bypass all counters.
	 */
	protected Queue<E> q;

    // use a static MBean server so we don't have to continually re-find it.
    private static MBeanServer mbs;

    // General statistics and reporting
    private volatile int statsInterval = 5000;
    private volatile int numStatsIntervalsForAvg = 1;
    private volatile boolean running = true;
    
    // Accumulated statistics - For these, need to work out what to do about overflow.
    private volatile int avgArrivalRate = 0;
    private volatile int avgServiceRate = 0;
    private volatile int highWaterMark = 0;
    private volatile int maxArrivalBurst = 0;
    private volatile int maxServiceBurst = 0;

    // Statistics interval tracking
    private final AtomicInteger totalAvgArrivalRateSamples = new AtomicInteger(0);
    private final AtomicInteger totalAvgServiceRateSamples = new AtomicInteger(0);
    private final AtomicLong lastArrivalSampleWindowStartTime = new AtomicLong(now());
    private final AtomicInteger numTotalArrivals = new AtomicInteger(0);
    private final AtomicInteger arrivalsInInterval = new AtomicInteger(0);
    private final AtomicLong lastServiceSampleWindowStartTime = new AtomicLong(now());
    private final AtomicInteger numTotalServiced = new AtomicInteger(0);
    private final AtomicInteger servicedInInterval = new AtomicInteger(0);
    private final AtomicInteger numTotalRejected = new AtomicInteger(0);
    private final AtomicInteger rejectedInInterval = new AtomicInteger(0);
    
    // External lock mechanism to ensure all updates fit in the correct bucket
    private final ReentrantLock arrivalLock = new ReentrantLock();
    private final ReentrantLock serviceLock = new ReentrantLock();
    
    private final String queueName;
    
    private List<String> stringHeadings;

	/**
	 * Construction also registers this object in the platform MBean server as "IsxcQueues:name=" +
	 * queueName.
	 */
	public QueueJmxifier(Queue<E> queue, String queueName){
		// The true flag makes StandardMBean build MXBean metadata from IQueueStatisticsMXBean.
		super(IQueueStatisticsMXBean.class, true);
		this.q = queue;
		this.queueName = queueName;
		
		init();
	}
	
	private void init(){
		String mxBeanName = IQueueStatisticsMXBean.JMX_DOMAIN + ":name=" + queueName;
	    
	    LOG.info("mxBeanName: " + mxBeanName);

	    // register the MXBean
	    if (mbs == null) {
	    	// Cached in a static field, so every instance registers with the same server.
	    	mbs = ManagementFactory.getPlatformMBeanServer();
	    }
	        	    	    
	    ObjectName beanObjectName = null;
	    try {
	      beanObjectName = new ObjectName(mxBeanName);
	    } catch (MalformedObjectNameException e) {
	      LOG.error(queueName, e);
		} catch (NullPointerException e) {
		  LOG.error(queueName, e);
		}
	    
	    // Now actually register the bean
        if (beanObjectName != null && mbs.isRegistered(beanObjectName)) {
            LOG.info("Reregistering JMX bean of name: " + queueName + ".  Prior JMX bean instance of the same name will be unregistered.");
            try {
                mbs.unregisterMBean(beanObjectName);
            } catch (MBeanRegistrationException e) {
                LOG.error(queueName, e);
            } catch (InstanceNotFoundException e) {
                LOG.error(queueName, e);
            }
        }
	    try {
	      // A malformed name was logged above; the queue then works without a bean.
	      if (beanObjectName != null) {
	        mbs.registerMBean(this, beanObjectName);
	      }
	    } catch (InstanceAlreadyExistsException e) {
		  LOG.error(queueName, e);
	    } catch (MBeanRegistrationException e) {
		  LOG.error(queueName, e);
	    } catch (NotCompliantMBeanException e) {
		  LOG.error(queueName, e);
	    }
	    
	    // The order here must match getStringValues() entry for entry, because the two lists are
	    // read as parallel columns.
	    stringHeadings = new ArrayList<String>();
	    // IQueueStatistics Methods
	    stringHeadings.add(queueName + "-ArrivalsExceedServiced");
        stringHeadings.add(queueName + "-ArrivalsToServicedRatio");
        stringHeadings.add(queueName + "-AvgArrivalRate");
        stringHeadings.add(queueName + "-AvgServiceRate");
        stringHeadings.add(queueName + "-MaxArrivalBurst");
        stringHeadings.add(queueName + "-MaxServiceBurst");
        stringHeadings.add(queueName + "-NumArrivalsInInterval");
        stringHeadings.add(queueName + "-NumServicedInInterval");
        stringHeadings.add(queueName + "-NumRejectedInInterval");
        stringHeadings.add(queueName + "-NumTotalArrivals");
        stringHeadings.add(queueName + "-NumTotalServiced");
        stringHeadings.add(queueName + "-NumTotalRejected");
        stringHeadings.add(queueName + "-PercentFull");
        stringHeadings.add(queueName + "-QueueSize");
        stringHeadings.add(queueName + "-RemainingCapacity");
        stringHeadings.add(queueName + "-HighWaterMark");
        stringHeadings.add(queueName + "-StatsInterval");
        stringHeadings.add(queueName + "-StatsNumIntervalsForAvg");
	}
	
	// IQueueStatistics methods
	
	@Override
	public int getNumTotalArrivals(){
		return numTotalArrivals.get();
	}

	@Override
	public int getNumTotalServiced(){
		return numTotalServiced.get();
	}

	@Override
	public int getNumTotalRejected() {
		return numTotalRejected.get();
	}

	@Override
    public int getNumArrivalsInInterval(){
        return arrivalsInInterval.get();
    }
    
	@Override
    public int getNumServicedInInterval(){
        return servicedInInterval.get();
    }

    @Override
    public int getNumRejectedInInterval(){
        return rejectedInInterval.get();
    }

   @Override
    public int getAvgArrivalRate(){
        return avgArrivalRate;
    }

    @Override
    public int getAvgServiceRate(){
        return avgServiceRate;
    }
    
    @Override
    public int getHighWaterMark(){
    	return highWaterMark;
    }
    
    @Override
    public int getMaxArrivalBurst(){
        return maxArrivalBurst;
    }
    
    @Override
    public int getMaxServiceBurst(){
        return maxServiceBurst;
   }

    /**
     * Simple comparison of arrivals > serviced during the current statistics interval.
     * @return 0 (false) or 1 (true)
     */
    @Override
    public int getArrivalsExceedServiced(){
        // Looks only at the open window, which restarts each time a window closes.
        return arrivalsInInterval.get() > servicedInInterval.get() ? 1 : 0;
    }
    
    @Override
    public int getArrivalsToServicedRatio(){
        // The two counters are read without a lock, so they can come from slightly different
        // moments.
        int serviced = servicedInInterval.get();
        int arrivals = arrivalsInInterval.get();
        if (serviced > 0) {
            // Truncates toward zero: 7 arrivals over 2 serviced gives 3. With nothing serviced,
            // the arrival count is returned as is.
            return (int) ((float) (arrivals) / serviced);
        }
        return arrivals;
    }
    
    @Override
    public int getQueueSize(){
    	return size();
    }
    
    @Override
    public int getPercentFull(){
    	// FIXME: this is specialized to blocking queues, but Queue doesn't have get max capacity.
    	//        Should we implement percentage full based on QueueSize/RemaingCapacity?
    	return 0;
    }

    @Override
    public int getRemainingCapacity() {
        // FIXME: Should not make a blocking assumption on remaining capacity?  Or "basis" capacity?
        return Integer.MAX_VALUE;
    }
    
    @Override
    public int getStatsInterval() {
        return statsInterval;
    }
    @Override
    public void setStatsInterval(int statsInterval ) {
        // Floor of 1000 ms, so smaller or negative values become 1000. reset() follows so that
        // windows of the old length are not mixed with the new.
        this.statsInterval = Math.max(statsInterval, 1000);
        reset();
    }
    
    @Override
    public int getStatsNumIntervalsForAvg() {
        return numStatsIntervalsForAvg;
    }
    @Override
    public void setStatsNumIntervalsForAvg(int numStatsIntervalsForAvg ) {
        // Values below -1 become -1. That value never equals the sample count, so every window
        // since reset() is averaged (see arrived()).
        this.numStatsIntervalsForAvg = Math.max(numStatsIntervalsForAvg, -1);
        reset();
    }
    @Override
    public int getRunning(){
        return running ? 1 : 0;
    }

    /*
     * Control operations.
     */
    @Override
    public void start(){
        running = true;
    }
    @Override
    public void stop(){
        running = false;
    }
    /**
     * Each side is cleared under its own lock, so a concurrent arrived() or serviced() cannot
     * close a window over half-cleared counters. The two sides are not cleared as one step.
     * highWaterMark is cleared outside both locks.
     */
    @Override
    public void reset(){
        
        highWaterMark = 0;
        
        arrivalLock.lock();
        try {
            numTotalArrivals.set(0);
            numTotalRejected.set(0);
            avgArrivalRate = 0;
            totalAvgArrivalRateSamples.set(0);
            lastArrivalSampleWindowStartTime.set(now());
            arrivalsInInterval.set(0);
            rejectedInInterval.set(0);
            maxArrivalBurst = 0;
        } finally {
            arrivalLock.unlock();
        }
        
        serviceLock.lock();
        try {
            numTotalServiced.set(0);
            avgServiceRate = 0;
            totalAvgServiceRateSamples.set(0);
            lastServiceSampleWindowStartTime.set(now());
            servicedInInterval.set(0);
            maxServiceBurst = 0;
        } finally {
            serviceLock.unlock();
        }
    }
    
    public List<String> getStringHeadings(){
    	return stringHeadings;
    }
    
    /**
     * Same order as stringHeadings. Add or remove entries in both lists together.
     */
    public List<String> getStringValues(){
    	List<String> stringValues = new ArrayList<String>();
    	// IQueueStatistics 
        stringValues.add(String.valueOf(getArrivalsExceedServiced()));
        stringValues.add(String.valueOf(getArrivalsToServicedRatio()));
        stringValues.add(String.valueOf(getAvgArrivalRate()));
        stringValues.add(String.valueOf(getAvgServiceRate()));
        stringValues.add(String.valueOf(getMaxArrivalBurst()));
        stringValues.add(String.valueOf(getMaxServiceBurst()));
        stringValues.add(String.valueOf(getNumArrivalsInInterval()));
        stringValues.add(String.valueOf(getNumServicedInInterval()));
        stringValues.add(String.valueOf(getNumRejectedInInterval()));
        stringValues.add(String.valueOf(getNumTotalArrivals()));
        stringValues.add(String.valueOf(getNumTotalServiced()));
        stringValues.add(String.valueOf(getNumTotalRejected()));
        stringValues.add(String.valueOf(getPercentFull()));
        stringValues.add(String.valueOf(getQueueSize()));
        stringValues.add(String.valueOf(getRemainingCapacity()));
        stringValues.add(String.valueOf(getHighWaterMark()));
        stringValues.add(String.valueOf(getStatsInterval()));
        stringValues.add(String.valueOf(getStatsNumIntervalsForAvg()));
        return stringValues;
    }
    
    /**
     * To be called when a number of queued item arrives.
     * @param numArrived
     */
    protected void arrived(int numArrived){
        // While stopped nothing is counted, highWaterMark included. Queue operations still go
        // through to q.
        if (running && numArrived > 0){ // Calling method should not let this happen, but just in case.
    		
            // Read after the item is already in q, so the mark includes it. It is only updated on
            // arrivals while running, under the lock so that a smaller size cannot overwrite a
            // larger one.
            int size = size();
    		
            arrivalLock.lock();
            try {
                if (size > highWaterMark) {
                    highWaterMark = size;
                }
                // A window is only checked when an arrival or a rejection comes in. A quiet
                // stretch therefore becomes part of one long window, and a window with neither is
                // never sampled as zero.
                long timeSinceArrivalSampleWindowStart = timeSince(lastArrivalSampleWindowStartTime.get());
    
                numTotalArrivals.addAndGet(numArrived);
                // Counted before the window check, so the batch that closes a window lands in the
                // window it closes.
                arrivalsInInterval.addAndGet(numArrived);
    
                // ARRIVALS
                // Compute stats after max burst interval millis has elapsed.
                // We assume management and monitoring systems will be using window sampling.  That won't be perfect, and small variations
                //      in sample check intervals will get smoothed over in the next sampling window anyway.
                if (timeSinceArrivalSampleWindowStart > statsInterval) {
                    // Once numStatsIntervalsForAvg windows have been averaged, the average
                    // restarts from the current window. The sample count goes to 0, so the next
                    // line returns the current count unchanged and the count becomes 1. With the
                    // default of 1, the average is just the last closed window. With -1 the count
                    // never matches, so every window since reset() is averaged. With 0 it matches
                    // at the first window as well.
                    if (totalAvgArrivalRateSamples.get() == numStatsIntervalsForAvg) {
                        // We've hit a reset threshold.  Converge on the current value.
                        avgArrivalRate = arrivalsInInterval.get();
                        totalAvgArrivalRateSamples.set(0);
                    }
                    // The average is a count per closed window of a bit more than statsInterval
                    // ms. It is not divided by elapsed time.
                    avgArrivalRate = cumulativeMovingAvg(arrivalsInInterval.get(), avgArrivalRate, totalAvgArrivalRateSamples.get());
                    totalAvgArrivalRateSamples.incrementAndGet();
                    
                    // Only closed windows compete for the burst maximum. The open window is not
                    // considered until it closes.
                    if (arrivalsInInterval.get() > maxArrivalBurst){
                        maxArrivalBurst = arrivalsInInterval.get();
                    }                
                    arrivalsInInterval.set(0);
                    rejectedInInterval.set(0);
                    // Adding the elapsed time read above moves the start to that same clock
                    // reading, not to old start + statsInterval. Any overshoot past statsInterval
                    // is dropped, not carried into the next window.
                    lastArrivalSampleWindowStartTime.addAndGet(timeSinceArrivalSampleWindowStart);
                }
            } finally {
                arrivalLock.unlock();
            }
        }
    }
    
    /**
     * To be called when a number of queued items are serviced
     * @param numServiced
     */
    protected void serviced(int numServiced){
        if (running && numServiced > 0) {
    
            serviceLock.lock();
            try {
                long timeSinceServiceSampleWindowStart = timeSince(lastServiceSampleWindowStartTime.get());
        
                numTotalServiced.addAndGet(numServiced);
                servicedInInterval.addAndGet(numServiced);            
                
                // SERVICES
                // Compute stats after max burst interval millis has elapsed.
                // We assume management and monitoring systems will be using window sampling.  That won't be perfect, and small variations
                //      in sample check intervals will get smoothed over in the next sampling window anyway.
                if (timeSinceServiceSampleWindowStart > statsInterval) {
                    // Same windowing, averaging and restart rules as in arrived(), applied to the
                    // service side under serviceLock.
                    if (totalAvgServiceRateSamples.get() == numStatsIntervalsForAvg) {
                        // We've hit a reset threshold.  Converge on the current value.
                        avgServiceRate = servicedInInterval.get();
                        totalAvgServiceRateSamples.set(0);
                    }
                    avgServiceRate = cumulativeMovingAvg(servicedInInterval.get(), avgServiceRate, totalAvgServiceRateSamples.get());
                    totalAvgServiceRateSamples.incrementAndGet();
                    
                    if (servicedInInterval.get() > maxServiceBurst){
                        maxServiceBurst = servicedInInterval.get();
                    }
                    servicedInInterval.set(0);
                    lastServiceSampleWindowStartTime.addAndGet(timeSinceServiceSampleWindowStart);
                }
            } finally {
                serviceLock.unlock();
            }
        }        
    }
    
    /**
     * To be called when a queue arrival attempt was rejected due to full capacity.
     * 
     */
    protected void rejected(int numRejected) {
	    if (running && numRejected > 0){
	        arrivalLock.lock();
	        try {
	            // Shares arrivalLock and lastArrivalSampleWindowStartTime with arrived(). When the
	            // window has run past statsInterval here, the arrivals of that window are sampled
	            // and cleared as in arrived() before the shared start moves on.
	            long timeSinceArrivalSampleWindowStart = timeSince(lastArrivalSampleWindowStartTime.get());
	
	            numTotalRejected.addAndGet(numRejected);
	            rejectedInInterval.addAndGet(numRejected);
	            
	            // Compute stats after interval millis has elapsed.
	            // We assume management and monitoring systems will be using window sampling.  That won't be perfect, and small variations
	            //      in sample check intervals will get smoothed over in the next sampling window anyway.
	            if (timeSinceArrivalSampleWindowStart > statsInterval) {
	                if (totalAvgArrivalRateSamples.get() == numStatsIntervalsForAvg) {
	                    avgArrivalRate = arrivalsInInterval.get();
	                    totalAvgArrivalRateSamples.set(0);
	                }
	                avgArrivalRate = cumulativeMovingAvg(arrivalsInInterval.get(), avgArrivalRate, totalAvgArrivalRateSamples.get());
	                totalAvgArrivalRateSamples.incrementAndGet();
	                if (arrivalsInInterval.get() > maxArrivalBurst){
	                    maxArrivalBurst = arrivalsInInterval.get();
	                }
	                arrivalsInInterval.set(0);
	                rejectedInInterval.set(0);
	                lastArrivalSampleWindowStartTime.addAndGet(timeSinceArrivalSampleWindowStart);
	            }
	        } finally {
	            arrivalLock.unlock();
	        }
	    }
    }
    
    private int cumulativeMovingAvg(int newValue, int lastAverage, int lastNumSamples) {
        // Running mean of per-window counts, rounded to the nearest int. With 2 earlier samples
        // averaging 10 and a new window of 16, (2 * 10 + 16) / 3 = 12. With 0 earlier samples the
        // result is simply newValue. lastNumSamples * lastAverage is int arithmetic, so it wraps
        // once that product passes Integer.MAX_VALUE.
        return Math.round((lastNumSamples * lastAverage + newValue) / (float) (lastNumSamples + 1));
    }
    
    /**
     * Wall-clock millis. If the clock steps back, the delta goes negative and the window stays
     * open until the clock catches up.
     */
    private long timeSince(long timeInPast) {
        return now() - timeInPast;
    }

    // Centralizing so the time source can be changed in one place
    private long now() {
        return System.currentTimeMillis();
    }
    
    // Queue interface methods
    
    // Queue specific operations
    @Override
    public boolean offer(E e) {
    	 // Counted only after the wrapped call returns. A false result from a bounded queue counts
    	 // as rejected.
    	 boolean offer = q.offer(e);
         if (offer){
             arrived(1);
         } else {
             rejected(1);
         }
         return offer;
     }

    @Override
     public E poll() {    	 
         // A null result means nothing was taken, so nothing counts as serviced.
         E poll = q.poll();
         if (poll != null) {
             serviced(1);
         }        
         return poll;
     }
     @Override
     public boolean remove(Object o) {
         boolean remove = q.remove(o);
         if (remove) {
             serviced(1);
         }
         return remove;
     }
     
     // Collection specfic operations
     @Override
     public boolean add(E e) {
         // Only IllegalStateException, which Queue.add uses for lack of space, counts as rejected.
         // Other exceptions pass through uncounted.
         try {
             boolean add = q.add(e);
             if (add){
                 arrived(1);
             } else {
                 rejected(1);
             }
             return add;
         } catch (IllegalStateException x){
             rejected(1);
             throw x;
         }
     }

    @Override
     public boolean addAll(Collection<? extends E> c) {
         // The size before and after is the only way to tell how much of c went in when the
         // wrapped addAll fails part way. Example: size 5 before, c holds 4, failure after 2
         // added, so delta is 2, arrived(2) and rejected(4 - 2 = 2). Concurrent removals can make
         // delta 0 or less, and then all of c is counted as rejected.
         int size = size();
         boolean addAll;
         try {
             addAll = q.addAll(c);
         } catch (RuntimeException ex) {
             // Hm, could have been some added.  Count delta from before and after.  Deletes may have happened as well.
             int delta = size() - size;
             if (delta > 0) {
                 arrived(delta);
             }
             // With a null c there is nothing to count as rejected.
             if (c == null) {
                 delta = 0;
             } else if (delta > 0) {
                 delta = c.size() - delta;
                 if (delta < 0){
                     delta = 0;
                 }
             } else {
                 delta = c.size();
             }
             if (delta > 0) {
                 rejected(delta);
             }
             throw ex;
         }
         // On success every element of c is counted as arrived, whatever the actual change in
         // size. A false return means the queue did not change, per the Collection contract. The
         // else branch then usually finds delta 0 and counts all of c as rejected.
         if (addAll) {
             if (c != null) {
                 arrived(c.size());
             }
         } else {
             // Hm, could have been some added - so count delta from before and after.  Deletes may have happened as well.
             int delta = size() - size;
             if (delta > 0) {
                 arrived(delta);
             }
             if (c == null) {
                 delta = 0;
             } else if (delta > 0) {
                 delta = c.size() - delta;
                 if (delta < 0){
                     delta = 0;
                 }
             } else {
                 delta = c.size();
             }
             if (delta > 0) {
                 rejected(delta);
             }
         }
         return addAll;
     }

    @Override
     public E remove() {
         // On an empty queue q.remove() throws before serviced(1), so only real removals are
         // counted.
         E remove = q.remove();
         serviced(1);
         return remove;
     }

    @Override
     public boolean removeAll(Collection<?> c) {
         // Removals are counted as serviced from the drop in size. Concurrent adds can hide some
         // of them. A false return counts nothing.
         int size = size();
         boolean removeAll;
         try {
             removeAll = q.removeAll(c);
         } catch (RuntimeException ex) {
             // Hm, could have been some removed.  Count delta from before and after.  Adds may have happened as well.
             int delta = size - size();
             if (delta > 0) {
                 serviced(delta);
             }
             throw ex;
         }
         if (removeAll) {
             // Hm, could have been some removed.  Count delta from before and after.  Adds may have happened as well.
             int delta = size - size();
             if (delta > 0) {
                 serviced(delta);
             }
         }
         return removeAll;
     }

    @Override
     public boolean retainAll(Collection<?> c) {
         // Same rule as removeAll: elements dropped by retainAll count as serviced, measured by
         // the drop in size.
         int size = size();
         boolean retainAll;
         try {
             retainAll = q.retainAll(c);
         } catch (RuntimeException ex) {
             // Hm, could have been some removed.  Count delta from before and after.  Adds may have happened as well.
             int delta = size - size();
             if (delta > 0) {
                 serviced(delta);
             }
             throw ex;
         }
         if (retainAll) {
             // Hm, could have been some removed.  Count delta from before and after.  Adds may have happened as well.
             int delta = size - size();
             if (delta > 0) {
                 serviced(delta);
             }
         }
         return retainAll;
     }

    @Override
     public void clear() {
         q.clear();
         
         // Clearing resets every statistic on both sides instead of counting the cleared items as
         // serviced.
         reset();
     }
    
    @Override
    public E element() {
    	return q.element();
    }

    @Override
    public E peek() {
    	return q.peek();
    }

    @Override
    public boolean contains(Object o) {
    	return q.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
    	return q.containsAll(c);
    }

    @Override
    public boolean isEmpty() {
    	return q.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
    	// Removals through this iterator bypass the statistics.
    	return q.iterator();
    }

    @Override
    public int size() {
    	return q.size();
    }

    @Override
    public Object[] toArray() {
    	return q.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
    	return q.toArray(a);
    }
    
    
    // -- DESCRIPTIONS --
    protected String getDescription( MBeanInfo info) {
    	String description = "Bean to report both instantaneous readings and periodic statistics for the Queue.";
        
    	return description;
    }

    
    /**
     * StandardMBean asks this for each attribute's text. Names are the getter names without "get",
     * and names not listed fall to "Unknown attribute".
     */
    protected String getDescription( MBeanAttributeInfo info ) {
      String description = null;
    
      // -- ATTRIBUTES --
      // IQueueStatistics
      if( info.getName().equals( "NumTotalArrivals")){
        description = "The total number of arrivals since startup or reset() called.";
      } else if (info.getName().equals("NumTotalServiced")){
        description = "The total number serviced since startup or reset() called.";
      } else if (info.getName().equals("NumTotalRejected")) {
          description = "The total number rejected due to full capacity since startup or reset() called.  Note that caller determines whether to drop or resubmit.";
      } else if( info.getName().equals( "NumArrivalsInInterval")){
        description = "The number of arrivals in the current statistics interval (StatsInterval).";
      } else if( info.getName().equals( "NumServicedInInterval")){
        description = "The number serviced in the current statistics interval (StatsInterval).";
      } else if (info.getName().equals("NumRejectedInInterval")){
          description = "The number of submissions rejected due to full capacity in the current statistics interval (StatsInterval).  Note that caller determines whether to drop or resubmit.";
      } else  if( info.getName().equals( "AvgArrivalRate")){
        description = "The cumulative moving average number of items queued per millisecond based on StatsNumIntervalsForAvg samples.";
      } else if (info.getName().equals("AvgServiceRate")){
        description = "The cumulative moving average number of items serviced per millisecond based on StatsNumIntervalsForAvg samples.";
      } else if( info.getName().equals( "ArrivalsExceedServiced")){
        description = "1 if during the last StatsInterval, the number of arrivals (NumServicedInInterval) exceeded the number serviced (NumServicedInInterval), or 0 otherwise.";
      } else if (info.getName().equals("ArrivalsToServicedRatio")){
          description = "Ratio of NumArrivalsInInterval to NumServicedInInterval.";
      } else if (info.getName().equals("MaxArrivalBurst")){
          description = "The largest burst of queued items during a StatsInterval since startup or reset() called.";
      } else if (info.getName().equals("MaxServiceBurst")) {
          description = "The largest number of items serviced during a StatsInterval since startup or reset() called.";
      } else if( info.getName().equals( "StatsInterval")){
        description = "The sampling interval in milliseconds used to calculate the max and average attributes.  When set, reset() is called internally.  Minimum value is 1000 (1 second).";
      } else if( info.getName().equals( "StatsNumIntervalsForAvg")){
        description = "Get the number of statistical sampling intervals used to compute average attributes.  -1 indicates use all intervals since startup or reset().  When set, reset() is called internally.";
      } else if( info.getName().equals( "HighWaterMark")){
        description = "The highest number of queued items in the queue's lifetime.";
      } else if( info.getName().equals( "QueueSize")){
        description = "The current number of queued items in the queue.";
      } else if( info.getName().equals( "RemainingCapacity")){
        description = "The Difference between allowed size and QueueSize.  Always Integer.MAX_VALUE if the queue is unbounded.";
      } else if( info.getName().equals( "PercentFull")){
        description = "The Ratio of QueueSize to allowed size.  Always 0 if the queue is unbounded.";
      } else if( info.getName().equals( "Running")) {
          description = "Indicates whether statistics are being gathered.  1=yes, 0=no.  Does not affect actual queue processing.  From a stats point of view, it is as if nothing is entering or exiting the queue.";
      } else  if( info.getName().equals( "StringHeadings")){
        description = "A list containing the headings that correspond to the StringValues list.";
      } else  if( info.getName().equals( "StringValues")){
      description = "A list containing the values that correspond to the StringHeadings list.";
      } else {
        description = "Unknown attribute [" + info.getName() + "]";
      }
    
      return( description );
    }
    
    protected String getDescription(MBeanOperationInfo op, MBeanParameterInfo param, int sequence){
      String description = null;
    
      // -- PARAMETERS --
      // start stop reset
      if (op.getName().equals("start")){
          if( sequence == 0) {
            description = "";
          } 
      } else if (op.getName().equals("stop")){
        if( sequence == 0) {
            description = "";
          }      
      } else if (op.getName().equals("reset")){
          if( sequence == 0) {
            description = "";
          }      
      } else {
        description = "Unknown parameter [" + op.getName() + "] #" + sequence;
      }
        
      return( description );
    }
    
    protected String getParameterName(MBeanOperationInfo op, MBeanParameterInfo param, int sequence){
        String description = null;
        
        // -- PARAMETER NAMES --
        // start stop reset
        if (op.getName().equals("start")){
          if( sequence == 0) {
            description = "";
          } 
        } else if (op.getName().equals("stop")){
          if( sequence == 0) {
              description = "";
            }      
        } else if (op.getName().equals("reset")){
            if( sequence == 0) {
              description = "";
            }      
        } else {
          description = op.getName() + "UnknownParameter" + sequence;
        }          
        return description;
      }
    
    /**
     * Only the zero-argument forms of start, stop and reset get a description. Any other operation
     * returns null.
     */
    protected String getDescription( MBeanOperationInfo info ) {
        String description = null;
        
        // -- OPERATIONS --
        if (info.getName().equals("start") || info.getName().equals("stop") || info.getName().equals("reset")){
          
          MBeanParameterInfo[] params = info.getSignature();
          String[] signature = new String[params.length];
          for (int i = 0; i < params.length; i++){
            signature[i] = params[i].getType();
          }
          String[] methodSignature = new String[] {};
          // Only doing the method descriptions
          if (Arrays.equals(signature, methodSignature)){
              if (info.getName().equals( "start")) {
                  description = "Starts the statistics gathering.  This does not reset the stats.  Running will report 1.";
              } else if (info.getName().equals( "stop")) {
                  description = "Stops the statistics gathering, and freezes all values.  Running will report 0.";
              } else if (info.getName().equals( "reset")) {
                  description = "Reset all the statistics computed based on StatsInterval - like Max and Avg attributes";
              }
          } else {
            description = "Unknown operation [" + info.getName() + "] " + params.length;
          }
        }
        
        return description;
      }
}
