/*
 * Drives the login page: view, login, logout, home and the forgot-password flow, picked by task
 * through invokeTaskMethod from execute. A login looks the account up and then applies the
 * inactivity, failed-attempt and password-age rules, which read day and attempt limits from
 * SettingsActionDAO. Logins that pass these rules end in completeLogin or
 * beginForcedPasswordChange. Both reset the HTTP session and then store id, username and
 * last_request_time; the forced path also sets forced_change_password (and sometimes
 * forced_change_email), which PasswordAdminAction.update_password clears. A reset password is
 * stored with an epoch change date, so the next login is sent to the password page.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.LoginActionDAO;
import com.lanverix.logradarweb.struts2.dao.PasswordActionDAO;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.dao.SetupWizardActionDAO;
import com.lanverix.logradarweb.struts2.dao.UserActionDAO;
import com.lanverix.logradarweb.struts2.dto.SysAdminDTO;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class LoginAction extends CustomSupport {

	private LoginActionDAO loginActionDAO = new LoginActionDAO();
	private PasswordActionDAO passwordActionDAO = new PasswordActionDAO();
	private UserActionDAO userActionDAO = new UserActionDAO();
	private SettingsActionDAO settingsActionDAO = new SettingsActionDAO();
	private String username;
	/**
	 * Set to "Y" only after reset_password has emailed a new password.
	 */
	private String page_autorefresh;

	public LoginAction() {
	}

	public String execute() throws Exception {
		Logger.getLogger(LoginAction.class).debug("session map is null? " + (getSession() == null));
		if (getTask() != null) {
			return invokeTaskMethod(getTask());
		}
		return view();
	}

	public String view() throws Exception {
		try {
			// An expired session is torn down here; pre_login_url is read before clearing so it
			// can be put on the new session that getSession creates.
			if ("true".equals((String) getSessionObject("is_session_expired"))) {

				Object preLoginUrl = getSessionObject("pre_login_url");
				getSession().clear();
				getHttpSession().invalidate();
				if (preLoginUrl != null) {
					// kept for the login that follows, which goes back to the page that timed out
					servletRequest.getSession().setAttribute("pre_login_url", preLoginUrl);
				}
				setRequestErrorMsg(getText("msg.session.expired"));

			} else {
				// A missing or empty id means nobody is logged in on this session.
				if (getSessionObject("id") == null || "".equals((String) getSessionObject("id"))) {
					return "do_default";
				} else {
					return home();
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(LoginAction.class).error("Error occured in view method.", ex);
		}
		// Reached after the expiry handling or after an exception, so the login page is shown in
		// both cases.
		return "do_default";
	}

	public String login() throws Exception {

		// A session that already has an id skips authentication and goes straight to home.
		if (getSessionObject("id") == null || "".equals((String) getSessionObject("id"))) {

			// authenticateAdmin returns null for an unknown user and otherwise a record whose
			// isPasswordCorrect reports the match, so only a known user can have failed attempts
			// counted.
			SysAdminDTO user = loginActionDAO.authenticateAdmin(getUsername(),
					EscapeCharacterUtil.decodeString(servletRequest.getParameter("hidPassword")));

			if (user == null) {
				setRequestErrorMsg(getText("msg.login.invalid"));
				return "do_default";
			} else {
				// The master account is checked by password alone: no inactivity suspension,
				// failed-attempt counting or password-age rule applies to it.
				if ("master".equals(user.getAdminID())) {

					if (user.isPasswordCorrect()) {

						return completeLogin(user);

					} else {
						setRequestErrorMsg(getText("msg.login.invalid"));
						return "do_default";
					}

				} else {
					// Check if inactive for specified number of days
					if (!"-".equals(user.getJSessionId())) {

						// Example: lastlogin 40 days ago with setting 4 at 30 gives 40 > 30, so
						// the account is suspended before the password is even checked; a
						// JSessionId of "-" skips this test.
						if (DateUtil.dateDifferenceInDays(
								DateUtil.convertString2Date(user.getLastlogin(), "yyyy-MM-dd hh:mm:ss"),
								new Date()) > Integer.parseInt(settingsActionDAO.getSettingValue(4))) {
							loginActionDAO.suspendAdmin(user.getAdminID());

							if ("admin".equalsIgnoreCase(user.getAdminID())) {
								setRequestErrorMsg(getText("msg.account.suspended.with.reason",
										new String[] { getText("msg.maximum.inactivity.period"),
												getText("label.lanverix.support") }));
							} else {
								setRequestErrorMsg(getText("msg.account.suspended.with.reason",
										new String[] { getText("msg.maximum.inactivity.period"),
												getText("label.administrator") }));
							}

							return "do_default";
						}

					}
					if (!user.isPasswordCorrect()) {

						handleFailedLogin(user);
						return "do_default";

					} else {
						// A null last change date or a JSessionId of "-" forces a password change
						// without the age test.
						if (user.getLastPasswordChange() != null && !"-".equals(user.getJSessionId())) {

							// Check if last password change is more than specified number of days
							if (DateUtil.dateDifferenceInDays(user.getLastPasswordChange(), new Date()) > Integer
									.parseInt(settingsActionDAO.getSettingValue(3))) {

								// password expired date shall be replaced with 1Jan1970 to check invalid date/
								// data corruption (to prevent invalid data in passwordList)
								if (DateUtil.dateDifferenceInDays(user.getLastPasswordChange(), new Date(0)) != 0) {
									setSessionAttribute("password_expired", "Y");
								}
								beginForcedPasswordChange(user);

								return "do_password";

							} else {
								resultName = completeLogin(user);
								return resultName;
							}

						} else {
							beginForcedPasswordChange(user);
							return "do_password";
						}
					}

				}

			}
		} else {
			return home();
		}

	}

	/**
	 * Finishes a good login. pre_login_url is read before invalidateSession resets the session,
	 * the failed counter is zeroed and the new session id is recorded as last login. It then
	 * redirects to pre_login_url, sends admin into the setup wizard while that is incomplete, or
	 * goes home.
	 */
	private String completeLogin(SysAdminDTO user) throws Exception {
		Object preLoginUrl = getSessionObject("pre_login_url");
		invalidateSession();
		SetupWizardActionDAO setupWizardActionDAO = new SetupWizardActionDAO();
		// Login success
		loginActionDAO.updateFailedAttempts(user.getAdminID(), 0);
		loginActionDAO.updateLastLogin(user.getAdminID(), getHttpSession().getId());
		setSessionAttribute("username", user.getName());
		setSessionAttribute("id", user.getAdminID());
		setSessionAttribute("last_request_time", String.valueOf(new Date().getTime()));
		writeToAuditTrail(getText("at.login"));

		if (setupWizardActionDAO.isSetupWizardCompleted()) {
			if (preLoginUrl != null) {
				setRequestAttribute("url", preLoginUrl);
				return "do_redirect";
			} else {
				return home();
			}
		} else {
			if ("admin".equals(user.getAdminID())) {
				setSessionAttribute("navigatingSetupWizard", "true");
				return "do_setup_wizard";
			} else {
				return home();
			}
		}
	}

	/**
	 * Does the same session reset and bookkeeping as completeLogin, but carries password_expired
	 * and pre_login_url into the new session and sets forced_change_password so the caller can
	 * return do_password. An admin account with no email also gets forced_change_email.
	 */
	private void beginForcedPasswordChange(SysAdminDTO user) throws Exception {
		String passwordExpired = (String) getSessionObject("password_expired");
		Object preLoginUrl = getSessionObject("pre_login_url");
		invalidateSession();
		HttpSession httpSession = servletRequest.getSession();
		if (preLoginUrl != null) {
			httpSession.setAttribute("pre_login_url", preLoginUrl);
		}
		if (passwordExpired != null) {
			setSessionAttribute("password_expired", passwordExpired);
		}

		loginActionDAO.updateFailedAttempts(user.getAdminID(), 0);
		loginActionDAO.updateLastLogin(user.getAdminID(), httpSession.getId());
		setSessionAttribute("username", user.getName());
		setSessionAttribute("id", user.getAdminID());
		setSessionAttribute("forced_change_password", "Y");

		if ("admin".equalsIgnoreCase(user.getAdminID())) {
			if (user.getEmail() == null || user.getEmail().length() == 0) {
				setSessionAttribute("forced_change_email", "Y");
			}
		}
		setSessionAttribute("last_request_time", String.valueOf(new Date().getTime()));
		writeToAuditTrail(getText("at.login"));
	}

	/**
	 * Example: with setting 1 at 3 and a stored count of 2, this attempt makes 3 >= 3, so the
	 * password is replaced by a random 8-character one and the account is suspended. With a count
	 * of 0, only the invalid message shows. Either way the stored count rises by one.
	 */
	private void handleFailedLogin(SysAdminDTO user) {
		// failed attempts reached the configured limit
		if ((user.getFailedAttempt() + 1) >= Integer.parseInt(settingsActionDAO.getSettingValue(1))) {
			String newPassword = ShareUtil.randomPassword(8);
			loginActionDAO.changePassword(user.getAdminID(), newPassword);
			loginActionDAO.suspendAdmin(user.getAdminID());

			if ("admin".equalsIgnoreCase(user.getAdminID())) {
				setRequestErrorMsg(getText("msg.account.suspended.with.reason",
						new String[] { getText("msg.maximum.login.attempt"), getText("label.lanverix.support") }));
			} else {
				setRequestErrorMsg(getText("msg.account.suspended.with.reason",
						new String[] { getText("msg.maximum.login.attempt"), getText("label.administrator") }));

			}
		} else {
			setRequestErrorMsg(getText("msg.login.invalid"));
		}
		loginActionDAO.updateFailedAttempts(user.getAdminID(), (user.getFailedAttempt() + 1));
	}

	/**
	 * The audit entry is written before the session is cleared; any exception is logged and the
	 * login page is still returned.
	 */
	public String logout() {
		try {
			writeToAuditTrail(getText("at.logout"));
			setRequestMsg(getText("msg.logout"));
			getSession().clear();
			getHttpSession().invalidate();

		} catch (Exception ex) {
			Logger.getLogger(LoginAction.class).error("Error occured in logout method.", ex);
		}
		return "do_default";
	}

	/**
	 * Only records the dashboard view; view, login and completeLogin all land here.
	 */
	public String home() throws Exception {

		writeToAuditTrail(getText("at.view.dashboard"));

		return "do_home";
	}

	public String forgot_password() {
		resultName = "do_view_forgot_password";
		return resultName;
	}

	/**
	 * Looks the user up, refuses master, applies the same inactivity suspension as login, and
	 * refuses accounts whose failed count has reached setting 1. Otherwise it sets a random
	 * 8-character password, writes it to history with an epoch change date so the next login
	 * forces a new one, and emails it. Every path returns the forgot-password view.
	 */
	public String reset_password() throws Exception {
		String newPassword = null;
		int failedLoginAttempts;
		resultName = "do_view_forgot_password";
		try {
			// The empty password only serves to fetch the record; a wrong password still returns
			// it.
			SysAdminDTO forgotPasswordUser = findAdmin(getUsername(), "");

			if (forgotPasswordUser == null) {
				setRequestErrorMsg(getText("msg.username.not.found"));
				return "do_view_forgot_password";
			} else if ("master".equalsIgnoreCase(getUsername())) {
				setRequestErrorMsg(getText("msg.master.password.not.allowed.reset"));
				return "do_view_forgot_password";
			} else {
				if (!"-".equals(forgotPasswordUser.getJSessionId())) {

					if (DateUtil.dateDifferenceInDays(
							DateUtil.convertString2Date(forgotPasswordUser.getLastlogin(), "yyyy-MM-dd hh:mm:ss"),
							new Date()) > Integer.parseInt(settingsActionDAO.getSettingValue(4))) {

						loginActionDAO.suspendAdmin(forgotPasswordUser.getAdminID());
						if ("admin".equalsIgnoreCase(forgotPasswordUser.getAdminID())) {
							setRequestErrorMsg(getText("msg.account.suspended.with.reason",
									new String[] { getText("msg.maximum.inactivity.period"),
											getText("label.lanverix.support") }));
							return "do_view_forgot_password";
						} else {
							setRequestErrorMsg(getText("msg.account.suspended.with.reason",
									new String[] { getText("msg.maximum.inactivity.period"),
											getText("label.administrator") }));
							return "do_view_forgot_password";
						}
					}

				}

				// check if account is suspended
				failedLoginAttempts = forgotPasswordUser.getFailedAttempt();

				// Unlike handleFailedLogin, this uses the stored count without adding one: a count
				// of 3 with setting 1 at 3 is refused.
				if (failedLoginAttempts >= Integer.parseInt(settingsActionDAO.getSettingValue(1))) {
					if ("admin".equalsIgnoreCase(forgotPasswordUser.getAdminID())) {
						setRequestErrorMsg(getText("msg.account.suspended.with.reason",
								new String[] { getText("msg.maximum.login.attempt"), getText("label.lanverix.support") }));
					} else {
						setRequestErrorMsg(getText("msg.account.suspended.with.reason",
								new String[] { getText("msg.maximum.login.attempt"), getText("label.administrator") }));
					}
				} else {
					String serverUrl = userActionDAO.getServerUrl(servletRequest);
					newPassword = ShareUtil.randomPassword(8);
					boolean sendEmail;
					// If resetPassword fails, the history write and the email are both skipped.
					if (userActionDAO.resetPassword(getUsername(), newPassword)) {

						passwordActionDAO.changePasswordWithHistory(forgotPasswordUser.getAdminID(), newPassword,
								new Date(0));
						sendEmail = userActionDAO.sendPasswordEmail(forgotPasswordUser.getName(),
								forgotPasswordUser.getEmail(), forgotPasswordUser.getAdminID(), newPassword, false,
								serverUrl);

						if (sendEmail) {
							setRequestMsg(getText("msg.reset.redirect.password.successful",
									new String[] { forgotPasswordUser.getName() }));
							setPage_autorefresh("Y");

						} else {
							setRequestErrorMsg(getText("msg.send.email.unsuccessful"));
						}
					} else {
						setRequestErrorMsg(getText("msg.reset.password.unsuccessful"));
					}
				}

			}

		} catch (Exception ex) {
			Logger.getLogger(LoginAction.class).error(
					"Error occured when resetting user password in reset_forgot_password method [Username: "
							+ getUsername() + "].",
					ex);
			setRequestErrorMsg(getText("msg.reset.password.unsuccessful"));
		}
		return resultName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Thin wrapper over authenticateAdmin, used by reset_password as a lookup.
	 */
	public SysAdminDTO findAdmin(String username, String password) {
		return loginActionDAO.authenticateAdmin(username, password);
	}

	public String getPage_autorefresh() {
		return page_autorefresh;
	}

	public void setPage_autorefresh(String page_autorefresh) {
		this.page_autorefresh = page_autorefresh;
	}
}
