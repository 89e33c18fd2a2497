/*
 * An snmp4j UDP transport whose constructors each replace the inherited socket with their own
 * DatagramSocket. deliverMessage lets a caller hand in a message from a given source for dispatch
 * to the registered listeners. Transport-driven dispatch goes through the overridden
 * fireProcessMessage, which gives each listener a freshly built state reference.
 */
package com.lanverix.syslogd.util.snmp;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.snmp4j.TransportStateReference;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.transport.TransportListener;

public class CustomUdpTransportMapping extends DefaultUdpTransportMapping {
    public CustomUdpTransportMapping() throws IOException {
	super(new UdpAddress(InetAddress.getLocalHost(), 0));
	// Port 0 lets the system choose a free port, and this socket binds to every local address, not
	// only the local host address given to super.
	this.socket = new DatagramSocket(this.udpAddress.getPort());

    }

    public CustomUdpTransportMapping(UdpAddress address, boolean reuseAddress)
	    throws IOException {
	super(address);
	// The socket is created unbound so that address reuse is set before bind, because setting it
	// after binding has no defined effect.
	this.socket = new DatagramSocket(null);
	this.socket.setReuseAddress(reuseAddress);
	InetSocketAddress localSocketAddress = new InetSocketAddress(address
		.getInetAddress(), address.getPort());
	this.socket.bind(localSocketAddress);
    }

    public CustomUdpTransportMapping(UdpAddress address) throws IOException {
	super(address);
	this.socket = new DatagramSocket(address.getPort(), address
		.getInetAddress());
    }

    public void deliverMessage(Address sourceAddress, ByteBuffer message) {
	// This calls the superclass dispatch directly, bypassing the override below, with one state
	// reference for the source.
	super.fireProcessMessage(sourceAddress, message, stateReference(sourceAddress));
    }

    /** The transport state of a message received from an address, as snmp4j 2.x hands it to its listeners */
    private TransportStateReference stateReference(Address sourceAddress) {
	return new TransportStateReference(this, sourceAddress, null, SecurityLevel.undefined, SecurityLevel.undefined,
		false, null);
    }

    @Override
    protected void fireProcessMessage(Address sourceAddress, ByteBuffer buffer,
	    TransportStateReference tmStateReference) {
	// The given state reference is dropped, and listeners instead get one built by stateReference.
	fireProcessMessage(sourceAddress, buffer);
    }

    public void fireProcessMessage(Address sourceAddress, ByteBuffer buffer) {
	if (transportListener != null) {
	    for (int i = 0; i < transportListener.size(); i++) {
		TransportListener listener;
		synchronized (this) {
		    // Only the lookup holds this transport's monitor, and the listener then runs outside
		    // it.
		    listener = transportListener.get(i);
		}
		listener.processMessage(this, sourceAddress, buffer, stateReference(sourceAddress));
	    }
	}
    }


}
