/*
 * Sends one e-mail over SMTP through the JavaMail API: the constructors only store the message
 * parts and connection settings, and nothing is sent until send runs. The third constructor fills
 * those settings from a configuration table, and the test constructor adds a fixed subject and
 * body. Send builds a session from the host and auth flag, addresses the message to every
 * recipient, and makes a multipart body with the text first and each attachment after it. It then
 * hands the message to Transport.
 */
package com.lanverix.logradarweb.struts2.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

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
 * <p>Title : EmailerUtil</p>
 * Sends one e-mail, with optional attachments, through the SMTP server of the e-mail settings.
 * Other mail.* settings (e.g. mail.smtp.port) come from the system properties.
 */
public class EmailerUtil {

	private String host;
	private String sender;
	private String[] to;
	private File[] attachments;
	private String subject;
	private String body;
	private boolean auth;
	private String user;
	private String password;

	public EmailerUtil(String host, String sender, String[] to, File[] attachments, String subject, String body,
			boolean auth, String user, String password) {
		this.host = host;
		this.sender = sender;
		this.to = to;
		this.attachments = attachments;
		this.subject = subject;
		this.body = body;
		this.auth = auth;
		this.user = user;
		this.password = password;
	}

	/** A test e-mail of the SMTP settings */
	public EmailerUtil(String host, String sender, String[] to, File[] attachments, boolean auth, String user,
			String password) {
		this(host, sender, to, attachments, "Test e-mail", "This is a test e-mail of the SMTP settings.", auth, user,
				password);
	}

	/** An e-mail through the SMTP server of the e-mail settings (EmailActionDAO.getEmailConfig) */
	public EmailerUtil(Hashtable config, String[] to, String subject, String body) {
		// Auth is on only when the table's value is exactly the string "true"; a missing key or
		// any other value turns it off.
		this((String) config.get("mail.smtp.host"), (String) config.get("mail.smtp.sender"), to, null, subject, body,
				"true".equals(config.get("mail.smtp.auth")), (String) config.get("mail.smtp.auth.user"),
				(String) config.get("mail.smtp.auth.pass"));
	}

	public void send() throws MessagingException {
		// The system properties act as defaults here, so settings such as a port still apply,
		// while host and auth are overridden only in this copy.
		Properties properties = new Properties(System.getProperties());
		properties.setProperty("mail.smtp.host", host);
		properties.setProperty("mail.smtp.auth", String.valueOf(auth));
		// The authenticator is supplied only when auth is on, and the session asks it for the user
		// and password when it logs in.
		Session session = Session.getInstance(properties, !auth ? null : new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// Every address goes in as a TO recipient; a malformed one throws an AddressException,
		// which is a MessagingException.
		for (int i = 0; i < to.length; i++) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i]));
		}
		message.setSubject(subject);
		Multipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		content.addBodyPart(text);
		// A null array means no attachments; an I/O failure on a file is rethrown as a
		// MessagingException, so callers handle one exception type.
		for (int i = 0; attachments != null && i < attachments.length; i++) {
			MimeBodyPart part = new MimeBodyPart();
			try {
				part.attachFile(attachments[i]);
			} catch (java.io.IOException e) {
				throw new MessagingException("Could not attach " + attachments[i], e);
			}
			content.addBodyPart(part);
		}
		message.setContent(content);
		// Transport.send connects with the session's settings, sends the message and closes the
		// connection.
		Transport.send(message);
	}

	/**
	 * Behaves exactly like send.
	 */
	public void sendAttachmentMail() throws MessagingException {
		send();
	}
}
