package com.lanverix.util.fileio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * FileWriter Class.
 * Note : The file writer is used for small size of file only.
 * The Input Stream and Output Stream of java.io is recommended 
 * for stream byte by byte.
 * 
 *
 */
public final class FileWriter {
	
	/* Handle to File */
	private File file = null;
	
	/* Private BufferedWriter */
	private BufferedWriter bufferedWriter = null;
	
	/* Boolean to determined Append or Overwrite. (Default: TRUE)  */
	private boolean bAppend = true;
	
	/* private No Args. Constructor */
	private FileWriter()
	{	
	}
	
	/**
	 * FileWriter constructor with file's absolute path.
	 * @param _strFilePath
	 * 						File's absolute path
	 */
	public FileWriter(String _strFilePath)
	{
		file = new File(_strFilePath); 
	}
	
	/**
	 * FileWriter constructor with file's absolute path.
	 * @param _strFilePath
	 * 						File's absolute path
	 * @param _bAppend
	 * 						Determined whether FileWriter should be Append/Overwrite.
	 * 						TRUE: Append, FALSE: Overwrite
	 */
	public FileWriter(String _strFilePath, boolean _bAppend)
	{
		file = new File(_strFilePath); 
		bAppend = _bAppend;
	}
	
	/**
	 * FileWriter constructor with file's handle
	 * @param _file
	 * 				File's handle
	 */
	public FileWriter(File _file)
	{
		file = _file; 
	}
	
	/**
	 * FileWriter constructor with file's handle
	 * @param _file
	 * 				File's handle
	 * @param _bAppend
	 * 					Determined whether FileWriter should be Append/Overwrite.
	 * 				TRUE: Append, FALSE: Overwrite
	 */
	public FileWriter (File _file, boolean _bAppend)
	{
		file = _file; 
		bAppend = _bAppend;
	}
	
	
	/**
	 * Open writer.
	 * @throws Exception
	 */
	final void open() throws Exception
	{
		try
		{
			// Always encodes as UTF-8; with append false an existing file is truncated on open.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, bAppend), "UTF8"));
		}
		catch (Exception e)
		{
			throw new Exception("FileWriter: Failed to open. " + e.getMessage());
		}
	}
	
	/**
	 * Write to Stream.
	 * @param _strContent
	 * 					String content to write.
	 * @throws Exception
	 */
	final void write(String _strContent) throws Exception
	{
		try 
		{
			// Null and empty content are skipped silently.
			if (_strContent != null && _strContent.length() > 0)
			{
				bufferedWriter.write(_strContent); 
			}
		}
		catch (Exception e)
		{
			throw new Exception("FileWriter: Failed to write: " + _strContent + e.getMessage());
		}
	}
	
	/**
	 * Write to Stream line by line. The line is End with new line of character.
	 * @param _strContent
	 * 					String content to write.
	 * @throws Exception
	 */
	final void writeLine(String _strContent) throws Exception
	{
		try 
		{
			if (_strContent != null && _strContent.trim().length() > 0)
			{
				// Uses the platform line separator, so line endings differ between operating
				// systems.
				bufferedWriter.write(_strContent + System.getProperty("line.separator")); 
			}
		}
		catch (Exception e)
		{
			throw new Exception("FileWriter: Failed to write line: " + _strContent + e.getMessage());
		}
	}
	
	/**
	 * Close Stream.
	 * @throws Exception
	 */
	final void close() throws Exception
	{
		try 
		{
			if (bufferedWriter == null)
			{
				// Close before open is reported as a failure; the message names the buffered
				// writer.
				throw new Exception("PrintWriter is NULL. ");
			}
			bufferedWriter.close(); 
		}
		catch (Exception e)
		{
			throw new Exception("FileWriter: Failed to close. " + e.getMessage());
		}
	}
		
	/**
	 * Get File
	 * @return File
	 */
	public File getFile()
	{
		return this.file; 
	}
	
	/**
	 * Get the absolute path.
	 * @return this.file.getAbsolutePath()
	 * @throws Exception
	 */
	public String getAbsolutePath() throws Exception
	{
		String fileWriterPath = null; 
		
		try {
			if (file == null)
			{
				throw new Exception("File is NULL, No file was specify. ");
			}
			 
			fileWriterPath = file.getAbsolutePath();
		}
		catch (Exception e)
		{
			throw new Exception("FileWriter: Failed to get absolute path. " + e.getMessage());
		}
		
		return fileWriterPath; 
	}
}
