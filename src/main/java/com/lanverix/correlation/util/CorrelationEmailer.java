package com.lanverix.correlation.util;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one email on its own thread. SMTP settings are static, so loadEmailProps must run before
 * start(), and every instance shares them.
 */
public class CorrelationEmailer extends Thread {
	private int mailType = 0;
	private Session session = null;
	private String subject = "";
	private String body = "";
	private String[] toRecipients = null;
	private String[] ccRecipients = null;
	private String[] bccRecipients = null;
	private File attachment = null;

	/**
	 * These settings start empty, so run() refuses to send until loadEmailProps has supplied a
	 * host and a sender.
	 */
	private static String smtpHost = "";
	private static String sender = "";
	private static boolean useAuth = false;
	private static String authUser = "";
	private static String authPass = "";

	public CorrelationEmailer(String pstrSubject, String pstrBody, String[] pstrToRecipients, int piKind) {
		this(pstrSubject, pstrBody, pstrToRecipients, null, null, piKind, null);
	}
	
	public CorrelationEmailer(String pstrSubject, String pstrBody, String[] pstrToRecipients, int piKind, File fAttachment) {
		this(pstrSubject, pstrBody, pstrToRecipients, null, null, piKind, fAttachment);
	}

	public CorrelationEmailer(String pstrSubject, String pstrBody, String[] pstrToRecipients, 
			   		    String[] pstrCcRecipients, int piKind) {
		this(pstrSubject, pstrBody, pstrToRecipients, pstrCcRecipients, null, piKind, null);
	}

	/**
	 * Prepare the email object for sending
	 * @param pstrSubject
	 * @param pstrBody
	 * @param pstrToRecipients the recipients to send the email to
	 * @param pstrCcRecipients the recipients to CC the email to
	 * @param pstrBccRecipients the recipients to BCC the email to
	 * @param piKind 0=none, 1=plaintext, 2=html, 3=with attachment
	 * @param fAttachment the File object of the file to be attached
	 */
	CorrelationEmailer(String pstrSubject, String pstrBody, String[] pstrToRecipients, 
			   			 String[] pstrCcRecipients, String[] pstrBccRecipients, 
			   			 int piKind, File fAttachment) {
		subject = pstrSubject;
		body = pstrBody;
		toRecipients = pstrToRecipients;
		ccRecipients = pstrCcRecipients;
		bccRecipients = pstrBccRecipients;
		mailType = piKind;
		attachment = fAttachment;
	}

	/**
	 * Build a Message object with session, from and to set
	 * @return the Message object
	 * @throws MessagingException
	 */
	private Message buildMessage() throws MessagingException {
		// set properties for the message
		Properties mprops = new Properties();
		mprops.setProperty("mail.smtp.host", smtpHost);
		
		if (useAuth) {			
			Logger.getLogger(CorrelationEmailer.class).debug("Using authentication!");
			mprops.setProperty("mail.smtp.auth", "true");
			// A new Session is built for every message, so changes to the static settings take
			// effect on the next send.
			session = Session.getInstance(mprops, new SmtpAuthenticator());

		} else {
			
			Logger.getLogger(CorrelationEmailer.class).debug("Not using authentication!");						
			mprops.setProperty("mail.smtp.auth", "false");
			session = Session.getInstance(mprops, null);
		}

		// Create a new message
		Message msg = new MimeMessage(session);

		// Set the FROM and TO fields
		msg.setFrom(new InternetAddress(sender));
		if (toRecipients != null) {
			InternetAddress[] address = new InternetAddress[toRecipients.length];
			for (int i = 0; i < toRecipients.length; i++) {
				// Each address is trimmed first. A null entry throws NullPointerException, and a
				// malformed address throws AddressException, which aborts the send.
				address[i] = new InternetAddress(toRecipients[i].trim());
			}
			msg.setRecipients(Message.RecipientType.TO, address);
		}
		if (ccRecipients != null) {
			InternetAddress[] address = new InternetAddress[ccRecipients.length];
			for (int i = 0; i < ccRecipients.length; i++) {
				address[i] = new InternetAddress(ccRecipients[i].trim());
			}
			msg.setRecipients(Message.RecipientType.CC, address);
		}
		if (bccRecipients != null) {
			InternetAddress[] address = new InternetAddress[bccRecipients.length];
			for (int i = 0; i < bccRecipients.length; i++) {
				address[i] = new InternetAddress(bccRecipients[i].trim());
			}
			msg.setRecipients(Message.RecipientType.BCC, address);
		}

		msg.setSubject(subject);
		msg.setSentDate(new Date());

		// prepare the object for output
		msg.saveChanges();

		return msg;
	}

	/**
	 * Send the email as plain text
	 * @throws MessagingException
	 */
	private void sendPlainText() throws MessagingException {
		
		Logger.getLogger(CorrelationEmailer.class).debug("Preparing to send email .... ");

		Message msg = buildMessage();
		msg.setContent(body, "text/plain");
		msg.saveChanges();
		Transport.send(msg);
		
		Logger.getLogger(CorrelationEmailer.class).debug("Email sent! (text/plain)");
	}

	/**
	 * Send the email as HTML
	 * Use HTML tags to stylize the output.
	 * @throws MessagingException
	 */
	private void sendHtml() throws MessagingException {
		
		Logger.getLogger(CorrelationEmailer.class).debug("Preparing to html email .... ");

		Message msg = buildMessage();
		msg.setContent(body, "text/html");
		msg.saveChanges();
		Transport.send(msg);
		
		Logger.getLogger(CorrelationEmailer.class).debug("Email sent! (text/html)");
	}

	/**
	 * Send email with an attachment
	 * @throws MessagingException
	 */
	private void sendWithAttachment() throws MessagingException {
		
		Logger.getLogger(CorrelationEmailer.class).debug("Preparing to attachment email .... ");

		Message msg = buildMessage();
		// Content is set later, so saveChanges is called again implicitly when the message is
		// sent.
		msg.saveChanges();

		Multipart mp = null;
		MimeBodyPart mbp1 = null;
		MimeBodyPart mbp2 = null;
		FileDataSource fds = null;

		// Construct the mime multi part
		mp = new MimeMultipart();
		mbp1 = new MimeBodyPart();
		mbp1.setText(body);
		mp.addBodyPart(mbp1);

		// Attach the file
		fds = new FileDataSource(attachment);
		mbp2 = new MimeBodyPart();
		mbp2.setDataHandler(new DataHandler(fds));
		mbp2.setFileName(fds.getName());
		mp.addBodyPart(mbp2);

		msg.setContent(mp);

		// Send the email
		Transport.send(msg);
		
		boolean bDeleted = false;
		// Tries to delete the file once. If the file exists but cannot be deleted, it is left for
		// deletion when the JVM exits. It runs only after a successful send.
		do {
			// delete the local copy of the attachment
			bDeleted = attachment.delete();			
			Logger.getLogger(CorrelationEmailer.class).debug("Attempting to delete attachment ... Deleted? " + bDeleted + " File Exist? " + attachment.exists());
			if (!bDeleted && attachment.exists()) {
				attachment.deleteOnExit();
				break;
			}
		} while (!bDeleted && attachment.exists());
		
		Logger.getLogger(CorrelationEmailer.class).debug("Email sent! (attachment)");
	}

	/**
	 * run()
	 * Send the email in the format given by the mail type
	 */
	@Override
	public void run() {
		// ensure all attributes are set

		if (smtpHost.length() > 0 && sender.length() > 0 && body.length() > 0 && subject.length() > 0 && toRecipients!=null && toRecipients.length > 0) {
			try {
				// 0=none, 1=plaintext, 2=html, 3=with attachment
				if (mailType == 2) {
					sendHtml();
				} else if (mailType == 1) {
					sendPlainText();
				} else if (mailType == 3) {
					sendWithAttachment();
				} else {
					Logger.getLogger(CorrelationEmailer.class).error("Mail type not assigned. Email not sent!");
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		} else {
			Logger.getLogger(CorrelationEmailer.class).error("Can't send email due to insufficient parameters.");
		}
	}
	
	/**
	 * Load the properties for sending email
	 */
	public static void loadEmailProps(Hashtable htParams) {
		String strTemp = null;

		// reset the properties
		if (htParams != null && htParams.size() > 0) {
			smtpHost = (String) htParams.get("mail.smtp.host");
			if (smtpHost == null) {
				smtpHost = "";
			}
			
			sender = (String) htParams.get("mail.smtp.sender");
			if (sender == null) {
				sender = "";
			}

			strTemp = (String) htParams.get("mail.smtp.auth");			
			useAuth = "true".equalsIgnoreCase(strTemp);

			authUser = (String) htParams.get("mail.smtp.auth.user");
			authPass = (String) htParams.get("mail.smtp.auth.pass");

			Logger.getLogger(CorrelationEmailer.class).debug("(Init) Email properties loaded.");
		} else {
			Logger.getLogger(CorrelationEmailer.class).debug("{Init} Email properties not loaded.");
		}
		strTemp = null;
	}

	/**
	 * Authenticate the user
	 */
	private class SmtpAuthenticator extends Authenticator {
		/**
		 * Reads the static credentials at authentication time, so values loaded after the session
		 * was created are still used.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			String username = authUser;
			String password = authPass;
			return new PasswordAuthentication(username, password);
		}
	}
}
