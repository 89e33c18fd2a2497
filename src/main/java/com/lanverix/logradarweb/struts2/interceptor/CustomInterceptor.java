/*
 * Gates every Struts2 action request before it runs, using a key of the form
 * name.action?task=value built from the invocation. In order, the key is checked against a pending
 * unauthorized marker, the login pages, the idle timeout, a forced password change, and then the
 * user's single active session and permissions. Only after these pass does the next step of the
 * chain run, with the elapsed time logged. State is shared through the Struts session map ("id",
 * "last_request_time", "is_session_expired", "unauthorized_url" and others) and through a static
 * URL-to-role map filled by init, which must run before intercept.
 */
package com.lanverix.logradarweb.struts2.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.AdminActionDAO;
import com.lanverix.logradarweb.struts2.dao.UserActionDAO;
import com.lanverix.logradarweb.struts2.dto.AdmRoleDTO;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

public class CustomInterceptor implements Interceptor {

    /**
     * Matched against the action-name part of the key only, not the task value.
     */
    private static final String ajaxMarker = "ajax";
    /**
     * Static, so every instance shares one map, and each init call replaces it. Its keys use the
     * same format that buildActionUrl produces.
     */
    private static Map<String /* url */, AdmRoleDTO> roleByUrl;

    public void destroy() {

    }

    /**
     * Caches all roles by URL when the interceptor is initialised.
     */
    public void init() {
        UserActionDAO actionDAO = new UserActionDAO();
        roleByUrl = actionDAO.getAllRoles();
    }

    public String intercept(ActionInvocation invocation) throws Exception {
        UserActionDAO dao = new UserActionDAO();
        // Taken before any checks, so the logged duration covers this interceptor's own work plus
        // the rest of the chain.
        Long startTime = new Date().getTime();
        Long endTime = new Long(0);
        String url;

        HttpServletRequest request = ServletActionContext.getRequest();
        // Passing false means no session is created here, so httpSession can be null when the
        // container has none.
        HttpSession httpSession = request.getSession(false);

        Map sessionMap = invocation.getInvocationContext().getSession();

        url = buildActionUrl(invocation);

        // Second half of a two-step flow: resolveUnauthorizedResult stores "unauthorized_url" for
        // window type 3 and redirects, and the follow-up request for that same key lands here. The
        // marker is consumed once and the page is shown. This branch comes before the timeout
        // check.
        if ((sessionMap.get("unauthorized_url") != null) && (url.equals((String) sessionMap.get("unauthorized_url")))) {
            setUnauthorizedAttributes(url, sessionMap);
            request.setAttribute("url", (String) sessionMap.get("unauthorized_url"));
            sessionMap.remove("unauthorized_url");
            return "do_unauthorized";
        } else if (isLoginPage(url)) {
            // Login pages pass without session checks, but a real login attempt that carries a
            // username request attribute first wipes whatever the old session held.
            if (url.endsWith("?task=login")) {
                if ((sessionMap != null) && (request.getAttribute("username") != null)) {
                    sessionMap.clear();
                }
            }
            return invocation.invoke();
        } else if (isSessionExpired(sessionMap)) {
            // A window type of "0" remembers the requested key as "pre_login_url" in the session.
            // Other types, and keys with no role, are not remembered.
            AdmRoleDTO dto = roleByUrl.get(url);
            if ((dto != null) && ("0".equals(dto.getWindowType()))) {
                sessionMap.put("pre_login_url", url);
            }
            Logger.getLogger(CustomInterceptor.class).warn("time out [" + url + "]");
            return "do_timeout";
        } else if ((sessionMap.get("forced_change_password") != null)
                && ("Y".equals((String) sessionMap.get("forced_change_password")))
                && (url.indexOf("password.action") == -1)) {
            // While "forced_change_password" is "Y", every action whose key lacks
            // "password.action" is sent to the password page.
            request.setAttribute("url", "password.action");
            return "do_redirect";
        } else {
            // Keep-alive and polling keys skip the identity, permission and setup-wizard checks.
            // They also leave "last_request_time" untouched, so background polling never resets
            // the idle timer.
            if (isKeepAliveRequest(url) == false) {
                String sessionId = null;
                String userId = null;
                String dbSessionId = null;

                // A missing "id" becomes "", which takes the else branch below and ends as a
                // timeout.
                userId = (sessionMap.get("id") == null) ? "" : (String) sessionMap.get("id");

                // check if current logged in user is same in all authorized pages
                if (userId.length() > 0) {
                    // The session id the DAO returns for this user is compared with the
                    // container's id. A mismatch means a newer login owns the account, and this
                    // one is ejected.
                    dbSessionId = dao.getSessionId(userId);
                    sessionId = httpSession.getId();
                    if (dbSessionId.equals(sessionId) == false) {
                        sessionMap.clear();
                        // The session is cleared and then re-marked so that it holds one entry.
                        // Later requests therefore fail through the "is_session_expired" test in
                        // isSessionExpired, not the empty-map test.
                        sessionMap.put("is_session_expired", "true");
                        Logger.getLogger(CustomInterceptor.class).warn("Custom interceptor kick out: user [" + userId + "] has logged in somewhere else.");
                        return "do_session_timeout";
                    }

                    // if user is neither master nor admin and has no permission, except for "backuprestore.action?task=export_conf",
                    // "backuprestore.action?task=import_conf" and "backuprestore.action?task=view_restored_list"
                    if (!"master".equals(userId) && !"admin".equals(userId)) {
                        // "master" and "admin" bypass the permission lookup. Other users are
                        // refused unless the DAO grants the key, apart from the three
                        // backup/restore tasks that are allowed by substring.
                        if ((new AdminActionDAO().isActionGranted(url, userId) == false) &&
                                (url.indexOf("backuprestore.action?task=export_conf") == -1) &&
                                (url.indexOf("backuprestore.action?task=import_conf") == -1) &&
                                (url.indexOf("backuprestore.action?task=view_restored_list") == -1)) {
                            Logger.getLogger(CustomInterceptor.class).warn("Unauthorized user [URL: " + url + "]");
                            setUnauthorizedAttributes(url, sessionMap);
                            // The description is set first so the unauthorized page can show the
                            // menu title before the result name is chosen.
                            return resolveUnauthorizedResult(url, sessionMap, request);
                        } else if (isExportRequest(url)) {
                            httpSession.setMaxInactiveInterval(-1);
                        }
                    }
                } else {
                    Logger.getLogger(CustomInterceptor.class).warn("User ID not found in session.");
                    sessionMap.clear();
                    return "do_timeout";
                }

                // The wizard flag survives only while each request carries inSetupWizard=true. Any
                // other value, or a missing parameter, drops it.
                String navigatingSetupWizard = (String) sessionMap.get("navigatingSetupWizard");
                if ("true".equals(navigatingSetupWizard)) {
                    Map params = invocation.getInvocationContext().getParameters();
                    if (params.get("inSetupWizard") != null) {
                        // Only the first value is read when the parameter repeats.
                        String inSetupWizard = ((String[]) invocation.getInvocationContext().getParameters().get("inSetupWizard"))[0];
                        if (!"true".equals(inSetupWizard)) {
                            sessionMap.remove("navigatingSetupWizard");
                        }
                    } else {
                        sessionMap.remove("navigatingSetupWizard");
                    }
                }

                // Stored as epoch milliseconds in a String, which isSessionExpired parses back
                // with Long.valueOf.
                sessionMap.put("last_request_time", String.valueOf(new Date().getTime()));
            }

            // Runs the remaining interceptors and the action. An exception propagates out, and the
            // timing line is then skipped.
            String result = invocation.invoke();

            endTime = new Date().getTime();
            Logger.getLogger(CustomInterceptor.class).debug("Time to complete request: " + url + " is " + (endTime - startTime) + "ms.");

            return result;
        }
    }

    /**
     * Check if the current request is bound to login page.
     * 
     * @param url
     * @return true if current request is related to login page; otherwise, false
     */
    private boolean isLoginPage(String url) {
        // Exact string matches, so "login.action?task=other" is not a login page. A login request
        // that repeats task becomes plain "login.action" and still matches.
        return (("login.action?task=forgot_password".equals(url)) || ("login.action?task=reset_password".equals(url)) || ("login.action".equals(url))
                || ("login.action?task=login".equals(url)) || ("login.action?task=logout".equals(url)));
    }

    /**
     * Resolve the unauthorized result.
     * 
     * @param url
     * @param session
     * @param request
     * @return One of do_unauthorized, do_unauthorized_prototype, do_unauthorized_window or do_redirect; null for an unknown window type.
     */
    private String resolveUnauthorizedResult(String url, Map session, HttpServletRequest request) {
        // Keys with no cached role fall back to the plain unauthorized page.
        if (roleByUrl.get(url) == null) {
            return "do_unauthorized";
        }
        // The window type is a numeric string. A non-numeric value makes parseInt throw
        // NumberFormatException, which escapes through intercept.
        int windowType = Integer.parseInt(roleByUrl.get(url).getWindowType());
        switch (windowType) {
            case 0:
                return "do_unauthorized";
            case 1:
                return "do_unauthorized_prototype";
            case 2:
                return "do_unauthorized_window";
            case 3:
                request.setAttribute("url", url);
                // The key is stored so that the redirected request, when it comes back with the
                // same key, is caught by the first branch of intercept.
                session.put("unauthorized_url", url);
                return "do_redirect";
            default:
                return null;
        }
    }

    /**
     * Check if session is expired.
     * 
     * @param sessionMap
     * @return true if current session has expired, otherwise, false
     */
    private boolean isSessionExpired(Map sessionMap) {
        Long lastRequestTime = 0L;

        // A null or empty map, or one explicitly marked expired, counts as expired without any
        // clock check.
        if (sessionMap == null) {
            Logger.getLogger(CustomInterceptor.class).warn("map session is null");
            return true;
        } else if (sessionMap.size() == 0) {
            Logger.getLogger(CustomInterceptor.class).warn("map session size is 0");
            return true;
        } else if ((sessionMap.get("is_session_expired") != null)
                && ("true".equals((String) sessionMap.get("is_session_expired")))) {
            Logger.getLogger(CustomInterceptor.class).warn("session had been marked as expired");
            return true;
        } else {

            // With no recorded time the idle period is treated as zero, so a first request after
            // login is not expired.
            if (sessionMap.get("last_request_time") == null) {
                lastRequestTime = new Date().getTime();
            } else {
                lastRequestTime = Long.valueOf(((sessionMap.get("last_request_time") == null)
                        ? "0"
                        : (String) sessionMap.get("last_request_time")));
            }

            // Whole seconds are compared with Constants.TIMEOUT_LENGTH. For example, 1000000
            // stored and 1090500 now gives 90500 ms, which integer division turns into 90 s. Once
            // expired, the marker makes later checks short-circuit at the branch above.
            if ((new Date().getTime() - lastRequestTime) / 1000 >= Constants.TIMEOUT_LENGTH) {
                sessionMap.put("is_session_expired", "true");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Build current action link in the form: name + .action + task. For example, assetdisc.action?task=update_mapping_res.
     * 
     * @param invocation
     * @return The current action link.
     */
    private String buildActionUrl(ActionInvocation invocation) {
        StringBuffer buffer = new StringBuffer();

        // Struts exposes each request parameter as a String array, so a repeated task gives
        // several entries.
        String[] tasks = (String[]) invocation.getInvocationContext().getParameters().get("task");

        buffer.append(invocation.getInvocationContext().getName()).append(".action");

        // For example, action "rpt" with task ["update_status"] gives
        // "rpt.action?task=update_status". With no task, or with two or more values, the key is
        // just "rpt.action", and multiple values are only logged.
        if ((tasks != null) && (tasks.length > 0)) {
            if (tasks.length == 1) {
                buffer.append("?task=" + tasks[0]);
            } else {
                for (int i = 0; i < tasks.length; i++) {
                    Logger.getLogger(CustomInterceptor.class).warn("Exception tasks [Task " + i + "] " + tasks[i]);
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Check if current request is keep-alive related request.
     * 
     * @param url
     * @return true if current request is a keep-alive related request, otherwise false
     */
    private boolean isKeepAliveRequest(String url) {
        int taskIndex = url.indexOf("?task=");
        // A key holding "?task=" twice, which happens only when the task value itself contains
        // that text, is never treated as keep-alive.
        if (taskIndex != url.lastIndexOf("?task=")) {
            return false;
        }
        // For "rpt.action?task=x" the action name is "rpt.action". Without a task the whole key is
        // used.
        String actionName = (taskIndex == -1) ? url : url.substring(0, taskIndex);
        // Any action name containing "ajax" qualifies. The rest are substring matches on specific
        // tasks, so a key that merely contains one of them also qualifies.
        if ((actionName.indexOf(ajaxMarker) != -1)
                || (url.indexOf("dashboard.action?task=ajax_chart") != -1)
                || (url.indexOf("dev_mgmt.action?task=ajax_refresh_device_status") != -1)
                || (url.indexOf("forensic.action?task=update_status") != -1)
                || (url.indexOf("forensic.action?task=update_total") != -1)
                || (url.indexOf("forensic.action?task=update_action") != -1)
                || (url.indexOf("assetdisc.action?task=update_status") != -1)
                || (url.indexOf("assetdisc.action?task=update_checkbox") != -1)
                || (url.indexOf("assetdisc.action?task=get_scan_status") != -1)
                || (url.indexOf("assetdisc.action?task=update_asset_list") != -1)
                || (url.indexOf("correlation.action?task=update_trigger_count") != -1)
                || (url.indexOf("correlation.action?task=update_last_trigger") != -1)
                || (url.indexOf("correlation.action?task=show_hide_delete") != -1)
                || (url.indexOf("rpt.action?task=update_status") != -1)
                || (url.indexOf("rpt.action?task=update_edit") != -1)
                || (url.indexOf("assetdisc.action?task=last_scan_date") != -1)
                || (url.indexOf("rpt.action?task=update_download") != -1)
                || (url.indexOf("assetdisc.action?task=detect_availability_msg") != -1)
                || (url.indexOf("rpt.action?task=update_last_runtime") != -1)
                || (url.indexOf("rpt.action?task=update_next_runtime") != -1)
                || (url.indexOf("rpt.action?task=keep_session_alive") != -1)
                || (url.indexOf("rpt.action?task=refresh_instant_report_contents") != -1)
                || (url.indexOf("rpt.action?task=export_instant_report_to_csv") != -1)
                || (url.indexOf("rpt.action?task=export_instant_report_to_pdf") != -1)
                || (url.indexOf("rpt.action?task=delete_system_generated_scheduler") != -1)
                || (url.indexOf("rpt.action?task=refresh_instant_report_contents") != -1)
                || (url.indexOf("email.action?task=test_email") != -1)
                || (url.indexOf("assetdisc.action?task=store_val_session") != -1)
                || (url.indexOf("backuprestore.action?task=update_status") != -1)
                || (url.indexOf("backuprestore.action?task=update_restore_search_status") != -1)
                || (url.indexOf("backuprestore.action?task=update_restore_status") != -1)
                || (url.indexOf("rpt.action?task=flush_file_contents_to_response") != -1)
                || (url.indexOf("setting.action?task=system_info") != -1)
                || (url.indexOf("setting.action?task=refresh_settings_content") != -1)
                || (url.indexOf("intranet.action?task=refresh_intranet_content") != -1)
                || (url.indexOf("email.action?task=refresh_email_content") != -1)
                || (url.indexOf("license.action?task=view_license_info") != -1)
                || (url.indexOf("dev_mgmt.action?task=refresh_device_list") != -1)
                || (url.indexOf("setup.action?task=exit_wizard") != -1)
                || (url.indexOf("adm.action?task=do_support") != -1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the unauthorized attribute on the request and clear the resource bundle messages from the session.
     * 
     * @param url
     * @param sessionMap
     */
    public void setUnauthorizedAttributes(String url, Map sessionMap) {
        // The request comes from Struts' per-thread context, so this method only works while a
        // request is being handled.
        HttpServletRequest request = ServletActionContext.getRequest();

        try {
            AdmRoleDTO role = roleByUrl.get(url);
            if (role != null) {
                request.setAttribute("unauthorized_menu_title", role.getDescription());
            }
            // The message and error bundles are cleared so that earlier page messages do not
            // appear on the unauthorized page. Any exception here is logged and swallowed, so
            // callers always continue to their result.
            sessionMap.remove(JspConstant.SESSION.RESOURCE_BUNDLE_MSG);
            sessionMap.remove(JspConstant.SESSION.RESOURCE_BUNDLE_ERROR);
        } catch (Exception e) {
            Logger.getLogger(CustomInterceptor.class).error("Exception occurred when setting unauthorized request attribute [URL: " + url + "].", e);
        }
    }

    /**
     * Check if the current request is related to export file link
     * 
     * @param url
     * @return True if current request is related to export file link; otherwise false.
     */
    private boolean isExportRequest(String url) {
        try {
            if ((url.indexOf("rpt.action?task=export_instant_report_to_csv") != -1) || (url.indexOf("rpt.action?task=export_instant_report_to_pdf") != -1)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.getLogger(CustomInterceptor.class).error("Exception occurred in checking if URL is export file related link [Link: " + url + "].", e);
            return false;
        }
    }

}
