/*
 * Declares the master control operations: creating gauge, counter and string monitors over a name
 * pattern and an attribute, removing a bean by name, and starting, stopping or resetting
 * queue-statistics and probe beans together.
 */
package com.obmenix.isxc.jmx;

public interface IIsxcJmxMasterMXBean {

	public static final String MASTER_JMX_DOMAIN = "IsxcMaster";
	public static final String MONITORS_JMX_DOMAIN = "IsxcMonitors";
	
	public String createGaugeMonitor(String beanName, String observedObjectsString, String observedAttribute);
	public String createCounterMonitor(String beanName, String observedObjectsString, String observedAttribute);
	public String createStringMonitor(String beanName, String observedObjectsString, String observedAttribute);
	public void removeJmxBean(String beanName);
	
	public void startQueueStats();
	
	public void startProbes();
	
	public void startAll();

	public void stopQueueStats();
	
	public void stopProbes();
	
	public void stopAll();

	public void resetQueueStats();
	
	public void resetProbes();
	
	public void resetAll();
}
