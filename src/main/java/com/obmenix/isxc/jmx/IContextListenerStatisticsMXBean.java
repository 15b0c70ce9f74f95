/*
 * Declares the management view of context-listener statistics as MXBean attributes: counts of read
 * passes, transactions, reads by kind, fired events and compressed reads, each with an in-interval
 * counterpart, plus rate and burst figures. Under MXBean rules each getter becomes an attribute,
 * and each setter makes its attribute writable.
 */
package com.obmenix.isxc.jmx;

public interface IContextListenerStatisticsMXBean extends ILoggableMXBean {


	/**
	 * No query in IsxcJmxMaster targets this domain, so the master's start, stop and reset
	 * operations do not reach beans registered under it.
	 */
	public static final String JMX_DOMAIN = "IsxcContextListeners";
	
	public long getNumTotalReadPasses();
	public long getNumTotalTxns();
	public long getNumTotalReads();
	public long getNumVarCreateReads();
	public long getNumVarDeleteReads();
	public long getNumVarUpdateReads();
	public long getNumMetaUpdateReads();
	public long getNumEventsFired();
	public long getNumCompressedReads();
	public long getNumTotalReadPassesInInterval();
	public long getNumTotalTxnsInInterval();
	public long getNumTotalReadsInInterval();
	public long getNumVarCreateReadsInInterval();
	public long getNumVarDeleteReadsInInterval();
	public long getNumVarUpdateReadsInInterval();
	public long getNumMetaUpdateReadsInInterval();
	public long getNumEventsFiredInInterval();
	public long getNumCompressedReadsInInterval();
	public long getAvgReadRate();
	public long getMaxReadBurst();
	public long getStatsInterval();
	public void setStatsInterval(long statsInterval);
	public int getStatsNumIntervalsForAvg();
	public void setStatsNumIntervalsForAvg(int statsNumIntervalsForAvg);

	public void start();
	public void stop();
	public int getRunning();
	public void reset();
}
