package com.obmenix.isxc.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for building hosts, converting MAC addresses and formatting URLs. The class
 * cannot be instantiated.
 */
public abstract class HostUtils
{
	/**
	 * <ul>
	 * <li>A-Z a-z 0-9 are allowed</li>
	 * <li>Dashes '-' are allowed, not at start or end</li>
	 * <li>Must not consist of digits only</li>
	 * <li>Must be between 1-63 characters long</li>
	 * </ul>
	 */
	private static final Pattern HOSTNAME_PATTERN = Pattern.compile("^(?![0-9]+$)(?!.*-$)(?!-)[a-zA-Z0-9-]{1,63}$");
	
	private HostUtils()
	{}
	
	/**
	 * Create a host from a http or https url.
	 * 
	 * @param spec the URL (http or https)
	 * @return a new host
	 * @throws MalformedURLException
	 * @see Host
	 */
	public static Host createFromURL(String spec) 
		throws MalformedURLException
	{
		URL url = new URL(spec);
		
		boolean ssl = "https".equals(url.getProtocol());
		int port = url.getPort();
		// URL.getPort gives -1 when the spec has no port, so the scheme default is filled in here
		// before calling resolve.
		if (port == -1)
		{
	        port = ssl ? 443 : 80;
		}
		
		return resolve(url.getHost(), port, ssl);
	}

	/**
	 * Creates a host from the given host string.
	 * 
	 * <p>The host string can be either the hostname, IP address, or host:port or IP:port (if the
	 * port number is non-standard).  If the IP address cannot be determined then null
	 * is returned.</p>
	 * 
	 * @param host the host string
	 * @param ssl to use secure HTTPs connection
	 * @return Host
	 */
	public static Host resolve(String host, boolean ssl)
	{
		return resolve(host, -1, ssl);
	}
	
	/**
	 * Creates a host from the given host string.
	 * 
	 * <p>The host string can be either the hostname, IP address, or host:port or IP:port (if the
	 * port number is non-standard).  If the IP address cannot be determined then null
	 * is returned.</p>
	 * 
	 * @param host the host string
	 * @param port the port number (if -1 then determine based on ssl)
	 * @param ssl to use secure HTTPs connection
	 * @return Host
	 */
	public static Host resolve(String host, int port, boolean ssl)
	{
		String hostname = null; 
		IPAddress ip    = null;
		boolean isHostName = false; 
		
		// if the given host has the port number in it, then force its port number
		int index = host.indexOf(':');
		// A port inside the host string must match an explicit port unless the explicit port is
		// -1. A non-numeric suffix such as "h:x" throws NumberFormatException.
		if (index != -1)
		{
			int p = Integer.parseInt( host.substring(index+1) );
			if (port != -1 && port != p)
			{
				// if the port number is different than the one given, then
				// forget the whole thing, cause we have an inconsistent state
				throw new IllegalArgumentException( "host port number differs from given port number: host = " + host + "; port = " + port );
			}
			else
			{
				port = p;
			}
			host = host.substring( 0, index );
		}
		else if (port == -1)
		{
			// default port for the protocol
			port = ssl ? 443 : 80;
		}
		
		try
		{
			// The dotted-IPv4 form is tried first. IPAddress rejects anything else with
			// IllegalArgumentException, which sends the string to the name-lookup branch. For a
			// literal IP, the hostname becomes the reverse-lookup result, which is the address
			// text itself when that lookup fails.
			ip = new IPAddress( host );
			hostname = InetAddress.getByAddress( ip.getAsByteArray() ).getHostName();
		}
		catch (IllegalArgumentException e)
		{
			hostname = host;
			ip = IPAddress.resolve( hostname );
			isHostName = true;
		}
		catch (UnknownHostException e)
		{
		}
		
		// This is null only when name lookup failed, so callers must handle a null Host.
		if (ip == null)
		{
			return null;
		}
		
		return new HostImpl( ip.toString(), hostname, port, ssl, isHostName );
	}
	
	public static boolean isHostPingable(String host, int port)
	{
		boolean pingable = false;
		try
		{
			// Interruption and I/O failures are both reported as not pingable.
			pingable = Pinger.ping(host, port, 5_000);
		}	
		catch (InterruptedException | IOException e)
		{
		}
		
		return pingable;
	}
	
	/**
	 * The input must be exactly 17 characters, with hex pairs at offsets 0, 3, 6 and so on. The
	 * separator characters are never checked. For example, "00:1A:2B:3C:4D:5E" becomes
	 * 0x001A2B3C4D5E, with the first pair shifted by 40 bits and the last by 0.
	 */
	public static long macToLong(String macStr)
	{
		if (macStr == null)
			throw new NullPointerException( "MAC address is null" );
		
        // invalid MAC string
        if (macStr.length() != 17)
        {
        	throw new IllegalArgumentException( "Invalid MAC address: " + macStr );
        }
		
        long mac = 0L;
        
        int offset = 40;
        
        try
        {
        	for (int i = 0; i < 17; i += 3)
            {
        		char c1 = macStr.charAt(i);
        		char c2 = macStr.charAt(i+1);
        		
        		byte b1 = toHex(c1);
        		byte b2 = toHex(c2);
        		
                // The byte value (0..255) is widened to long before being shifted by up to 40
                // bits, so the high pairs do not overflow an int.
                long value = (b1 << 4) | (b2);
                mac += value << offset;
                
                offset -= 8;
            }
        }
        catch (IllegalArgumentException e)
        {
        	throw new IllegalArgumentException( "Invalid MAC address: " + macStr );
        }
        
        return mac;
	}
	
	private static byte toHex(char ch)
	{
	    switch (ch)
	    {
	        case 'a': case 'A': return 10;
	        case 'b': case 'B': return 11;
	        case 'c': case 'C': return 12;
	        case 'd': case 'D': return 13;
	        case 'e': case 'E': return 14;
	        case 'f': case 'F': return 15;
	        case '0': return 0;
	        case '1': return 1;
	        case '2': return 2;
	        case '3': return 3;
	        case '4': return 4;
	        case '5': return 5;
	        case '6': return 6;
	        case '7': return 7;
	        case '8': return 8;
	        case '9': return 9;
	        default:
	        	throw new IllegalArgumentException( "Invalid MAC address: " + ch );
	    }		
	}
	
	/**
	 * Pads on the left to 12 uppercase hex digits and puts a colon after every pair except the
	 * last. For example, 0x1A2B3C4D5E gives "00:1A:2B:3C:4D:5E".
	 */
	public static String macToString(long macNum)
	{
		String hex = Long.toHexString( macNum );
		StringBuilder buf = new StringBuilder( 17 );
		
		int j = 0;
		
		for (int i = 0; i < 12; i++)
		{
			if (i < 12 - hex.length())
				buf.append('0');
			else
				buf.append( Character.toUpperCase( hex.charAt( j++ ) ) );
			
			if ((i % 2) == 1 && i < 11)
				buf.append( ':' );
		}
		
		return buf.toString();
	}

	/**
	 * Creates a URL (string) to the given page for the given host.
	 *  
	 * @param host the host
	 * @param ssl true for https
	 * @param port the port (omitted if not positive)
	 * @param page the page
	 * @return the URL
	 */
	public static String createURLAsString(String host, boolean ssl, int port, String page)
	{
		if (page == null || host == null)
			throw new NullPointerException("Page and host cannot be null");
		
		StringBuilder buf = new StringBuilder( host.length() + page.length() + 16 ); 
   		
    	if (ssl)
    		buf.append( "https://" );
    	else
    		buf.append( "http://" );
    	
    	buf.append(host);
    	// The port is written only when it is positive.
    	if (port > 0)
    	{
    		buf.append(':').append(port);
    	}
    	
    	if (!page.startsWith("/"))
    	{
    		buf.append('/');
    	}
    	buf.append(page);
    	
    	return buf.toString();
	}
	
	
	/**
	 * Checks whether the hostname string is in a valid format.
	 *  
	 * @param test the hostname string
	 * @return true if valid
	 */
	public static boolean isValidHostname(String test)
	{
		// Each dot-separated label is checked on its own. split drops trailing empty parts, so
		// "host.example." passes. "a..b" has an empty label and fails, and "" fails as well. A
		// null argument throws NullPointerException.
		String[] names = test.split("\\."); // get the groups
		
		for (String name : names)
		{
			// check each group
			Matcher matcher = HOSTNAME_PATTERN.matcher(name);
			
			if (!matcher.matches())
				return false;
		}
		
		return true;
	}
}
