// Stand-in for the portal's mail: renders a Velocity text template as the body and sends it with javax.mail over SMTP (mail.smtp.host/mail.smtp.port).
package com.belbelio.pm.util;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class Email {
	private final InternetAddress _from;
	private final InternetAddress[] _to;
	private final String _subject;
	private VelocityContext _context = new VelocityContext();
	private Template _textTemplate;
	private List _attachments;

	public Email(InternetAddress from, InternetAddress[] to, String subject) {
		_from = from;
		_to = to;
		_subject = subject;
	}

	public static InternetAddress createAddress(String personal, String address) throws AddressException {
		InternetAddress result = new InternetAddress(address);
		try {
			result.setPersonal(personal);
		} catch (UnsupportedEncodingException e) {
			throw new AddressException(e.getMessage());
		}
		return result;
	}

	public static MimeBodyPart createAttachment(DataSource data) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(data));
		part.setFileName(data.getName());
		return part;
	}

	public void setVelocityContext(VelocityContext context) {
		_context = context;
	}

	public void setTextTemplate(Template textTemplate) {
		_textTemplate = textTemplate;
	}

	public void setAttachments(List attachments) {
		_attachments = attachments;
	}

	public void send() throws MessagingException {
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(_from);
		message.setRecipients(Message.RecipientType.TO, _to);
		message.setSubject(_subject, "UTF-8");
		StringWriter text = new StringWriter();
		_textTemplate.merge(_context, text);
		if (_attachments == null || _attachments.isEmpty()) {
			message.setText(text.toString(), "UTF-8");
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text.toString(), "UTF-8");
			multipart.addBodyPart(body);
			for (Iterator i = _attachments.iterator(); i.hasNext();) {
				multipart.addBodyPart((MimeBodyPart) i.next());
			}
			message.setContent(multipart);
		}
		Transport.send(message);
	}
}
