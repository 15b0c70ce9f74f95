package com.obmenix.isxc.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * IPv4 address stored as its text (without any ":port" suffix) and its four octets. Equality,
 * ordering and the hash use the numeric value.
 */
public class IPAddress 
	implements Comparable<IPAddress>
{
	private String _ip;
	private short[] _fields;

	/**
	 * Returns null when lookup fails or gives an IPv6 result, which init cannot parse.
	 */
	public static IPAddress resolve(String hostname)
	{
		try
		{
			return new IPAddress(  InetAddress.getByName( hostname ).getHostAddress() );  
		}
		catch (UnknownHostException | IllegalArgumentException e)
		{
		}
		return null;
	}
	
	public static String getLocalHost()
	{
		String hostname = null;
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
			
		} 
		catch (UnknownHostException e)
		{
		}
		
		return hostname;
	}
	
	public static boolean isHostAddress(String ip)
	{
		for (String address : IPAddress.getHostAddresses())
		{
			if (address.equals(ip))
				return true;
		}
		
		return false;
	}
	
	public static boolean isHostHostname(String hostname)
	{
		InetAddress byName;
		try
		{
			byName = InetAddress.getByName( hostname );
			
			if (!isHostAddress( byName.getHostAddress() ))
				return false;
		}
		catch (UnknownHostException e)
		{
			return false;
		}
		
		return true;
	}
	
    /**
     * Collects every non-loopback address on every interface, IPv4 and IPv6 alike. If the
     * interfaces cannot be listed, the list is empty.
     */
    public static List<String> getHostAddresses()
    {             
        List<String> ret = new ArrayList<>();
        
        Enumeration<NetworkInterface> nis;
        try
        {
            nis = NetworkInterface.getNetworkInterfaces();
            
        } catch(SocketException se)
        {
           return ret;
        }
        
        while(nis.hasMoreElements()) 
        {
           NetworkInterface ni = nis.nextElement();
           for (InterfaceAddress ia : ni.getInterfaceAddresses())
           {
              InetAddress addr = ia.getAddress();
              
              if (addr.isLoopbackAddress())
            	  continue;
              
              ret.add(addr.getHostAddress());
           }
        }
        
        return ret;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * if there is none or if any exception occurs.
     */
    public static String getLANAddress()
    {     
        try
        {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements())
            {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> inetAddrs = iface.getInetAddresses();
                while (inetAddrs.hasMoreElements())
                {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if (!inetAddr.isLoopbackAddress())
                    {
                        if (inetAddr instanceof Inet4Address) 
                        {
                            return inetAddr.getHostAddress();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        
        return null;
    }   	
	
	
	/**
	 * Checks whether the given string has the valid IP format (e.g. 255.255.255.0).
	 * 
	 * @param ip the IP string 
	 * @return true if ip is an IP address
	 */
	public static boolean isIpAddress(String ip)
	{
		if (ip == null)
		{
			return false;
		}
		return getFields(ip) != null;
	}
	
	/**
	 * Returns the integer values of the four octets. If ip is not IP address then this method
	 * returns null.
	 * 
	 * @param ip the IP address string
	 * @return the four octets (null if invalid)
	 */
	private static short[] getFields(String ip) 
	{
		short[] fields = new short[4];
		try 
		{
			int beg = 0;
			int end = 0;
			for (int i = 0; i < 4; i++) 
			{
				if (i < 3) 
				{
					end = ip.indexOf('.', beg);
				} 
				else 
				{
					end = ip.length();
				}

				if (end == -1) 
				{
					return null;
				}
				// Text left after the fourth field makes parseShort fail, so "1.2.3.4.5" returns
				// null. parseShort accepts a sign, and negative values are caught by the range
				// check below.
				fields[i] = Short.parseShort(ip.substring(beg, end));
				beg = end + 1;
			} 
		}
		catch (NumberFormatException e) 
		{
			return null;
		}

		if (fields[0] > 0 && fields[0] <= 255 && 
			fields[1] >= 0 && fields[1] <= 255 &&
			fields[2] >= 0 && fields[2] <= 255 &&
			fields[3] >= 0 && fields[3] <= 255)
		{
			return fields;
		}
		return null;
	}
	
	public IPAddress(String ip)
	{
		init(ip);
	}
	
	public IPAddress(long ip)
	{
		init(getIPString(ip));
	}

	private void init(String ip)
	{
		if (ip == null)
			throw new NullPointerException("IP address is null");
		 
		_ip = ip;
		// strip a trailing port number
		int index = ip.indexOf( ":" );
		if (index != -1)
		{
			_ip = ip.substring( 0, index );
		}
		
		_fields = getFields( _ip );
		if (_fields == null)
		{
			throw new IllegalArgumentException( ip + " is not a valid IP address" );
		}
	}
	
	/**
	 * Compares the IP addresses and see is its network range is equal 
	 * to another IP address.
	 * 
	 * @param bits network bound of this IP (in bits, 32 is max)
	 * @param other an IP
	 * @param otherBits network bound of the other IP (in bits)
	 * @return true if in range of the other IP address and given range 
	 */
	public boolean isRangeEqual(int bits, IPAddress other, int otherBits)
	{
		long a = getAsLong();
		long b = other.getAsLong();
		
		long aNet    = getNetworkMask( bits );
		long bNet    = getNetworkMask( otherBits );
		
		long aBroad = getBroadcastMask( bits );
		long bBroad = getBroadcastMask( otherBits );
		
		return (a & aNet) == (b & bNet) && (a | aBroad) == (b | bBroad);
	}
	
	/**
	 * Determines whether this IP is within the range of a network. The "range"
	 * is specified in CIDR format.  
	 * 
	 * @param range the CIDR format (e.g. 10.2.1.0/12)
	 * @return true if this ip is in the range.
	 * @throws IllegalArgumentException if the fields aren't all there
	 */
	public boolean isInRange(String range)
		throws IllegalArgumentException
	{
		int bits = 32;
		
		int slash = range.indexOf('/');
		IPAddress rangeIp;
		if (slash == -1)
		{
			rangeIp = new IPAddress(range);
		}
		else
		{
			rangeIp = new IPAddress(range.substring(0, slash));
			bits = Integer.parseInt(range.substring(slash + 1));
		}
		
		long  mask = getNetworkMask( bits );
		
		long ipLong    = getAsLong();
		long rangeLong = rangeIp.getAsLong(); 
		
		return (ipLong & mask) == (rangeLong & mask); 
	}

	public short getField1()
	{
		return _fields[0];
	}

	public short getField2()
	{
		return _fields[1];
	}

	public short getField3()
	{
		return _fields[2];
	}

	public short getField4()
	{
		return _fields[3];
	}
	
	public byte[] getAsByteArray()
	{
		// Casting wraps octets above 127 to negative bytes, which is the signed form
		// InetAddress.getByAddress takes.
		return new byte[] { (byte)_fields[0], (byte)_fields[1], (byte)_fields[2], (byte)_fields[3] };
	}
	
	public long getAsLong()
	{
		return (((long)_fields[0]) << 24) 
		     | (((long)_fields[1]) << 16) 
		     | (((long)_fields[2]) << 8)
		     | ((long)_fields[3]);
	}
	
	public int compareTo(IPAddress obj)
	{
		// A null argument yields -1 rather than throwing.
		int rv = -1;
		if (obj != null)
		{
			long thisAddr  = getAsLong();
			long otherAddr = obj.getAsLong();

			rv = Long.valueOf(thisAddr).compareTo(otherAddr);
		}
		return rv;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof IPAddress)
		{
		    return compareTo((IPAddress)obj) == 0;
		}
		return false;
	}
	
	public int hashCode()
	{
		return Long.hashCode(getAsLong());
	}
	
	public String toString()
	{
		return _ip;
	}
	
	/**
	 * Returns a 32 bit mask with bits starting from left to right.
	 *  
	 * @param bits values from 0 to 32
	 * @return a mask
	 */
	private long getNetworkMask(int bits)
	{
	    // Shifts in (32 - bits) zero bits from the right. For example, 24 gives 0xFFFFFF00.
	    long mask = 0xFFFFFFFFL;

	    for (int i = 0; i < 32-bits; i++)
	    {
	        mask = (mask << 1) & 0xFFFFFFFFL;
	    }
	    return mask;
	}
	
	private long getBroadcastMask(int bits)
	{
	    long mask = 0xFFFFFFFFL;

	    for (int i = 0; i < bits; i++)
	    {
	        mask = (mask >> 1) & 0xFFFFFFFFL;
	    }

	    return mask;		
	}

	private String getIPString(long address)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(  (address >>> 24) & 0xFF ).append('.');
		buf.append(  (address >>> 16) & 0xFF ).append('.');
		buf.append(  (address >>> 8) & 0xFF ).append('.');
		buf.append(  address & 0xFF );
		
		return buf.toString();
	}
}
