/*
 * Probe contract typed for double readings: one value and a list.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface IProbeDoubleMXBean extends IProbeMXBean {


	public double getValue();
	public List<Double> getValues();
}
