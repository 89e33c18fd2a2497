package com.lanverix.util.crypto;

/**
 * <p>Title : CipherConstant</p>
 * The initialisation vector of the AES/CBC file ciphers.
 */
final class CipherConstant {

	/** 16 bytes, the AES block size */
	static final byte[] iv = { 0x4c, 0x52, 0x2d, 0x49, 0x56, 0x2d, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39 };

	private CipherConstant() {
	}
}
