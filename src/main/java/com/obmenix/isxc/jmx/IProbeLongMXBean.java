/*
 * Probe contract typed for long readings: one value and a list.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface IProbeLongMXBean extends IProbeMXBean {


	public long getValue();
	public List<Long> getValues();
	
}
