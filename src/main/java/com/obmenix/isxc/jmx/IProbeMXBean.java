/*
 * Common probe contract; IsxcJmxMaster calls its start, stop and reset operations on each bean in
 * this domain that implements it.
 */
package com.obmenix.isxc.jmx;

public interface IProbeMXBean extends ILoggableMXBean {


	public static final String JMX_DOMAIN = "IsxcProbes";
	
	public String getMessage();
	public void doOperation(String operation, String arg0);
	
	public void start();
	public void stop();
	public int getRunning();
	public void reset();
	
}
