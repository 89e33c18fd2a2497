/*
 * Reads the SNMP version from the start of a raw BER encoded datagram without fully decoding it.
 * It expects a SEQUENCE tag, skips the length field in short or long form, and checks the INTEGER
 * that follows. It returns 0, 1 or 3, as SNMP4J numbers versions 1, 2c and 3, or -1 otherwise.
 */
package com.lanverix.syslogd.util.snmp;

import org.apache.log4j.Logger;

public class SnmpVersionUtil {

    public static SnmpVersionUtil snmp = null;
    
    public static SnmpVersionUtil getInstance() {
    	
    	// Creates one shared instance on the first call; snmp is public and can be replaced.
    	if(null == snmp){
    		snmp =  new SnmpVersionUtil();
    	}
        return snmp;
    }
    
    public int parseVersion(byte[] datagram){
        int version = -1;
        try{
            
            if(!isSequence(datagram[0])){
                return -1;
            }
            
            // A zero length byte, a datagram too short (its index error is caught) or any
            // unmatched version bytes all leave -1.
            int length = byteToInt(datagram[1]);
            if(length > 0){
                version = decodeVersion(datagram[2], datagram[3], datagram[4]);
            }else if(length < 0){       //long form length, skip the length octets
                // Bytes are signed, so a long form length byte such as 0x82 reads as -126, and 128
                // + -126 gives 2 length octets; the version tag then sits at index 4.
                int lengthOctets = 128 + length;
                version = decodeVersion(datagram[1+lengthOctets+1], datagram[1+lengthOctets+2], datagram[1+lengthOctets+3]);
            }
        }catch(Exception e){
            Logger.getLogger(SnmpVersionUtil.class).warn("Unable to determine Snmp Version!", e);
        }
        return version;
    }
    
    private int byteToInt(byte data){
        return new Byte(data).intValue();
    }
    
    private boolean isSequence(byte data){
        if(byteToInt(data) == 48)
            return true;
        else
            return false;
    }
    
    private int decodeVersion(byte dat1, byte dat2, byte dat3){
        //determine version
        int version = -1;
        int tag = new Byte(dat1).intValue();     //should be 0x02
        int len = new Byte(dat2).intValue();
        int value = new Byte(dat3).intValue();
        if (tag == 0x02 && len == 0x01 && value == 0x00) {
            //version1
            version = 0;
        } else if (tag == 0x02 && len == 0x01 && value == 0x01) {
            //version2c
            version = 1;
        } else if (tag == 0x02 && len == 0x01 && value == 0x03) {
            //version3
            version = 3;
        }
        
        return version;
    }
}
