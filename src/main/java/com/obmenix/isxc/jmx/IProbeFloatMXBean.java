/*
 * Probe contract typed for float readings: one value and a list.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface IProbeFloatMXBean extends IProbeMXBean {


	public float getValue();
	public List<Float> getValues();
	
}
