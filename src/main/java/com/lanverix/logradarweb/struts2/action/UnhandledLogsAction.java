/*
 * Serves the page that lists unhandled logs grouped by source address and runs the actions taken
 * on one source: e-mailing, blocking, unblocking, marking its logs processed, or downloading them
 * as a zip. execute() sends the request to the method named by the task, or to view(). Every
 * action reads the source from the "id" request parameter and works through UnhandledLogsUtil.
 * Each action then calls populateList(), which refills the request attributes the page shows. Most
 * failures are logged and the same result name is returned, so the list page is still rendered.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.UnhandledLogsActionDAO;
import com.lanverix.logradarweb.struts2.manager.DeviceManager;
import com.lanverix.logradarweb.struts2.util.FileHandler;
import com.lanverix.logradarweb.struts2.util.ShareUtil;
import com.lanverix.logradarweb.struts2.util.UnhandledLogsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class UnhandledLogsAction extends CustomSupport {

	/**
	 * Created per action instance; it does all the mail, block, mark and zip work that the task
	 * methods hand off.
	 */
	private UnhandledLogsUtil unhandledLogsUtil = new UnhandledLogsUtil ();
	
	private String name = "";
	private String to = "";
	private String from = "";
	private String email_subject = "";
	private String message = "";
	private String firstLog = "";
	private String lastLog = "";
	private String total = "";
	private String logType;
	/**
	 * Bound from the request. firstLog, lastLog, total and id are only filled into audit-trail
	 * messages, while the source address used for the work is read directly from the "id"
	 * parameter.
	 */
	private String id = "";
	
	private UnhandledLogsActionDAO unhandledLogsActionDAO = new UnhandledLogsActionDAO();
	
	/**
	 * Execute the desired task specified by the user.
	 * @return The JSP where the request task is invoked.
	 * @throws Exception
	 */
	public String execute() throws Exception {
		// The task string is handed to invokeTaskMethod; with no task the plain list view is
		// shown.
		if (getTask() != null) {
			return invokeTaskMethod(getTask());
		} else {
			return view();
		}
	}
	
	/**
	 * Display the unhandled logs list page.
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String view() throws Exception {
		resultName = "do_default";
		try {
			// getSession(false) never creates a session. Stored messages are copied into the
			// request and "msg" is then removed, so a message is shown only once.
			cachedSession = servletRequest.getSession(false);
			if (cachedSession!=null) {
				copySessionMessages(cachedSession);
				removeSessionAttribute("msg");
			}
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in view method.", e);
		} finally {
			try { 
				populateList(); 
			} catch (Exception e) {
				Logger.getLogger(UnhandledLogsAction.class).error("Error occured in view method's finally method.", e);
			}
		}
		
		// The audit entry is written after the list is built, and it is written even if earlier
		// steps failed and were logged.
		writeToAuditTrail(getText("at.view.unhandled.log.list"));
		return resultName;
	}
	
	/**
	 * Reload the unhandled logs list page.
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String add_device() throws Exception {
		try {
			resultName = "do_default";
			populateList();
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in add_device method.", e);
		}
		return resultName;
	}
	
	/**
	 * Send the unhandled logs of a source by e-mail.
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String send_email() throws Exception {
		resultName = "do_default";
		String ip = null;
		
		try { 
			// A missing "id" becomes an empty string rather than null, so the utility calls and
			// the log messages never receive null.
			ip = servletRequest.getParameter("id") == null ? "" : servletRequest.getParameter("id"); 
			// A success message and an audit entry are produced only when the utility reports
			// true; a false return gives the error message without an audit entry.
			if (unhandledLogsUtil.emailUnhandledLogs(getLogType(), ip, getTo(), getFrom(), getEmail_subject(), getMessage())) {
				setRequestMsg(getText("msg.send.email.successful"));
				writeToAuditTrail(getText("at.mail.lanverix", new String[]{getFrom(), getTo(), getEmail_subject()}));
			}
			else { setRequestErrorMsg(getText("msg.send.email.unsuccessful")); }

			populateList();
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in send_email method [IP: " + ip + ", Type: " + getLogType() + ", From: " + getFrom() + ", To: " + getTo() + ", Subject: " + getEmail_subject() + ", Message: " + getMessage() + "].", e);
			setRequestErrorMsg(getText("msg.send.email.unsuccessful"));
		}
		return resultName;
	}
	
	/**
	 * Block a particular source.
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String block_device() throws Exception {
		resultName = "do_default";
		String ip = null;
		
		try {
			ip = servletRequest.getParameter("id") == null ? "" : servletRequest.getParameter("id");
			unhandledLogsUtil.blockDevice(ip);
			setRequestMsg(getText("msg.block.device.successful", new String[]{ip}));
			// The audit text takes the bound id and log statistics, while the success message
			// shows the address taken from the request parameter.
			writeToAuditTrail(getText("at.blocked.device.ip", new String[]{getId(), getFirstLog(), getLastLog(), getTotal()}));
			populateList();
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in block_device method [IP: " + ip + "].", e);
		}
		return resultName;
	}
	
	/**
	 * Unblock a particular source.
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String unblock_device() throws Exception {
		resultName = "do_default";
		String ip = null;
		
		try {
			ip = servletRequest.getParameter("id") == null ? "" : servletRequest.getParameter("id");
			unhandledLogsUtil.unblockDevice(ip);
			setRequestMsg(getText("msg.unblock.device.successful", new String[]{ip}));
			writeToAuditTrail(getText("at.unblock.device.ip", new String[]{getId(), getFirstLog(), getLastLog(), getTotal()}));
			populateList();
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in unblock_device method [IP: " + ip + "].", e);
		}
		return resultName;
	}
	
	/**
	 * Delete logs
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String delete_logs() throws Exception {
		resultName = "do_default";
		String ip = "";
		try {
			ip = servletRequest.getParameter("id") == null ? "" : servletRequest.getParameter("id");
			// Deleting is done by marking the source's logs of this type as processed. The audit
			// entry and success message follow only a true return.
			if (unhandledLogsUtil.markLogProcessed(ip, getLogType())) {
				writeToAuditTrail(getText("at.delete.logs", new String[]{ip, getFirstLog(), getLastLog(), getTotal()}));
				setRequestMsg(getText("msg.delete.logs.successful", new String[]{getLogType(), ip}));
			}
			else { setRequestErrorMsg(getText("msg.delete.logs.unsuccessful", new String[]{ip})); }
			
			populateList();
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in delete_logs method [IP: " + ip + "].", e);
		}
		return resultName;
	}
	
	/**
	 * Download unhandled logs
	 * @return The JSP where the unhandled logs are displayed.
	 * @throws Exception
	 */
	public String download() throws Exception {
		resultName = "do_default";
		
		String ip = "";
		String path = "";
		String fileName = "";
		
		try {
			ip = servletRequest.getParameter("id") == null ? "" : servletRequest.getParameter("id");
			// The folder is relative to the process working directory and is chosen by the bound
			// log type. The requested file is "<id>.txt" inside it.
			path = "unprocessable/processed/" + getLogType().toLowerCase();
			fileName = ip + ".txt";
			
			File logFolder = new File(path);
			// Both checks compare canonical paths. For example, a log type of "../x" resolves
			// beside "processed", not under it, so an exception is thrown, the outer catch logs
			// it, and the list page is returned without a download.
			if (!isWithinFolder(new File("unprocessable/processed"), logFolder) || !isWithinFolder(logFolder, new File(logFolder, fileName))) {
				throw new IllegalArgumentException("Log location is outside of the processed logs folder.");
			}
			
			// Headers name the download "<Type>_Logs_From_<ip>.zip", with the first letter of the
			// log type capitalized by ShareUtil.
			PrintWriter out = servletResponse.getWriter();
			servletResponse.setContentType("application/zip");
			servletResponse.setHeader("Content-Disposition", "attachment; filename=" + ShareUtil.capitalizedFirstChar(getLogType()) + "_Logs_From_" + ip + ".zip");
			
			File file = unhandledLogsUtil.zipLogFiles(path, fileName);
			FileInputStream fileInputStream = new FileInputStream(file);
			// The content length comes from available() on the freshly opened archive stream.
			servletResponse.setContentLength(fileInputStream.available());
			boolean copied = false;
			
			try {
				int i;
				// The archive is copied one byte at a time until read() returns -1. The finally
				// block closes both streams even if copying fails partway.
				while((i = fileInputStream.read()) != -1) { out.write(i); }
				copied = true;
			} catch (Exception e) {
				Logger.getLogger(UnhandledLogsAction.class).error("Error occured in download method [IP: " + ip + ", Path: " + path + ", Filename: " + fileName + "].", e);
			} finally {
				if(out!=null) { out.flush(); out.close(); }
				if(fileInputStream!=null) { fileInputStream.close(); }
			}
			// Once streamed, the "<ip>.txt.zip" file beside the source log is deleted.
			FileHandler fileHandler = new FileHandler(new File(path + "/" + ip + ".txt.zip"));
			fileHandler.deleteFile();
			
			populateList();
			if (copied) { writeToAuditTrail(getText("at.download.logs", new String[]{getId(), getFirstLog(), getLastLog(), getTotal()})); }
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in download method's finally block [IP: " + ip + ", Path: " + path + ", Filename: " + fileName + "].", e);
		}
		
		return resultName;
	}
	
	/**
	 * Returns true when the file is the folder itself or lies under it. Appending the separator
	 * stops a sibling such as "processed2" from matching the prefix "processed".
	 */
	private boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
	}
	
	/**
	 * Puts the unhandled log records under "unhandled_logs_list" and sets the insufficient-license
	 * attribute. The attribute is an empty string while free device quota is above zero; otherwise
	 * it holds the message text.
	 */
	private void populateList() {
		ArrayList unhandledLogsRecord = null;
		try {
			unhandledLogsRecord = unhandledLogsActionDAO.getUnhandledLogRecord();
			setRequestAttribute("unhandled_logs_list", unhandledLogsRecord);
			
			if ((new DeviceManager().getDeviceFreeQuota() > 0)) { setRequestAttribute(JspConstant.REQUEST.ATTRIBUTES.INSUFFICIENT_LICENSE, ""); }
			else { setRequestAttribute(JspConstant.REQUEST.ATTRIBUTES.INSUFFICIENT_LICENSE, getText("msg.insufficient.license")); }
		} catch (Exception e) {
			Logger.getLogger(UnhandledLogsAction.class).error("Error occured in populateList method.", e);
		}
	}
	
	/**
	 * Getters
	 */
	public String getName() { return name; }
	public String getTo() { return to; }
	public String getFrom() { return from; }
	public String getEmail_subject() { return email_subject; }
	public String getMessage() { return message; }
	
	/**
	 * Setters
	 */
	public void setName(String name) { this.name = name; }
	public void setTo(String to) { this.to = to; }
	public void setFrom(String from) { this.from = from; }
	public void setEmail_subject(String email_subject) { this.email_subject = email_subject; }
	public void setMessage(String message) { this.message = message; }

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getFirstLog() {
		return firstLog;
	}

	public void setFirstLog(String firstLog) {
		this.firstLog = firstLog;
	}

	public String getLastLog() {
		return lastLog;
	}

	public void setLastLog(String lastLog) {
		this.lastLog = lastLog;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
