/*
 * Probe contract typed for int readings: one value and a list.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface IProbeIntegerMXBean extends IProbeMXBean {

	public int getValue();
	public List<Integer> getValues();
	
}
