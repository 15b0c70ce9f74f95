package com.obmenix.isxc.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Checks whether a host accepts TCP connections on a port. The class cannot be instantiated.
 */
public abstract class Pinger
{
	private Pinger()
	{}
	
	/**
	 * Opens a TCP connection to the given host and port and closes it again.
	 * 
	 * @param host the hostname or IP address
	 * @param port the port
	 * @param timeoutMillis how long to wait for the connection
	 * @return true if the connection opened within the timeout, false if it was refused or timed out
	 * @throws InterruptedException declared for callers that treat an interrupted ping as failed
	 * @throws IOException if the host cannot be resolved or another I/O error occurs
	 */
	public static boolean ping(String host, int port, int timeoutMillis)
		throws InterruptedException, IOException
	{
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			return true;
		}
		catch (ConnectException | SocketTimeoutException e)
		{
			return false;
		}
	}
}
