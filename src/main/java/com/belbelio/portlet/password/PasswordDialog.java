package com.belbelio.portlet.password;

import com.belbelio.libs.web.form.FormException;
import com.belbelio.playland.PlaylandConfig;
import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalException;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.doc.UserTool;
import com.belbelio.pm.user.MutableUser;
import com.belbelio.pm.user.User;
import com.belbelio.pm.user.UserManager;
import com.belbelio.pm.util.Email;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.VelocityException;

/** A dialog for entering a login or an email and get send the
    corresponding password.

    @notes The dialog has four states:
    <ol>
      <li>login/email request
      <li>display "password sent" and back to portal link
      <li>display "cannot send email" error and back to portal link
      <li>display "user not found" error and back to portal link
    </ol>

    @init-param emailAttribute The name of the user attribute where the
    users email address is stored.
*/
public class PasswordDialog extends TemplateDialog {
  /** Name of the portlet init parameter for the name of the
      user attribute where the email address is stored. */
  public static final String INIT_PARAM_EMAIL_ATTRIBUTE = "emailAttribute";

  /** Name of the portlet init parameter for the name of the
      user attribute where the initial password is stored. */
  public static final String INIT_PARAM_PASSWORD_ATTRIBUTE = "passwordAttribute";

  /** Name of the login parameter. */
  private static final String PARAM_LOGIN = "login";

  /** Message key if user is not found. */
  private static final String NOT_FOUND = "errorNotFound";

  /** Message key if email cannot be sent. */
  private static final String CANNOT_SEND = "errorCannotSend";

  /** Message key if the user cannot be saved. */
  private static final String CANNOT_SAVE = "errorCannotSave";

  private static Logger _log = Logger.getLogger(PasswordDialog.class);

  /** If true, the email was sent successfully. */
  private boolean _sent = false;

  /** Holds the error that occurred when processing the request. */
  private FormException _error = null;

  /** Creates the dialog. */
  public PasswordDialog(
      final TemplateEngine templateEngine, final PortletConfig portletConfig) {
    super(templateEngine, portletConfig);
  }

  /** {@inheritDoc} */
  protected void prepareContext(final RenderRequest request,
                                final RenderResponse response,
                                final VelocityContext context)
      throws PortletException, IOException {
    context.put("action", response.createActionURL());
    context.put(PARAM_LOGIN, request.getParameter(PARAM_LOGIN));
    context.put("sent", _sent);
    if(_error != null) {
      context.put("error", _error.getKey());
    }
  }

  /** {@inheritDoc} */
  protected void cleanupContext(final RenderRequest request,
                                final RenderResponse response,
                                final VelocityContext context)
      throws PortletException, IOException {
    if(_sent) {
      _log.debug("finished");
      removeCurrent(request);
    }
  }

  /** {@inheritDoc} */
  public void processAction(final ActionRequest request,
                            final ActionResponse response)
      throws PortletException, IOException {
    _error = null;
    /* step 1: determine user for given login or email */
    String login = request.getParameter(PARAM_LOGIN);
    _log.debug("password requested for: " + login);
    MutableUser user = determineUser(login);
    if(user != null) {
      /* step 2: send email */
      boolean sent = false;
      try {
        sendEmail(user);
        sent = true;
        _sent = true;
      }
      catch(final PortalException ex) {
        _error = new FormException(sent ? CANNOT_SAVE : CANNOT_SEND);
      }
      catch(final VelocityException ex) {
        throw new PortletException(ex);
      }
    }
    else {
      _error = new FormException(NOT_FOUND);
    }
    response.setRenderParameter(PARAM_LOGIN, login);
  }

  /** Sends the email to the user's address stored in the
      user attribute named by emailAttribute.

      @param user  the user
      @throws  PortalException   if the email cannot be sent
  */
  private void sendEmail(final User user)
      throws PortalException, VelocityException {
    try {
      String address = (String) user.getAttribute(getEmailAttribute());
      Email email = new Email(getEmailSender(),
                              new InternetAddress[] {Email.createAddress(null,
                                                                         address)
                                                     },
                              "Passwort f\u00fcr Mein playland");
      VelocityContext data = new VelocityContext();
      data.put("user", new UserTool(user));
      email.setVelocityContext(data);
      email.setTextTemplate(getEmailTemplate());
      email.send();
    }
    catch(final MessagingException ex) {
      throw new PortalException("cannt send email", ex);
    }
  }

  /** @returns the template for the email */
  private Template getEmailTemplate() throws VelocityException {
    return getTemplateEngine().getInternalTemplate("passwordEmail.vm");
  }

  /** @returns the email sender */
  private InternetAddress getEmailSender() throws AddressException {
    return getPlaylandConfig(getPortletContext()).getEmailSender();
  }

  /** Get the playland configuration.

      @param portletContext the portlet context
      @return the configuration
  */
  private PlaylandConfig getPlaylandConfig(final PortletContext portletContext) {
    return (PlaylandConfig)Factory.getBean(portletContext,
                                           "playlandConfig");
  }

  /** Determine user for email or login.

      @param emailOrLogin  the email or login of the user
      @returns the user or null if not found
  */
  private MutableUser determineUser(final String emailOrLogin) {
    User user = null;
    try {
      UserManager userManager = Factory.getUserManager(getPortletContext());
      if(emailOrLogin.indexOf('@') < 0) {
        /* login */
        _log.debug("login: " + emailOrLogin);
        user = userManager.fetchUser(emailOrLogin);
      }
      else {
        /* email */
        _log.debug("email: " + emailOrLogin);
        Set users = userManager.fetchUsers(Collections.
                                           singletonMap(getEmailAttribute(),
                                                        emailOrLogin));
        if(users == null || users.size() != 1) {
          return null;
        }
        user = (User) users.iterator().next();
      }
    }
    catch(PortalException ex) {
      _log.warn("user not found", ex);
      return null;
    }
    return (MutableUser)user;
  }

  /** @return the email attribute name */
  private String getEmailAttribute() {
    return getInitParam(INIT_PARAM_EMAIL_ATTRIBUTE);
  }

  /** @return a certain init-param */
  private String getInitParam(final String name) {
    return getPortletConfig().getInitParameter(name);
  }
}
