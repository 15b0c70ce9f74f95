/*
 * Probe contract typed for short readings: one value and a list.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface IProbeShortMXBean extends IProbeMXBean {


	public short getValue();
	public List<Short> getValues();
	
}
