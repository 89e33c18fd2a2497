/*
 * Serves the change-password page reached after beginForcedPasswordChange or from the menu. view
 * and change_password fill minPasswordLength from setting 0. update_password checks the old
 * password for the session's id, rejects a password found in history, saves an optional email,
 * records the new password with today's date and clears the forced_change_password and
 * forced_change_email flags. After a change it goes home or, for admin while the setup wizard is
 * unfinished, into the wizard. Failures return do_view with an error message.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.PasswordActionDAO;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.dao.SetupWizardActionDAO;
import com.lanverix.logradarweb.struts2.dao.UserActionDAO;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class PasswordAdminAction extends CustomSupport {

	private String hidNewPassword;
	private String hidOldPassword;
	private String emailAddress;
	private String minPasswordLength;
	private String display;
	private String hideMenu = "";
	private PasswordActionDAO passwordActionDAO = new PasswordActionDAO();
	private UserActionDAO userActionDAO = new UserActionDAO();

	public PasswordAdminAction() {
	}

	public String execute() throws Exception {
		if (getTask() != null) {
			return invokeTaskMethod(getTask());
		} else {
			return view();
		}
	}

	public String view() {
		try {
			resultName = "do_view";
			HttpSession httpSession = servletRequest.getSession(false);

			// At login, password_expired is set to "Y" only when the old change date is not the
			// epoch, so a freshly reset password shows no expiry message here.
			if (httpSession.getAttribute("password_expired") != null
					&& httpSession.getAttribute("password_expired").equals("Y")) {
				setRequestErrorMsg(getText("msg.forced.change.password"));
			}
			setDisplay("false");

			SettingsActionDAO settingsActionDAO = new SettingsActionDAO();
			setMinPasswordLength(settingsActionDAO.getSettingValue(0));

		} catch (Exception ex) {
			Logger.getLogger(PasswordAdminAction.class).error("Error occured in view method.", ex);
		}
		return resultName;
	}

	public String change_password() {
		try {
			setDisplay("true");

			SettingsActionDAO settingsActionDAO = new SettingsActionDAO();
			setMinPasswordLength(settingsActionDAO.getSettingValue(0));
			writeToAuditTrail(getText("at.view.change.password.page"));

		} catch (Exception ex) {
			Logger.getLogger(PasswordAdminAction.class).error(
					"Error occured in change_password method [Password Length: " + getMinPasswordLength() + "].", ex);
		}
		return "do_view";
	}

	public String update_password() {

		boolean passwordUpdated = false;
		// emailUpdated starts true, so an empty email field lets the password change go ahead; a
		// failed email update blocks it.
		boolean emailUpdated = true;

		try {
			String id = (String) getSessionObject("id");

			// Check if old password entered is correct
			if (passwordActionDAO.verifyOldPassword(id, getHidOldPassword())) {
				// Check if password has been used before
				if (passwordActionDAO.checkPasswordHistory(id, getHidNewPassword())) {
					if (getEmailAddress() != null && !"".equals(getEmailAddress())) {
						if (userActionDAO.updateUserEmail(id, getEmailAddress())) {
							removeSessionAttribute("forced_change_email");
						} else {
							emailUpdated = false;
							setRequestErrorMsg(getText("msg.failed.update.email"));

						}
					}
					// Stamping today's date keeps the login age test from forcing another change
					// until more than setting 3 days have passed.
					if ((emailUpdated && passwordActionDAO.changePasswordWithHistory(id, getHidNewPassword(),
							new Date()))) {
						removeSessionAttribute("forced_change_password");
						writeToAuditTrail(getText("at.update.password"));
						passwordUpdated = true;
					} else {
						setRequestErrorMsg(getText("msg.failed.change.password"));
					}
				} else {
					setRequestErrorMsg(getText("msg.password.used"));
				}
			} else {
				setRequestErrorMsg(getText("msg.incorrect.old.password"));
			}

			if (passwordUpdated) {
				SetupWizardActionDAO setupWizardActionDAO = new SetupWizardActionDAO();
				if (setupWizardActionDAO.isSetupWizardCompleted()) {
					return "do_home";
				} else {
					if ("admin".equals(getSessionObject("id"))) {
						setSessionAttribute("navigatingSetupWizard", "true");
						return "do_setup_wizard";
					} else {
						return "do_home";
					}
				}
			} else {
				// On failure the form is refilled with the minimum length; hideMenu "1" also sets
				// a display request attribute of false.
				SettingsActionDAO settingsActionDAO = new SettingsActionDAO();
				setMinPasswordLength(settingsActionDAO.getSettingValue(0));

				if (getHideMenu().equals("1")) {
					setRequestAttribute("display", "false");
				}

			}

		} catch (Exception ex) {
			Logger.getLogger(PasswordAdminAction.class).error(
					"Error occured when changing password in update_password method [Email: "
							+ getEmailAddress() + "].",
					ex);
		}

		return "do_view";
	}

	public String getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(String minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public String getEmailAddress() {
		// Null becomes empty and surrounding spaces are trimmed, so a blank field skips the email
		// update.
		if (emailAddress == null) {
			return "";
		}
		return emailAddress.trim();
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getHidNewPassword() {
		// The passwords arrive encoded in hidden fields and are decoded on each read, as
		// hidPassword is at login.
		return EscapeCharacterUtil.decodeString(hidNewPassword);
	}

	public void setHidNewPassword(String hidNewPassword) {
		this.hidNewPassword = hidNewPassword;
	}

	public String getHidOldPassword() {
		return EscapeCharacterUtil.decodeString(hidOldPassword);
	}

	public void setHidOldPassword(String hidOldPassword) {
		this.hidOldPassword = hidOldPassword;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getHideMenu() {
		return hideMenu;
	}

	public void setHideMenu(String hideMenu) {
		this.hideMenu = hideMenu;
	}

}
