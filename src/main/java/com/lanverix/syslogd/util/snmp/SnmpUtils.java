/*
 * Provides oid helpers and value conversions for the SNMP code. They check whether a string looks
 * like an oid, turn device specific oids into a seven-number lookup key, and run a conversion
 * method chosen by name through reflection. doStringConversion turns colon separated hex bytes
 * into text.
 */
package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SnmpConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnmpUtils {
    
    /**
     * Captures the first seven digit runs, each joined by any one character, and lets anything
     * follow.
     */
    private static final Pattern oidPattern = Pattern.compile("((?:\\d+).(?:\\d+).(?:\\d+).(?:\\d+).(?:\\d+).(?:\\d+).(?:\\d+)).*");
    /**
     * Used with matches(), so the whole string must be at least six dot separated numbers:
     * 1.3.6.1.2.1 passes and 1.3.6.1.2 does not.
     */
    private static final Pattern oidCheckPattern = Pattern.compile("^(\\d+(?:\\.\\d+){5,})");
    /**
     * Two or more hex byte pairs joined by colons, such as 0a:ff; a single pair like ff does not
     * match.
     */
    private static final Pattern hexPattern = Pattern.compile("^([A-Fa-f0-9]{2}:){1,}([A-Fa-f0-9]{2})$");
    
    public boolean isAnOid(String oid){
        boolean anOid = false;
        try {
            // A null oid makes matcher() throw, which the catch turns into false.
            Matcher matcher = oidCheckPattern.matcher(oid);
            if (matcher.matches())
                anOid = true;
        } catch (Exception e) {
            Logger.getLogger(SnmpUtils.class).error("Error in convertOidIntoKey() ", e);
        }
        return anOid;
    }
    
    /**
     * Take the top seven digits of oid to form the key for that MIB oid
     * 
     * @param oid - MIB oid
     * 
     * @return key - Hashmap key for the OidKey2TableName Hastable, "-" for oids that are not device specific
     */
    public String convertOidIntoKey(String oid) {
        String key = null;

        try {
            if (!isDeviceSpecifcOid(oid)) {
                key = "-";
            } else {
                Matcher matcher = oidPattern.matcher(oid);
                // With fewer than seven number groups, lookingAt fails and the key stays null; a
                // null oid also ends as null through the catch.
                if (matcher.lookingAt()) {
                    key = matcher.group(1);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpUtils.class).error("Error in convertOidIntoKey() ", e);
        }

        return key;
    }
    
    /**
     * Check whether the given oid starts with the device specific prefix
     *
     * @param oid - MIB oid
     */
    private boolean isDeviceSpecifcOid(String oid) {
        boolean isDeviceSpecifcOid = false;

        if (oid.startsWith(SnmpConstants.DEVICE_SPECIFC_KEY))
            isDeviceSpecifcOid = true;

        return isDeviceSpecifcOid;
    }
    
    public String reflect(String functionName, ArrayList<String> variables){
        String result = null;
        try{
            // Only public methods taking one ArrayList can be found; any lookup, invocation or
            // cast failure prints the stack trace and returns null.
            Method funct = getClass().getMethod(functionName, ArrayList.class);
            result = (String)funct.invoke(this, variables);
        }catch(Exception e){
            e.printStackTrace();
        }
           return result;
    }
    
    public String doStringConversion(ArrayList<String> variables){
        String result = variables.get(0);
        
        try{
            if(hexPattern.matcher(variables.get(0)).lookingAt()){
                result = convertHexToString(variables.get(0));
            }    
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return result;
    }
    
    private String convertHexToString(String hex){
        StringBuilder sb = new StringBuilder();
 
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        String hexClean = hex.replace(":", "");
        byte[] bytes = new byte[hexClean.length()/2];
        int j = 0;
        //convert hex to decimal
        for( int i=0; i<hexClean.length(); i+=2 ){
        	// Each pair of hex digits becomes one byte, e.g. 41:42 gives 0x41 and 0x42; the bytes
        	// are then decoded with the platform default charset and trimmed.
        	bytes[j++] = (byte) Integer.parseInt(hexClean.substring(i, i + 2), 16);
        }
        
        sb.append(new String(bytes));
        //return the String format
        return sb.toString().trim();
    }
}
