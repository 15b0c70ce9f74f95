/*
 * Tests HostImpl and HostUtils. HostImpl's formatting, URL building, ordering, equality and
 * copying are checked first. The HostUtils tests cover resolving host strings and URLs into Host
 * objects, MAC and URL text, hostname rules, and a TCP ping against a real loopback socket. Name
 * lookups use localhost and a name under the reserved .invalid domain, so the expected results
 * hold on any machine.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class HostTest
{
	@Test
	public void hostImplFormatsComparesAndCopies() throws Exception
	{
		// The fourth argument turns on SSL, which gives https and the "(SSL)" suffix. The fifth
		// (false here) keeps the host shown by its IP.
		HostImpl ip = new HostImpl("127.0.0.1", "localhost", 8443, true, false);
		assertEquals("127.0.0.1", ip.getHostString());
		assertEquals("127.0.0.1:8443 (SSL)", ip.toString());
		assertEquals("https://127.0.0.1:8443/a", ip.createURL("/a").toString());
		// A path without a leading slash gets one.
		assertEquals("https://127.0.0.1:8443/a", ip.createURLAsString("a"));
		
		HostImpl byName = new HostImpl("127.0.0.1", "localhost", 80, false, true);
		assertEquals("localhost", byName.getHostString());
		assertEquals("localhost", byName.toString());
		// A host contacted by name sorts before one contacted by IP.
		assertTrue(byName.compareTo(ip) < 0);
		assertTrue(ip.compareTo(byName) > 0);
		
		HostImpl copy = new HostImpl(ip);
		assertEquals(ip, copy);
		assertEquals(ip.hashCode(), copy.hashCode());
		assertNotEquals(ip, byName);
		assertTrue(ip.compareTo(new HostImpl("127.0.0.1", null, 9000, true, false)) < 0);
		// A null hostname does not change the ordering when IP, port and SSL match.
		assertEquals(0, ip.compareTo(new HostImpl("127.0.0.1", null, 8443, true, false)));
		
		byName.setHostName(null);
		// equals includes the hostname, so clearing it breaks equality.
		assertNotEquals(byName, new HostImpl("127.0.0.1", "localhost", 80, false, true));
	}
	
	@Test
	public void cloneIsEqualAndSeparate()
	{
		HostImpl host = new HostImpl("127.0.0.1", "localhost", 8080, false, false);
		HostImpl copy = (HostImpl)host.clone();
		assertNotSame(host, copy);
		assertEquals(host, copy);
		copy.setPort(9090);
		assertEquals(8080, host.getPort());
	}
	
	@Test
	public void hostImplRefusesBadIp()
	{
		try
		{
			// A null IP is expected to give NullPointerException, and three-octet text to give
			// IllegalArgumentException.
			new HostImpl(null, "h", 80, false, false);
			fail();
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			new HostImpl("127.0.0", "h", 80, false, false);
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}
	
	@Test
	public void resolveTakesPortFromHostString()
	{
		Host host = HostUtils.resolve("127.0.0.1:8443", true);
		assertEquals(8443, host.getPort());
		assertTrue(host.isSSL());
		assertFalse(host.isContactAsHostName());
		assertEquals(new IPAddress("127.0.0.1"), host.getIpAddress());
		// With no port in the text, the port falls back to 80.
		assertEquals(80, HostUtils.resolve("127.0.0.1", false).getPort());
		
		try
		{
			// The text's port 8443 differs from the 8080 argument, which is expected to be
			// rejected.
			HostUtils.resolve("127.0.0.1:8443", 8080, true);
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}
	
	@Test
	public void resolveLooksUpNames() throws Exception
	{
		Host host = HostUtils.resolve("localhost", 8080, false);
		assertTrue(host.isContactAsHostName());
		assertEquals("localhost", host.getHostName());
		assertEquals("127.0.0.1", host.getIpAddress().toString());
		// A name that cannot be resolved gives null rather than an exception.
		assertNull(HostUtils.resolve("no-such-host.invalid", false));
	}
	
	@Test
	public void createFromURLFillsInDefaultPorts() throws Exception
	{
		assertEquals(443, HostUtils.createFromURL("https://127.0.0.1/x").getPort());
		Host http = HostUtils.createFromURL("http://127.0.0.1/x");
		assertEquals(80, http.getPort());
		assertFalse(http.isSSL());
		assertEquals(8080, HostUtils.createFromURL("http://127.0.0.1:8080/x").getPort());
	}
	
	@Test
	public void macTextRoundTrips()
	{
		// The long holds the six octets in order. Case and a colon or hyphen separator make no
		// difference.
		assertEquals(0x001A2B3C4D5EL, HostUtils.macToLong("00:1a:2B:3C:4D:5E"));
		assertEquals(0xFFEEDDCCBBAAL, HostUtils.macToLong("FF-EE-DD-CC-BB-AA"));
		// Formatting always gives upper-case hex with colons.
		assertEquals("00:1A:2B:3C:4D:5E", HostUtils.macToString(0x001A2B3C4D5EL));
		for (String bad : new String[] { "00:1A:2B:3C:4D:5G", "00:1A:2B:3C:4D" })
		{
			try
			{
				HostUtils.macToLong(bad);
				fail(bad);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
	}
	
	@Test
	public void urlTextAndHostnameRules()
	{
		assertEquals("https://h:8443/p", HostUtils.createURLAsString("h", true, 8443, "p"));
		// Port 0 is left out of the URL, and an existing leading slash is not doubled.
		assertEquals("http://h/p", HostUtils.createURLAsString("h", false, 0, "/p"));
		assertTrue(HostUtils.isValidHostname("host-1.example.com"));
		assertFalse(HostUtils.isValidHostname("a..b"));
		assertFalse(HostUtils.isValidHostname("host-.example.com"));
		// A name made only of digits is refused.
		assertFalse(HostUtils.isValidHostname("123"));
	}
	
	@Test
	public void pingsOnlyAListeningPort() throws Exception
	{
		int closedPort;
		// Binds a free port on loopback so the ping finds it listening. Once the socket is closed,
		// the same port must refuse.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
		{
			assertTrue(HostUtils.isHostPingable("127.0.0.1", server.getLocalPort()));
			closedPort = server.getLocalPort();
		}
		assertFalse(HostUtils.isHostPingable("127.0.0.1", closedPort));
	}
}
