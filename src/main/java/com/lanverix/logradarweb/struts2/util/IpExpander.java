/*
 * Steps through the addresses covered by a wildcard IP pattern. findWildcard records in
 * lastWildcard which octet holds the first "*". expandIp then zeroes that octet and the ones after
 * it, and moves the address on by one within the range. Because the singleton keeps lastWildcard
 * between calls, findWildcard must run on the pattern before expandIp, and a later findWildcard on
 * another pattern changes what expandIp does.
 */
package com.lanverix.logradarweb.struts2.util;

public class IpExpander {
	///////////////////////////////////////////////////////////////////////////
	// Definitions for wildcard strings that can appear in an IP address.
	// Space: * *.* *.*.* *.*.*.*
	public static final String WILDCARD_1 = "wildcard_1";
	public static final String WILDCARD_2 = "wildcard_2";
	public static final String WILDCARD_3 = "wildcard_3";
	public static final String WILDCARD_4 = "wildcard_4";
	
	///////////////////////////////////////////////////////////////////////////
	// Definitions for the location of wildcard strings in an IP address.
	// Space: * *.* *.*.* *.*.*.*
	public static final int IP_LOCATION_1 = 0;
	/**
	 * Array indexes of the four octets in the split address, 0 through 3.
	 */
	public static final int IP_LOCATION_2 = 1;
	public static final int IP_LOCATION_3 = 2;
	public static final int IP_LOCATION_4 = 3;
	
	///////////////////////////////////////////////////////////////////////////
	public static IpExpander ipExpander = null;
	
	///////////////////////////////////////////////////////////////////////////
	private String lastWildcard = "";
	
	///////////////////////////////////////////////////////////////////////////
	public static IpExpander getInstance(){	
		// The shared instance is created on the first call, and every later call returns the same
		// one.
		if( ipExpander == null ){
			ipExpander = new IpExpander();
		}
		return ipExpander;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public String findWildcard( int length, String[] wIPSubElements ){
		
		// Returns "wildcard_N", where N is the 1-based position of the first "*". If there is none
		// it returns null and leaves lastWildcard as it was.
		String wildcardStr = null;
		
		for(int iIndex = 0; iIndex < length; iIndex++){
			if(wIPSubElements[iIndex].equals("*")){
				wildcardStr = "wildcard_" + (iIndex+1);
				lastWildcard = wildcardStr;
				break;
			}
		}
		
		return wildcardStr;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public String expandIp(String actualIPStr){
		
		String wildcard = null;
		String[] wIPSubElements = null;
		
		// Addresses with fewer than four octets get empty strings for the missing ones, which
		// later fail Integer.parseInt.
		wIPSubElements = this.splitIp( actualIPStr );
		
		// Replace the wildcard octet and the octets after it with 0
		if (lastWildcard.equals(IpExpander.WILDCARD_1))
		{
			if (wIPSubElements[IpExpander.IP_LOCATION_1].equals("*"))
			{
				wIPSubElements[IpExpander.IP_LOCATION_1] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_2] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_3] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_4] = String.valueOf(0);
			}
		}
	
		if (lastWildcard.equals(IpExpander.WILDCARD_4))
		{
			// Zeroing happens only while the octet is still "*", so a concrete address, such as
			// one expandIp returned, is incremented as it stands; this is how a caller walks the
			// range.
			if (wIPSubElements[IpExpander.IP_LOCATION_4].equals("*"))
			{
				wIPSubElements[IpExpander.IP_LOCATION_4] = String.valueOf(0);
			}
		}
	
		if (lastWildcard.equals(IpExpander.WILDCARD_3))
		{
			if (wIPSubElements[IpExpander.IP_LOCATION_3].equals("*"))
			{
				wIPSubElements[IpExpander.IP_LOCATION_3] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_4] = String.valueOf(0);
			}
		}
	
		if (lastWildcard.equals(IpExpander.WILDCARD_2))
		{
			if (wIPSubElements[IpExpander.IP_LOCATION_2].equals("*"))
			{
				wIPSubElements[IpExpander.IP_LOCATION_2] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_3] = String.valueOf(0);
				wIPSubElements[IpExpander.IP_LOCATION_4] = String.valueOf(0);
			}
		}
	
		wIPSubElements = this.incrementIp(wIPSubElements);
		wildcard = this.joinIp(wIPSubElements);
		
		return wildcard;
	}
	
	///////////////////////////////////////////////////////////////////////////
	private String[] splitIp(String IP){	
		
		int index;
		String[] parts;
		String[] subparts = new String[4];
	
		for (index = 0; index < subparts.length; index++)
			subparts[index] = new String();
		
		// More than four dot-separated parts overflow the four-slot array and throw
		// ArrayIndexOutOfBoundsException.
		parts = IP.split("\\.");
	
		for (index = 0; index < parts.length; index++)
			subparts[index] = parts[index];
	
		return subparts;
	}
	
	///////////////////////////////////////////////////////////////////////////
	private String joinIp(String[] splitIP){
		
		// incrementIp returns null once the range is used up, so expandIp then returns null too.
		if ( splitIP == null )
		{
			return null;
		}
		return splitIP[0] + "." + splitIP[1] + "." + splitIP[2] + "." + splitIP[3];
	}
	
	///////////////////////////////////////////////////////////////////////////
	// increment the address within the wildcard range; null once the range is exhausted
	private String[] incrementIp(String[] splitIP ){	  
		
		// Only the branch for lastWildcard runs, and it changes splitIP in place.
		int iLastOctet = IP_LOCATION_1;
		int iSecLastOctet = IP_LOCATION_2;
		int iThirdLastOctet = IP_LOCATION_3;
		int iFourthLastOctet = IP_LOCATION_4;
	
		/////////////////////////////////////////////////////
		if( lastWildcard.equals(WILDCARD_1) ){
			int firstOctetNo = Integer.parseInt( splitIP[iLastOctet] );
			int secondOctetNo = Integer.parseInt( splitIP[iSecLastOctet] );
			int thirdOctetNo = Integer.parseInt( splitIP[iThirdLastOctet] );
			int fourthOctetNo = Integer.parseInt( splitIP[iFourthLastOctet] );
			
			if( fourthOctetNo == 255 ){
				thirdOctetNo = thirdOctetNo + 1;
				splitIP[iThirdLastOctet] = String.valueOf(thirdOctetNo);
				splitIP[iFourthLastOctet] = String.valueOf(1);
				
				if( thirdOctetNo == 256 ){
					secondOctetNo = secondOctetNo + 1;
					splitIP[iSecLastOctet] = String.valueOf(secondOctetNo);
					splitIP[iThirdLastOctet] = String.valueOf(0);
					
					if( secondOctetNo == 256 ){
						firstOctetNo = firstOctetNo + 1;
						splitIP[iLastOctet] = String.valueOf(firstOctetNo);
						splitIP[iSecLastOctet] = String.valueOf(0);
					}
				}
			}else{
				fourthOctetNo = fourthOctetNo + 1;
				splitIP[iFourthLastOctet] = String.valueOf(fourthOctetNo);
			}
			
			if( firstOctetNo > 255 ){
				return null;
			}
		}
	
		if( lastWildcard.equals(WILDCARD_4) ){
			int lastOctetNo = Integer.parseInt( splitIP[iFourthLastOctet] );
			lastOctetNo++;
			splitIP[iFourthLastOctet] = String.valueOf(lastOctetNo);
			if( lastOctetNo > 255 ){
				return null;
			}
		}	
	
		/////////////////////////////////////////////////////
		if( lastWildcard.equals(WILDCARD_3) ){
			int secLastOctetNo = Integer.parseInt( splitIP[iThirdLastOctet] );
			int lastOctetNo = Integer.parseInt( splitIP[iFourthLastOctet] );
			
			if( lastOctetNo == 255 ){			
				secLastOctetNo = secLastOctetNo + 1;
				splitIP[iThirdLastOctet] = String.valueOf(secLastOctetNo);
				
				splitIP[iFourthLastOctet] = String.valueOf(1);
			}else{			
				lastOctetNo = lastOctetNo + 1;
				splitIP[iFourthLastOctet] = String.valueOf(lastOctetNo);
			} // lastOctetNo == 255
			
			if( (secLastOctetNo > 255) && (lastOctetNo == 255) ){
				return null;
			}
		}
	
		/////////////////////////////////////////////////////
		if( lastWildcard.equals(WILDCARD_2) ){
			
			int thirdLastOctetNo = Integer.parseInt( splitIP[iSecLastOctet] );
			int lastOctetNo = Integer.parseInt( splitIP[iThirdLastOctet] );
			int fourthLastOctetNo = Integer.parseInt( splitIP[iFourthLastOctet] );
			
			if( fourthLastOctetNo == 255 ){			
				lastOctetNo = lastOctetNo + 1;
				splitIP[iThirdLastOctet] = String.valueOf(lastOctetNo);
				
				splitIP[iFourthLastOctet] = String.valueOf(1);
				
				if( lastOctetNo == 256 ) {				
					thirdLastOctetNo = thirdLastOctetNo +1;
					splitIP[iSecLastOctet] = String.valueOf(thirdLastOctetNo);
					
					splitIP[iThirdLastOctet] = String.valueOf(0);
					
					splitIP[iFourthLastOctet] = String.valueOf(1);
				} // lastOctetNo == 256
			}else{	
				fourthLastOctetNo = fourthLastOctetNo + 1;
				splitIP[iFourthLastOctet] = String.valueOf(fourthLastOctetNo);
			} // fourthLastOctetNo == 255
			
			// Null only when the second octet has just passed 255 through a double rollover.
			if( (thirdLastOctetNo > 255) && (lastOctetNo == 256) && (fourthLastOctetNo == 255) ){
				return null;
			}
		}

		return splitIP;
	}
}
