/*
 * Names time scales by integer constants that also index TIME_SCALE_PATTERN, so one TimeScaleType
 * carries both the code and its date pattern.
 */
package com.lanverix.aggregator.reportaggregation;

public class TimeScaleType {
    public static final int YEARLY = 0;
    public static final int MONTHLY = 1;
    public static final int WEEKLY = 2;
    public static final int DAILY = 3;
    public static final int HOURLY = 4;
    
    /**
     * WEEKLY maps to an empty pattern.
     */
    public static final String[] TIME_SCALE_PATTERN = {"yyyy", "yyyyMM", "", "yyyyMMdd", "yyyyMMddHH"};

    private int type = -1;
    private String pattern = "";
    
    public TimeScaleType(){        
    }
    
    /**
     * Types outside 0 to 4 throw ArrayIndexOutOfBoundsException; the no-argument constructor
     * leaves type -1 and an empty pattern.
     */
    public TimeScaleType(int type){       
    	this.type = type;
    	this.pattern = TIME_SCALE_PATTERN[type];    
    }
    
    public int getType(){
        return type;
    }
    
    public String getPattern(){
        return pattern;
    }
    
   
}
