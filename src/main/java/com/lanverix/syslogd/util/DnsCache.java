package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Resolves host names and keeps the results in a cache
 */

public class DnsCache {
    /**
     * Returned when a lookup fails; never cached, so a failed host is looked up again on the next
     * call.
     */
    public static final String strDefaultHostName = "-";

    public static DnsCache dnsCache = null;

    /**
     * Hashtable methods are synchronized individually; getCached checks then reads in two calls,
     * but entries are only added or removed inside putCache.
     */
    public Hashtable<String, String> oLookupTable = null;

    private DnsCache() {
        oLookupTable = new Hashtable<String, String>(SyslogdConstant.DNS_CACHE_SIZE);
    }

    /**
     * Returns the single instance of this class
     */
    public synchronized static DnsCache getInstance() {
        // Lazy singleton; the synchronized static method keeps two threads from each building one.
        if (dnsCache == null) {
            dnsCache = new DnsCache();
        }

        return dnsCache;
    }

    /**
     * Gets the host name for the given raw IP
     *
     * @param strHostNameOrIp Host name or IP of what we must resolve
     * @return Host name for the specified IP, or "-" if the lookup fails
     */
    public String resolveHostName(String strHostNameOrIp) {
        String strResult = null;

        // Check if available in cache
        strResult = getCached(strHostNameOrIp);

        // If no entry retrieve from DNS
        if (strResult == null) {
            strResult = lookupHost(strHostNameOrIp);

            // Two threads missing the same key may both resolve it; the later put simply replaces
            // the earlier value.
            if (DnsCache.strDefaultHostName.equals(strResult) == false) {
                // Placed in cache
                // Important! overwrite entry if necessary
                putCache(strHostNameOrIp, strResult);
            }
        }

        return strResult;
    }

    /**
     * Returns the hostname for the given IP.
     * If no domain name was found returns null.
     *
     * @return The hostname for the given IP. Returns null if not found in the cache
     */
    private String getCached(String strIpOrHostname) {
        if (this.oLookupTable.containsKey(strIpOrHostname)) {
            return this.oLookupTable.get(strIpOrHostname);
        } else {
            return null;
        }
    }

    /**
     * Gets the host name for the specified IP.
     * Returns "-" in case DNS lookup fails
     */
    private String lookupHost(String strHostNameOrIp) {
        String hostName = DnsCache.strDefaultHostName;

        try {
            InetAddress ipaddr = InetAddress.getByName(strHostNameOrIp);
            // getHostName may still return the address text itself when reverse lookup finds no
            // name.
            hostName = ipaddr.getHostName();
        } catch (UnknownHostException uh) {
            hostName = DnsCache.strDefaultHostName;
            uh.printStackTrace();
        }

        return hostName;
    }

    /**
     * Stores a lookup result in the cache, evicting entries when the cache is full.
     *
     * @param strIpOrHostname Ip we asked the lookup for
     */
    private synchronized void putCache(String strIpOrHostname, String strHostname) {
        // Evicts only when full, then removes up to DNS_CACHE_REMOVAL_SIZE keys in hash iteration
        // order, not the oldest.
        if (this.oLookupTable.size() >= SyslogdConstant.DNS_CACHE_SIZE) {
            evictEntries();
        }

        this.oLookupTable.put(strIpOrHostname, strHostname);
    }

    private void evictEntries() {
        LoggingUtil
                .Log_Debug("Perform cleanup on DNS Container: " + this.oLookupTable.size());

        Iterator iterator = oLookupTable.keySet().iterator();
        Object key = null;
        // Keys are collected first and removed after, so the iterator is never used while the
        // table changes.
        Vector<String> removedKeys = new Vector<String>();

        // extract list of keys to be removed
        for (int i = 0; iterator.hasNext()
                && (i < SyslogdConstant.DNS_CACHE_REMOVAL_SIZE); i++) {
            removedKeys.add((String) iterator.next());
        }

        // remove entries from Hashtable
        for (int i = 0; i < removedKeys.size(); i++) {
            oLookupTable.remove(removedKeys.get(i));
        }
    }
}
