/*
 * Sends the main email exactly as the parent does, then a confirmation email from the same fields.
 * The confirmation goes to the address or addresses held in the field named by
 * confirmationReceiverField, with its own subject field and template. The second mail is only
 * attempted after the first has been sent, so a failing confirmation leaves the first mail already
 * delivered.
 */
package com.belbelio.portlet.flow;

import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.PortletContext;

import org.apache.velocity.exception.VelocityException;

public class SendEmailAndConfirmationAction extends SendEmailAction {
	public static final String PARAM_CONFIRMATION_RECEIVER_FIELD =
			"confirmationReceiverField";
	public static final String PARAM_CONFIRMATION_TEMPLATE_PATH =
			"confirmationTemplate";
	public static final String PARAM_CONFIRMATION_SUBJECT_FIELD =
			"confirmationSubjectField";

	public SendEmailAndConfirmationAction(Map parameters) {
		super(parameters);
	}

	protected void executeSend(ActionRequest request, PortletContext context, Map fields)
			throws VelocityException, MessagingException, IOException, FlowException, AddressException {

		super.executeSend(request, context, fields);

		// Receivers come from a field value, not a fixed parameter; comma-separated values give
		// several receivers.
		InternetAddress[] receivers = InternetAddress.parse(getFieldValue(fields,
				getParameter(PARAM_CONFIRMATION_RECEIVER_FIELD), null));
		sendEmail(request, context, fields, getConfirmationSubject(fields), receivers,
				getTemplatePath(request, PARAM_CONFIRMATION_TEMPLATE_PATH));

	}


	private String getConfirmationSubject(Map fields) throws FlowException {
		String fieldName = getParameter(PARAM_CONFIRMATION_SUBJECT_FIELD);
		// There is no fixed-subject fallback here, unlike getSubject; a missing field value gives
		// "".
		return getFieldValue(fields, fieldName, "");
	}

}
