package com.obmenix.isxc.util;

/**
 * An endpoint to contact: an IP address, a hostname, a port and the protocol flags. It is
 * Cloneable so that implementations can copy themselves with Object.clone().
 * 
 * @see HostImpl
 * @see HostUtils#resolve(String, int, boolean)
 */
public interface Host
	extends Cloneable
{
	/**
	 * Gets the IP address of this host.  Should always be populated.
	 * 
	 * @return the IP address
	 */
	IPAddress getIpAddress();
	
	/**
	 * Gets the name of this host.
	 * 
	 * @return the hostname or empty string if not known
	 */
	String getHostName();
	
	/**
	 * Gets port number to be used when contacting this host.
	 * 
	 * @return the port
	 */
	int getPort();
	
	/**
	 * Determines whether the protocol to be used is secure mode (HTTPs).
	 * 
	 * @return true if SSL
	 */
	boolean isSSL();
	
	/**
	 * Determines whether we should be contacting the hostname or the IP address.
	 * 
	 * @return true if contact by hostname is preferred
	 */
	boolean isContactAsHostName();
	
	/**
	 * Gets the bot id of this host.
	 * 
	 * @return the bot id (could be null)
	 */
	String getBotId();
}
