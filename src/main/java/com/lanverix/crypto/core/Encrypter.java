package com.lanverix.crypto.core;

import com.lanverix.util.crypto.CipherManager;

/**
 * <p>Title : Encrypter</p>
 * Encrypts texts with the product's key of the given index (AES, hex text, as CipherManager does).
 * Only key 1 (passwords in a configuration export) is held here; any other index is refused.
 */
public class Encrypter {

	private static final String KEY_1 = "QdNzaw4PiPaqUKN1";

	protected CipherManager cipher = new CipherManager();

	public Encrypter(int keyIndex) {
		if (keyIndex != 1) {
			throw new IllegalArgumentException("No cipher key " + keyIndex);
		}
		cipher.init(KEY_1);
	}

	public String encrypt(String text) {
		return cipher.encryptData(text);
	}
}
