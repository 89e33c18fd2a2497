/*
 * Loads, saves and tests the SMTP settings behind one Struts2 page, moving them between the form
 * fields and the Hashtable of "mail.smtp.*" keys that EmailActionDAO reads and writes. execute
 * hands a named task to invokeTaskMethod, or falls back to view, which fills the fields through
 * refresh_email_content. save_email writes the fields back and then asks the correlation service
 * over RMI to reload them, while test_email sends one message built from the current field values.
 * Every path returns "do_view_email", and failures are logged and shown as request messages rather
 * than thrown.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.EmailActionDAO;
import com.lanverix.logradarweb.struts2.util.EmailerUtil;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CorrelationInterface;

import java.util.Hashtable;

public class EmailAction extends CustomSupport
{
    /**
     * Supplies the Hashtable read by refresh_email_content and stores the one built by save_email.
     */
    EmailActionDAO emailDao = new EmailActionDAO();

    /** The smtp server address. */
    private String email_host;
    
    /** The sender of this email. */
    private String email_sender;
    
    /**
     * Compared case-insensitively with "true" in test_email to decide whether the SMTP login is
     * used.
     */
    private String email_auth;
    private String email_authName;
    private String email_authPass;
    private String email_receiver;
    /**
     * Kept as text; it is only copied between the form and the stored config, never parsed here.
     */
    private String maximum_file_size;
    
    /**
     * The password as posted by the form; save_email stores it after
     * EscapeCharacterUtil.decodeString, while test_email uses email_authPass instead.
     */
    private String hidPassword;
    /**
     * Set to "3" whenever the stored settings are refreshed.
     */
    private String wizardStep;
    
    /**
     * Method called by Struts2.
     */
    public String execute() throws Exception
    {
    	// The string returned by invokeTaskMethod goes back to Struts2 unchanged; with no task the
    	// settings page is shown.
    	if (getTask() != null) {
    		return invokeTaskMethod(getTask());
    	} else {
    		return view();
    	}
    }
    
    public String view () throws Exception {
    	// Display email setting page.
    	try {
    		// If loading fails, the fields keep whatever values they already had and the page
    		// still renders.
    		refresh_email_content();
    		
    	} catch (Exception e) {
    		Logger.getLogger(EmailAction.class).error("Error occured in view method", e);
    	}
    	writeToAuditTrail(getText("at.view.email.configuration.page"));
    	return "do_view_email";
    }

    public String refresh_email_content () {
        // Refresh email content from database.
    	resultName = "do_view_email";
        try {
            setWizardStep("3");
            // When the config is null or empty, no setter runs and the fields keep their current
            // values.
            Hashtable emailConfig = emailDao.getEmailConfig();
            if (emailConfig != null && emailConfig.size() > 0) {

            	// Each absent key becomes "" so the page never shows null, e.g. a config without
            	// "mail.smtp.auth.user" leaves email_authName as "". The cast expects String
            	// values; any other type throws and lands in the catch below.
            	setEmail_authPass ((String)(emailConfig.get("mail.smtp.auth.pass")==null?"":emailConfig.get("mail.smtp.auth.pass")));
                setEmail_auth ((String)(emailConfig.get("mail.smtp.auth")==null?"":emailConfig.get("mail.smtp.auth")));
                setEmail_sender ((String)(emailConfig.get("mail.smtp.sender")==null?"":emailConfig.get("mail.smtp.sender")));
                setMaximum_file_size ((String)(emailConfig.get("mail.smtp.max.file.size")==null?"":emailConfig.get("mail.smtp.max.file.size")));
                setEmail_host ((String)(emailConfig.get("mail.smtp.host")==null?"":emailConfig.get("mail.smtp.host")));
                setEmail_authName (((String)(emailConfig.get("mail.smtp.auth.user")==null?"":emailConfig.get("mail.smtp.auth.user"))));
            }

        } catch (Exception e) {
        	// The password is written as asterisks, so only host, sender and username reach the
        	// log.
        	Logger.getLogger(EmailAction.class).error("Error occured in refresh_email_content method [Hostname: " + getEmail_host() + 
                    ", Email Sender: " + getEmail_sender() + ", Username: " + getEmail_authName() + 
                    ", Password: ****].", e);
        }
        return resultName;
    }

    /**
     * Main method called by Struts2 to save the email settings.
     */
    public String save_email() throws Exception {
        resultName = "do_view_email";                

        try {
            // All six keys are always written, with null fields stored as "", so the saved config
            // always holds the full set.
            Hashtable hashtable = new Hashtable();
            // The password comes from hidPassword rather than email_authPass, and the decoded
            // value is stored.
            hashtable.put("mail.smtp.auth.pass",EscapeCharacterUtil.decodeString(getHidPassword())==null?"":EscapeCharacterUtil.decodeString(getHidPassword()));
            hashtable.put("mail.smtp.auth",getEmail_auth()==null?"":getEmail_auth());
            hashtable.put("mail.smtp.sender",getEmail_sender()==null?"":getEmail_sender());
            hashtable.put("mail.smtp.max.file.size",getMaximum_file_size()==null?"":getMaximum_file_size());
            hashtable.put("mail.smtp.host",getEmail_host()==null?"":getEmail_host());
            hashtable.put("mail.smtp.auth.user",getEmail_authName()==null?"":getEmail_authName());

            // The config is saved before any message or audit entry, so if this throws, the outer
            // catch reports failure and the RMI reload is skipped.
            emailDao.saveEmailConfig(hashtable);
            
            setRequestMsg(getText("msg.save.email"));
            
            // An empty username is shown as "-" in the audit text.
            writeToAuditTrail(getText("at.email.configuration.save", new String[] {getEmail_host(), getEmail_sender(), getEmail_authName()==null || getEmail_authName().equals("")?"-":getEmail_authName(), getMaximum_file_size()}));

            //re-load all the email setting.
            try {
                // Runs in its own try, so a failed lookup or reload is only logged; the settings
                // stay saved and the success message stays. A null service skips the reload
                // without a message.
                CorrelationInterface ci = (CorrelationInterface) RMIServiceLocator.getInstance().lookupService(CorrelationInterface.class);
                if (ci != null)
                    ci.reloadEmailProperties();
            } catch (Exception e) {
            	Logger.getLogger(EmailAction.class).error("Error occured in save_email method [Hostname: " + getEmail_host() + 
                        ", Email Sender: " + getEmail_sender() + ", Username: " + getEmail_authName() + 
                        ", Password: ****].", e);
            }

        } catch (Exception e) {
        	Logger.getLogger(EmailAction.class).error("Error occured in save_email method's finally block [Hostname: " + getEmail_host() + 
                                                      ", Email Sender: " + getEmail_sender() + ", Username: " + getEmail_authName() + 
                                                      ", Password: ****].", e);
            // Only this catch sets the error message. A failure after the save, such as in the
            // audit step, can leave it beside the success message set earlier.
            setRequestErrorMsg(getText("msg.unable.save.email"));
        }
        
        return resultName;
    }

    /**
     * Method to send a sample email to test the SMTP settings.
     */
    public String test_email() throws Exception 
    {
        resultName = "do_view_email";        	        	
        EmailerUtil email = null;
    	try 
    	{
            // A host is required; without one no mail is built and an error message is set, but
            // the audit entry is still written.
            if (getEmail_host() != null && getEmail_host().length() > 0) 
            {
            	// Any case of "true", e.g. "TRUE", sends with email_authName and email_authPass;
            	// any other value, null included, sends with empty credentials.
            	if ("true".equalsIgnoreCase(getEmail_auth())){
            		email = new EmailerUtil(getEmail_host(),
            				getEmail_sender(), new String[] {getEmail_receiver()}, null, true, getEmail_authName(), getEmail_authPass());
            	}else{
                    email = new EmailerUtil(getEmail_host(),
                                        getEmail_sender(), new String[] {getEmail_receiver()}, null, false, "", "");            		
            	}

            	
                // If send throws, the audit entry below is skipped and the catch picks the
                // message.
                email.send();
                
                setRequestMsg(getText("msg.email.sent"));
            } else {
            	setRequestErrorMsg(getText("msg.smtp.not.configured"));
            }

            writeToAuditTrail(getText("at.test.email", new String[] {getEmail_receiver()}));

        } catch (Exception e) {
            // The exception text is checked for known phrases in this order, and the first match
            // chooses the message; an exception matching none of them sets no message at all.
            if (e.toString().indexOf("Could not connect to SMTP host") != -1) {
            	setRequestErrorMsg(getText("msg.smtp.could.not.connect"));             
            } else if (e.toString().indexOf("Unknown SMTP host") != -1) {
            	setRequestErrorMsg(getText("msg.unknown.smtp.host"));             
            } else if (e.toString().indexOf("Invalid Addresses") != -1) {
            	setRequestErrorMsg(getText("msg.invalid.email.address")); 
            }else if (e.toString().indexOf("AuthenticationFailedException") != -1) {
            	setRequestErrorMsg(getText("msg.authenticate.email.fail"));             
            } 
        }
        
        return resultName;
    }

    public String getEmail_host() {
        return email_host;
    }

    public void setEmail_host(String email_host) {
        this.email_host = email_host;
    }

    /**
     * @return the email_sender
     */
    public String getEmail_sender()
    {
        return email_sender;
    }

    /**
     * @param email_sender the email_sender to set
     */
    public void setEmail_sender(String email_sender)
    {
        this.email_sender = email_sender;
    }

	public String getEmail_auth() {
		return email_auth;
	}

	public void setEmail_auth(String email_auth) {
		this.email_auth = email_auth;
	}

	public String getEmail_authName() {
		return email_authName;
	}

	public void setEmail_authName(String email_authName) {
		this.email_authName = email_authName;
	}

	/**
	 * Filled from the stored config by refresh_email_content and read only by test_email.
	 */
	public String getEmail_authPass() {
		return email_authPass;
	}

	public void setEmail_authPass(String email_authPass) {
		this.email_authPass = email_authPass;
	}

	public String getEmail_receiver() {
		return email_receiver;
	}

	public void setEmail_receiver(String email_receiver) {
		this.email_receiver = email_receiver;
	}


	public String getHidPassword() {
		return hidPassword;
	}

	public void setHidPassword(String hidPassword) {
		this.hidPassword = hidPassword;
	}

	public String getWizardStep() {
		return wizardStep;
	}

	public void setWizardStep(String wizardStep) {
		this.wizardStep = wizardStep;
	}

	public String getMaximum_file_size() {
		return maximum_file_size;
	}

	public void setMaximum_file_size(String maximum_file_size) {
		this.maximum_file_size = maximum_file_size;
	}

}
