/*
 * Holds an IPv4 address parsed from text with an optional scheme, port and /prefix, or a bare host
 * name when parsing fails and resolve is off. The two range checks build 32-bit masks from a
 * prefix length and apply them to the getAsLong values. The static resolve looks a name up and
 * feeds the result back through IPAddressFactory.
 */
package com.obmenix.isxc.util;

import java.net.Inet4Address;
import java.net.UnknownHostException;

public class IPv4Address extends IPAddress implements Comparable{

  public static IPAddress resolve(String hostname){
    try{
      return IPAddressFactory.create(Inet4Address.getByName(hostname).getHostAddress());
    }catch(UnknownHostException e){
    }

    return null;
  }

  public static boolean isIpAddress(String ip){
    if(ip == null)
      return false;

    short[] fields = getFields(ip);
    if(fields == null){
      return false;
    }
    
    return true;    
  }
    
  public IPv4Address(String ip){
    this(ip, true);
  }

  public IPv4Address(String ip, boolean resolve){
    if(ip == null)
      throw new NullPointerException("IP address is null");

    int index = ip.indexOf("://"); //check for protocol
    if(index != -1){
      ip = ip.substring(index + 3);
    }

    //check for IP/bits
    int slash = ip.lastIndexOf('/');
    if(slash != -1){ 
      try{
        setBits(Integer.parseInt(ip.substring(slash + 1)));
      }catch(NumberFormatException ee){}    
    }

    setIP(ip);

    // The stored IP drops any ":port", but the fields below are still parsed from the whole
    // string.
    index = ip.indexOf(":");
    if(index != -1){
      setIP(ip.substring(0, index));
    }

    setFields(getFields(ip));
    // Unparseable text throws only when resolve is set; otherwise it is kept as a host name.
    if(getFields() == null && resolve){  
      throw new IllegalArgumentException(ip + " is not a valid IP address");
    }

    if(getFields() == null){
      setHostName(ip);
    }
 
  }

  public boolean isRangeEqual(int mybits, IPAddress ip, int bits){
    long a = this.getAsLong();
    long b = ip.getAsLong();

    long aNet = getNetworkMask(mybits);
    long bNet = getNetworkMask(bits);
    long aBroad = getBroadcastMask(mybits);
    long bBroad = getBroadcastMask(bits);
    
    // Example: with 24 bits the network mask is 0xFFFFFF00 and the broadcast mask 0x000000FF, so
    // both values must agree in their first 24 bits and give the same broadcast value.
    return ((a & aNet) == (b & bNet)) && ((a | aBroad) == (b | bBroad));
  }
  
  public boolean isInRange(String range) throws IllegalArgumentException{
    IPAddress rangeIp = null;
    int bits = 32;

    int slash = range.indexOf('/');
    if(slash == -1){
      rangeIp = IPAddressFactory.create(range);
    }
    else{
      rangeIp = IPAddressFactory.create(range.substring(0, slash));
      // A bad prefix throws NumberFormatException, which is an IllegalArgumentException as the
      // throws clause says; without a slash all 32 bits must match.
      bits = Integer.parseInt(range.substring(slash + 1));
    }
    long mask = getNetworkMask(bits);
    long ipLong = getAsLong();
    long rangeLong = rangeIp.getAsLong();

    return ((ipLong & mask) == (rangeLong & mask));
  }

  public boolean equals(Object obj){
    if (obj == null || !obj.getClass().equals(this.getClass()))
      return false;

    return (compareTo(obj) == 0);
  }

  private long getNetworkMask(int bits){
    long mask = 4294967295L;

    for(int i = 0; i < (32 - bits); i++)
      mask = mask << 1 & 0xFFFFFFFFL;
    
    return mask;
  }
  
  private long getBroadcastMask(int bits){
    long mask = 4294967295L;
    for(int i = 0; i < bits; i++)
      mask = mask >> 1 & 0xFFFFFFFFL;

    return mask;
  }

}
