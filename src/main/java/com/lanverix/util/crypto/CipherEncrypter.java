/*
 * Encrypts a whole file with AES/CBC/PKCS5Padding, using the key passed to the constructor and the
 * IV spec inherited from CipherBase. encrypt opens its own local file streams rather than using
 * initStreams. It pushes the plain bytes through a CipherOutputStream wrapped around the
 * destination file.
 */
package com.lanverix.util.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class CipherEncrypter extends CipherBase {

	private Cipher encryptChiper = null;

	public CipherEncrypter(SecretKeySpec key) {
		this.key = key;
		init();
	}
	
	/**
	 * Called from the constructor, after key is set, since the cipher is initialised with that
	 * key.
	 */
	public void init() {
		
		try {
			encryptChiper = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptChiper.init(Cipher.ENCRYPT_MODE, key, specs);	
		}
		catch(Exception e) {
			throw new IllegalStateException("Cipher initialisation failed", e);
		}
	}
	
	public void encrypt(String _source, String _dest) {

	     // These locals shadow the inherited fis and fos fields, which this class leaves
	     // untouched.
	     FileInputStream fis = null;
	     FileOutputStream fos = null;
	     CipherOutputStream cos = null;
	     
	     try {
			fis = new FileInputStream(_source);
			fos = new FileOutputStream(_dest);
			cos = new CipherOutputStream(fos, encryptChiper);
			int numRead = 0;
			
			// Copies in chunks through the shared static buffer until read returns -1.
			while((numRead = fis.read(buf)) >= 0) {
				cos.write(buf, 0, numRead);
			}
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// the cipher stream writes its final block on close, so it must be closed before the file stream
			if (cos != null) try {cos.close();}catch(Exception e){}
			if (fos != null) try {fos.close();}catch(Exception e){}
			if (fis != null) try {fis.close();}catch(Exception e){}
		}
	}
}
