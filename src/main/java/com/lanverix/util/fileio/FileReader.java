package com.lanverix.util.fileio;

import java.io.BufferedReader;
import java.io.File;

/**
 * FileReader Class.
 * Note : The file reader is used for small size of file only.
 * The Input Stream and Output Stream of java.io is recommeded 
 * for stream byte by byte.
 * 
 */
public final class FileReader {
	
	/* Private BufferedReader */
	private BufferedReader bufferedReader = null;
	
	/* Handle to File */
	private File file = null; 
	
	/* Private No Args Constructor */
	private FileReader()
	{	
	}
	
	/**
	 * FileReader constructor with file's absolute path.
	 * @param _strFilePath
	 * 					File's absolute path.
	 */
	public FileReader(String _strFilePath)
	{
		file = new File(_strFilePath);
	}
	
	/**
	 * FileReader constructor with file's handle.
	 * @param _file
	 * 				File's handle.
	 */
	public FileReader(File _file)
	{
		file = _file; 
	}
	
	/**
	 * Open stream.
	 */
	final public void open() throws Exception
	{
		try 
		{
			// Uses the platform default charset, unlike FileWriter which writes UTF-8.
			bufferedReader = new BufferedReader(new java.io.FileReader(file));
		}
		catch (Exception e)
		{
			throw new Exception("FileReader: Failed to open. " + e.getMessage());
		}
	}
	
	/**
	 * Read in stream line by line.
	 */
	final public String readLine() throws Exception
	{
		String strLine = null; 
		
		try 
		{
			// Returns null at end of file; calling before open throws a null pointer wrapped in an
			// Exception.
			strLine = bufferedReader.readLine(); 
		}
		catch (Exception e)
		{
			throw new Exception("FileReader: Failed to read line. " + e.getMessage());
		}
		return strLine;
	}
	
	/**
	 * Close stream.
	 */
	final public void close() throws Exception
	{
		try 
		{
			if (bufferedReader == null)
			{
				// Close before open is reported as a failure rather than ignored.
				throw new Exception("BufferedReader is NULL. ");
			}
			bufferedReader.close();
		}
		catch (Exception e)
		{
			throw new Exception("FileReader: Failed to close. " + e.getMessage());
		}
	}
}
