package com.lanverix.util.decoder;

/**
 * Interface for all decoder.
 * 
 */
public interface Decoder {
	
	/**
	 * Get bytes decoded from encoded string.
	 * 
	 * @param _strEncoded
	 * 						String to decode.
	 * @return byte[]
	 * 						Decoded bytes.
	 * @throws Exception
	 */
	public byte[] toBytes(String _strEncoded) throws Exception;

}
