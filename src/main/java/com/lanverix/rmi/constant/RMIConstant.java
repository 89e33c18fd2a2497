package com.lanverix.rmi.constant;

/**
 * 
 * This Class defines all the constants required for the JRMI operations.
 * 
 */
public final class RMIConstant {
    // Constant to quickly check to see if the object is implementing a Remote Interface.
    public static final String IMPLEMENTED_INTERFACE_PREFIX = "com.lanverix.rmi.interfaces";
    /**
     * The port is mutable and is read at each bind and lookup. A change takes effect only when
     * both server and client see the same value.
     */
    public static int DEFAULT_PORT = 59367;

    // Retry wait time
    public static long RETRY_WAIT_TIME = 1000L;
}
