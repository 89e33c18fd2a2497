/*
 * Receives datagrams on one port into a single reused buffer and packet, sorting each by an SNMP
 * version probe. Versions 0, 1 and 3 go to dispatchSnmpLog as a byte copy, -1 goes to dispatchLog
 * as UTF-8 text, and any other value is dropped. The receive loop ends only when receive or
 * handling throws, which includes shutdown closing the socket. The socket is then closed, and if
 * no reload is in progress and no stop was requested, ListenerThreadReviver starts a UDP listener
 * on the port again.
 */
package com.lanverix.syslogd.listener;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.util.ListenerThreadReviver;
import com.lanverix.syslogd.util.snmp.SnmpVersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public final class UDPListener extends Listener
{
	
	private int port = 0;
	private boolean stopRequested = false;
	private byte[] buffer = null;
	private DatagramSocket socket = null;
	private DatagramPacket packet = null;
	private DeviceData device = null;
	private boolean failed = false;
	
	public UDPListener(int port)
	{
		super("UDPListener-" + port);
		this.port = port;
		// With the default 5120-byte buffer, a datagram longer than the buffer is cut to its
		// length and the rest is discarded.
		buffer = new byte[5120];
	}
	
	public UDPListener(DeviceData device)
	{
		super("UDPListener-" + device.getIPort());
		this.port = device.getIPort();
		buffer = new byte[5120];
		this.device = device;
	}
	
	public UDPListener(int port, int bufferSize)
	{
		super("UDPListener-" + port);
		this.port = port;
		buffer = new byte[bufferSize];
	}
	
	public void run()
	{
		boolean isActive = false;
		
		if(bindSocket())
		{
			while(isActive == false)
			{
				try
				{
					// Blocks until a datagram arrives, then fills the shared buffer and sets the
					// packet's length and sender.
					socket.receive(packet);
					handlePacket();
				}
				catch(final Exception x)
				{
					Logger.getLogger(UDPListener.class).error("Error while listening to UDP port: " + port, x);
					failed = true;
					isActive = true;
				}
			}
		}
		
		try
		{
			if( socket != null )
				socket.close();
		}
		catch(Exception excp)
		{
			excp.printStackTrace();
		}
		finally
		{
			if(failed && !LogRadarDaemon.RELOAD && !stopRequested) // if not disabled or not reload, then revive it
				ListenerThreadReviver.getInstance().reviveListener("UDP",port);
			else Logger.getLogger(UDPListener.class).debug("UDPListener exiting gracefully");
		}
		
	}
	
	private void handlePacket()
	{
		String strRaw = "";
		String strAddr = "";
		int ver = -1;
		
		strAddr = packet.getAddress().toString().replace("/", "");
		// The probe reads the whole buffer, not just this datagram's length, so bytes left over
		// from an earlier, longer datagram are visible to it.
		ver = SnmpVersionUtil.getInstance().parseVersion(packet.getData());
		
		try
		{
			strRaw = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF8");
		}
		catch(java.io.UnsupportedEncodingException uexcp)
		{
			// Used only if the UTF8 charset name is unsupported; the platform default charset
			// decodes the text instead.
			strRaw = new String(packet.getData(), packet.getOffset(), packet.getLength());
		}
		
		if( ver == 0 || ver == 1 || ver == 3) //snmp version v1 or v2 or v3
		{
			final byte[] snmp_data = new byte[packet.getLength()];
			// Copies from index 0 rather than getOffset; the packet built in bindSocket always has
			// offset 0, so the two agree.
			System.arraycopy(packet.getData(), 0, snmp_data, 0, snmp_data.length);
			
			dispatchSnmpLog(snmp_data, strAddr, packet.getAddress().getHostAddress(), new Integer(packet.getPort()), ver);
		}
		else if( ver == -1) // not snmp log
		{
			dispatchLog(strRaw, strAddr);
		}
		
		// receive shrinks the packet length to the last datagram's size. After a 200-byte datagram
		// it stays at 200 and would cut the next, longer one unless it is reset to the full buffer
		// here.
		packet.setLength(buffer.length);
	}
	
	private boolean bindSocket()
	{
		try
		{
			socket = new DatagramSocket(port);
			// The packet wraps the shared buffer, so each receive overwrites it; handlePacket
			// decodes or copies the data before the loop calls receive again.
			packet = new DatagramPacket(buffer, buffer.length);
			return true;
		}
		catch(SocketException x)
		{
			x.printStackTrace();
			Logger.getLogger(UDPListener.class).error("Unable to bind to port " + port);
			if( socket != null && !socket.isClosed() )
				socket.close();
			return false;
		}
	}
	
	@Override
	public synchronized void shutdown()
	{
		// The flag is set before the socket is closed, so the exception that close causes in
		// receive does not trigger a revive.
		stopRequested = true;
		try
		{
			if(socket != null && !socket.isClosed())
				socket.close();
		}
		catch(Exception excp)
		{
			Logger.getLogger(UDPListener.class).warn("Unable to stop UDP port " + port);
		}
	}
}
