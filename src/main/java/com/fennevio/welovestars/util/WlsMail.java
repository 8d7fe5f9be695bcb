package com.fennevio.welovestars.util;

import com.fennevio.welovestars.WlsApplicationConstants;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain text e-mail sent over SMTP. The server is read from the system properties wls.mail.host
 * and wls.mail.port when sending, so a run can point it at another machine.
 */
public class WlsMail {

	public static final String PROPERTY_HOST = "wls.mail.host";
	public static final String PROPERTY_PORT = "wls.mail.port";

	private static final String DEFAULT_HOST = "smtp.example.org";
	private static final String DEFAULT_PORT = "25";
	private static final String FROM = "app@example.org";
	private static final String TO = "results@example.org";

	private String body;

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Returns false without sending when there is no body. A failed delivery throws.
	 */
	public boolean send() throws MessagingException {
		if (body == null || body.isEmpty()) {
			return false;
		}
		Properties properties = new Properties();
		properties.put("mail.smtp.host", System.getProperty(PROPERTY_HOST, DEFAULT_HOST));
		properties.put("mail.smtp.port", System.getProperty(PROPERTY_PORT, DEFAULT_PORT));
		Session session = Session.getInstance(properties);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(FROM));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(TO));
		message.setSubject(WlsApplicationConstants.APP_NAME);
		message.setSentDate(new Date());
		message.setText(body, "UTF-8");
		Transport.send(message);
		return true;
	}

}
