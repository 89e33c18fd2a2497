/*
 * Decodes Base64 text into raw bytes with Commons Codec, and wraps any failure in a plain
 * Exception that quotes the input.
 */
package com.lanverix.util.decoder;

import org.apache.commons.codec.binary.Base64;

/**
 * Generic Base64Decoder class.
 * 
 */
public class Base64Decoder implements Decoder {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanverix.util.decoder.Decoder#toBytes(java.lang.String)
	 */
	@Override
	public byte[] toBytes(String _strEncoded) throws Exception {
		byte[] byteDecoded = null;

		try {
			byteDecoded = decode(_strEncoded);
		} catch (Exception e) {
			// The message repeats the whole encoded input, plus the inner message from decode.
			throw new Exception("[Exception] Base64Decoder: " + "Failed in performing toBytes : " + _strEncoded + " " + e);
		}
		return byteDecoded;
	}

	/*
	 * Generic Decode.
	 */
	private byte[] decode(String _strEncoded) throws Exception {
		byte[] byteDecoded = null;

		try {
			// A null input fails here with NullPointerException, which is caught and rewrapped
			// twice.
			byteDecoded = Base64.decodeBase64(_strEncoded.getBytes());
		} catch (Exception e) {
			throw new Exception("Failed to decode. " + e);
		}
		return byteDecoded;
	}
}
