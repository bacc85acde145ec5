/*
 * Sends one email built from a flow's fields. execute takes the flow's field map; executeSend
 * resolves subject, receivers and template path from the action parameters; sendEmail renders the
 * template with the fields and localizers, attaches non-empty uploads and sends. The sender comes
 * from a named field or a fixed parameter, and without configured receivers the mail goes back to
 * the sender. Render and mail failures become ActionFailedException("errorCannotSend"), I/O
 * failures a PortletException. executeSend is the hook SendEmailAndConfirmationAction overrides to
 * send a second mail in the same action.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.FileUploadField;
import com.belbelio.pm.Factory;
import com.belbelio.pm.util.Email;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.VelocityException;

/**
 * Action that renders an email and sends it with the fields from a flow
 */
public class SendEmailAction extends AbstractAction implements Action {

	/**
	 * A value without a leading slash is resolved against the flow path by getTemplatePath.
	 */
	public static final String PARAM_TEMPLATE_PATH = "template";
	/**
	 * This parameter configures a fixed sender address.<br />
	 * It is ignored when <code>PARAM_SENDER_FIELD</code> is set.
	 * @see #PARAM_SENDER_FIELD
	 */
	public static final String PARAM_SENDER = "sender";
	/**
	 * This parameter names the field that holds the sender address.
	 * The value needs to be a valid email address.<br />
	 * Takes precedence over <code>PARAM_SENDER</code>.
	 * @see #PARAM_SENDER
	 */
	public static final String PARAM_SENDER_FIELD = "senderField";
	/**
	 * This parameter configures the fixed receiver address(es).<br />
	 * If it is not set, the email is sent to the sender.
	 */
	public static final String PARAM_RECEIVER = "receiver";
	public static final String PARAM_SUBJECT = "subject";
	/**
	 * When set, this field's value is the subject and PARAM_SUBJECT is ignored.
	 */
	public static final String PARAM_SUBJECT_FIELD = "subjectField";

	private static final Logger _log = Logger.getLogger(SendEmailAction.class);

	public SendEmailAction(Map parameters) {
		super(parameters);
	}

	public Result execute(Flow flow, ActionRequest request)
			throws ActionFailedException, PortletException {

		// The portlet context is needed later to reach the template engine through Factory.
		PortletContext ctx = request.getPortletSession().getPortletContext();

		Map fields = flow.getFieldMap();

		try {
			executeSend(request, ctx, fields);
			return new Result("emailSent");

		} catch (VelocityException e) {
			// Template errors and mail errors give the same message key to the flow.
			throw new ActionFailedException("errorCannotSend");
		} catch (MessagingException e) {
			// AddressException is a MessagingException, so malformed sender or receiver addresses
			// also end here.
			_log.debug("could not send email", e);
			throw new ActionFailedException("errorCannotSend");
		} catch (IOException e) {
			// I/O errors are not turned into a flow message but propagate as a portlet failure.
			throw new PortletException(e);
		}
	}

	protected void executeSend(ActionRequest request, PortletContext context,
			Map fields) throws VelocityException, MessagingException,
			IOException, FlowException, AddressException {

		// Subject, receivers and template path are resolved before anything is rendered, so a bad
		// receiver parameter fails before the sender is looked up.
		sendEmail(request, context, fields, getSubject(fields), getEmailReceivers(),
					getTemplatePath(request, PARAM_TEMPLATE_PATH));
	}

	protected void sendEmail(PortletRequest request, PortletContext context,
			Map fields, String subject, InternetAddress[] receivers,
			String templatePath) throws VelocityException, MessagingException,
			IOException, FlowException {
		VelocityContext velocityContext = new VelocityContext();
		addLocalizers(request, velocityContext);
		velocityContext.put("fields", fields);

		InternetAddress sender = getEmailSender(fields);
		// With no PARAM_RECEIVER set, getEmailReceivers returns null and the sender alone receives
		// the mail.
		if (receivers == null) {
			receivers = new InternetAddress[] { sender };
		}
		Email email = new Email(sender, receivers, subject);
		email.setVelocityContext(velocityContext);
		email.setTextTemplate(Factory.getTemplateEngine(context)
				.getInternalTemplate(templatePath));
		List attachments = getAttachments(fields);
		// setAttachments is skipped when no upload field holds data.
		if (!attachments.isEmpty()) {
			email.setAttachments(attachments);
		}

		email.send();
	}

	/**
	 * Scans every field value; only FileUploadField values that are not empty become attachments,
	 * in the map's iteration order.
	 */
	private List getAttachments(Map fields) throws MessagingException {
		List result = new ArrayList();
		for (Iterator i = fields.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue() instanceof FileUploadField) {
				FileUploadField field = (FileUploadField) entry.getValue();
				if (!field.isEmpty()) {
					result.add(Email.createAttachment(field.getDataSource()));
				}
			}
		}
		return result;
	}

	/**
	 * This method returns the subject from the configured field or parameter.
	 */
	protected String getSubject(Map fields) throws FlowException {
		String fieldName = getParameter(PARAM_SUBJECT_FIELD);
		// The field value defaults to "", while an unset PARAM_SUBJECT gives null.
		return fieldName == null ?
				getParameter(PARAM_SUBJECT) :
				getFieldValue(fields, fieldName, "");
	}

	/**
	 * This method returns the configured receivers, or null if none are set.
	 */
	protected InternetAddress[] getEmailReceivers() throws AddressException {
		String receiver = getParameter(PARAM_RECEIVER);
		// InternetAddress.parse accepts a comma-separated list, so "a, b" gives two receivers.
		return receiver == null ? null : InternetAddress.parse(receiver);
	}

	private InternetAddress getEmailSender(Map fields) throws AddressException, FlowException {
		String fieldName = getParameter(PARAM_SENDER_FIELD);
		// Unlike the subject, the field lookup uses null as its default, so a missing sender can
		// reach the check below.
		String sender = fieldName == null ?
				getParameter(PARAM_SENDER) :
				getFieldValue(fields, fieldName, null);
		// Rejected here instead of building an address from null.
		if (sender == null) {
			throw new FlowException("configured sender has no value");
		}
		return new InternetAddress(sender);
	}

	protected String getTemplatePath(PortletRequest request, String paramName) {
		String templatePath = getParameter(paramName);
		// Absolute paths and null pass through; "mail.vm" becomes the flow path followed by
		// "/mail.vm".
		if (templatePath != null && !templatePath.startsWith("/")) {
			templatePath = new StringBuffer().append(getFlowPath(request)).append("/").append(templatePath).toString();
		}
		return templatePath;
	}
}
