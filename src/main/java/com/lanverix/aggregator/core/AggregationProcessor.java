/*
 * Drives aggregation: aggregators are loaded reflectively at construction, then run pulls ticket
 * groups from AggregationMonitor until it returns null. For each group, processTickets hands
 * PENDING and retried tickets to their aggregator. aggregateGroup starts the aggregators of
 * PENDING tickets, streams the group's file or .prc files to them in line batches, ends them and
 * marks matching tickets DONE. cleanupGroup then fails tickets past the retry limit. Aggregators
 * are shared through a table keyed by abbreviation name, and the working list shrinks as members
 * fail to start, aggregate or end.
 */
package com.lanverix.aggregator.core;

import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketGroup;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.reflect.ReflectorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AggregationProcessor {
	public static final int RUN = 0;
	public static final int PAUSE = 1;
	public static final int TERMINATE = 2;

	private int status = TERMINATE;

	/**
	 * Keyed by abbreviation name; a second aggregator with the same name replaces the first.
	 */
	private Hashtable aggregators = new Hashtable();
	/**
	 * Parallel to AGGREGATOR_CLASS_NAME; a slot stays null when loading that class returns null.
	 */
	private String[] aggregatorAbbreviationNames = null;

	public AggregationProcessor() {
		initialize();
	}

	/**
	 * A failure inside one group is logged and the loop goes on with the next group; an exception
	 * from getTicketGroups ends run.
	 */
	public void run() {
		Logger.getLogger(AggregationProcessor.class).debug(
				"AggregationProcessor started successfully");
		TicketGroup[] ticketGroups = null;
		try {
			while ((ticketGroups = AggregationMonitor.getInstance()
					.getTicketGroups()) != null) {
				Logger.getLogger(AggregationProcessor.class).warn(
						"ticket group size is " + ticketGroups.length);

				for (int i = 0; i < ticketGroups.length; i++) {
					try {

						if (ticketGroups[i] != null) {

							Logger.getLogger(AggregationProcessor.class).warn(
									"executing [" + ticketGroups[i].getName()
											+ "]");

							// Order matters: tickets are prepared and returned to PENDING first,
							// then aggregated, and only afterwards failed when over the retry
							// limit. An exception in one step skips the later ones for this group.
							processTickets(ticketGroups[i]);
							aggregateGroup(ticketGroups[i]);
							cleanupGroup(ticketGroups[i]);

							Logger.getLogger(AggregationProcessor.class).warn(
									"done executing ["
											+ ticketGroups[i].getName() + "]");
						}
					}

					catch (Exception e) {
						Logger.getLogger(AggregationProcessor.class).error(
								"Failed to process ticket group: ["
										+ ticketGroups[i].getName() + "]", e);
						
					}
				}
			}

		} catch (Exception e) {
			Logger.getLogger(AggregationProcessor.class).error(
					"Failed to run aggregation processor", e);
		}

		Logger.getLogger(AggregationProcessor.class).debug(
				"AggregationProcessor stopped successfully");
	}

	/**
	 * Initializes the Processor
	 */
	private void initialize() {
		loadAggregators();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private void registerAggregator(Aggregator aggregator) {
		aggregators.put(aggregator.getAbbreviationName(), aggregator);
	}

	/**
	 * Returns null for an unregistered name.
	 */
	private Aggregator getAggregator(String name) {
		return (Aggregator) aggregators.get(name);
	}

	public String[] getAggregatorAbbreviationNames() {
		return aggregatorAbbreviationNames;
	}

	/**
	 * Each configured class name is trimmed and instantiated through its static getInstance
	 * method. Any exception stops the loop, keeping the aggregators registered so far.
	 */
	private void loadAggregators() {
		try {
			if (AggregationConstant.AGGREGATOR_CLASS_NAME != null
					&& AggregationConstant.AGGREGATOR_CLASS_NAME.length > 0) {
				Object obj = null;
				Aggregator aggregator = null;

				aggregatorAbbreviationNames = new String[AggregationConstant.AGGREGATOR_CLASS_NAME.length];

				for (int i = 0; i < AggregationConstant.AGGREGATOR_CLASS_NAME.length; i++) {
					Logger.getLogger(AggregationProcessor.class).debug(
							"Loading aggregator: "
									+ AggregationConstant.AGGREGATOR_CLASS_NAME[i]);

					obj = ReflectorUtil.loadInstance(
							AggregationConstant.AGGREGATOR_CLASS_NAME[i]
									.trim(), "getInstance");
					if (obj != null) {
						aggregator = (Aggregator) obj;
						registerAggregator(aggregator);
						aggregatorAbbreviationNames[i] = aggregator
								.getAbbreviationName();

					}
				}
			}

		} catch (Exception e) {
			Logger.getLogger(AggregationProcessor.class).error(
					"Failed to load aggregators", e);
		}
	}

	/**
	 * Scans the ticket group and updates statuses
	 */
	private void processTickets(TicketGroup ticketGroup) throws Exception {
		// An IN_PROGRESS ticket here was left by an earlier pass, so its retry count is raised and
		// it is resubmitted before its aggregator handles it; ReportAggregator rolls such a ticket
		// back to PENDING. DONE and FAIL tickets are skipped.
		Aggregator aggregator = null;
		try {
			ArrayList addedDevices = AggregationMonitor.getInstance()
					.getAddedDevices();
			Ticket ticket = null;
			List tickets = null;
			tickets = ticketGroup.getTickets();
			for (int k = 0; k < tickets.size(); k++) {

				ticket = (Ticket) tickets.get(k);
				// increment retry count and resubmit the ticket
				if (ticket.getStatus() == TicketManager.IN_PROGRESS) {
					ticket.setNumberOfRetry(ticket.getNumberOfRetry() + 1);
					AggregationMonitor.getInstance().submitTicket(ticket);
				}

				if (ticket.getStatus() == TicketManager.IN_PROGRESS
						|| ticket.getStatus() == TicketManager.PENDING) {
					aggregator = getAggregator(ticket.getAggregatorName());

					if (aggregator != null) {
						aggregator.aggregateTicket(ticket, addedDevices);
					} else {
						Logger.getLogger(AggregationProcessor.class).warn(
								"Aggregator does not exist: "
										+ ticket.getAggregatorName());
					}
				}
			}
		} catch (Exception e) {

			Logger.getLogger(AggregationProcessor.class).error(
					"Failed to initialize aggregators", e);
			// Rethrown so run skips aggregating and cleaning up this group.
			throw e;
		}
	}

	/**
	 * The group name is appended to NORMALIZED_SYSLOG_FILE_PATH. A directory feeds each .prc file
	 * in listFiles order, a regular file is fed directly, and a missing path feeds nothing yet
	 * still ends the aggregators and marks their tickets DONE. On an exception, tickets of
	 * aggregators still listed are marked FAIL and the exception is rethrown.
	 */
	private void aggregateGroup(TicketGroup ticketGroup) throws Exception {

		Logger.getLogger(AggregationProcessor.class).debug(
				"Executing aggregator for ticket group: " + ticketGroup);

		List executableAggregators = null;

		try {
			executableAggregators = collectAggregators(ticketGroup);

			if (executableAggregators != null
					&& executableAggregators.size() > 0) {

				executableAggregators = startAggregators(executableAggregators);

				File groupFile = null;
				String groupFileString = AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH
						+ ticketGroup.getName(); // check to see if its a folder
													// or a file
				groupFile = new File(groupFileString);
				if (groupFile.isDirectory()) {
					File[] files = groupFile.listFiles();
					if (files != null) {
						for (int m = 0; m < files.length; m++) {
							if (files[m].getName().endsWith(".prc")) {
								Logger.getLogger(AggregationProcessor.class)
										.debug(
												"processing ["
														+ files[m].getName()
														+ "]");
								feedFile(executableAggregators, files[m]);
							}
						}
					}
				} else if (groupFile.isFile()) {
					feedFile(executableAggregators, groupFile);
				}
				executableAggregators = endAggregators(executableAggregators);
				// Only tickets whose aggregator survived start, every batch and end can be marked
				// DONE; the rest keep the IN_PROGRESS set by collectAggregators.
				updateTicketStatus(executableAggregators, ticketGroup, TicketManager.DONE);
			}
		} catch (Exception e) {
			updateTicketStatus(executableAggregators, ticketGroup, TicketManager.FAIL);
			throw e;
		}
	}

	private void feedFile(List aggregators, File file) throws Exception {
		int i = 0;
		Vector vectorOfLines = new Vector(
				AggregationConstant.NUMBER_OF_LOG_PER_BATCH);
		String line = null;

		BufferedReader br = null;

		try {
			Logger.getLogger(AggregationProcessor.class).debug(
					"Aggregator processing file: " + file.getCanonicalPath());

			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					file), "UTF-8"));

			while ((line = br.readLine()) != null) {

				i++;
				if (line != null)
					vectorOfLines.add(line);

				if (i % AggregationConstant.NUMBER_OF_LOG_PER_BATCH == 0) {
					aggregateBatch(aggregators, vectorOfLines);
					vectorOfLines.clear();
					// pause between batches
					Thread
							.sleep((AggregationConstant.WAIT_TIME));
				}
			}

			if (vectorOfLines != null && vectorOfLines.size() > 0) {
				aggregateBatch(aggregators, vectorOfLines);
				vectorOfLines.clear();
			}

		}

		catch (Exception e) {
			throw e;
		}

		finally {
			// Close failures are ignored so they cannot replace an exception from reading.
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every ticket that is not done and is over its retry limit is marked failed.
	 */
	private void cleanupGroup(TicketGroup ticketGroup) throws Exception {
		try {
			Ticket ticket = null;
			List tickets = ticketGroup.getTickets();
			for (int k = 0; k < tickets.size(); k++) {
				ticket = (Ticket) tickets.get(k);
				// retry limit exceeded, mark the ticket as failed
				if (ticket.getStatus() != TicketManager.DONE
						&& isRetryExceeded(ticket)) {
					AggregationMonitor.getInstance().updateTicketStatus(ticket,
							TicketManager.FAIL);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(AggregationProcessor.class).error(
					"Exception occurred when cleaning up.", e);
			throw e;
		}
	}

	/**
	 * Each PENDING ticket is set IN_PROGRESS before its aggregator is added, and an aggregator
	 * used by several tickets appears once per ticket. An unregistered name adds null, which
	 * startAggregators drops when calling start on it throws. Per-ticket exceptions are logged and
	 * the scan continues.
	 */
	private List collectAggregators(TicketGroup ticketGroup) {
		List executableAggregators = new Vector();
		Ticket ticket = null;
		List tickets = ticketGroup.getTickets();
		for (int k = 0; k < tickets.size(); k++) {
			try {
				ticket = (Ticket) tickets.get(k);
				if (ticket.getStatus() == TicketManager.PENDING) {
					AggregationMonitor.getInstance().updateTicketStatus(ticket,
							TicketManager.IN_PROGRESS);
					executableAggregators.add((Aggregator) getAggregator(ticket
							.getAggregatorName()));
				}
			} catch (NullPointerException e) {
				Logger
						.getLogger(AggregationProcessor.class)
						.error(
								"Failed to retrieve executable aggregator: "
										+ ticket.getGroupName() + " "
										+ ticket.getAggregatorName(), e);
			} catch (Exception e) {
				Logger
						.getLogger(AggregationProcessor.class)
						.error(
								"Failed to retrieve executable aggregator: "
										+ ticket.getGroupName() + " "
										+ ticket.getAggregatorName(), e);
			}
		}
		return executableAggregators;
	}

	/**
	 * The index advances only on success, because a removal shifts the next element into the same
	 * slot: with [A, B, C] and B failing, the list becomes [A, C] and C starts at index 1. The
	 * same list object is returned.
	 */
	private List startAggregators(List aggregators) {
		Aggregator aggregator = null;
		for (int i = 0; i < aggregators.size();) {
			try {
				aggregator = (Aggregator) aggregators.get(i);
				aggregator.start();
				i++;
			} catch (Exception e) {
				aggregators.remove(i);
				Logger.getLogger(AggregationProcessor.class).error(
						"Failed to start aggregator: "
								+ (aggregator != null ? aggregator
										.getAbbreviationName() : null), e);
			}
		}
		return aggregators;
	}

	/**
	 * An aggregator that throws is removed, and the remaining aggregators still receive the rest
	 * of the batch and later batches.
	 */
	private List aggregateBatch(List aggregators, Vector lines)
			throws Exception {
		// given this list of lines
		for (int k = 0; k < lines.size(); k++) {
			// The index stays put after a removal, since the next aggregator moves into slot i.
			for (int i = 0; i < aggregators.size();) {
				try {
					((Aggregator) aggregators.get(i))
							.aggregateLog((String) lines.get(k));
					i++;
				} catch (Exception e) {
					aggregators.remove(i);
					Logger.getLogger(AggregationProcessor.class).error(
							"Failed to aggregate by batch", e);
				}
			}
		}

		return aggregators;
	}

	/**
	 * Drops aggregators whose end throws, with the same index handling as startAggregators.
	 */
	private List endAggregators(List aggregators) {
		Aggregator aggregator = null;
		for (int i = 0; i < aggregators.size();) {
			try {
				aggregator = (Aggregator) aggregators.get(i);
				aggregator.end();
				i++;
			} catch (Exception e) {
				aggregators.remove(i);
				Logger.getLogger(AggregationProcessor.class).error(
						"Failed to end aggregator "
								+ aggregator.getAbbreviationName(), e);
			}
		}
		return aggregators;

	}

	/**
	 * For each ticket, the first listed aggregator is found whose abbreviation name equals the
	 * ticket's aggregator name and whose current file name equals the ticket's group name. That
	 * ticket's status is set and the aggregator is removed. Each entry updates at most one ticket,
	 * the caller's list is emptied as matches occur, and unmatched tickets keep their status.
	 */
	private void updateTicketStatus(List aggregators, TicketGroup ticketGroup,
			int status) {
		Ticket ticket = null;
		List tickets = null;
		Aggregator aggregator = null;
		tickets = ticketGroup.getTickets();
		for (int m = 0; m < tickets.size(); m++) {
			ticket = (Ticket) tickets.get(m);
			for (int n = 0; n < aggregators.size(); n++) {
				aggregator = (Aggregator) aggregators.get(n);

				if (ticket.getAggregatorName().equals(
						aggregator.getAbbreviationName())) {

					if (ticket.getGroupName().equals(
							aggregator.getNormalizedSyslogFileName())) {

						AggregationMonitor.getInstance().updateTicketStatus(
								ticket, status);
						aggregators.remove(n);
						break;
					}
				}
			}
		}

	}

	/**
	 * With a limit of 3, retry counts of 3 and above return true.
	 */
	private boolean isRetryExceeded(Ticket ticket) {
		if (ticket.getNumberOfRetry() >= AggregationConstant.TICKET_RETRY_LIMIT) {
			return true;
		}
		return false;

	}

}
