package com.obmenix.isxc.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Endpoint made of a dotted IPv4 address, an optional hostname, a port, an SSL flag and a flag for
 * contacting by hostname. Bot id and the post-only flag take no part in equals, compareTo or
 * hashCode.
 */
public class HostImpl 
	implements Comparable<HostImpl>, Host
{
	private IPAddress _ip;
	private String    _hostname;
	private int       _port;
	private boolean   _isHostName;
	private boolean   _ssl;
	private String    _botId;
	private boolean   _postOnly;
	
	
	/**
	 * Goes through the validating constructor, so the source's IP text is parsed again. The
	 * post-only flag is not copied and starts false.
	 */
	public HostImpl(Host host)
	{
		this(
			host.getIpAddress().toString(), 
			host.getHostName(), 
			host.getPort(), 
			host.isSSL(),
			host.isContactAsHostName());
		
		setBotId(host.getBotId());
	}
	
	public HostImpl(String ip, String hostname, int port, boolean ssl, boolean isHostName)
	{
		if (ip == null)
			throw new NullPointerException("IP address is null");
		if (!IPAddress.isIpAddress(ip))
			throw new IllegalArgumentException("IP address is not valid: " + ip);
		
		// A null hostname is stored as "" so equals and compareTo can call methods on it.
		// setHostName does the same.
		_hostname  = hostname != null ? hostname : "";
		_ip        = new IPAddress(ip);
		_port      = port;
		_ssl       = ssl;
		_isHostName = isHostName;
	}
	
	/**
	 * Gets the name of this host.  This name may be used when contacting this host instead
	 * of the numeric IP string (see IPAddress).  This name could be null or empty but the 
	 * IPAddress should always be populated.
	 * 
	 * @return the hostname or empty string if not known. 
	 */
	public String getHostName()
	{
		return _hostname;
	}
	
	/**
	 * Sets the hostname associated with this host.
	 *  
	 * @param v the hostname (could be null)
	 */
	public void setHostName(String v)
	{
		_hostname = v != null ? v : "";
	}
	
	/**
	 * Gets the IP address of this host.  Should always be populated.
	 * 
	 * @return the IP address
	 */
	public IPAddress getIpAddress()
	{
		return _ip;
	}
	
	/**
	 * Sets the IP address of this host.
	 *  
	 * @param v the IP address
	 */
	public void setIpAddress(String v)
	{
		// An invalid string throws IllegalArgumentException from IPAddress, and the previous
		// address stays in place.
		_ip = new IPAddress(v);
	}
	
	/**
	 * Gets port number to be used when contacting this host.
	 * 
	 * @return the port
	 */
	public int getPort()
	{
		return _port;
	}
	
	/**
	 * Sets port number to be used when contacting this host.
	 * 
	 * @param v the port
	 */
	public void setPort(int v)
	{
		_port = v;
	}
	
	/**
	 * Determines whether the protocol to be used is secure mode (HTTPs).
	 * 
	 * @return true if SSL
	 */
	public boolean isSSL()
	{
		return _ssl;
	}
	
	/**
	 * Sets whether the protocol to be used is secure mode (HTTPs).
	 * 
	 * @param v true if SSL
	 */
	public void setSSL(boolean v)
	{
		_ssl = v;
	}
	
	public boolean isLocalHost()
	{
		return _ip != null && _ip.toString().equals("127.0.0.1");
	}
	
	/**
	 * Determines whether we should be contacting the hostname or 
	 * the IP address. 
	 * 
	 * @return true if contact by hostname is preferred.
	 */
	public boolean isContactAsHostName()
	{
		return _isHostName;
	}
	
	/**
	 * Sets whether we should be contacting the hostname or 
	 * the IP address. 
	 *  
	 * @param v if true then contact by hostname is preferred.
	 */
	public void setContactAsHostName(boolean v)
	{
		_isHostName = v;
	}
	
	public void setBotId(String botId)
	{
		_botId = botId;
	}
	
	public String getBotId()
	{
		return _botId;
	}
	
	/**
	 * Gets the host string of this host.  This host string is either
	 * the hostname or IP address, depending on whether contact by hostname
	 * is preferred.  The port number is not included.
	 */
	public String getHostString()
	{
		// The port is never included. With contact-by-hostname set and an empty hostname, this
		// returns "".
		return _isHostName ? _hostname : _ip.toString();
	}
	
	/**
	 * To string method.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder( 32 );
		
		if (isContactAsHostName())
		{
			buf.append( getHostName() );
		}
		else if (getIpAddress() != null)
		{
			buf.append( getIpAddress() );
		}
		
		if ( (isSSL() && getPort() != 443) || (!isSSL() && getPort() != 80) )
		{
			buf.append(':').append( getPort() );
		}
		
		if (isSSL())
		{
			buf.append( " (SSL)" );
		}
		return buf.toString();
	}
	
	/**
	 * Equals method.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof Host)
		{
			Host host = (Host)obj;
			if (isContactAsHostName() == host.isContactAsHostName() &&
				isSSL() == host.isSSL() &&
				getPort() == host.getPort())
			{
				if (isContactAsHostName())
				{
					// Hostnames are compared case-sensitively, and only when both sides contact by
					// hostname. The IP must match in every case.
					if (!getHostName().equals( host.getHostName() ))
					{
						return false;
					}
				}
				
				Object o1 = getIpAddress();
				Object o2 = host.getIpAddress();
				if (o1 == o2) 
				{
					return true;
				}
				return o1 != null ? o1.equals(o2) : o2.equals(o1);
			}
			return false;
		}
		return false;
	}

	/**
	 * Clones this object.
	 */
	public Host clone()
	{
		try
		{
			// This is a shallow copy, so the clone shares the same IPAddress instance.
			return (Host)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e);
		}
	}
	
	/**
	 * Creates a URL to the given page for this host.
	 *  
	 * @param page the page
	 * @return the URL
	 * @throws MalformedURLException
	 */
	public URL createURL(String page) 
		throws MalformedURLException
	{
		if (page == null)
			throw new NullPointerException("page cannot be null");
		
    	return new URL( isSSL() ? "https" : "http", getHostString(), getPort(), page );
	}
	
	/**
	 * Creates a URL (string) to the given page for this host.
	 *  
	 * @param page the page
	 * @return the URL
	 */
	public String createURLAsString(String page) 
	{
		if (page == null)
			throw new NullPointerException("page cannot be null");
		
		String host = getHostString();
    	StringBuilder buf = new StringBuilder( host.length() + page.length() + 16 ); 
   		
    	if (isSSL())
    		buf.append( "https://" );
    	else
    		buf.append( "http://" );
    	
    	buf.append(host);
    	if (getPort() > 0)
    	{
    		buf.append(':').append(getPort());
    	}
    	
    	if (!page.startsWith("/"))
    	{
    		buf.append('/');
    	}
    	buf.append(page);
    	
    	return buf.toString();
	}
	
	/**
	 * Sets the post-only flag of this host.
	 *  
	 * @param postOnly default is false
	 */
	public void setIsPostOnly(boolean postOnly)
	{
		_postOnly = postOnly;
	}
	
	public boolean isPostOnly()
	{
		return _postOnly;
	}
	
	@Override
	public int compareTo(HostImpl host) 
	{
		// Hosts contacted by name sort before hosts contacted by IP. Within a group, hosts order
		// by hostname or by numeric IP, then non-SSL before SSL, then by port.
		if (isContactAsHostName() && host.isContactAsHostName())
		{
			int rc = getHostName().compareTo(host.getHostName());
			if (rc == 0)
			{
				rc = compare(isSSL(), host.isSSL());
			}
			return rc != 0 ? rc : Integer.compare(getPort(), host.getPort());
		}
		
		if (!isContactAsHostName() && !host.isContactAsHostName())
		{
			int rc = getIpAddress().compareTo(host.getIpAddress());
			if (rc == 0)
				rc = compare(isSSL(), host.isSSL());
			return rc != 0 ? rc : Integer.compare(getPort(), host.getPort());
		}
		
		// prefer ones with names..
		
		if (isContactAsHostName())
			return -1;
		else
			return 1;
	}
	
	/** Compares two boolean values */
	private int compare(boolean a, boolean b)
	{
		if (a == true && b != true)
		{
			return 1;
		}
		if (a != true && b == true)
		{
			return -1;
		}
		return 0;
	}

	@Override
	public int hashCode() 
	{
		return getIpAddress().hashCode();
	}
	
}
