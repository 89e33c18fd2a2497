/*
 * Runs one correlation on its own thread. The grouping string is split at "followby" into one or
 * more rule sequences. For the current sequence, the controller attaches RuleHandler threads that
 * are shared through the static tracker. Once per period it asks each of those handlers for its
 * moving-window match count. A sequence is judged by a BeanShell expression when the grouping has
 * parentheses, and otherwise by its first "||" or "&&" operand. In followby mode every step must
 * succeed in turn before the report folder is written and the alert fires. terminate stops the
 * loop and detaches the handlers.
 */
package com.lanverix.correlation.core;

import bsh.EvalError;
import bsh.Interpreter;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.correlation.dto.RuleHandlerResultDTO;
import com.lanverix.correlation.dto.RuleSequenceDTO;
import com.lanverix.correlation.util.CorrelationUtil;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * This class will handle the implementation of rule
 *
 */
public class RuleController extends Thread {
	
	/**
	 * Counts the "followby" separators, so ruleSequences holds followbyCount + 1 steps. Zero
	 * selects the single-step evaluations.
	 */
	private  int followbyCount = 0;
	/**
	 * Index into ruleSequences of the step whose handlers are loaded, ranging from 0 to
	 * followbyCount.
	 */
	private  int stepIndex=0;
	/**
	 * Reset on each sequence load from the first rule's frequency. It is both the loop period and
	 * the window length passed to buildResult.
	 */
	private  long periodMillis = 0L;
	private  long sleepMillis=0L;
	/**
	 * Volatile because terminate is called from another thread while runLoop reads it.
	 */
	private volatile boolean running = true;
	private boolean triggered = false;
	private boolean hasGrouping = false;
	/**
	 * Created only when the grouping contains "(", and used only while hasGrouping is true.
	 */
	private Interpreter interpreter = null;
	
	private CorrelationDTO correlation = null;
	private RuleSequenceDTO ruleSequence =null;
	private CorrelationAlert alert = null;
	private RuleHandler[] ruleHandlers = null;
	
	private ArrayList<RuleSequenceDTO> ruleSequences = new ArrayList<>();
	/**
	 * Results of the current pass, one per handler and in handler order. They are emptied after
	 * every pass or moved to pendingResults.
	 */
	private Vector<RuleHandlerResultDTO> results = new Vector<RuleHandlerResultDTO>();
	/**
	 * Collects the results of each successful followby step until the last step reports them
	 * together.
	 */
	private Vector<RuleHandlerResultDTO> pendingResults = new Vector<RuleHandlerResultDTO>();
	
	/**
	 * Static, so all controllers share one handler per rule ID, and a handler is stopped only when
	 * its last correlation detaches.
	 */
	private static RuleCorrelationTracker correlationTracker = new RuleCorrelationTracker();
	private static CorrelationTriggeredCounter  triggeredCounter = new CorrelationTriggeredCounter();
	
	/**
	 * 
	 * 
	 * @param correlation Correlation data transfer object
	 */
	public RuleController(CorrelationDTO correlation) {
		this.correlation = correlation;		
	}

	/**
	 * terminates this controller
	 * 
	 */
	public synchronized void terminate() {
		// Cleared before releasing. Because terminate and loadRuleSequence share this object's
		// lock, a load in progress finishes first, and any later load returns without registering.
		running = false;
		releaseRuleHandlers();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		
		alert = new CorrelationAlert(correlation);
		parseRuleGrouping(correlation.getStrRuleGrouping());
		
		if (ruleSequences.size() > 0) {
			loadRuleSequence(ruleSequences.get(0));
			runLoop();
		}
	}
	
	/**
	 * This is the order of checking of implementation
	 * Group first
	 * If Group found
	 * 		check if multiple follow-by steps exist and evaluate the group accordingly.
	 * 
	 * If Group not found
	 * 		check if multiple follow-by steps exist and evaluate the operands accordingly.
	 */
	private void runLoop() {			
		
		long startTime =0L;
		long endTime =0L;
		while(this.running) {
		
			startTime = System.currentTimeMillis();
			// Epoch seconds, three seconds behind now, while handlers evaluate up to two seconds
			// behind. For example, a startTime of 1000500 ms gives 997, a second the handlers have
			// already processed.
			long timestamp = (startTime/1000)-3;
			if(hasGrouping) {
				if (followbyCount > 0) {
					evaluateFollowbyGroup(timestamp);
				} else {			
					evaluateGroup(timestamp);
				}
			} else {
				if (followbyCount > 0) { 
					evaluateFollowbyWindow(timestamp);
				} else { 
					evaluateWindow(timestamp);				
				}
			}

			endTime = System.currentTimeMillis();
			// Sleeps for what is left of the period. For example, a 5000 ms period and a 120 ms
			// pass give a 4880 ms sleep.
			this.sleepMillis = this.periodMillis - (endTime - startTime);

			if (this.sleepMillis > 0) {

				try {
					Thread.sleep(this.sleepMillis);
				} catch (InterruptedException e) {
					// An interrupt is only printed. The loop keeps going while running is true.
					e.printStackTrace();
				}
			} else {
				Logger.getLogger(RuleController.class).debug(correlation.getStrCorrID() + " has no time to sleep!");
			}
		}	
		
	}

	/**
	 * Evaluates the timestamp as it contains grouping
	 * 
	 * @param timestamp
	 */
	private void evaluateGroup(long timestamp) {
		triggered = evaluateGroupExpression(timestamp);
		if (triggered) {
			// Cloned so the report keeps a snapshot before clearResults empties the vector.
			writeTriggeredReport(timestamp,(Vector<RuleHandlerResultDTO>) results.clone());
			alert.triggerWithDate(new Date(timestamp*1000));
			triggered = false;
		}

		clearResults();
	}

	/**
	 * 
	 * @param timestamp
	 */
	private  void evaluateFollowbyGroup(long timestamp) {
		// Set when the walk must return to step 0 and reload that step's handlers.
		int changeSeq = 0;

		triggered = evaluateGroupExpression(timestamp);
		if(triggered) {
			// Example for "A followby B" (followbyCount 1): if A succeeds at step 0, its results
			// go to pending and B is loaded. If B then succeeds, stepIndex equals followbyCount,
			// so A's and B's results are reported together.
			moveResultsToPending(results);

			if (stepIndex < followbyCount) {
				stepIndex++;
				// Detaches this correlation from every one of its rule IDs before the next step
				// registers its own handlers.
				releaseRuleHandlers();
				loadRuleSequence(ruleSequences.get(stepIndex));
				triggered = false;
			} else {
				writeTriggeredReport(timestamp, (Vector<RuleHandlerResultDTO>) pendingResults.clone());
				alert.triggerWithDate(new Date(timestamp*1000));
				triggered = false;
				stepIndex = 0;
				changeSeq = 1;
				clearResults();
			}
		} else {
			// A failure after step 0 drops the pending results and restarts from the first step. A
			// failure at step 0 keeps the loaded handlers.
			if (stepIndex > 0) {
				changeSeq = 1;
				stepIndex = 0;
			}
			clearResults();
		}
		if (changeSeq > 0) {
			releaseRuleHandlers();
			loadRuleSequence(ruleSequences.get(0));
		}
	}
	/**
	 * 
	 * @param timestamp
	 */
	private boolean evaluateGroupExpression(long timestamp) {
		
		String strSequenceGroup = ruleSequence.getStrSequenceGroup();
		int iMatchCount = 0;
		RuleHandlerResultDTO result = null;
		Object boolResult = null;
		
		for (int j = 0; j < ruleSequence.getAlRuleSequence().size(); j++) {
			// ruleHandlers[j] lines up with index j of the sequence's rule IDs, as filled by
			// loadRuleSequence.
			result = ruleHandlers[j].buildResult(timestamp,periodMillis);
			results.add(result);
			boolean isTriggered = isThresholdMet(result);			
			// Each rule ID in the group text is replaced with its threshold outcome. For example,
			// "( R00001 || R00002 )" with only R00001 met becomes "( true || false )".
			strSequenceGroup =strSequenceGroup.replace(result.getStrRuleID(), String.valueOf(isTriggered));
		}

		try {
			boolResult = interpreter.eval(strSequenceGroup);
		} catch (EvalError e) {
			Logger.getLogger(RuleController.class).error("Error when evaluating "+strSequenceGroup,e);
			// An expression that fails to evaluate counts as not triggered for this pass.
			boolResult=false;
		}
		return(Boolean)boolResult;
	}
	/**
	 * 
	 * @param timestamp
	 */
	private void evaluateWindow(long timestamp) {
		triggered = evaluateOperands(timestamp);
		if (triggered) {
			writeTriggeredReport(timestamp, (Vector<RuleHandlerResultDTO>) results.clone());
			triggered = false;
			alert.triggerWithDate(new Date(timestamp*1000));
		}
		// clear alResults for next time
		clearResults();
	}
	/**
	 * 
	 * @param timestamp
	 */
	private void evaluateFollowbyWindow(long timestamp){
		int changeSeq = 0;
		triggered = evaluateOperands(timestamp);

		if (triggered) {
			moveResultsToPending(results);

			if (stepIndex < followbyCount) {
				stepIndex++;
				releaseRuleHandlers();
				loadRuleSequence(ruleSequences.get(stepIndex));
				triggered = false;
			} else {
				writeTriggeredReport(timestamp, (Vector<RuleHandlerResultDTO>) pendingResults.clone());
				alert.triggerWithDate(new Date(timestamp*1000));
				triggered = false;
				stepIndex = 0;
				changeSeq = 1;
				clearResults();
			}
		} else {
			if (stepIndex > 0) {
				changeSeq = 1;
				stepIndex = 0;
			}
			clearResults();
		}

		if (changeSeq > 0) {
			releaseRuleHandlers();
			loadRuleSequence(ruleSequences.get(0));
		}
	}
	
	/**
	 * 
	 * @param timestamp
	 */
	private  boolean evaluateOperands(long timestamp) {
		
		boolean isTriggered = false;
		RuleHandlerResultDTO result = null;
		for (int j = 0; j < ruleSequence.getAlRuleSequence().size(); j++) {
			result = ruleHandlers[j].buildResult(timestamp,periodMillis);	
			results.add(result);
		}
		// Only the first operand is read, and it is applied to every result of the step.
		if(ruleSequence.getAlOperandSequence().size()>0){
			String operand = ruleSequence.getAlOperandSequence().get(0);			
			if ("||".equals(operand)) {
				isTriggered = anyThresholdMet(results);
			} else if ("&&".equals(operand)) {
				isTriggered = allThresholdMet(results);
			} else {
				Logger.getLogger(RuleController.class).error("Unknown Operand ["+operand+']');
			}
		}else{
			// With no operand the step holds one rule, so the first result decides.
			isTriggered = isThresholdMet(results.get(0));
		}
		return isTriggered;	
	}
	
	/**
	 * 
	 * @param res
	 * @return
	 */
	private boolean isThresholdMet(RuleHandlerResultDTO res) {
		// The threshold is inclusive: three matches against a threshold of 3 is met.
		return res.getIMatchCount() >= res.getIThreshold();
	}
	
	/**
	 * 
	 * @param results
	 * @return
	 */
	private boolean anyThresholdMet(Vector<RuleHandlerResultDTO> results) {
		// Returns false for an empty vector and stops at the first met threshold.
		boolean isTriggered = false;
		for (RuleHandlerResultDTO result : results) {
			isTriggered = isThresholdMet(result);
			if (isTriggered)
				break;
		}
		return isTriggered;
	}
	/**
	 * 
	 * @param results
	 * @return
	 */
	private boolean allThresholdMet(Vector<RuleHandlerResultDTO> results){
		// Also returns false for an empty vector. Otherwise it is true only if no result falls
		// short.
		boolean isTriggered = false;
		for (RuleHandlerResultDTO result : results) {
			isTriggered = isThresholdMet(result);
			if (!isTriggered)
				break;
		}
		return isTriggered;		
	}
	private void clearResults() {
		results.removeAllElements();
		pendingResults.removeAllElements();
	}
	/**
	 * Receives the results field itself. The items are appended to pending, then the source is
	 * emptied.
	 */
	private void moveResultsToPending(Vector<RuleHandlerResultDTO> results) {
		for (RuleHandlerResultDTO result : results) {
			pendingResults.add(result);
		}
		results.removeAllElements();
	}
	/**
	 * 
	 * @param timestamp
	 * @param results
	 */
	private void writeTriggeredReport(long timestamp,Vector<RuleHandlerResultDTO> results) {	
		
		File file1;
		File consolidated_log = null;
		String dirPath = "";
		String ruleDirPath = "";
		
		// Create the report folder for this correlation and timestamp
		dirPath = CorrelationConstant.CONSOLE_TRIGGERED_REPORT_PATH
		+ CorrelationConstant.FILE_SEPARATOR
		+ correlation.getStrCorrID()
		+ CorrelationConstant.FILE_SEPARATOR
		+ timestamp
		+CorrelationConstant.FILE_SEPARATOR;
		
		// One folder per correlation ID and evaluated second. Each rule result with matched
		// seconds becomes one file in it.
		consolidated_log = new File(dirPath);
		//To ensure that only one thread create the folder 			
		ensureReportFolder(consolidated_log,timestamp);
		// build the final report (detected logs from each rule)
		File[] logFiles = null;
		for (RuleHandlerResultDTO rule: results) {
			if(rule.getAlFileNames().size() > 0){
				ruleDirPath = CorrelationConstant.TEMP_TRIGGERED_REPORT_PATH + rule.getStrRuleID() + CorrelationConstant.FILE_SEPARATOR;
				logFiles = new File[rule.getAlFileNames().size()];
				for (int i=0; i<logFiles.length; i++) {
					// The names are the match seconds from buildResult, pointing at the per-second
					// files that RuleHandler appends under the rule's temp folder.
					logFiles[i] = new File(ruleDirPath+File.separator+rule.getAlFileNames().get(i)+".txt");
				}
				file1 = new File(dirPath+ File.separator+ rule.getStrRuleID()+".txt");
				CorrelationUtil.concatFiles(file1, logFiles);	
			}
		}	
	}
	/**
	 * Ensure that a single thread create a same folder
	 * @param consolidated_log
	 * @param timestamp
	 */
	private synchronized void ensureReportFolder(File consolidated_log, long timestamp){
		// The counter is bumped only when the folder is newly created, so repeated reports for the
		// same correlation and second count once.
		if(consolidated_log.exists()==false){
			consolidated_log.mkdirs();
			triggeredCounter.incrementCount(this.correlation.getStrCorrID(), timestamp);			
		}
	}
	/**
	 * 
	 * @param strRuleGrouping
	 */
	private void parseRuleGrouping(String strRuleGrouping) {
		
		String seq = "";
		if(strRuleGrouping.indexOf("(")>-1){
			// Pads parentheses with spaces so split(" ") makes them separate one-character tokens,
			// which addRuleSequence drops. The padded text is what the interpreter later
			// evaluates.
			strRuleGrouping = strRuleGrouping.replace("(", "( ").replace(")", " )");		
			interpreter = new Interpreter();
			hasGrouping = true;
		}
		if (strRuleGrouping.indexOf("followby") != -1) {
			do {
				seq = strRuleGrouping.substring(0,strRuleGrouping.indexOf("followby"));
				// 8 is the length of "followby". For example, "A1B2C3 followby D4E5F6" gives the
				// steps "A1B2C3 " and " D4E5F6" with followbyCount 1.
				strRuleGrouping = strRuleGrouping.substring(strRuleGrouping.indexOf("followby") + 8);
				addRuleSequence(seq);
				followbyCount++;
			} while (strRuleGrouping.indexOf("followby") != -1);
			addRuleSequence(strRuleGrouping);
		} else {
			addRuleSequence(strRuleGrouping);
		}		
	}	
	/**
	 * 
	 * @param strValuesAndOperands
	 */
	private void addRuleSequence(String strValuesAndOperands) {
	    
		RuleSequenceDTO rule = new RuleSequenceDTO();
		ArrayList<String> alRuleSequence = new ArrayList<String>();
		ArrayList<String> alOperandSequence = new ArrayList<String>();
		String[] arrStrValues = strValuesAndOperands.trim().split(" ");
	    
		for(int i=0;i < arrStrValues.length; i++) {
			// Six-character tokens are taken as rule IDs and two-character tokens as operands.
			// Tokens of any other length are ignored.
			if(arrStrValues[i].length() == 6) {
				alRuleSequence.add(arrStrValues[i]);
			} else if(arrStrValues[i].length() == 2) {
				alOperandSequence.add(arrStrValues[i]);
			}
	    }
		rule.setAlOperandSequence(alOperandSequence);
		rule.setAlRuleSequence(alRuleSequence);
		// The untrimmed step text is kept as the group expression for evaluateGroupExpression.
		rule.setStrSequenceGroup(strValuesAndOperands);
		this.ruleSequences.add(rule);
	}
	
	private void releaseRuleHandlers() {

		// Holds the tracker lock so handler lookups by other controllers cannot interleave with
		// this removal.
		synchronized (correlationTracker) {
			for (String ruleID : correlation.getHtRules().keySet()) {
				
				if(correlationTracker.getHtRuleCorrelationTracker().containsKey(ruleID)){
					
					correlationTracker.removeCorrelation(ruleID,correlation.getStrCorrID());						
					// Once no correlation uses the rule, its handler thread is stopped and the
					// entry removed, so the next request starts a fresh handler.
					if(correlationTracker.getHtRuleCorrelationTracker().get(ruleID).getAlCorrelationId().size()<=0){					
						correlationTracker.getHtRuleCorrelationTracker().get(ruleID).getRuleHandler().stopHandler();
						correlationTracker.getHtRuleCorrelationTracker().remove(ruleID);
					}
				}			
			}	
		}
	}
	/**
	 * 
	 * @param ruleSeq
	 */
	private synchronized void loadRuleSequence(RuleSequenceDTO ruleSeq){
		
		// A terminated controller has released its handlers and registers none again.
		if (!running) {
			return;
		}
		int i = 0;
		this.ruleSequence = ruleSeq;
		// One slot per rule ID of the step, filled in the same order.
		ruleHandlers = new RuleHandler[this.ruleSequence.getAlRuleSequence().size()];
	
		try {
		
			for (String temp : this.ruleSequence.getAlRuleSequence()) {				
				RuleDTO rule = this.correlation.getHtRules().get(temp);
				RuleHandler ruleHandler = getOrStartRuleHandler(rule,this.correlation.getStrCorrID());
				if (ruleHandler == null) {
					throw new IllegalStateException("No rule handler for " + temp);
				}
				ruleHandlers[i] = ruleHandler;
				
				if (i == 0) {
					// The first rule's frequency in seconds sets the period. For example, 10 gives
					// 10000 ms.
					periodMillis = rule.getIFrequency()* 1000;
				}
				i++;
			}					
		} catch (Exception e) {			
			e.printStackTrace();		
			// Any load failure ends runLoop after the current pass.
			running = false;
		}		
	}
	/**
	 * Check if the ruleID is available in collection. if so,
	 * return the ruleHandler. If not found, a new RuleHandler
	 * is created and register in the RuleTracker.
	 * @param rule
	 * @param correlationID
	 * @return
	 */
	public synchronized RuleHandler getOrStartRuleHandler(RuleDTO rule,
			String correlationID) {
		
		RuleHandler ruleHandler = null;

		synchronized (correlationTracker) {
			try {

				// Reuses a running handler when the rule is already tracked. Otherwise it starts a
				// new one before registering this correlation against it.
				if (correlationTracker.containsRule(rule.getStrRuleID())) {
					ruleHandler = correlationTracker.getRuleHandler2(rule.getStrRuleID());
				} else {
					ruleHandler = new RuleHandler(rule, correlationID);
					ruleHandler.start();			
				}			
				correlationTracker.register(rule.getStrRuleID(), correlationID,ruleHandler);
			} catch (Exception e) {
				// On failure the exception is logged and the method may return null, which
				// loadRuleSequence turns into an IllegalStateException.
				Logger.getLogger(RuleController.class).error("Exception found while loading rules!", e);
			}
		}
		
		return ruleHandler;
	}


	
}
