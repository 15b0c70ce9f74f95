/*
 * Tests IPAddress parsing, validation, numeric value, range matching, ordering, and lookups of the
 * local machine's addresses. Text may carry a ":port" suffix, which is ignored for value and
 * equality. The lookup test depends on the machine's interfaces, so it checks the LAN address only
 * when one exists.
 */
package com.obmenix.isxc.util;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class IPAddressTest
{
	@Test
	public void parsesDottedText()
	{
		IPAddress ip = new IPAddress("192.168.1.200:80");
		assertEquals("192.168.1.200", ip.toString());
		// The octets are packed big-endian: C0.A8.01.C8 is 192.168.1.200.
		assertEquals(0xC0A801C8L, ip.getAsLong());
		assertEquals(ip, new IPAddress(0xC0A801C8L));
		assertArrayEquals(new byte[] { (byte)192, (byte)168, 1, (byte)200 }, ip.getAsByteArray());
	}
	
	@Test
	public void validatesText()
	{
		assertTrue(IPAddress.isIpAddress("1.2.3.4"));
		// Each entry breaks one rule: null, an octet above 255, a leading 0 octet, too few or too
		// many octets, a minus sign, or letters.
		for (String bad : new String[] { null, "256.1.1.1", "0.1.2.3", "1.2.3", "1.2.3.4.5", "1.-2.3.4", "a.b.c.d" })
		{
			assertFalse(bad, IPAddress.isIpAddress(bad));
		}
		try
		{
			new IPAddress("1.2.3");
			fail();
		}
		catch (IllegalArgumentException e)
		{
		}
	}
	
	@Test
	public void checksRanges()
	{
		IPAddress ip = new IPAddress("10.1.2.3");
		assertTrue(ip.isInRange("10.0.0.0/8"));
		// A /16 prefix needs 10.0, but the address starts 10.1.
		assertFalse(ip.isInRange("10.0.0.0/16"));
		// Without a prefix length, only the exact address matches.
		assertTrue(ip.isInRange("10.1.2.3"));
		assertFalse(ip.isInRange("10.1.2.4"));
		assertTrue(ip.isRangeEqual(24, new IPAddress("10.1.2.99"), 24));
		assertFalse(ip.isRangeEqual(24, new IPAddress("10.1.3.3"), 24));
		// Both prefix lengths must be equal; 16 against 24 or 20 never matches.
		assertFalse(ip.isRangeEqual(16, new IPAddress("10.1.2.3"), 24));
		assertFalse(ip.isRangeEqual(16, new IPAddress("10.1.2.3"), 20));
	}
	
	@Test
	public void ordersByNumericValue()
	{
		IPAddress low = new IPAddress("9.255.255.255");
		IPAddress high = new IPAddress("10.0.0.0");
		assertTrue(low.compareTo(high) < 0);
		assertTrue(high.compareTo(low) > 0);
		// Octets compare as unsigned values, so 200 sorts above 10.
		assertTrue(new IPAddress("200.0.0.1").compareTo(high) > 0);
		assertEquals(0, high.compareTo(new IPAddress("10.0.0.0:8080")));
		assertEquals(high, new IPAddress("10.0.0.0:8080"));
		assertNotEquals(high, "10.0.0.0");
	}
	
	@Test
	public void looksUpLocalHost()
	{
		assertEquals("127.0.0.1", IPAddress.resolve("localhost").toString());
		assertNull(IPAddress.resolve("no-such-host.invalid"));
		// An IPv6 literal resolves to null.
		assertNull(IPAddress.resolve("::1"));
		
		List<String> addresses = IPAddress.getHostAddresses();
		// The host address list leaves out loopback, so localhost does not count as this host.
		assertFalse(addresses.contains("127.0.0.1"));
		assertFalse(IPAddress.isHostAddress("127.0.0.1"));
		assertFalse(IPAddress.isHostHostname("localhost"));
		assertFalse(IPAddress.isHostHostname("no-such-host.invalid"));
		
		String lan = IPAddress.getLANAddress();
		if (lan != null)
		{
			assertTrue(addresses.contains(lan));
			assertTrue(IPAddress.isHostAddress(lan));
			assertTrue(IPAddress.isHostHostname(lan));
		}
		assertNotNull(IPAddress.getLocalHost());
	}
}
