/*
 * Accepts TCP connections on one port and passes each newline-ended line, together with the
 * sender's IP, to dispatchLog. After binding, run builds a pool of ClientHandler objects and then
 * loops on accept. Each socket goes to an idle handler picked at random, and a fresh thread is
 * started for it, so handler objects are reused but threads are not. When accept throws, the loop
 * ends and the server socket is closed. Unless a daemon reload is in progress or stopRequested is
 * set, ListenerThreadReviver is then asked to start a new TCP listener on the same port. shutdown
 * closes the server socket, which makes the blocked accept throw.
 */
package com.lanverix.syslogd.listener;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.util.ListenerThreadReviver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

public final class TCPListener extends Listener
{
	
	/**
	 * Set by shutdown and read both by the exit path of run and by each handler's read loop, which
	 * notices it only after its next line arrives.
	 */
	private boolean stopRequested = false;
	
	private ArrayList<ClientHandler> handlers = new ArrayList<ClientHandler>();
	
	private int port = 0;
	/**
	 * Holds only the most recently accepted connection; run closes it when the accept loop ends.
	 */
	private Socket currentSocket = null;
	public ServerSocket serverSocket = null;
	private boolean failed = false;
	private ArrayList<Socket> sockets = new ArrayList<Socket>();
	private ArrayList<ClientHandler> pool = new ArrayList<ClientHandler>();
	/**
	 * The number of handlers built up front and the number of random picks per connection; the
	 * pool itself can grow beyond it.
	 */
	private final int poolSize = 15;
	private static int STATE_BUSY = 0;
	private static int STATE_IDLE = 1;
	private static Random random = new Random();
	
	public TCPListener(int port) {
		super("TCPListener-" + port);
		this.port = port;
	}
	
	@Override
	public void run()
	{
		// Only the catch blocks set this flag, so the loop ends only when accept or
		// handleConnection throws.
		boolean bActive = false;
		Socket s = null;
		
		// If binding fails, run returns at once and no revive is attempted.
		if(bindServer())
		{
			//Initialize client handlers pool
			createPool();
			
			while(bActive == false)
			{
				try
				{
					// Blocks until a client connects; closing the server socket in shutdown makes
					// this throw and ends the loop.
					currentSocket = serverSocket.accept();
					handleConnection(currentSocket);
				}
				catch(final IOException x)
				{
					Logger.getLogger(TCPListener.class).error("Error while listening to TCP port: " + port, x);
					failed = true;
					bActive = true;
				} catch (Exception e) {
					Logger.getLogger(TCPListener.class).error("Error while listening to TCP port: " + port, e);
					failed = true;
					bActive = true;
				}
			}
			
			try
			{
				if( currentSocket != null && !currentSocket.isClosed() )
					currentSocket.close();
			}
			catch(IOException ioexcp)
			{
				ioexcp.printStackTrace();
			}
			finally
			{
				// Since the loop exits only through a catch block, failed is always true by this
				// point.
				if(failed)
				{
					try
					{
						if( serverSocket != null && !serverSocket.isClosed() )
							serverSocket.close();
					}
					catch(IOException ioexcp)
					{
						ioexcp.printStackTrace();
					}
					if(!LogRadarDaemon.RELOAD && !stopRequested) // if not disabled or not reload, then revive it
						ListenerThreadReviver.getInstance().reviveListener("TCP",port);
				}
			} //end of finally
			
			Logger.getLogger(TCPListener.class).debug("TCPListener exiting gracefully");
		}
		
	}
	
	private void createPool()
	{
		ClientHandler _client = null;
		
		// Handlers get indexes 0 to poolSize-1; the index is used only in the serving thread's
		// name.
		for(int i=0; i<poolSize; i++)
		{
			_client = new ClientHandler(i);
			pool.add(_client);
		}
	}
	
	private void handleConnection(Socket socket)
	{
		boolean isFound = false;
		int threadIndex = 0;
		
		// Picks are made at random with replacement, so an idle handler can be missed. With 1 idle
		// handler out of 15, each pick hits it with chance 1/15, and all 15 picks miss with chance
		// (14/15)^15, about 0.36.
		for(int i=0; i<poolSize; i++)
		{
			threadIndex = this.randomInt(0, poolSize-1);
			ClientHandler _client =  pool.get(threadIndex);
			if(_client.getState() == STATE_IDLE)
			{
				_client.setSocket(socket);
				serveInThread(_client);
				isFound = true;
				break;
			}
		}
		
		if(!isFound)
		{
			System.out.println("NEW OBJECTS CREATED");
			// The new index is pool.size()+1, so with the 15 initial handlers (indexes 0 to 14)
			// the first extra one gets 16, not 15.
			ClientHandler _client =  new ClientHandler(pool.size()+1);
			// A new handler starts idle, so this branch always serves the socket.
			if(_client.getState() == STATE_IDLE)
			{
				_client.setSocket(socket);
				serveInThread(_client);
			}
			
			// Added so later connections can reuse it; the pool never shrinks.
			pool.add(_client);
		}
	}
	
	/**
	 * Each connection is read in a thread of its own, so that the accept loop goes on to the next
	 * client; the handler is busy from here until its connection ends.
	 */
	private void serveInThread(ClientHandler _client)
	{
		// The state is set before the thread starts, so the next accept cannot hand a second
		// socket to this handler before its thread has run.
		_client.setState(STATE_BUSY);
		new Thread(_client::serveConnection, getName() + "-" + _client.getIndex()).start();
	}
	
	/**
	 * Maps nextInt into MIN..MAX: the remainder by the range size lies between -(size-1) and
	 * size-1, and negating a negative remainder folds it into 0..size-1. For example, with MIN 0
	 * and MAX 14, nextInt -37 gives -37 % 15 = -7, which becomes 7.
	 */
	private int randomInt(int MIN, int MAX)
	{
		//random is already initialized
		int random_int = random.nextInt() % (MAX - MIN + 1);
		if (random_int < 0) random_int = -random_int;
		return random_int += MIN;
	}
	
	private boolean bindServer()
	{
		try
		{
			// The backlog argument is the requested maximum queue of pending connections; the
			// operating system may apply a lower cap.
			serverSocket = new ServerSocket(port, Integer.MAX_VALUE);
			return true;
		}
		catch(IOException x)
		{
			x.printStackTrace();
			Logger.getLogger(TCPListener.class).error("Unable to bind to port " + port);
			if( serverSocket != null && !serverSocket.isClosed() )
			{
				try
				{
					serverSocket.close();
				}
				catch(IOException excp)
				{
					excp.printStackTrace();
				}
			}
			return false;
		}
	}
	
	@Override
	public void shutdown()
	{
		// Closing the socket unblocks accept in run, while handlers already serving keep reading
		// until their next line or until their connection ends.
		try
		{
			if(serverSocket != null)
				serverSocket.close();
		}
		catch(IOException ioexcp)
		{
			ioexcp.printStackTrace();
		}
		stopRequested = true;
		
	}
	
	
	/**
	 * Serves one connection at a time and is reused afterwards. serveConnection holds the
	 * handler's lock for the whole connection, so a getState or setState call on a handler that is
	 * serving waits until that connection ends.
	 */
	private class ClientHandler
	{
		private InputStreamReader reader = null;
		private BufferedReader bufferedReader = null;
		private Socket socket = null;
		private boolean active = false;
		private int index = 0;
		private int state = STATE_IDLE;
		private boolean stopped = false;
		
		public ClientHandler(int index){
			this.index = index;
		}
		
		public void setSocket(Socket socket)
		{
			this.socket = socket;
		}
		
		private synchronized void serveConnection()
		{
			String strNextLine = "";
			String strLF = "";
			
			try
			{
				if( socket != null )
				{
					setState(STATE_BUSY);
					reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
					bufferedReader = new BufferedReader(reader);
					while( !stopped && !stopRequested )
					{
						strNextLine = bufferedReader.readLine();
						// readLine returns null once the client closes its side of the connection.
						if( strNextLine == null ) break;
						
						// Drops the slash that InetAddress.toString puts before the numeric
						// address, so the key matches the device tables.
						final String strIP = socket.getInetAddress().toString().replace("/", "");
						dispatchLog(new String(strNextLine.getBytes("utf8"),"UTF8"), strIP);
					}
				}
			}
			catch(IOException x)
			{
				x.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if( reader != null ) reader.close();
					if( bufferedReader != null ) bufferedReader.close();
					if( socket != null ) socket.close();
					// The handler is marked idle only after every close succeeds; if a close
					// throws, setState is skipped and the handler stays busy.
					setState(STATE_IDLE);
				}
				catch(IOException ioexcp)
				{
					ioexcp.printStackTrace();
				}
			}
		}
		
		public synchronized void setState(int state){
			this.state = state;
		}
		
		public synchronized int getState(){
			return this.state;
		}
		
		public int getIndex(){
			return this.index;
		}
	}

}
