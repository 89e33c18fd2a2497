/*
 * Carries one device's IP address as a mutable string value.
 */
package com.lanverix.aggregator.data;

public class DeviceData
{
    
    private String strIP= "";

    public DeviceData()
    {
        // Intentionally Empty
    }

    public void setStrIP(String strIP)
    {
        // Stored as given, with no check, so null or malformed values pass through.
        this.strIP = strIP;

    }

    public String getStrIP()
    {
        return this.strIP;
    }
}
