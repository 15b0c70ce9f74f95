/*
 * Registers itself at construction as the master control bean in the platform MBean server, then
 * acts on other beans found there. For start, stop and reset it queries the queue or probe domain
 * for beans of the matching interface, builds an MXBean proxy for each bean, and calls the
 * operation through that proxy. The All variants handle queues first, then probes. Monitor
 * creation registers a JDK monitor under the monitors domain, replacing any bean of the same name,
 * and points it at the beans a name pattern matches. Checked failures are logged rather than
 * thrown.
 */
package com.obmenix.isxc.jmx.impl;

import com.obmenix.isxc.jmx.IIsxcJmxMasterMXBean;
import com.obmenix.isxc.jmx.IProbeMXBean;
import com.obmenix.isxc.jmx.IQueueStatisticsMXBean;
import com.obmenix.isxc.util.StackUtils;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.StringValueExp;
import javax.management.monitor.MonitorMBean;

import org.apache.log4j.Logger;

/**
 * Creation of an instance of this class registers an MXBean in the platform
 * MBean server of the JVM within which it is running. It provides an
 * interface for master control of common ISXC modules.
 * 
 */
public final class IsxcJmxMaster implements IIsxcJmxMasterMXBean {

	private final Logger LOG = Logger.getLogger(this.getClass());

	/**
	 * Set in init from the platform server; every query, registration and proxy in this class goes
	 * through it.
	 */
	private MBeanServer mbs;
	private String mxBeanName;
	private ObjectName objectName;

	/**
	 * Selects which operation execOpQueues and execOpProbes apply to each bean they find.
	 */
	private static enum OP {
		START, STOP, RESET
	};

	/**
	 * Creates an IsxcJmxMaster reference and creates an MXBean for it
	 * 
	 */
	public IsxcJmxMaster() {

		// A second instance in the same JVM finds the name already taken, and init logs the
		// InstanceAlreadyExistsException, so the first instance stays registered.
		init();

	}

	private void init() {

		// Resolves to IsxcMaster:name=IsxcJmxMaster.
		mxBeanName = MASTER_JMX_DOMAIN + ":name=" + this.getClass().getSimpleName();
		LOG.info("mxBeanName: " + mxBeanName);

		if (this.mbs == null) {
			this.mbs = ManagementFactory.getPlatformMBeanServer();
		}

		this.objectName = null;
		try {
			objectName = new ObjectName(mxBeanName);
		} catch (MalformedObjectNameException e) {
			LOG.error(mxBeanName, e);
		} catch (NullPointerException e) {
			LOG.error(mxBeanName, e);
		}

		try {
			// Checked registration exceptions are logged here rather than passed to the caller of
			// the constructor.
			mbs.registerMBean(this, objectName);
		} catch (InstanceAlreadyExistsException e) {
			LOG.error(mxBeanName, e);
		} catch (MBeanRegistrationException e) {
			LOG.error(mxBeanName, e);
		} catch (NotCompliantMBeanException e) {
			LOG.error(mxBeanName, e);
		}
	}

	/**
	 * Start all queue statistics and probe functions
	 */
	public void startAll() {

		// Each pass catches its own exceptions, so a failure while handling queues still lets the
		// probe pass run.
		startQueueStats();

		startProbes();

	}

	/**
	 * Stops all queue statistics and probes
	 */
	public void stopAll() {

		stopQueueStats();

		stopProbes();

	}

	/**
	 * Resets all probes and queue statistics functions
	 */
	public void resetAll() {

		resetQueueStats();

		resetProbes();

	}

	public void startQueueStats() {

		execOpQueues(OP.START);
	}

	public void stopQueueStats() {

		execOpQueues(OP.STOP);
	}

	public void resetQueueStats() {

		execOpQueues(OP.RESET);
	}

	private void execOpQueues(OP op) {

		try {
			// The domain pattern and the instance test must both match, so a bean in IsxcQueues
			// that does not implement IQueueStatisticsMXBean is skipped.
			QueryExp exp = Query.isInstanceOf(new StringValueExp(
					"com.obmenix.isxc.jmx.IQueueStatisticsMXBean"));
			Set<ObjectInstance> isxcQueues = mbs.queryMBeans(new ObjectName(
					IQueueStatisticsMXBean.JMX_DOMAIN + ":*"), exp);

			// The loop sits inside one try block, so an exception from any bean ends the pass, and
			// beans later in the set are not reached.
			for (ObjectInstance oi : isxcQueues) {

				// The proxy forwards each call through the server to the registered bean, so the
				// operation runs on that bean itself.
				IQueueStatisticsMXBean queueProxy = JMX.newMXBeanProxy(mbs,
						oi.getObjectName(), IQueueStatisticsMXBean.class);

				if (queueProxy != null) {
					switch (op) {
					case START:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " starting stats on " + oi.getObjectName());
						queueProxy.start();
						break;

					case STOP:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " stopping stats on " + oi.getObjectName());
						queueProxy.stop();
						break;

					case RESET:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " resetting stats on " + oi.getObjectName());
						queueProxy.reset();
						break;

					default:
						LOG.error("Bad OP on "
								+ StackUtils.getCallingMethod() );
						break;
					}

				} else {
					LOG.warn(this.getClass().getSimpleName()
							+ " could not get an MXBean proxy for "
							+ oi.getObjectName());
				}
			}

		} catch (Exception e) {
			LOG.error(mxBeanName, e);
		}
	}

	public void startProbes() {

		execOpProbes(OP.START);

	}

	public void stopProbes() {

		execOpProbes(OP.STOP);

	}

	public void resetProbes() {

		execOpProbes(OP.RESET);
	}

	private void execOpProbes(OP op) {

		try {
			// Same query as the queue pass, matching IProbeMXBean in the IsxcProbes domain; beans
			// implementing a typed probe interface also qualify, because those interfaces extend
			// it.
			QueryExp exp = Query.isInstanceOf(new StringValueExp(
					"com.obmenix.isxc.jmx.IProbeMXBean"));
			Set<ObjectInstance> isxcProbes = mbs.queryMBeans(new ObjectName(
					IProbeMXBean.JMX_DOMAIN + ":*"), exp);

			for (ObjectInstance oi : isxcProbes) {

				// The base interface is enough here, because only start, stop and reset are
				// called.
				IProbeMXBean probeProxy = JMX.newMXBeanProxy(mbs,
						oi.getObjectName(), IProbeMXBean.class);

				if (probeProxy != null) {
					switch (op) {
					case START:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " starting probe "
									+ oi.getObjectName());
						probeProxy.start();
						break;

					case STOP:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " stoping probe " + oi.getObjectName());
						probeProxy.stop();
						break;

					case RESET:
						if (LOG.isDebugEnabled())
							LOG.debug(this.getClass().getSimpleName()
									+ " resetting probe " + oi.getObjectName());
						probeProxy.reset();
						break;

					default:
						LOG.error("Bad OP on "
								+ StackUtils.getCallingMethod() );
						break;
					}

				} else {
					LOG.warn(this.getClass().getSimpleName()
							+ " could not get an MXBean proxy for "
							+ oi.getObjectName());
				}
			}

		} catch (Exception e) {
			LOG.error(mxBeanName, e);
		}
	}

	public String createGaugeMonitor(String beanName,
			String observedObjectsString, String observedAttribute) {

		// The monitor class is named as a string, so the server creates the instance itself
		// through createMBean.
		return createMonitor(beanName, observedObjectsString,
				observedAttribute, "javax.management.monitor.GaugeMonitor");
	}

	public String createCounterMonitor(String beanName,
			String observedObjectsString, String observedAttribute) {

		return createMonitor(beanName, observedObjectsString,
				observedAttribute, "javax.management.monitor.CounterMonitor");
	}

	public String createStringMonitor(String beanName,
			String observedObjectsString, String observedAttribute) {

		return createMonitor(beanName, observedObjectsString,
				observedAttribute, "javax.management.monitor.StringMonitor");
	}

	private String createMonitor(String beanName,
			String observedObjectsString, String observedAttribute,
			String monitorClassName) {

		// Example: beanName qGauge, pattern IsxcQueues:* and attribute QueueSize register
		// IsxcMonitors:name=qGauge, make it observe every bean in that domain, and return that
		// canonical name.
		String canonicalBeanName = MONITORS_JMX_DOMAIN + ":name=" + beanName;
		ObjectName monitorBeanName = null;

		try {
			monitorBeanName = new ObjectName(canonicalBeanName);
		} catch (MalformedObjectNameException e) {
			LOG.error(beanName, e);
		} catch (NullPointerException e) {
			LOG.error(beanName, e);
		}
		// A null or malformed bean name returns null before anything is registered.
		if (monitorBeanName == null) {
			return null;
		}

		// Any bean already under this name, monitor or not, is unregistered first so the new
		// monitor can take the name; if the old bean stays registered, createMBean fails with
		// InstanceAlreadyExistsException and the call returns null.
		if (mbs.isRegistered(monitorBeanName)) {

			LOG.info("Reregistering JMX bean of name: "
					+ beanName
					+ ".  Prior JMX bean instance of the same name will be unregistered.");

			try {
				mbs.unregisterMBean(monitorBeanName);
			} catch (MBeanRegistrationException e) {
				LOG.error(beanName, e);
			} catch (InstanceNotFoundException e) {
				LOG.error(beanName, e);
			}
		}

		boolean success = false;
		ObjectInstance beanInstance = null;

		try {
			// A monitor created this way starts out inactive, and nothing here calls start on it.
			beanInstance = mbs.createMBean(monitorClassName, monitorBeanName);
			monitorBeanName = beanInstance.getObjectName();
			success = true;
		} catch (InstanceAlreadyExistsException e) {
			LOG.error(beanName, e);
		} catch (NotCompliantMBeanException e) {
			LOG.error(beanName, e);
		} catch (MBeanException e) {
			LOG.error(beanName, e);
		} catch (ReflectionException e) {
			LOG.error(beanName, e);
		}
		// Without a new monitor there is nothing to observe through the proxy.
		if (!success) {
			return null;
		}

		MonitorMBean monitorProxy = null;
		// Null and empty strings both mean that part is skipped; the proxy is built only when at
		// least one part is given.
		boolean processObserved = (observedObjectsString != null && !observedObjectsString
				.isEmpty());
		boolean processAttribute = (observedAttribute != null && !observedAttribute
				.isEmpty());

		if (processObserved || processAttribute) {

			monitorProxy = JMX.newMBeanProxy(mbs, monitorBeanName,
					MonitorMBean.class);
		}

		Set<ObjectName> observed = null;
		if (processObserved) {
			try {
				// The string is used as a pattern, so it can match many beans, one or none. A
				// malformed pattern is logged and leaves observed null, and the attribute is still
				// set below.
				observed = mbs.queryNames(new ObjectName(observedObjectsString),
						null);
			} catch (MalformedObjectNameException e) {
				LOG.error(beanName, e);
			} catch (NullPointerException e) {
				LOG.error(beanName, e);
			}
		}

		if (observed != null) {
			for (ObjectName s : observed) {

				// Each matched name is added to this one monitor's observed set.
				monitorProxy.addObservedObject(s);

			}
		}

		if (processAttribute) {
			monitorProxy.setObservedAttribute(observedAttribute);
		}

		if (success) {
			// The canonical form sorts key properties; with a single name key it equals the string
			// built above.
			return monitorBeanName.getCanonicalName();
		} else {
			return null;
		}
	}

	/**
	 * Accepts any registered name, not just monitors, so queue beans, probe beans and the master
	 * itself can be removed this way. A malformed name, or one that is not registered, returns
	 * with at most a log entry.
	 */
	public void removeJmxBean(String canonicalBeanName) {

		ObjectName beanObjectName = null;

		try {
			beanObjectName = new ObjectName(canonicalBeanName);
		} catch (MalformedObjectNameException e) {
			LOG.error(canonicalBeanName, e);
		} catch (NullPointerException e) {
			LOG.error(canonicalBeanName, e);
		}
		if (beanObjectName == null) {
			return;
		}

		if (mbs.isRegistered(beanObjectName)) {

			LOG.info("Unregistering JMX bean of name: " + canonicalBeanName);

			try {

				mbs.unregisterMBean(beanObjectName);

			} catch (MBeanRegistrationException e) {
				LOG.error(canonicalBeanName, e);
			} catch (InstanceNotFoundException e) {
				LOG.error(canonicalBeanName, e);
			}
		}
	}
}
