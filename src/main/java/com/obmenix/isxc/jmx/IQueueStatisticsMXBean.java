/*
 * Declares queue-statistics attributes: totals and in-interval counts of arrivals, serviced and
 * rejected items, averages, bursts, a high-water mark, live size, remaining capacity and fill
 * percentage. BlockingQueueJmxifier implements it over a wrapped queue, and IsxcJmxMaster finds
 * such beans by this domain and this type to start, stop or reset them.
 */
package com.obmenix.isxc.jmx;

public interface IQueueStatisticsMXBean extends ILoggableMXBean {
		

	public static final String JMX_DOMAIN = "IsxcQueues";
	
	public int getNumTotalArrivals();
	public int getNumTotalServiced();
	public int getNumTotalRejected();
	public int getNumArrivalsInInterval();
	public int getNumServicedInInterval();
	public int getNumRejectedInInterval();
	public int getAvgArrivalRate();
	public int getAvgServiceRate();
	public int getArrivalsExceedServiced();
	public int getArrivalsToServicedRatio();
	public int getMaxArrivalBurst();
	public int getMaxServiceBurst();
	public int getStatsInterval();
	public void setStatsInterval(int statsInterval);
	public int getStatsNumIntervalsForAvg();
	public void setStatsNumIntervalsForAvg(int statsNumIntervalsForAvg);
	
	public int getHighWaterMark();
	
	public int getQueueSize();
	public int getRemainingCapacity();
	public int getPercentFull();
	
	public void start();
	public void stop();
	public int getRunning();
	public void reset();
}
