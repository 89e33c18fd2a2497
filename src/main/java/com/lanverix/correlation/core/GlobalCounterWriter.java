package com.lanverix.correlation.core;

import com.lanverix.logging.core.Logger;

import java.util.TimerTask;

/**
 * WRITES HOW MANY SECONDS AND LINES GlobalCounter HOLDS IN MEMORY (ITS HIGH WATER) TO THE LOG.
 */
public class GlobalCounterWriter extends TimerTask {

	public void run() {
		int[] held = GlobalCounter.getInstance().removeSecondsBefore(0L);
		Logger.getLogger(GlobalCounterWriter.class).debug("Global counter holds " + held[0] + " seconds, " + held[1] + " lines.");
	}
}
