/*
 * Decrypts a whole file with AES in CBC mode with PKCS5 padding. The constructor stores the key
 * and builds the cipher. decrypt then opens both files through initStreams and copies the
 * plaintext from a CipherInputStream into the destination.
 */
package com.lanverix.util.crypto;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherDecrypter extends CipherBase {

	private Cipher decryptChiper = null;

	public CipherDecrypter(SecretKeySpec key) {
		this.key = key;
		init();
	}
	
	public void init() {
		try {
			decryptChiper = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Resets specs to the same CipherConstant.iv that CipherEncrypter uses, so decryption
			// matches files it wrote.
			specs = new IvParameterSpec (CipherConstant.iv);
			decryptChiper.init(Cipher.DECRYPT_MODE, key, specs);
		}
		catch(Exception e) {
			throw new IllegalStateException("Cipher initialization failed", e);
		}
	}
	
	public void decrypt(String _source, String _dest) {

	     CipherInputStream in = null;

	     try {
	    	initStreams(_source, _dest);

	    	in = new CipherInputStream(fis, decryptChiper);

		    int numRead = 0;
		    // Copies until read returns -1. The CipherInputStream handles the final padded block
		    // itself.
		    while ( (numRead = in.read(buf)) >= 0) {
		    	fos.write(buf, 0, numRead);
		    }
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			try{
				in.close();
				fis.close();
				fos.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
