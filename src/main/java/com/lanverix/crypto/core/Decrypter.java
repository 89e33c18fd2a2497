package com.lanverix.crypto.core;

/**
 * <p>Title : Decrypter</p>
 * Decrypts the texts of an Encrypter with the same key index.
 */
public class Decrypter extends Encrypter {

	public Decrypter(int keyIndex) {
		super(keyIndex);
	}

	public String decrypt(String text) {
		return cipher.decryptData(text);
	}
}
