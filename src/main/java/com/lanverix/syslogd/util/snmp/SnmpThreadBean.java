/*
 * Holds the SNMP4J session, its transport mapping, its listen address and its multithreaded
 * message dispatcher together, with plain getters and setters and no checks; all four start as
 * null until set.
 */
package com.lanverix.syslogd.util.snmp;

import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.Address;
import org.snmp4j.util.MultiThreadedMessageDispatcher;

/**
 * Bean for SnmpThreadBean 
 */
public class SnmpThreadBean {
    
    /**
     * The SNMP4J dispatcher that hands incoming messages to a pool of worker threads.
     */
    private MultiThreadedMessageDispatcher dispatcher;
    private Snmp snmp = null;
    private Address listenAddress;
    private TransportMapping transport = null;
    
    public MultiThreadedMessageDispatcher getDispatcher() {
        return dispatcher;
    }
    public void setDispatcher(MultiThreadedMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
    public Address getListenAddress() {
        return listenAddress;
    }
    
    public void setListenAddress(Address listenAddress) {
        this.listenAddress = listenAddress;
    }
    
    public Snmp getSnmp() {
        return snmp;
    }
    
    public void setSnmp(Snmp snmp) {
        this.snmp = snmp;
    }
    
    public TransportMapping getTransport() {
        return transport;
    }
    
    public void setTransport(TransportMapping transport) {
        this.transport = transport;
    }

}
