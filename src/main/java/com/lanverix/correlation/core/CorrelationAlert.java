/*
 * Turns a fired correlation into its configured action. triggerWithDate records the firing time,
 * and executeAction takes the action text from the CorrelationDTO and, unless it is "no_action",
 * calls the public method of that name through reflection. email_alert builds an HTML subject and
 * body from the DTO and the trigger time and passes them to a CorrelationEmailer.
 */
package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.correlation.util.CorrelationEmailer;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.nic.NicInfoUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CorrelationAlert {

	private CorrelationDTO correlationDto = null;
	private String[] recipientEmails = null;
	private String alertName = "";
	private String corrDescription = "";
	private String severityLevel = "";
	private Date triggeredDate = null;

	public CorrelationAlert(CorrelationDTO reqCorrelationDto) {
		recipientEmails = reqCorrelationDto.getAstrReceipientEmails();
		correlationDto = reqCorrelationDto;
	}

	/**
	 * The date must be set before executeAction runs, because buildEmailBody formats it. With a
	 * null date the format call throws, and executeAction's catch prints the exception.
	 */
	public void triggerWithDate(Date reqDate) {
		triggeredDate = reqDate;
		executeAction();
	}

	public void executeAction() {
		String action = correlationDto.getStrAction();
		// The test ignores case, so "NO_ACTION" also skips. A null action passes this test, then
		// fails in invokeAction and ends in the catch below.
		if (!"no_action".equalsIgnoreCase(action)) {
			Logger.getLogger(CorrelationAlert.class).debug("Action: " + action);
			try {
				// Any failure here, such as no matching method or an exception inside the action,
				// is only printed and never reaches the caller.
				invokeAction(action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// CALLS THE PUBLIC NO-ARGUMENT METHOD NAMED BY THE ACTION (LOWER CASE) ON THIS OBJECT
	public String invokeAction(String action) throws Exception {
		String strResult = null;

		// getMethod finds only public methods that take no parameters. For example, the action
		// "EMAIL_ALERT" resolves to email_alert.
		Method method = getClass().getMethod(action.toLowerCase());
		// For a void method such as email_alert, invoke returns null, so the result is null.
		strResult = (String) method.invoke(this, (Object[]) null);

		return strResult;
	}

	public void email_alert() {
		
		StringBuffer sbEmailBody = null;

		String reportName = "rpt" + System.currentTimeMillis();

		// BUILD SUBJECT FIRST, IT LOADS THE ALERT NAME AND SEVERITY USED BY THE BODY
		String subject = buildSubject(reportName);

		sbEmailBody = new StringBuffer();

		// BUILD EMAIL BODY
		sbEmailBody.append(buildEmailBody(triggeredDate) + "");

		CorrelationEmailer emailer = new CorrelationEmailer(subject, sbEmailBody.toString(), recipientEmails,
				CorrelationConstant.EMAIL_TEXT_HTML);
		emailer.start();

	}

	public void doNothing() {
		// INTENTIONALLY EMPTY
	}

	private String buildSubject(String reportName) {
		String strResult = "";
		alertName = correlationDto.getStrAlert();
		severityLevel = correlationDto.getStrSeverityLevel();

		strResult += "Correlation Triggered: " + alertName;
		return strResult;
	}

	private String buildEmailBody(Date reqTriggeredTime) {
		String strResult = "";
		corrDescription = correlationDto.getStrCorrDesc();
		// The time pattern is 12-hour with a marker, so 14:05:09 prints as 02:05:09 followed by
		// PM. The marker text depends on the default locale.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a");
		StringBuffer sb = new StringBuffer();

		sb.append("Correlation Name: " + alertName + "<br>");
		sb.append("Importance: " + severityLevel + "<br>");
		sb.append("Triggered Date: " + sdfDate.format(reqTriggeredTime) + "<br>");
		sb.append("Triggered Time: " + sdfTime.format(reqTriggeredTime) + "<br><br>");

		sb.append("Note: This correlation is triggered by Log Radar (" + NicInfoUtil.getInstance().getStrIpAddress() + ").");
		strResult = sb.toString();

		return strResult;
	}

}
