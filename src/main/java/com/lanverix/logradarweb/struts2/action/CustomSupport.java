/*
 * Base Struts2 action that the container fills with the servlet request, response and session map,
 * and that subclasses extend with task methods. A subclass's execute passes the task parameter to
 * invokeTaskMethod, which calls a public no-argument method of that subclass by reflection and
 * returns its result name. Helpers read and write HttpSession attributes through getHttpSession,
 * which fetches the session from the request again on each call and caches it in cachedSession.
 * Status text travels under paired keys such as msg and error, where setting one blanks the other,
 * and copySessionMessages moves these from the session into the request for the view;
 * writeToAuditTrail records actions of logged-in users.
 */
package com.lanverix.logradarweb.struts2.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.AdminActionDAO;
import com.lanverix.logradarweb.struts2.dao.LoginActionDAO;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;

public class CustomSupport extends ActionSupport implements
		ServletRequestAware, ServletResponseAware, SessionAware {

	protected HttpServletRequest servletRequest;
	protected HttpServletResponse servletResponse;

	protected String resultName;

	private String task;

	/**
	 * Last session seen by getHttpSession; it is still returned when servletRequest is null, and
	 * invalidateSession replaces it with the new session.
	 */
	protected HttpSession cachedSession;

	private LoginActionDAO loginActionDAO = new LoginActionDAO();
	
	/**
	 * Session map injected by Struts through SessionAware; the attribute helpers below do not use
	 * it and go through getHttpSession instead.
	 */
	private Map session;

	public void setServletRequest(HttpServletRequest request) {
		this.servletRequest = request;
	}

	public HttpServletRequest getServletRequest() {
		return this.servletRequest;
	}

	public void setServletResponse(HttpServletResponse response) {
		this.servletResponse = response;
	}

	public HttpServletResponse getServletResponse() {
		return servletResponse;
	}

	/**
	 * Uses getSession(false), so it returns null rather than creating a session when none exists;
	 * each call overwrites cachedSession, which is why every helper here checks for null before
	 * use.
	 */
	public HttpSession getHttpSession() {

		if (servletRequest != null) {
			cachedSession = servletRequest.getSession(false);
		}

		return cachedSession;
	}

	/**
	 * The task is lowercased before lookup, and getMethod finds only public methods with no
	 * parameters, so task "Drilldown" on DashboardAction resolves to drilldown(); a task with no
	 * such method makes getMethod throw NoSuchMethodException. The invoked method's return value
	 * is cast to String and used as the Struts result name.
	 */
	public String invokeTaskMethod(String task) throws Exception {
		Method method = this.getClass().getMethod(task.toLowerCase(), null);
		// A task names a method of the action itself: none of CustomSupport or the classes above
		// it, and not the dispatching execute.
		if (method.getDeclaringClass() == CustomSupport.class
				|| !CustomSupport.class.isAssignableFrom(method.getDeclaringClass())
				|| method.getName().equals("execute")) {
			throw new NoSuchMethodException(task);
		}
		return (String) method.invoke(this, null);
	}

	/**
	 * For each key, calls the public one-String-argument setter named set plus the key with its
	 * first letter upper-cased, so key host invokes setHost(value). A key without such a setter,
	 * or a value that is not a String, throws and stops the loop, leaving the keys handled so far
	 * applied; Hashtable enumeration order decides which those are.
	 */
	public void applyParameters(Hashtable parameters) throws Exception {
		try {
			if (parameters != null && parameters.size() > 0) {
				Enumeration keys = parameters.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String methodName = capitalize(key, false);
					this.getClass().getMethod("set" + methodName,
							new Class[] { String.class }).invoke(this,
							new Object[] { parameters.get(key) });
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/*
	 * Capitalize the first letter
	 */
	protected String capitalize(String str, boolean restToLowerCase) {
		// With restToLowerCase, ("dashBOARD", true) gives "Dashboard", while ("ipAddress", false)
		// gives "IpAddress"; str must hold at least one character or substring throws.
		if (restToLowerCase)
			return str.substring(0, 1).toUpperCase()
					+ str.substring(1, str.length()).toLowerCase();
		else
			return str.substring(0, 1).toUpperCase()
					+ str.substring(1, str.length());
	}

	/**
	 * Writes nothing when there is no session, when the username attribute is null or empty, or
	 * when the session's id attribute equals master ignoring case; otherwise it stores the text
	 * with the session id and a yyyy-MM-dd HH:mm:ss timestamp. Failures are logged here and never
	 * reach the caller, so an action's result does not depend on the audit write.
	 */
	protected void writeToAuditTrail(String filteredParameters) {
		String username = "";
		String id;
		String ts = "";
				
		AdminActionDAO adminActionDAO = new AdminActionDAO();
				
		try {
			if (getHttpSession() != null) {
				username = (String) (getHttpSession().getAttribute("username"));
				id = getHttpSession().getId();
				ts = DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss");
				
				if (username != null && !"".equals(username) && !"master".equalsIgnoreCase((String) (getHttpSession().getAttribute("id")))) {
					adminActionDAO.saveAuditTrail(username, ts, filteredParameters,	id);
				}
			}
					
		} catch (Exception e) {
			Logger.getLogger(CustomSupport.class).error("Error occured in writeToAuditTrail method [Username: " + username + ", Timestamp: " + ts +
					", Filtered Parameters: " + filteredParameters + "].", e);
		}
	}
	
	protected void updateLastRequestTime() {
		if (getHttpSession() != null) {
			// Stores epoch milliseconds as a String; the Object cast selects the Object overload
			// of setSessionAttribute.
			setSessionAttribute("last_request_time", (Object) Long.toString((new Date()).getTime()));
		}
	}
	
	protected void setSessionAttribute(String key, String value) {
		if(getHttpSession() != null) {
			getHttpSession().setAttribute(key, value);
		}
	}
	
	/**
	 * Returns "" when there is no session, but null when the session lacks the key; a value that
	 * is not a String throws ClassCastException.
	 */
	protected String getSessionAttribute(String key) {
		if(getHttpSession() != null) {
			return (String)getHttpSession().getAttribute(key);
		} else {
			return "";
		}
	}

	/**
	 * Each message setter writes its text and blanks the paired key, so the view sees at most one
	 * of message and error, taken from the last call.
	 */
	public void setSessionMsg(String value) {
		setSessionAttribute("msg", value);
		setSessionAttribute("error", "");
	}
	
	public void setSessionErrorMsg(String value) {
		setSessionAttribute("error", value);
		setSessionAttribute("msg", "");
	}
	
	public void setSessionResourceBundleMsg(String value) {
		setSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_MSG, value);
		setSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_ERROR, "");
	}

	public void setSessionResourceBundleError(String value) {
		setSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_MSG, "");
		setSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_ERROR, value);
	}
	
	/**
	 * Unlike setRequestErrorMsg, this lets exceptions from setRequestAttribute reach the caller,
	 * such as a NullPointerException when no request was injected.
	 */
	public void setRequestMsg(String msg) throws Exception {
		setRequestAttribute("msg", msg);
		setRequestAttribute("error", "");
	}
	
	public void setRequestErrorMsg(String msg) {
		try {
			setRequestAttribute("error", msg);
			setRequestAttribute("msg", "");
		} catch(Exception e) {
			Logger.getLogger(CustomSupport.class).error("Error occured in setRequestErrorMsg method [Message: " + msg + "].", e);
		}
	}
	
	/**
	 * Later checks overwrite earlier ones, so precedence runs resource bundle error, then resource
	 * bundle message, then error, then msg; with both msg and error set, the request gets the
	 * error and a blank msg. Only the resource bundle keys are removed, through getHttpSession
	 * rather than the passed session, so plain msg and error stay in the session for later
	 * requests.
	 */
	protected void copySessionMessages(HttpSession session) {
		String msg = (String)session.getAttribute("msg");
		String errorMsg = (String)session.getAttribute("error");
		String resourceBundleMsg = (String)session.getAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_MSG);
		String resourceBundleError = (String)session.getAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_ERROR);
		
		try {
                if(msg!=null && msg.length()>0){
                    servletRequest.setAttribute("msg", session.getAttribute("msg"));
                    servletRequest.setAttribute("error", ""); 
                } 
                
                if(errorMsg!=null && errorMsg.length()>0){
                    servletRequest.setAttribute("error", session.getAttribute("error"));
                    servletRequest.setAttribute("msg", "");
                }
            
                if(resourceBundleMsg!=null && resourceBundleMsg.length()>0){
                    servletRequest.setAttribute("msg", resourceBundleMsg);
                    servletRequest.setAttribute("error", "");      
                    removeSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_MSG);
                }
    
                if(resourceBundleError!=null && resourceBundleError.length()>0){
                    servletRequest.setAttribute("msg", "");
                    servletRequest.setAttribute("error", resourceBundleError);      
                    removeSessionAttribute(JspConstant.SESSION.RESOURCE_BUNDLE_ERROR);
                }
                        
		} catch(Exception e) {
			Logger.getLogger(CustomSupport.class).error("Error occured in setMsgAttributes method [Message: " + msg + ", Error Message: " + errorMsg +"].", e);
		}
	}
	
	/**
	 * If both attributes are non-empty, the second check wins and leaves error set and msg blank;
	 * setting an attribute to its own value changes nothing.
	 */
	protected void normalizeRequestMessages(HttpServletRequest request) {
		String msg = (String)request.getAttribute("msg");
		String errorMsg = (String)request.getAttribute("error");

            if(msg!=null && msg.length()>0){
                request.setAttribute("msg", request.getAttribute("msg"));
                request.setAttribute("error", ""); 
            } 
            
            if(errorMsg!=null && errorMsg.length()>0){
                request.setAttribute("error", request.getAttribute("error"));
                request.setAttribute("msg", "");  
            }
	}

	protected void setRequestAttribute(String key, Object value)
			throws Exception {
		servletRequest.setAttribute(key, value);
	}

	protected void setSessionAttribute(String key, Object value) {
		if (getHttpSession() != null) {
			getHttpSession().setAttribute(key, value);
		}
	}

	/**
	 * After invalidating, getSession() with no argument creates a fresh session and caches it, so
	 * later helpers in the same request act on the new session.
	 */
	protected void invalidateSession() {
		if (getHttpSession() != null) {
			getHttpSession().invalidate();
		}
		if(servletRequest!=null){
			cachedSession = servletRequest.getSession();			
		}
	}

	/**
	 * Returns null both when there is no session and when the key is absent.
	 */
	protected Object getSessionObject(String key) {
		if (getHttpSession() == null) {
			return null;
		} else {
			return getHttpSession().getAttribute(key);
		}
	}

	protected void removeSessionAttribute(String key) throws Exception {
		if (getHttpSession() != null) {
			getHttpSession().removeAttribute(key);
		}
	}

	/**
	 * An empty task parameter counts as absent, so execute methods take their no-task branch for
	 * it.
	 */
	public String getTask() {
		if("".equals(task)){
			return null;
		}
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public void setSession(Map session) {
		this.session = session;
		
	}
	
	/**
	 * Creates an empty map on first call when Struts injected none, so callers never get null.
	 */
	public Map getSession() {
		if(session == null){
			session = new HashMap();
		}
		return session;
		
	}
}
