package com.lanverix.util.fileio;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * General FTP/SFTP class.
 * <p>
 * For SFTP, you must have JSch library in your classpath
 * <p>
 * For FTP, your must have jakarta commons net in your classpath
 *
 */
public class FileTransfer {
	
	private static final String MODE_FTP = "ftp";
	private static final String MODE_SFTP = "sftp";
	
	/**
	 * Lazily created without synchronisation, so concurrent first calls may build more than one
	 * instance; the class keeps no state.
	 */
	private static FileTransfer util; 
	
	
	/**
	 * Get instance. 
	 * @return
	 */
	public static  FileTransfer getInstance()
	{
		if (util == null)
		{
			util = new FileTransfer();
		}
		return util;	
	}
	
	private FileTransfer()
	{
		
	}
	
	/**
	 * Send an outgoing file via ftp or sftp.  
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param file
	 * @param mode
	 * @param fileName
	 * @param directory
	 * @throws FileTransferException
	 */
	public void sendFile(String host, int port, String username, String password,  
			File file, String mode, String fileName, String directory) throws FileTransferException {
		// Missing host or file makes this a silent no-op rather than an error.
		if(this.isEmpty(host) || file == null)
			return;
		
		//user name & password can have no sign-in
		username = this.isEmpty(username) ? "" : username; 
		password = this.isEmpty(password) ? "" : password;

		//without user name the mode is sftp
		mode = this.isEmpty(username) ? MODE_SFTP : mode;

		//file can be deleted before sent already
		fileName = this.isEmpty(fileName) ? file.getName() : fileName;
		
		try{
			if(MODE_FTP.equalsIgnoreCase(mode))
				sendFtp(host, port, username, password, file, fileName, directory);	
			else //by default send to SFTP
				sendSftp(host, port, username, password, file, fileName, directory);
		} catch(Exception e) {
			// The password is not included in the message.
			throw new FileTransferException("Error while sending file " + fileName + " via " + mode + " to " + host + " at port " + port, e);
		}
	}
	
	/**
	 * Rename a file via FTP or SFTP.
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param mode
	 * @param from
	 * @param to
	 * @param directory
	 * @throws FileTransferException
	 */
	public void rename(final String host, final int port, String username, String password, 
			String mode, String from, String to, String directory) throws FileTransferException {
		// Missing host, source or target name returns without doing anything.
		if(this.isEmpty(host) || this.isEmpty(to) || this.isEmpty(from))
			return;
		
		//user name & password can have no sign-in
		username = this.isEmpty(username) ? "" : username; 
		password = this.isEmpty(password) ? "" : password;
		
		//without user name the mode is sftp
		mode = this.isEmpty(username) ? MODE_SFTP : mode;
		
		try {			
			if(MODE_FTP.equalsIgnoreCase(mode))
				this.renameFtp(host, port, username, password, from, to, directory);
			else //by default, rename mode is sftp
				this.renameSftp(host, port, username, password, from, to, directory);
		}catch(Exception e) {
			throw new FileTransferException("Error while renaming file " + from + " to " + to + " via " + mode + " at " + host + ":" + port , e);
		}
	}
	
	/**
	 * Test the connection of our server with another server via ftp/sftp.  
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param mode
	 * @return
	 */
	public boolean testConnection(final String host, final int port, String username, String password, String mode){
		// Any mode other than "ftp" is tested over SFTP; the user name is not checked here.
		return MODE_FTP.equalsIgnoreCase(mode) ?
				this.testFtp(host, port, username, password) 
					: this.testSftp(host, port, username, password);
	}
	
	/**
	 * Sending via Apache FTP API.. 
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param file
	 * @param fileName
	 * @param directory
	 * @throws Exception
	 */
	protected void sendFtp(String host, int port, String username, String password,  
			File file, String fileName, String directory) throws Exception {
		FileInputStream in = null;
		FTPClient ftp = new FTPClient();

		try {
			ftp.connect(host, port);
			// A refused login stops the upload with an exception.
			if(!ftp.login(username, password))
				throw new Exception("FTP login refused by " + host + " at port " + port + ": " + ftp.getReplyString());
			in = new FileInputStream(file);
			
			if(directory != null && !"".equals(directory) && !ftp.changeWorkingDirectory(directory))
				throw new Exception("Cannot change to directory " + directory + ": " + ftp.getReplyString());
			
			//set to binary mode
			if(!ftp.setFileType(FTP.BINARY_FILE_TYPE))
				throw new Exception("Cannot set binary mode: " + ftp.getReplyString());
			// Appends to an existing remote file of that name rather than replacing it.
			if(!ftp.appendFile(fileName, in))
				throw new Exception("Upload of " + fileName + " failed: " + ftp.getReplyString());

			//log for caller
			Logger.getLogger(FileTransfer.class).info("File " + fileName + " succesfully sent via ftp to " + host + " at port " + port);

		} catch (Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error while sending file " + fileName + " via ftp to " + host + " at port " + port, e);
			throw e;
		} finally {
			disconnectFtp(ftp);
			try {
				if(in != null)
					in.close();

			} catch (Exception e) {  }
		}         
	}

	/**
	 * Sending via SSH file transfer protocol (SFTP).
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param file
	 * @param fileName
	 * @param directory
	 * @throws Exception
	 */
	protected void sendSftp(String host, int port, String username, String password,  
			File file, String fileName, String directory) throws Exception {
		JSch jsch = new JSch();
		Session session = null;
		Channel channel = null; 
		ChannelSftp c = null; 
		FileInputStream ios = null; 

		try {
			//-- open connection
			loadKnownHosts(jsch);
			session = jsch.getSession(username, host, port);
			session.setPassword(password);
			
			//the server's host key is verified against the known hosts file
			Properties config = new Properties();
			// Unknown or changed host keys make connect throw instead of being accepted.
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);

			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			c = ((ChannelSftp)channel);
			ios = new FileInputStream(file); //file handle

			//-- upload file now
			if(directory != null && !"".equals(directory))
				c.cd(directory);

			// Overwrites an existing remote file of the same name.
			c.put(ios, fileName);
			
			//log for caller
			Logger.getLogger(FileTransfer.class).info("File " + fileName + " succesfully sent via sftp to " + host + " at port " + port);
			
			//close here
			c.quit();

		}catch(Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error transferring file " + fileName + " via sftp to " + host, e);
			throw e;
		}finally {
			if(session != null)
				session.disconnect();
			try{
				if(ios != null)
					ios.close();

			}catch(Exception e) {  }
		}
	}

	/**
	 * Rename using ftp
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param from
	 * @param to
	 * @param directory
	 * @throws Exception
	 */
	protected void renameFtp(final String host, final int port, String username, String password, 
			String from, String to, String directory) throws Exception{
		FTPClient ftp = new FTPClient();
		try{
			ftp.connect(host, port);
			ftp.login(username, password);
			if(directory != null && !"".equals(directory))
				ftp.changeWorkingDirectory(directory);
			
			if(!ftp.rename(from, to))
				throw new Exception("Rename of " + from + " to " + to + " failed: " + ftp.getReplyString());

			//log for caller
			Logger.getLogger(FileTransfer.class).info("File " + from + " succesfully renamed via ftp to " + to + " at host " + host + ":" + port);
		}catch(Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error while renaming file " + from + " to " + to + " via ftp at " + host + ":" + port, e);
			throw e;
		}finally {
			disconnectFtp(ftp);
		}
	}

	/**
	 * Rename using sftp
	 *  
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @param from
	 * @param to
	 * @param directory
	 * @throws Exception
	 */
	protected void renameSftp(final String host, final int port, String username, String password, 
			String from, String to, String directory) throws Exception{
		JSch jsch = new JSch();
		Session session = null;
		Channel channel = null; 
		ChannelSftp c = null; 
		
		try{			
			loadKnownHosts(jsch);
			session = jsch.getSession(username, host, port);
			session.setPassword(password);
			
			//the server's host key is verified against the known hosts file
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);

			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			c = ((ChannelSftp)channel);
			
			if(directory != null && !"".equals(directory))
				c.cd(directory);
			
			/* workaround for target overwriting if target exists */
			Vector files = c.ls(c.pwd());
			for(int i=0; i < files.size(); i++){
				ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry)files.get(i); 
				if(lsEntry.getFilename().equals(to))
					c.rm(lsEntry.getFilename()); 
			}
			
			// Names are resolved against the directory changed to above.
			c.rename(from, to);

			//log for caller
			Logger.getLogger(FileTransfer.class).info("File " + from + " succesfully renamed via sftp to " + to + " at host " + host + ":" + port);
			
			//close it here
			c.quit();

		}catch(Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error while renaming file " + from + " to " + to + " via sftp at " + host + ":" + port, e);
			throw e;
		}finally {
			if(session != null)
				session.disconnect();
		}
	}

	/**
	 * Test FTP connection. 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @return
	 */
	protected boolean testFtp(final String host, final int port, String username, String password) {
		boolean value = false; 

		FTPClient ftp = new FTPClient();
		try{
			ftp.connect(host, port);
			// Success means the login was accepted; the connection is closed afterwards.
			value = ftp.login(username, password); 

		}catch(Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error testing FTP", e);
		}
		disconnectFtp(ftp);

		return value;
	}

	/**
	 * Test SFTP connection.
	 * 
	 * @param host
	 * @param port
	 * @param username
	 * @param password
	 * @return
	 */
	protected boolean testSftp(final String host, final int port, String username, String password){
		boolean value = false; 
		
		JSch jsch = new JSch();
		Session session = null;
		Channel channel = null; 
		ChannelSftp c = null; 

		try{
			//-- open connection
			loadKnownHosts(jsch);
			session = jsch.getSession(username, host, port);
			session.setPassword(password);
			
			//the server's host key is verified against the known hosts file
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);

			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			c = ((ChannelSftp)channel);
			// True once an SFTP channel opens; the session is disconnected afterwards.
			value = true; 

			//be nice, close connection
			c.quit();

		}catch(Exception e) {
			Logger.getLogger(FileTransfer.class).error("Error testing SFTP", e);
		}
		if(session != null)
			session.disconnect();

		return value;
	}
	
	private void disconnectFtp(FTPClient ftp) {
		try {
			if(ftp.isConnected())
				ftp.disconnect();
		} catch (Exception e) {  }
	}
	
	private void loadKnownHosts(JSch jsch) throws JSchException {
		// Looks for the known_hosts file under the .ssh folder of the running user's home; if
		// absent no host keys are loaded.
		File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
		if (knownHosts.isFile())
			jsch.setKnownHosts(knownHosts.getAbsolutePath());
	}
	
	private boolean isEmpty(String value){
		if(value == null || "".equals(value))
			return true; 
		
		return false;
	}
}
