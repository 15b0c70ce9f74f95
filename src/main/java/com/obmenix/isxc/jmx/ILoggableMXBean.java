/*
 * Exposes two string-list attributes, one for headings and one for values.
 */
package com.obmenix.isxc.jmx;

import java.util.List;

public interface ILoggableMXBean {
	public List<String> getStringHeadings();
	public List<String> getStringValues();
}
