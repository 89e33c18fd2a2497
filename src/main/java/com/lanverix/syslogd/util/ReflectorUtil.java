package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;

/**
 * <p>Title : ReflectorUtil</p>
 * Builds a device parser by its class name, through its public constructor of the given arguments.
 */
public final class ReflectorUtil {

	private ReflectorUtil() {
	}

	/** The parser, or null when it can't be built */
	public static Runnable spawnClass(String className, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		try {
			return (Runnable) com.lanverix.util.reflect.ReflectorUtil.loadInstance(className, types, args);
		} catch (Exception e) {
			Logger.getLogger(ReflectorUtil.class).error("Failed to create parser " + className, e);
			return null;
		}
	}
}
