package com.lanverix.util.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File Utility Class.
 * 
 */
public final class FileUtil {
	
	private static final int ENSURE_FILE_EXIST = 1;
	private static final int ENSURE_FOLDER_EXIST = 2;
	
	/* Private No Args Constructor */
	private FileUtil()
	{			
	}
	
	/**
	 * Method to clone files from source input to target output.
	 * @param _ori
	 * 				Original File.
	 * @param _destFile
	 * 				Clone File.
	 * @throws IOException
	 * 				When the original can't be read or the clone can't be written.
	 */
	public static final void cloneFile(File _ori, File _destFile) throws IOException
	{
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(_ori);
			output = new FileOutputStream(_destFile);
			// The first pass writes zero bytes since nBytesRead starts at 0, and each later pass
			// writes what the previous read returned.
			byte[] buffer = new byte[1024];
			int nBytesRead = 0;
			do {
				output.write(buffer, 0, nBytesRead);
			} while ((nBytesRead = input.read(buffer)) >= 0);
		} catch (IOException e) {
			System.err.print("IOException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				System.err.print("IOException: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create Folder for a path of each folder or file directory.
	 * @param _path
	 * 				Absolute path of file/folder
	 */
	public static void createFolder(String _path)
	{
		File f = new File(_path);
		System.err.print("Creating path for folder : " + _path); 

		if (!f.exists())
		{
			try
			{
				// Creates only the last path element; mkdir returns false without throwing when
				// the parent is missing.
				f.mkdir();
			}
			catch (Exception ex)
			{
				System.err.print("IOException in createFolders. " + ex.getMessage());
			}
		}
	}

	
	/**
	 * Create Folders for a path of each folder or file directory.
	 * @param _path
	 * 				Absolute path of file/folder
	 */
	public static void createFolders(String _path)
	{
		File f = new File(_path);
		
		if (!f.exists())
		{
			try
			{
				// Creates every missing parent; a false result for failure is ignored.
				f.mkdirs();
			}
			catch (Exception ex)
			{
				System.err.print("IOException in createFolders. " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Create File.
	 * @param _strFile
	 * 					File's absolute path.
	 */
	public static void createFile(String _strFile)
	{
		File f = new File(_strFile);
		
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (IOException ex)
			{
				System.err.print("IOException in createFile. " + ex.getMessage());
			}
		}
	}
	
	/**
	 * File exist ? Check whether is a file exist.
	 * @param _strFileName
	 * 						File's absolute path
	 * @return boolean
	 * 				Return boolean True if the file is exist, false if not. 
	 */
	final public static boolean isFileExist(String _strFileName)
	{
		File f = new File(_strFileName);
		
		return f.exists();
	}
	
	/**
	 * Ensure file is exist.
	 * Check whether file is exist. 
	 * If not create files/folders according to the absolute path string supply. 
	 * @param _strFileName
	 * 						File's absolute path
	 * @return boolean
	 * 				Return boolean True if the file is exist or successfully created. 
	 * 				Return false if fail to create the file. 
	 */
	final public static boolean ensureFileExist(String _strFileName) 
	{

		return ensureFileFolderExist(_strFileName, ENSURE_FILE_EXIST);
	}
	
	
	/**
	 * Ensure folder is exist.
	 * Check whether folder is exist. 
	 * If not create files/folders according to the absolute path string supply. 
	 * @param _strFileName
	 * 						Folder's absolute path
	 * @return boolean
	 * 				Return boolean True if the file is exist or successfully created. 
	 * 				Return false if fail to create the file. 
	 */
	final public static boolean ensureFolderExist(String _strFileName)
	{
		return ensureFileFolderExist(_strFileName, ENSURE_FOLDER_EXIST);
	}
	
	
	/*
	 * Private method to ensure File or Folder exist.
	 */
	private static boolean ensureFileFolderExist(String _strFileName, int _iAction)
	{
		// Splits on both back and forward slashes so either separator is accepted; an absolute
		// Unix path yields an empty first element.
		String[] strSplit = _strFileName.split("\\\\|/");
		
		String strFilePath = ""; 
		for (int i=0; i < strSplit.length; i++)
		{
			if (i == 0) 
			{
				strFilePath += strSplit[i]; 
			}
			else 
			{
				strFilePath += File.separator + strSplit[i]; 
			}
			
			// Parent references are appended to the path but not created.
			if (!"..".equals(strSplit[i]))
			{

				File f = new File(strFilePath); 
				if(!f.exists())
				{
					try
					{
						if (_iAction == ENSURE_FILE_EXIST)
						{
							// Only the last element becomes a file; every earlier element is
							// created as a folder.
							if (i == strSplit.length -1)
							{
								// createNewFile returns false rather than throwing on some
								// failures; the final existence check reports those.
								f.createNewFile(); 
							}
							else
							{
								f.mkdirs(); 
							}
						}
						else if (_iAction == ENSURE_FOLDER_EXIST)
						{
							f.mkdirs(); 					
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace(); 
						
						return false; 
					}
				}
			}
		}
		
		return new File(strFilePath).exists(); 
	}
	
	
	/** 
	 * Helper method to remove Directory.
	 * @param _dir
	 * 				Directory to remove.
	 * @return boolean
	 * 				Return boolean to indicate success or fail of the operation.
	 */
	public static final boolean removeDirectory(File _dir)
	{
		boolean isSuccess = true; 
		
		if(_dir.isDirectory())
		{
			File[] files = _dir.listFiles();
			// listFiles returns null when the directory cannot be read.
			if (files == null)
				return false;
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
					isSuccess = removeDirectory(files[i]);
				else
				{
					if(files[i].delete())
						isSuccess =true;			
					else
					{
						isSuccess = false;
						break;
					}
				}
			}
			
			if (isSuccess)
			{
				isSuccess = _dir.delete();
			}
			return isSuccess;
		}
		
		// Plain files and missing paths are deleted directly; a missing path returns false.
		isSuccess = _dir.delete();
		
		return isSuccess;
	}
	
	
	/**
	 * Remove File. 
	 * @param _file
	 * 				File to be deleted.
	 * @return
	 */
	public static final boolean removeFile(File _file)
	{
		return _file.delete();
	}
	
		
	public static final boolean changeFileExtension(File _file, String _strOldExtension, String _strNewExtension)
	{
		String strFilePath=_file.getAbsolutePath();
		// Cuts at the last occurrence of the old extension anywhere in the path; if absent
		// the method returns false.
		int iExtIndex = strFilePath.lastIndexOf(_strOldExtension);
		if (iExtIndex < 0)
			return false;
		String strRenamedFilePath=strFilePath.substring(0,iExtIndex);
		strRenamedFilePath=strRenamedFilePath.concat(_strNewExtension);
		File renamedFile= new File(strRenamedFilePath);
		return _file.renameTo(renamedFile);
	}
}
