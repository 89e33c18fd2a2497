package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;

import java.util.TimerTask;

/**
 * DROPS THE SECONDS OF GlobalCounter OLDER THAN THE MEMORY BUFFER.
 */
public class GlobalCounterRemover extends TimerTask {

	public void run() {
		GlobalCounter.getInstance().removeSecondsBefore(System.currentTimeMillis() / 1000 - CorrelationConstant.ACTUAL_GC_MEMORY_BUFFER_IN_SECONDS);
	}
}
