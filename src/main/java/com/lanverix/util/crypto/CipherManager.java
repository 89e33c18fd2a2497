/*
 * Lazily creates a single CipherManager that holds one AES key, set by init. It uses the key in
 * two ways: file-to-file encryption and decryption, each through a fresh CipherEncrypter or
 * CipherDecrypter, and string encryption that produces or reads hex text. init must run before the
 * other instance methods, since each of them reads secretKeySpec.
 */
package com.lanverix.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherManager {
    private static CipherManager cipherManager = null;
	private CipherEncrypter cipherEncrypter = null;
	private CipherDecrypter cipherDecrypter = null;
	private SecretKeySpec secretKeySpec = null;

	public static CipherManager getInstance() {

		if (cipherManager == null) {
			cipherManager = new CipherManager();
			return cipherManager;
		} 
		else {
			return cipherManager;
		}
	}
	
	public void init(String key) {
		// Key bytes use the platform default charset. AES accepts only 16, 24 or 32 bytes, so
		// other lengths make the cipher init throw.
		secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
	}

	public void encrypt(String _source, String _dest){
		cipherEncrypter = new CipherEncrypter(secretKeySpec);
		cipherEncrypter.encrypt(_source, _dest);
	}

	public void decrypt(String _source, String _dest){
		cipherDecrypter = new CipherDecrypter(secretKeySpec);
		cipherDecrypter.decrypt(_source, _dest);
	}
	
	public static String toHexString(byte[] bytes){
	     StringBuffer retString = new StringBuffer();
	     for (int i = 0; i < bytes.length; ++i){
	       // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
	       // example, 0x0A becomes 10a, then 0a.
	       retString.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1));
	     }
	    
	     return retString.toString();
	}
	
	public String decryptData (String strEncrypted) {
	    try{
		    // Reverses toHexString: each pair of hex characters becomes one byte, and an odd
		    // trailing character is ignored.
		    byte[] hexByte = new byte[strEncrypted.length() / 2];
		    for(int i=0; i<hexByte.length; i++) {
		    	hexByte[i] = (byte) Integer.parseInt (strEncrypted.substring(2*i, 2*i+2), 16);
		    }
		    
		    // Plain "AES" uses the provider's default mode and padding, not the CBC IV of the file
		    // methods, so only text from encryptData is expected here.
		    Cipher cipher = Cipher.getInstance("AES");
		    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		    byte[] original = cipher.doFinal(hexByte);
		    
		    return new String(original);
	     }catch(Exception e){
		   e.printStackTrace();
	       // On any failure this returns an empty string, while encryptData returns null.
	       return "";
	     }
	}
	
	public String encryptData(String sData) {
		
		try {
			byte[] data = sData.getBytes();
			
			Cipher cipher=Cipher.getInstance("AES");
			cipher.init (Cipher.ENCRYPT_MODE, secretKeySpec);
			byte[] result=cipher.doFinal(data);
			
			return toHexString (result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
