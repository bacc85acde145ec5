// Stand-in for the host site's configuration bean: the sender address of its mails.
package com.belbelio.playland;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class PlaylandConfig {
	private String _emailSender;

	public void setEmailSenderAddress(String emailSender) {
		_emailSender = emailSender;
	}

	public InternetAddress getEmailSender() throws AddressException {
		return new InternetAddress(_emailSender);
	}
}
