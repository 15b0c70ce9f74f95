/*
 * Runs a short demonstration of the utilities. A QueueWorker prints each of three queued strings,
 * and the arrival and serviced counts of the matching queue bean are then read from the platform
 * MBean server. IsxcJmxMaster stops and restarts every bean, with the bean's Running attribute
 * printed after each step. Last, a host string is resolved, an address is tested against a CIDR
 * range, and the worker is stopped.
 */
import com.obmenix.isxc.jmx.impl.IsxcJmxMaster;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.HostUtils;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.util.worker.QueueWorker;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Queues a few items on a worker with a JMX queue bean, reads the bean's counts, and uses the
 * host and address helpers.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		QueueWorker<String> worker = new QueueWorker<String>(
			item -> System.out.println("processed " + item), "example-worker", "example");
		for (String item : new String[] { "a", "b", "c" })
		{
			worker.queue(item);
		}
		// Gives the worker time to handle the three items before the counts are read, so
		// NumTotalServiced can catch up with NumTotalArrivals.
		Thread.sleep(200);

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// The bean is looked up under the same "example" text that was passed as the worker's last
		// argument.
		ObjectName queueBean = new ObjectName("IsxcQueues:name=example");
		System.out.println("NumTotalArrivals: " + mbs.getAttribute(queueBean, "NumTotalArrivals"));
		System.out.println("NumTotalServiced: " + mbs.getAttribute(queueBean, "NumTotalServiced"));

		IsxcJmxMaster master = new IsxcJmxMaster();
		master.stopAll();
		System.out.println("Running after stopAll: " + mbs.getAttribute(queueBean, "Running"));
		master.startAll();
		System.out.println("Running after startAll: " + mbs.getAttribute(queueBean, "Running"));

		// The port comes from the text after the colon, and the false argument leaves SSL off.
		Host host = HostUtils.resolve("127.0.0.1:8080", false);
		System.out.println("Host: " + host + " (IP " + host.getIpAddress() + ", port " + host.getPort() + ")");
		System.out.println("10.1.2.3 in 10.0.0.0/8: " + new IPAddress("10.1.2.3").isInRange("10.0.0.0/8"));
		// Stops the worker only after all bean reads are done.
		worker.stopWorking();
	}
}
