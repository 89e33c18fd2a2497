/*
 * Computes MD5 checksums of files, stores them as text, and checks a file against a stored
 * checksum. validateFile ties these together: it hashes the file into lowercase hex through
 * generateCheckSum and generateCheckSumInHex, reads the last line of the stored file, and compares
 * the two ignoring case. Errors are printed and turned into null, empty or false results rather
 * than thrown.
 */
package com.lanverix.util.crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;

public class Md5Generator {
    public final static String MD5_FILE_EXTENSION = ".hs";
    public static Md5Generator md5 = null;
    
	public static Md5Generator getInstance() {
	    if (md5 == null) {
	        md5 = new Md5Generator();
	    }
	    
	    return md5;
	}


	/**
	 * Returns the 16-byte digest, or null if the file cannot be opened or read.
	 */
	public byte[] generateCheckSum(String filePath) {
		
		byte[] checkSum = null;
		InputStream fis = null;
		
		try {
			fis =  new FileInputStream(filePath);

			byte[] buffer = new byte[1024];
			MessageDigest complete = MessageDigest.getInstance("MD5");
			int numRead;

			do {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					complete.update(buffer, 0, numRead);
				}
			} while (numRead != -1);

			// The finally block closes the stream again, and a second close of a FileInputStream
			// has no effect.
			fis.close();

			checkSum = complete.digest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
		    try {if (fis != null) fis.close();}catch(Exception e){e.printStackTrace();}
		}
		
		return checkSum;
	}	
	
	/**
	 * Returns 32 lowercase hex digits. When generateCheckSum returns null, reading b.length throws
	 * and is caught, so the result stays empty.
	 */
	public String generateCheckSumInHex(String filePath) {
		
	    String checkSum = "";
	    
		try {
			byte[] b = generateCheckSum(filePath);
			
			String result = "";
			
			for (int i=0; i < b.length; i++) {
				// Same padding trick as CipherManager.toHexString: 0x0f plus 0x100 gives 10f,
				// which is cut to 0f.
				result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
			}
			
			checkSum = result;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return checkSum;
	}

	/**
	 * Appends the upper-cased checksum to the file at the given path.
	 */
	public void generateMd5File (String path, String checksum) {
	    
	    PrintWriter printWriter = null;
	    
		try {
		    // true opens in append mode. No line break is written, so two calls on one path leave
		    // both checksums joined on one line.
		    printWriter = new PrintWriter(new FileOutputStream(new File(path), true));
		    printWriter.write(checksum.toUpperCase());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
		    try {printWriter.close();}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Keeps only the last line's bytes, in the platform default charset. It returns null when the
	 * file is empty or unreadable.
	 */
	public byte[] readMd5File (String path) {

		byte[] checkSum = null;
		FileInputStream fis = null;
		BufferedReader bis = null;
		String lineData = null;
		
		try {
			bis = new BufferedReader (new InputStreamReader(new FileInputStream(new File(path))));
			while ((lineData = bis.readLine())!= null) {
			    checkSum = lineData.getBytes();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
		    try {if (bis != null) bis.close();}catch(Exception e){e.printStackTrace();}
		}
		
		return checkSum;
	}
	
	public boolean validateFile (String originalFile, String md5Path) {
	    
	    boolean valid = false;
	    
	    try {
	        String originalCheckSum = generateCheckSumInHex (originalFile);
	        // If readMd5File returns null, new String throws, and the catch leaves valid false.
	        String md5CheckSum = new String (readMd5File(md5Path));
	        
	        // the stored checksum is written in upper case
	        if (originalCheckSum != null && md5CheckSum != null && originalCheckSum.length() > 0 &&
	    		md5CheckSum.length() > 0 && originalCheckSum.equalsIgnoreCase(md5CheckSum)) {
	    		    valid = true;
	        }
	    }
		catch (Exception ex) {
			ex.printStackTrace();
		}

	    return valid;
	}
}
