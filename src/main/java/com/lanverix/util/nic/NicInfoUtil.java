/*
 * Looks up the local host once, when the class is initialized, and caches its host name, IP
 * address and the hardware address of the network interface bound to that IP. The eager static
 * instance runs init from the private constructor, so the getters only read cached fields. If any
 * lookup step throws, the error is logged and every field not yet set stays null. Hardware address
 * bytes become two-digit upper-case hex pairs joined by hyphens.
 */
package com.lanverix.util.nic;

import com.lanverix.logging.core.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class NicInfoUtil {

    private String strHostName;
    private String strIpAddress;
    private String strMacAddress;

    /**
     * Built during class initialization, so every getInstance call returns this same object and
     * the lookup runs only once.
     */
    private static NicInfoUtil util = new NicInfoUtil();

    private NicInfoUtil() {
        init();
    }

    public static NicInfoUtil getInstance() {
        return util;
    }

    private void init() {
        InetAddress inetAddress = null;
        NetworkInterface ni = null;
        byte[] mac = null;
        StringBuffer sb = null;
        String str = null;

        try {
            inetAddress = InetAddress.getLocalHost();
            setStrHostName(inetAddress.getHostName());
            setStrIpAddress(inetAddress.getHostAddress());

            ni = NetworkInterface.getByInetAddress(inetAddress);
            // getByInetAddress returns null when no interface carries the address; the resulting
            // exception is caught below and the MAC field stays null.
            mac = ni.getHardwareAddress();
            sb = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                // The hyphen goes only between pairs, so six bytes give a 17-character string such
                // as 00-1A-2B-3C-4D-5E.
                if (sb.length() > 0) {
                    sb.append("-");
                }
                // The byte is sign-extended to int: 0x0A gives "a" (one digit), while -1 gives
                // "ffffffff" (eight digits).
                str = Integer.toHexString(mac[i]);
                switch (str.length()) {
                    case 1:
                        sb.append("0").append(str);
                        break;
                    case 2:
                        sb.append(str);
                        break;
                    // Negative bytes: the last two hex digits are the byte's own value, so
                    // "ffffffff" yields "FF".
                    case 8:
                        // The whole address is also upper-cased when stored, so cases never
                        // mix, as in "0A-FF".
                        sb.append(str.substring(6).toUpperCase());
                        break;
                    default:
                        Logger.getLogger(NicInfoUtil.class).warn("Hex length is not 1, 2 or 8: " + str);
                        break;
                }
            }
            setStrMacAddress(sb.toString().toUpperCase());

        }
        catch (Exception e) {
            Logger.getLogger(NicInfoUtil.class).error("Exception occurred when initializing ", e);
        }
    }

    /**
     * @return the strHostName
     */
    public String getStrHostName() {
        return strHostName;
    }

    /**
     * @param strHostName the strHostName to set
     */
    private void setStrHostName(String strHostName) {
        this.strHostName = strHostName;
    }

    /**
     * @return the strIpAddress
     */
    public String getStrIpAddress() {
        return strIpAddress;
    }

    /**
     * @param strIpAddress the strIpAddress to set
     */
    private void setStrIpAddress(String strIpAddress) {
        this.strIpAddress = strIpAddress;
    }

    /**
     * @return the strMacAddress
     */
    public String getStrMacAddress() {
        return strMacAddress;
    }

    /**
     * @param strMacAddress the strMacAddress to set
     */
    private void setStrMacAddress(String strMacAddress) {
        this.strMacAddress = strMacAddress;
    }

}
