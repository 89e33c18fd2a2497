/*
 * Represents one administrator account for login handling and the user list. Every string field
 * starts as "" and the two Date fields as null, so the string getters return "" unless a setter
 * passed null. Several getters reshape stored values for display: sentinel dates become "-", and
 * the suspend flag becomes "Suspended" or "Active". getStrDelete, getStrEdit, getStrReset and
 * getStrStatus build HTML fragments with texts from ShareUtil.getText, using AdminAction as the
 * bundle class. isSuspendedUser and getStrStatus both rely on getSuspendFlag's mapping.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.AdminAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;
import java.util.Date;

public class SysAdminDTO implements Serializable {
    /**
     * Starts at 0; this class only stores the count and takes no action when it grows.
     */
    private int failedAttempt = 0;
    private String adminID = "";
    private boolean passwordCorrect = false;
    private String name = "";
    private String description = "";
    private String updatedBy = "";
    private String updatedDate = "";
    private String lastlogin = "";
    private String email = "";
    private String jSessionId = "";
    private String groupID = "";
    private String suspendFlag = "";
    /**
     * Both Date fields stay null until set, so readers must handle null.
     */
    private Date pwdExp = null;
    private Date lastPasswordChange = null;
    private String reservedText1 = "";
    private String reservedText2 = "";
    /**
     * Emitted as a bare number, not a quoted string, as the last argument of the doDelete call
     * built by getStrDelete.
     */
    private int recipient = 0;



    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getAdminID() {
        return adminID;
    }

    public void setAdminID(String adminID) {
        this.adminID = adminID;
    }

    public String getJSessionId() {
        return jSessionId;
    }

    public void setJSessionId(String jSessionId) {
        this.jSessionId = jSessionId;
    }

    public int getFailedAttempt() {
        return failedAttempt;
    }

    public void setFailedAttempt(int failedAttempt) {
        this.failedAttempt = failedAttempt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedDate() {
        // placeholder date means "never"
        return updatedDate.equals("01-01-1800") ? "-" : updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Date getPwdExp() {
        return pwdExp;
    }

    public void setPwdExp(Date pwdExp) {
        this.pwdExp = pwdExp;
    }

    public String getLastlogin() {
        // placeholder timestamp means "never"
        return lastlogin.equals("01-01-1800 00:00:00") ? "-" : lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSuspendFlag() {
        // Only the exact, case-sensitive value "Y" counts as suspended. "y", "N" and the empty
        // default all map to "Active".
        return suspendFlag.equals("Y") ? "Suspended" : "Active";
    }

    public void setSuspendFlag(String suspendFlag) {
        this.suspendFlag = suspendFlag;
    }


    public void setLastPasswordChange(Date lastPasswordChange) {
        this.lastPasswordChange = lastPasswordChange;
    }

    public Date getLastPasswordChange() {
        return lastPasswordChange;
    }


    public boolean isSuspendedUser() {
        // Tests the display text from getSuspendFlag, not the raw flag, so it is true exactly when
        // the stored flag is "Y".
        return (getSuspendFlag().equals("Suspended")) ? true : false;
    }

    public String getStrDelete() {
        // The tooltip argument joins name and ID as "name (id)"; name "Admin" with ID "adm1" gives
        // "Admin (adm1)" before HTML escaping.
        String tooltip = escapeHtml(ShareUtil.getText(AdminAction.class, "label.delete.user.name", new String[]{getName() + " (" + getAdminID() + ")"}));

        // No delete link is produced when adminID equals updatedBy; every other pair gets the
        // link.
        if (!getAdminID().equals(getUpdatedBy())) {
            // Each string argument passes through escapeJs, so a quote in a name or email cannot
            // end the single-quoted JavaScript string inside the onclick attribute.
            return "<a href=\"#\" title=\"" + tooltip + "\" onclick=\"doDelete('" + escapeJs(getAdminID()) + "','"
                    + escapeJs(getName()) + "','" + escapeJs(getEmail()) + "','" + escapeJs(getGroupID()) + "',"
                    + getRecipient() + ");\"><img src=\"images/ico_delete.gif\" alt=\"" + tooltip + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
        } else {
            return "";
        }
    }

    public String getStrEdit() {
        String tooltip = escapeHtml(ShareUtil.getText(AdminAction.class, "label.edit.user.name", new String[]{getName() + " (" + getAdminID() + ")"}));
        String label_edit_user = ShareUtil.getText(AdminAction.class, "label.edit.user", null);
        return "<a href=\"#\" title=\"" + tooltip + "\" onclick=\"javascript:openUserWindow('" + label_edit_user
                + "','" + "adm.action?task=view_edit_user" + "&id=" + escapeJs(getAdminID())
                + "', 360, 390);\"><img src=\"images/ico_edit.gif\" alt=\"" + tooltip + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
    }

    public int getRecipient() {
        return recipient;
    }

    public void setRecipient(int recipient) {
        this.recipient = recipient;
    }

    public boolean isPasswordCorrect() {
        return passwordCorrect;
    }

    public void setPasswordCorrect(boolean passwordCorrect) {
        this.passwordCorrect = passwordCorrect;
    }

    public String getStrReset() {
        String tooltip = escapeHtml(ShareUtil.getText(AdminAction.class, "label.reset.password.name", new String[]{getName() + " (" + getAdminID() + ")"}));

        // The reset link is always returned, with no updatedBy check as in getStrDelete.
        return "<a href=\"#\"  title=\" " + tooltip + "\"    onclick=\"javascript:doReset('" + escapeJs(getAdminID()) + "','"
                + escapeJs(getName()) + "','" + escapeJs(getEmail()) + "','" + escapeJs(getGroupID()) + "');\"><img src=\"images/ico_reset_pw.gif\" alt=\"" + tooltip + "\"  width=\"15\" height=\"16\" border=\"0\" /></a>";
    }

    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '.' || c == '_' || c == '-' || c == '@') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Only & < > " and ' are replaced, so <b> becomes &lt;b&gt;; null yields "null".
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    public String getStrStatus() {
        // A stored flag of "Y" gives red text with label.suspended; any other value gives green
        // text with label.active.
        if (getSuspendFlag().equals("Suspended"))
            return "<font color=red>" + ShareUtil.getText(AdminAction.class, "label.suspended", null) + "</font>";
        return "<font color=green>" + ShareUtil.getText(AdminAction.class, "label.active", null) + "</font>";
    }
}
