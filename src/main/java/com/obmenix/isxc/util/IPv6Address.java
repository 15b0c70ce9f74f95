/*
 * Models an IPv6 address as eight 16-bit fields parsed from text that may carry a scheme,
 * brackets, a port and a /prefix, or keeps a host name when parsing fails and resolve is off. The
 * constructor stores the text, checks the group count, then fills the fields through getFields and
 * getTokens, while getJustIP and getPort reread the stored text. The fields feed the byte, long,
 * ordering and range methods.
 */
package com.obmenix.isxc.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class IPv6Address extends IPAddress implements Comparable{

  /**
   * Returns null when the name cannot be resolved; a found address is reparsed through
   * IPAddressFactory.create.
   */
  public static IPAddress resolve(String hostname){
    try{
      return IPAddressFactory.create(Inet6Address.getByName(hostname).getHostAddress());
    }catch(UnknownHostException e){}

    return null;
  }
  
  public String getLocalHost(){
    String hostname = null;

    try{
      InetAddress addr = Inet6Address.getLocalHost();
      hostname = addr.getHostName();
    }catch(UnknownHostException ex){}
    
    return hostname;
  }

  public static boolean isIpAddress(String ip){
    if(ip == null)
      return false;

    // Inside this class this calls the IPv6 getFields below, which returns null only when a group
    // is not hex.
    short[] fields = getFields(ip);
        
    return (fields != null);
  }
  
  public String getCanonicalHostName(){
    try{
      return Inet6Address.getByName(getIP()).getCanonicalHostName();
    }catch(UnknownHostException e){}
    
    return null;
  }
  
  public boolean isIPAddress(){
    return isIpAddress(getIP());
  }
 
  public boolean isValidIP(){
    return isValidIP(getJustIP());
  }

  /**
   * Text without a colon counts as valid. StringTokenizer skips empty groups, so "1::2" has two
   * groups and passes while "::1" has one and fails.
   */
  public static boolean isValidIP(String ip){
    if(ip == null || ip.indexOf(":") == -1)
      return true;

    // an IPv6 address has between 2 and 8 colon-separated groups
    StringTokenizer st = new StringTokenizer(ip, ":");
    return !(st.countTokens() < 2 || st.countTokens() > 8);
  }

  /** Gets X fields from a IP6 address **/
  protected static short[] getFields(String ip){
    // init fields!
    short[] fields = new short[8];
    for(int i = 0; i < fields.length; i++){
      fields[i] = 0;
    }    

    // look for IP4-compatible form; the dotted tail after the last colon fills the last two fields
    int index = ip.indexOf(".");
    String ip_dot = null;
    if(index != -1){
      index = ip.lastIndexOf(":", index) + 1;
      ip_dot = ip.substring(index);
      ip = ip.substring(0, index) + "0:0";
    }

    try{
      int shortcutindex = ip.indexOf("::");
      // Groups before "::" fill from field 0 and the later groups fill the last fields, with zeros
      // between. For example, "1::2" gives 1,0,0,0,0,0,0,2 and "::1" gives 0,0,0,0,0,0,0,1.
      if(shortcutindex != -1){
        int temp_index = 0;
        int next_index = 0;

        // The part before "::" fills from field 0; getTokens returns the next free field.
        temp_index = getTokens(ip.substring(next_index, shortcutindex), fields, next_index);
 
        if(temp_index < fields.length){ // fields left after the part before the shortcut
          next_index = shortcutindex;
          // Passing fields.length right-aligns the rest so its last group lands in field 7; this
          // is skipped when the first part already filled all eight.
          temp_index = getTokens(ip.substring(next_index), fields, fields.length);
        }
      }
      else{
        // index is -1 without a dot and the tail start with one; any non-zero value right-aligns
        // the groups, e.g. "1:2" fills fields 6 and 7.
        getTokens(ip, fields, index);
      }
    }
    catch(NumberFormatException ex){ //invalid number
      return null;
    }
	
    if(ip_dot != null){ // if there are IP4 compatible addresses
      // get IP4 fields
      short[] dot_fields = IPAddress.getFields(ip_dot);
      if(dot_fields != null){
        // Each pair of dotted values becomes one field as high and low byte, e.g. 1,2,3,4 give
        // 0x0102 and 0x0304; if the tail does not parse, fields 6 and 7 stay zero.
        fields[6] = (short) ((dot_fields[0] << 8) | (dot_fields[1]));
        fields[7] = (short) ((dot_fields[2] << 8) | (dot_fields[3]));
      }
    }

    return fields;
  }

  /**
   * Writes the hex groups of str into fields and returns the index after the last one written.
   * index 0 fills from field 0, any other value starts at 8 minus the group count. More than eight
   * groups write nothing, and a non-hex group throws NumberFormatException to the caller.
   */
  private static int getTokens(String str, short[] fields, int index){
    StringTokenizer st = new StringTokenizer(str, ":");
    if(st.countTokens() <= 8){ // at most 8 fields
      int tokens_remaining = st.countTokens();
      if(index != 0) 
       index = fields.length - tokens_remaining;
    
      while(st.hasMoreTokens() && index < fields.length){
        String token = st.nextToken();
        if(token.length() > 0){
          if(token.equals("*")) // wildcard
            fields[index] = 0;
          else
            fields[index] = (short)(Integer.parseInt(token.trim(), 16) & 0xffff);
          index++;
        }
      }
    }

    return index;
  }

  public IPv6Address(String ip){
    this(ip, true);
  }
  
  public IPv6Address(String ip, boolean resolve){
    if(ip == null)
      throw new NullPointerException("IP address is null");

    setBits(128);

    // chop protocol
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
       
      // Unlike IPv4Address, the prefix is removed from the stored text; a non-numeric prefix is
      // ignored but still cut off.
      ip = ip.substring(0, slash);
    }

    setIP(ip);
    
    // A port after a closing bracket is dropped, e.g. "[fe80::1]:80" is stored as "[fe80::1]".
    if(ip.indexOf("[") != -1 && ip.indexOf("]") != -1){
      index = ip.lastIndexOf(":");
      if(index != -1 && index > ip.indexOf("]"))
        setIP(ip.substring(0, index));
    }

    // With resolve off a wrong group count does not throw; parsing goes on and may end in a host
    // name.
    if(!isValidIP() && resolve) {
      throw new IllegalArgumentException(ip + " is not a valid IP address");
    }
    
    setFields(getFields(getJustIP()));
    
    if(getFields() == null && resolve){ 
      throw new IllegalArgumentException(ip + " is not a valid IP address");
    }

    if(getFields() == null){
      setHostName(ip);
    }
  }

  /**
   * Reads the number after the last colon that follows ']'; returns -1 without brackets, without
   * such a colon, or when it is not a number.
   */
  public int getPort(){
    int port = -1;

    String ip = getIP();
    if(ip != null){
      int index = ip.indexOf(']');
      if(index != -1){
        int lastindex = ip.lastIndexOf(':');
        if(lastindex != -1 && lastindex > index){
          try{
            port = Integer.parseInt(ip.substring(lastindex + 1));
          }
          catch(NumberFormatException e){}
        }
      }
    }
    return port;
  }

  public String getJustIP(){
    String ip = getIP();
    
    if(ip != null){
      // Brackets are removed only when the text ends with ']' or has a port; otherwise anything
      // from the first '/' is cut.
      if(ip.endsWith("]") || getPort() != -1){
        int index = ip.indexOf('[');
        if(index != -1){
          int lastindex = ip.lastIndexOf(']');
          if(lastindex != -1){
            return ip.substring(index + 1, lastindex);
          }   
        }
      }

      int slash = ip.indexOf('/');
      if(slash != -1){
        return ip.substring(0, slash);
      }
      
    }
    
    return ip;
  }

  /**
   * Reverse-looks up the 16-byte form; any exception gives null.
   */
  public String getNameByAddress(){
    String name = null;
    try{
      name = Inet6Address.getByAddress(getAsByteArray()).getHostName();
    }catch(Exception e){}
    
    return name;
  }

  /**
   * Resolves the bare address text and reparses the result through the factory; null when the name
   * is unknown.
   */
  public IPAddress resolve(){
    try{
      return IPAddressFactory.create(Inet6Address.getByName(getJustIP()).getHostAddress());
    }catch(UnknownHostException e){}

    return null;
  }

  /**
   * Compares only the getAsLong values, the last two fields, under masks built from 128-bit prefix
   * lengths.
   */
  public boolean isRangeEqual(int mybits, IPv6Address ip, int bits){
    long a = this.getAsLong();
    long b = ip.getAsLong();

    long aNet = getNetworkMask(mybits);
    long bNet = getNetworkMask(bits);
    long aBroad = getBroadcastMask(mybits);
    long bBroad = getBroadcastMask(bits);
    
    return ((a & aNet) == (b & bNet)) && ((a | aBroad) == (b | bBroad));
  }

  public boolean isInRange(String range) throws IllegalArgumentException{
    IPAddress rangeIp = null;
    int bits = 128;

    int slash = range.indexOf('/');
    
    if(slash == -1){
      rangeIp = IPAddressFactory.create(range);
    }
    else{
      rangeIp = IPAddressFactory.create(range.substring(0, slash));
      bits = Integer.parseInt(range.substring(slash + 1));
    }

    // The long holds only the last 32 bits, so the first six fields are compared here.
    for(int i = 0; i < 6 && bits > i * 16; i++){
      int fieldmask = (0xffff << Math.max(0, 16 - (bits - i * 16))) & 0xffff;
      if((getField(i) & fieldmask) != (rangeIp.getField(i) & fieldmask))
        return false;
    }

    // This mask covers only prefixes above 96; for 96 bits or fewer it is 0 and this final test
    // always passes.
    long mask = getNetworkMask(bits);
    long ipLong = getAsLong();
    long rangeLong = rangeIp.getAsLong();

    return ((ipLong & mask) == (rangeLong & mask));

  }

  public short getField1(){return getField(0);} 
  public short getField2(){return getField(1);}
  public short getField3(){return getField(2);}
  public short getField4(){return getField(3);}
  public short getField5(){return getField(4);}
  public short getField6(){return getField(5);}
  public short getField7(){return getField(6);}
  public short getField8(){return getField(7);}

  /**
   * Lays the fields out high byte first, giving 16 bytes; null without eight fields.
   */
  public byte[] getAsByteArray(){
    short[] fields = getFields();

    if(fields != null && fields.length == 8){
      byte[] barray = {(byte)((fields[0] >> 8) & 0xff), (byte)(fields[0] & 0xff), (byte)((fields[1] >> 8) & 0xff), (byte)(fields[1] & 0xff), 
                      (byte)((fields[2] >> 8) & 0xff), (byte)(fields[2] & 0xff), (byte)((fields[3] >> 8) & 0xff), (byte)(fields[3] & 0xff), 
                      (byte)((fields[4] >> 8) & 0xff), (byte)(fields[4] & 0xff), (byte)((fields[5] >> 8) & 0xff), (byte)(fields[5] & 0xff), 
                      (byte)((fields[6] >> 8) & 0xff), (byte)(fields[6] & 0xff), (byte)((fields[7] >> 8) & 0xff), (byte)(fields[7] & 0xff)};
      return barray;
    }

    return null;
  }

  /**
   * Only fields 6 and 7 are packed, e.g. 0x0102 and 0x0304 give 0x01020304; 0 when the fields are
   * missing.
   */
  public long getAsLong(){
    short[] fields = getFields();
    if(fields != null && fields.length == 8)
      return ((long)(fields[6] & 0xffff) << 16) | (fields[7] & 0xffff);
    else
      return 0;
  }

  /**
   * The first differing field, from field 0 on, decides; -1 for a non-IPv6 object or when this has
   * no fields, so equals is false then.
   */
  public int compareTo(Object obj){
    if(obj instanceof IPv6Address){
      short[] fields = getFields();
      if(fields != null && fields.length == 8){
        IPv6Address other = (IPv6Address)obj;
        if(fields[0]  <   other.getField(0))
          return -1;
        if(fields[0]  >   other.getField(0))
          return 1;
        if(fields[1]  <   other.getField(1))
          return -1;
        if(fields[1]  >   other.getField(1))
          return 1;
        if(fields[2]  <   other.getField(2))
          return -1;
        if(fields[2]  >   other.getField(2))
          return 1;
        if(fields[3]  <   other.getField(3))
          return -1;
        if(fields[3]  >   other.getField(3))
          return 1;
        if(fields[4]  <   other.getField(4))
          return -1;
        if(fields[4]  >   other.getField(4))
          return 1;
        if(fields[5]  <   other.getField(5))
          return -1;
        if(fields[5]  >   other.getField(5))
          return 1;
        if(fields[6]  <   other.getField(6))
          return -1;
        if(fields[6]  >   other.getField(6))
          return 1;
        if(fields[7]  <   other.getField(7))
          return -1;
        if(fields[7]  >   other.getField(7))
          return 1;

        return 0;
      }
    }

    return -1;
  }

  public boolean equals(Object obj){
    if (obj == null || !obj.getClass().equals(this.getClass()))
      return false;

    return (compareTo(obj) == 0);
  }    

  /**
   * Keeps the top (bits - 96) bits of the low 32, e.g. 112 gives 0xFFFF0000 and 128 gives
   * 0xFFFFFFFF.
   */
  private long getNetworkMask(int bits){
    long mask = 4294967295L;

    for(int i = 0; i < (128 - bits); i++)
      mask = mask << 1 & 0xFFFFFFFFL;
    
    return mask;
  }
  
  private long getBroadcastMask(int bits){
    long mask = 4294967295L;
    int num = 128 - (4-(bits/8))*8;

    for(int i = 0; i < num; i++)
      mask = mask >> 1 & 0xFFFFFFFFL;

    return mask;
  }

  /**
   * Checks a filter string of hex groups and returns it normalized, or null when a rule fails.
   * Either a /bits suffix from 1 to 128 is given and wildcards are refused, or each "*" after the
   * first group lowers the prefix by 8 and becomes "0", e.g. "2001:db8:*:*" gives
   * "2001:db8:0:0/112".
   */
  public String checkFilterValue(){
    String value = getIP();
    if(value == null || value.length() <= 0 || value.endsWith(":")){
      return null;
    }
 
    StringTokenizer st = new StringTokenizer(value, ":");
    if(st.countTokens() < 2){ // need 2 tokens min
      return null;
    }
    
    int token_count = st.countTokens();
    String[] fields = new String[token_count];
    int index = 0;
    while(st.hasMoreTokens()){
      fields[index++] = st.nextToken();
    }
    
    if(fields[0].indexOf('*') != -1 || fields[0].equals("0")){ // wildcard or 0 in the beginning
      return null;
    }
        
    int slash = fields[token_count-1].indexOf('/');
    int bits = -1;
    
    if(slash != -1){
      try{ // found bit length
        bits = Integer.parseInt(fields[token_count-1].substring(slash+1));
        // The suffix is cut from the last group so that group parses as hex below.
        fields[token_count-1] = fields[token_count-1].substring(0, slash);

        if(bits < 1 || bits > 128)
          return null;
      }catch(NumberFormatException e){
        return null;
      }

      for(int i = 0; i < fields.length; i++){ // check for wildcards
        if(fields[i].equals("*"))
          return null;
      }
    }
    else{ // no bit length in string
      for(int i = 1; i < 2; i++){
        if(fields[i].equals("0")) // 0 cannot be in the first 2 groups
          return null;
      }    
      
      bits = 128;
      for(int i = 1; i < fields.length; i++){
        if(fields[i].equals("*")){
          bits -= 8;
        }
      }
      
      if(token_count == 2 && fields[1].equals("*")) // cannot wildcard second of two groups
        return null;
      
      if(bits == 24 && (fields[1].equals("*") || fields[2].equals("*")))
        return null;
      
      for(int i = 1; i < fields.length; i++){
        if(fields[i].equals("*"))
          fields[i] = "0";
      }
    }
    
    try{
      // Each group must parse as hex no larger than 0xffff; a non-hex group, including an empty
      // one left by cutting the suffix, gives null through the catch.
      for(int i = 0; i < fields.length; i++){ // make sure fields are not too big
        int num = Integer.parseInt(fields[i], 16);
        if(num > 65535){
          return null;
        }
      }
    
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < fields.length; i++){
        sb.append(fields[i]);
        if(i < (fields.length-1))
          sb.append(":");
      }
    
      if(bits == 128){
        return sb.toString();
      }
      else{
        return (sb.toString() + '/' + bits);
      }
    }
    catch(NumberFormatException e){
      return null;
    }    
  }
}
