package com.lanverix.realtimemonitor.core;

/**
 * A process of the real-time monitor: it is handed every record the collector streams.
 */
public interface Process {

	public void recordEvent(String ip, int priority, String excerpt);
}
