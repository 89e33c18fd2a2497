package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.ResultDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.correlation.dto.RuleHandlerResultDTO;
import com.lanverix.correlation.util.CorrelationUtil;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class RuleHandler extends Thread {

	private String correlationId = null;
	private volatile boolean running = true;
	private RuleDTO rule = null;
	private GCExtractor gcExtractor = new GCExtractor();

	// This is a circular buffer for storing the # of matches inside the moving
	// window.
	private LinkedList<Long> windowKeys = new LinkedList<Long>();
	/**
	 * Maps an epoch second to the number of matches found in that second. Seconds with no matches
	 * are never stored.
	 */
	private Hashtable<Long, Integer> matchCounts = new Hashtable<Long, Integer>(CorrelationConstant.RULE_HANDLER_MEMORY_BUFFER);

	/**
	 * 
	 * 
	 * 
	 * @param rule
	 * @param correlationId
	 */
	public RuleHandler(RuleDTO rule, String correlationId) {

		this.rule = rule;
		this.correlationId = correlationId;
	}

	/**
	 * The main implementation of the Thread Runnable interface.
	 */
	public void run() {
		Logger.getLogger(RuleHandler.class).debug("******* Rulehandler starts for : " + rule.getStrRuleID()
				+ " for " + this.correlationId);
		runEvaluationLoop();
		Logger.getLogger(RuleHandler.class).debug(correlationId + " @ " + rule.getStrRuleID() + " stop");
	}

	/*
	 * This routine loops until stopped, sleeping and retrieving pattern matches
	 * routinely.
	 */
	private void runEvaluationLoop() {

		long startTime = 0L;
		long endTime = 0L;
		long sleepMillis = 0;
		long specifySecond = 0L;
		long lastSecond = 0L;

		while (running) {
			try {

				startTime = System.currentTimeMillis();
				// Reads two seconds back so the global counter has likely finished collecting that
				// second.
				specifySecond = (startTime / 1000) - 2;
				String key = "";
				long firstSecond = (lastSecond == 0L) ? specifySecond : lastSecond + 1;
				for (long second = firstSecond; second <= specifySecond; second++) {
					if (GlobalCounter.hasSecond(String.valueOf(second))) {
						evaluateSecond(second); // evaluate for that
												// particular second.

					} else {
						key = "[GC has no data found]";
					}
				}
				lastSecond = Math.max(lastSecond, specifySecond);

				/*******************
				 * To ensure that circular buffer is within the max size.
				 ********************/
				while (windowKeys.size() > CorrelationConstant.RULE_HANDLER_MEMORY_BUFFER) {
					Long specifySecondToRemove = windowKeys.poll();
					if (specifySecondToRemove != null) {
						matchCounts.remove(specifySecondToRemove);
					}
				}

				endTime = System.currentTimeMillis();

				// Aims for one pass per second. An overrunning pass skips the sleep, and the next
				// pass also processes any seconds not yet evaluated since the previous pass.
				sleepMillis = 1000 - (endTime - startTime);

				if (sleepMillis > 0) {
					Thread.sleep(sleepMillis);
				}

			} catch (InterruptedException e) {

				e.printStackTrace();
				Logger.getLogger(RuleHandler.class).error("Exception occured in method startEvaluation()! ", e);
			}
		}
	}

	/**
	 * Evaluates the logs of the given second for every device of the rule.
	 * 
	 * @param timestamp
	 */
	private void evaluateSecond(long timestamp) {

		ResultDTO result = null;
		int matchCount = 0;
		String logText = "";
		StringBuffer sbMatchedLogs = new StringBuffer();
		Hashtable ptrHt = null;
		Integer[] aryPointer = null;

		for (String vDevice : rule.getVDevices()) {
			ptrHt = gcExtractor.getPointerFromMemory(String.valueOf(timestamp), vDevice, this.rule);
			if (ptrHt != null) {
				// The entry holds all log lines for the device as one string, together with
				// pointers that evaluatePointerFromMemory2 takes along with the split lines.
				logText = ptrHt.get("log").toString();
				aryPointer = (Integer[]) ptrHt.get("aIPointer");
				String[] arrlog = logText.split(CorrelationConstant.LINE_SEPARATOR);
				result = gcExtractor.evaluatePointerFromMemory2(arrlog, aryPointer, rule);

				matchCount += result.getIMatchedLogCount();
				sbMatchedLogs.append(result.getSbMatchedLogs());
				result = null;
			}
		}

		if (matchCount > 0) {
			matchCounts.put(timestamp, matchCount);
			windowKeys.add(timestamp);
			appendTriggeredLog(timestamp, sbMatchedLogs.toString());
		}
	}

	/**
	 * Returns the # of matches using the moving window.
	 * 
	 * @param timestamp
	 *            - the time to see how many matches were found (in # of
	 *            seconds)
	 * @param periodInMillis
	 *            - the size of the window (in milliseconds)
	 * @return - the # of matches.
	 */
	public RuleHandlerResultDTO buildResult(long timestamp, long periodInMillis) {

		long key = 0L;
		int matchCount = 0;
		ArrayList<Long> alFileNames = new ArrayList<Long>();
		RuleHandlerResultDTO result = new RuleHandlerResultDTO();
		// The window covers periodInSeconds seconds ending at timestamp inclusive. For example, a
		// timestamp of 1000 with 5000 ms checks seconds 1000 down to 996. A period under 1000 ms
		// gives zero seconds and a count of zero.
		int periodInSeconds = (int) (periodInMillis / 1000);

		for (int i = 0; i < periodInSeconds; i++) {
			key = timestamp - i;
			if (matchCounts.containsKey(key)) {
				matchCount += matchCounts.get(key);
				alFileNames.add(key);
			}
		}

		result.setStrRuleID(rule.getStrRuleID());
		result.setIMatchCount(matchCount);
		result.setIThreshold(rule.getIThreshold());
		result.setAlFileNames(alFileNames);

		return result;
	}

	/**
	 * Appends the detected logs to the temporary report file of this rule
	 * for the given timestamp.
	 * 
	 * @param timestamp
	 * @param detectedLogs
	 */
	private void appendTriggeredLog(long timestamp, String detectedLogs) {

		String dirPath = CorrelationConstant.TEMP_TRIGGERED_REPORT_PATH + CorrelationConstant.FILE_SEPARATOR
				+ rule.getStrRuleID() + CorrelationConstant.FILE_SEPARATOR;
		String fileName = CorrelationConstant.FILE_SEPARATOR + timestamp + ".txt";
		File outPutdir = new File(dirPath);
		CorrelationUtil.createFolders(outPutdir);
		
		CorrelationUtil.appendStringToTargetFile(detectedLogs, new File(dirPath
				+ fileName));
	}
	
	public void stopHandler() {
		// Only clears the flag. The loop exits after its current pass and sleep, and the thread is
		// not interrupted.
		this.running = false;
		Logger.getLogger(RuleHandler.class).debug("Rule[" + this.rule.getStrRuleID() + "] has been stop ");
	}
}
