package com.lanverix.util.decoder;

import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

/**
 * Hexa Decoder.
 * The Hex Decoder specialized in decoding Hexan string with ASCII in between.
 * This decoder is constructed with escaped charatcer, and byte type.
 * The Hex is converted to 1 byte in this endian:
 * 		x20 -> 2 significant value [1][2]
 * 		x40 -> 4 significant value [1][2][3][4]
 * 
 */
public class HexDecoder implements Decoder {


	/* Byte Type */
	private int iByteType = 2;

	/* Escape characters. No need to escape */
	private String [] aStrEscapeChar = null;

	/* Split pattern */
	private String strSplitPattern = null;


	/**
	 * The constructor of HexDecoder
	 * @param _iByteType
	 * 					HEX 2 p 		-> 	2 significant 
	 * 					HEX 4 p		 	-> 	4 significant 
	 * @param _aStrEscapeChar
	 * 					Escape character.
	 */
	public HexDecoder(int _iByteType, String[] _aStrEscapeChar) 
	{		
		this.iByteType = _iByteType;
		this.aStrEscapeChar = _aStrEscapeChar;
		// The pattern is used as a regular expression by String.split, so escape entries holding
		// regex metacharacters must be given already escaped.
		this.strSplitPattern = constructSplitPattern(this.aStrEscapeChar);
		System.out.println("HexDecoder strSplitPattern : " + this.strSplitPattern);
	}


	/**
	 * Get byte type. 
	 * @return iByteType
	 */
	private int getByteType()
	{
		return this.iByteType;
	}

	/**
	 * Get splitpattern.
	 * @return strSplitPattern
	 */
	private String getSplitPattern()
	{
		return this.strSplitPattern;
	}


	/**
	 * Construct Split Pattern.
	 * @param _aStrEscapeChar
	 * 						string array of escape character.
	 * @return strSplitPattern
	 * 						the split pattern.
	 */
	private String constructSplitPattern(String[] _aStrEscapeChar)
	{		
		StringBuffer sbStr = new StringBuffer();
		// A null array throws here; an empty array yields "" which makes toBytes decode the whole
		// input as plain hex.
		for (int i = 0; i< _aStrEscapeChar.length; i++){
			sbStr.append(_aStrEscapeChar[i]);
			if (i != _aStrEscapeChar.length -1)
			{
				sbStr.append("|");
			}
		}
		return sbStr.toString();
	}


	/*
	 * (non-Javadoc)
	 * @see com.lanverix.util.decoder.Decoder#toBytes(java.lang.String)
	 */
	@Override
	public byte[] toBytes(String _strEncoded) throws Exception {
		byte[] byteDecoded = null;

		try {
			if (getSplitPattern() != null && !getSplitPattern().equals(""))
			{
				// Leading empty pieces are kept but trailing ones are dropped by split, so "%41%"
				// gives ["", "41"].
				String[] splitedStr = _strEncoded.split(getSplitPattern());
				// Two or fewer pieces, meaning at most one separator, are not treated as escaped
				// text and are returned as raw bytes of the input unchanged.
				if (splitedStr.length > 2)
				{
					byteDecoded = decode(splitedStr);
				}
				else
				{
					byteDecoded = _strEncoded.getBytes();
				}
			}
			else
			{
				byteDecoded = decode(_strEncoded);
			}
		} catch (Exception e) {
			throw new Exception("[Exception] HexDecoder: " + "Failed in performing toBytes : " + _strEncoded + " " + e);
		}
		return byteDecoded;
	}



	/*
	 * Generic Decode.
	 */
	private byte[] decode(String _strEncoded) throws Exception {
		byte[] byteDecoded = null;

		try {
			// Throws when the string has an odd number of characters or a non-hex digit.
			byteDecoded = Hex.decodeHex(_strEncoded.toCharArray());
		} catch (Exception e) {
			throw new Exception("Failed to decode. " + e);
		}
		return byteDecoded;
	}



	/* 
	 * Decode string that split by specific character. 
	 * 	x08 - HEX has 8 significant.
	 * 	x04 - HEX has 4 significant.
	 * 	x02 - HEX has 2 significant.
	 */
	private byte[] decode(String[] _aStrEncoded) throws Exception {
		Vector<Byte> vByteDecoded = new Vector<Byte>();

		try {
			String strEncodedHex = null; 
			String strAscii = null;

			for (int i = 0; i<_aStrEncoded.length; i++)
			{
				// Each piece starts with exactly iByteType hex digits followed by literal text,
				// e.g. with type 2 "41bc" gives byte 0x41 then bytes of "bc".
				if (i > 0 && _aStrEncoded[i].length() > getByteType())
				{
					//decode
					strEncodedHex = _aStrEncoded[i].substring(0, getByteType());
					// Only the first iByteType characters are hex; with type 4 "00410x" decodes to
					// two bytes 0x00 0x41 then "0x".
					strAscii = _aStrEncoded[i].substring(getByteType());

					vByteDecoded = addBytes(vByteDecoded, decode(strEncodedHex));
					vByteDecoded = addBytes(vByteDecoded, strAscii.getBytes());

				}
				else if (i > 0 && _aStrEncoded[i].length() == getByteType())
				{
					//decode
					strEncodedHex = _aStrEncoded[i];


					vByteDecoded = addBytes(vByteDecoded, decode(strEncodedHex));

				}
				else 
				{
					//ASCII
					strAscii = _aStrEncoded[i];					
					vByteDecoded = addBytes(vByteDecoded, strAscii.getBytes());	
				}
			}

		} catch (Exception e) {
			throw new Exception("Failed to decode. " + e);
		}
		return vectorToByteArray(vByteDecoded);
	}



	/*
	 * Add bytes to Vector of byte.
	 */
	private Vector<Byte> addBytes(Vector<Byte> _vByteDecoded, byte[] _bytes)
	{
		for (int i= 0; i< _bytes.length; i++)
		{
			_vByteDecoded.add(_bytes[i]);
		}
		return _vByteDecoded;
	}


	/*
	 * Convert Vector of bytes to ByteArray.
	 */
	private byte[] vectorToByteArray(Vector<Byte> _vByteDecoded)
	{
		byte[] bytes = new byte[_vByteDecoded.size()];
		for (int i = 0; i< _vByteDecoded.size(); i++)
		{
			bytes[i] = (byte) _vByteDecoded.get(i);
		}
		return bytes;
	}
}
