package com.obmenix.isxc.jmx.impl;

import com.obmenix.isxc.jmx.IProbeMXBean;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Exposes methods to register an ISXC probe bean in the JVM's MX bean
 * server. It uses the name passed in to create a canonical name.
 *
 */
public final class ProbeJmxifier {
	
	private static final Logger LOG = Logger.getLogger(ProbeJmxifier.class);
	
	private ProbeJmxifier() { }
	
	
	/**
	 * Registers a JMX bean instance in the platform MX bean server
	 * 
	 * @param probeName Name of the probe on which the bean will be registered. This
	 * will also be used when creating the canonical name for the bean.
	 * @param probe The bean to register
	 */
	public static synchronized void register(String probeName, IProbeMXBean probe) {


		// Construct the JMX bean MX bean name
		String mxBeanName = IProbeMXBean.JMX_DOMAIN + ":name=" + probeName;
		LOG.info("mxBeanName: " + mxBeanName);
		// The method is synchronized so that the unregister and register steps for a name are not
		// interleaved by another register call. Other users of the server are not covered by this
		// lock.
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName beanObjectName = null;

		// All JMX failures below are logged and not rethrown, so the caller cannot tell whether
		// registration succeeded.
		try {
			beanObjectName = new ObjectName(mxBeanName);
		} catch (MalformedObjectNameException e) {
			LOG.error(probeName, e);
		} catch (NullPointerException e) {
			LOG.error(probeName, e);
		}
		if (beanObjectName == null) {
			return;
		}

		// If the bean has been previously registered under the canonical name,
		// then reregister it with the new instantiation
		if (mbs.isRegistered(beanObjectName)) {

			LOG.info("Reregistering JMX bean of name: "
					+ probeName
					+ ".  Prior JMX bean instance of the same name will be unregistered.");

			// The last register call for a probeName wins. The earlier probe instance is no longer
			// reachable through JMX.
			try {
				mbs.unregisterMBean(beanObjectName);
			} catch (MBeanRegistrationException e) {
				LOG.error(probeName, e);
			} catch (InstanceNotFoundException e) {
				LOG.error(probeName, e);
			}
		}

		// Finally register the bean probe
		try {
			mbs.registerMBean(probe, beanObjectName);
		} catch (InstanceAlreadyExistsException e) {
			LOG.error(probeName, e);
		} catch (MBeanRegistrationException e) {
			LOG.error(probeName, e);
		} catch (NotCompliantMBeanException e) {
			LOG.error(probeName, e);
		}
	}

}
