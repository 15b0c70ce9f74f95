/*
 * Picks an IPv4 or IPv6 address object for a string by where its first colon and dot fall. When
 * resolve is set it tries name lookups, IPv6 first and then IPv4, and otherwise ends with an
 * IPv4Address that may hold only a host name.
 */
package com.obmenix.isxc.util;

public class IPAddressFactory {

  public static IPAddress create(String ip){
    return create(ip, true);
  }
  
  public static IPAddress create(String ip, boolean resolve){
    if(ip != null){
      int first_colon = ip.indexOf(":");
      int first_dot = ip.indexOf(".");

      try {
        if(first_colon == -1 && first_dot != -1)
          return new IPv4Address(ip);

        if(first_colon != -1 && first_dot != -1 && first_colon > first_dot){
          if(ip.indexOf(":", (first_colon + 1)) == -1){
            return new IPv4Address(ip);
          }
        }

        int index = ip.indexOf("://");
        if(index != -1 && index == first_colon){ //found protocol
          ip = ip.substring(index + 3);
        }

        index = ip.indexOf(":", (first_colon + 1));
        if(index != -1)
          return new IPv6Address(ip);

        if(resolve){
          IPAddress newip = IPv6Address.resolve(ip);
          if(newip != null){
            return newip;
          }         
        }
      }catch(IllegalArgumentException e){
        // The constructor rejected the text, so lookups are skipped and the last line builds an
        // IPv4Address that keeps it as a host name.
        resolve = false;
      }catch(Exception e){}

      if(resolve){
        IPAddress newip = IPv4Address.resolve(ip);
        if(newip != null){
         return newip;
        }
      }
    }
    
    return new IPv4Address(ip, resolve);
  }
}
