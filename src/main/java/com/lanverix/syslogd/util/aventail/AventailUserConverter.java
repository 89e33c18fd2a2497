/*
 * Rewrites user-name strings by trying two fixed patterns in order, a "(CN=...,OU=...,OU=..." form
 * and a "(...)@(..." form, and rebuilding the string from the first one that matches. Within the
 * selected capture groups, each space-separated word is hex-decoded into UTF-8 text through the
 * HexDecoder when the whole word matches a pattern built from the constructor's keywords. All
 * other groups are copied as they are, and any failure leaves the input unchanged.
 */
package com.lanverix.syslogd.util.aventail;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.decoder.HexDecoder;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AventailUserConverter {
	/**
	 * Order matters: the CN/OU pattern is tried first, and the numbers given with each regex are
	 * the groups whose words may be decoded.
	 */
	private static final AventailUserConvertionPattern[] convertionPatterns = {
		new AventailUserConvertionPattern("(\\(CN=)(.*?)(,OU=)(.*?)(,OU=.*)", new int[] {2, 4}),
		new AventailUserConvertionPattern("(\\()(.*?)(\\)@\\(.*)", new int[] {2})
	};
	
	private static final String SPACE = " ";
	
	private HexDecoder hexDecoder = null;

	private String decodeRegex = null;
	private String[] matchKeywords = null;
	private String matchingPattern = null;
	
	public AventailUserConverter(HexDecoder hexDecoder, String regex, String[] matchKeywords) {
		this.hexDecoder = hexDecoder;
		this.decodeRegex = regex;
		this.matchKeywords = matchKeywords;

		this.matchingPattern  = buildMatchingPattern(this.matchKeywords);
		Logger.getLogger(AventailUserConverter.class).debug("AventailUserConverter strDecodeMatchingPattern : " + matchingPattern);
	}
	
	/**
	 * Joins one "(.*?)keyword(.*?)" alternative per keyword with "|", with keywords inserted as
	 * regex text, not quoted; keywords {"A","B"} give "(.*?)A(.*?)|(.*?)B(.*?)", and an empty
	 * array gives an empty pattern.
	 */
	private String buildMatchingPattern(String[] matchKeywords) {
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<matchKeywords.length; i++) {
			sb.append("(.*?)");
			sb.append(matchKeywords[i]);
			sb.append("(.*?)");
			
			if(i != matchKeywords.length-1) {
				sb.append("|");
			}
		}
		
		return sb.toString();
	}
	
	private HexDecoder getHexDecoder() {
		return hexDecoder;
	}

	private String getDecodeRegex() {
		return decodeRegex;
	}

	private String[] getMatchKeywords() {
		return matchKeywords;
	}

	private String getMatchingPattern() {
		return matchingPattern;
	}
	
	
	/**
	 * Returns the input itself when no pattern finds a match or when decoding throws, because the
	 * exception is logged and convertedString still holds the original.
	 */
	public String convert(String aventailUserName) {
		String convertedString = aventailUserName;
		try {
			Matcher matcher = null;
			for(int i=0; i<convertionPatterns.length; i++) {
				matcher = matchPattern(aventailUserName, convertionPatterns[i]);
				if(matcher != null) {
					convertedString = buildConvertedString(matcher, convertionPatterns[i]);
					break;
				}
			}
		}
		catch(Exception e) {
			Logger.getLogger(AventailUserConverter.class).error("[Exception] AventailUserConverter : Failed to convert String. ", e);
		}
		
		return convertedString;
	}
	
	private Matcher matchPattern(String aventailUserName, AventailUserConvertionPattern pattern) {
		Pattern ptn = null;
		Matcher m = null;
		
		// The regex is compiled again on every call, and find accepts a match anywhere in the
		// name.
		ptn = Pattern.compile(pattern.getRegex());
		m = ptn.matcher(aventailUserName);
		
		if(m.find()) {			
			return m;
		}
		else {
			return null;
		}
	}
	
	private String decodeHex(String str) throws Exception {
		Pattern ptnComma = null;
		Matcher mComma = null;
		
		byte[] admin = null;
		String target = "";
		try {
			ptnComma = Pattern.compile(getMatchingPattern());

			mComma = ptnComma.matcher(str);
			// matches requires the entire word to fit one keyword alternative, so only words
			// containing a keyword are decoded; any other word is returned unchanged.
			if(mComma.matches()) {
				admin = this.getHexDecoder().toBytes(str);
				target = new String(admin, "UTF-8");
			}
			else {
				target = str;
			}
			
			return target;
		}
		catch (Exception e) {
			throw new Exception("Failed to decode. " + e);
		}
	}
	
	private String buildConvertedString(Matcher m, AventailUserConvertionPattern pattern) throws Exception {
		StringBuffer sb = new StringBuffer();
		
		String s = "";
		String[] tmp = null;
		// The result is only the concatenated groups, so text before the match start is dropped;
		// "(CN=a b,OU=c,OU=d)" gives groups "(CN=", "a b", ",OU=", "c" and ",OU=d)", and only "a
		// b" and "c" go through decodeHex word by word.
		for(int i=1; i<=m.groupCount(); i++) {
			s = m.group(i);

			if(pattern.isConvertionGroup(i)) {
				tmp = m.group(i).split(SPACE);
				for(int j=0; j<tmp.length; j++) {
					sb.append(decodeHex(tmp[j]));
					if(j != tmp.length-1) {
						sb.append(SPACE);
					}
				}
			}
			else {
				sb.append(s);
			}
		}
		
		return sb.toString();
	}
	
	private Vector<Byte> appendBytes(Vector<Byte> bytes, byte[] decode) {
		for(int k=0; k<decode.length; k++) {
			bytes.add(decode[k]);
		}
		
		return bytes;
	}
	
	private byte[] toByteArray(Vector<Byte> bytes) {
		byte[] rawBytes = new byte[bytes.size()];
		for(int l=0; l<bytes.size(); l++) {
			rawBytes[l] = bytes.get(l);
		}
		return rawBytes;
	}
}
