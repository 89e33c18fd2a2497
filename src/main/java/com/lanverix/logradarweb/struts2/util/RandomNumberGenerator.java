/*
 * Wraps one shared java.util.Random behind a singleton created on first use and returns random
 * whole numbers from 1 up to a given range, as strings.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;

import java.util.Random;

public class RandomNumberGenerator {
	//////////////////////////////////////////////////////////////
	// static value
	public static RandomNumberGenerator randomNoGen=null;
	
	/**
	 * One generator, seeded once at construction, serves every call on the instance.
	 */
	private Random random = new Random();
	
	//////////////////////////////////////////////////////////////
	public static RandomNumberGenerator getInstance(){
		// Created on the first call; every later call returns the same instance.
		if(null==randomNoGen){
			randomNoGen = new RandomNumberGenerator();
			return randomNoGen;			
		} else {
			return randomNoGen;
		}
	}
	
	//////////////////////////////////////////////////////////////
	public synchronized String generateRandomNumber(int range){ 
		String randomNumber="";
		
		try{
			// nextInt(range) gives 0 to range-1, so adding 1 gives 1 to range: range 5 yields "1"
			// to "5". A range of zero or less throws, which is logged, and the empty string is
			// returned.
			randomNumber = String.valueOf(random.nextInt(range)+1);
		} catch( Exception e ) {
			Logger.getLogger(RandomNumberGenerator.class).error("Error occured in createRandomNumber method " +
					"[Range: " + range  + "].", e);
		}
		
		return randomNumber;
	}
}
