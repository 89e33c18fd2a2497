/*
 * Contract run by AggregationProcessor: aggregateTicket prepares per ticket, then start,
 * aggregateLog for each line and end; the two names match tickets back to the aggregator.
 */
package com.lanverix.aggregator.core;

import com.lanverix.aggregator.data.DeviceData;
import com.lanverix.aggregator.ticket.Ticket;

import java.util.ArrayList;

public interface Aggregator {
	abstract void aggregateTicket(Ticket ticket, ArrayList<DeviceData> devices);

	abstract boolean rollback();

	abstract void aggregateLog(String log) throws Exception;

	abstract void start() throws Exception;

	abstract void end() throws Exception;

	abstract String getAbbreviationName();

	abstract String getNormalizedSyslogFileName();
}
