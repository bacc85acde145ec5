/*
 * Steps a user through the forms of a flow definition one page at a time. Rendering reloads the
 * flow and returns to the first page whenever the request's nested content changes. Actions bind
 * the current form to the request, then cancel, go back or advance. OK on the last error-free page
 * runs the flow's action and replaces this dialog with a ResultDialog. The flow, nested-content
 * hash and page index are held across requests.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.Form;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.portlet.PmActionRequest;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.portlet.remote.RemoteControlDialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

class RequestDialog extends FlowDialog {

  private Flow _flow;
  /**
   * Hash of the nested content the flow was loaded for; 0 stands for no nested content.
   */
  private int _nestedHash;
  /**
   * Zero-based position of the current form within the flow.
   */
  private int _index;

  RequestDialog(TemplateEngine engine, PortletConfig config, RenderRequest request)
  throws PortletException
  {
    super(engine, config);
    resetFlow(request, getNestedContentHash(request));
  }

  private int getNestedContentHash(RenderRequest request) {
    String nc = ((PmRenderRequest) request).getNestedContent();
    return nc == null ? 0 : nc.hashCode();
  }

  @Override
  protected String getTemplateName() {
    return getCurrentForm().getTemplateName();
  }

  @Override
  protected void prepareContext(RenderRequest request, RenderResponse response,
                                VelocityContext context)
      throws PortletException, IOException
  {
    int hash = getNestedContentHash(request);
    if (hash != _nestedHash) {
      // Resetting also sets the index back to the first form.
      resetFlow(request, hash);
    }
    addLocalizers(request, context);
    context.put("action", response.createActionURL());
    context.put("errors", getCurrentForm().getErrors());
    context.put("fields", getCurrentForm().getFieldMap());
    context.put("values", _flow.getValueMap());
    context.put("components", getCurrentForm().getComponents());
    // The page is one-based, so index 0 shows as page 1 of the form count.
    context.put("page", new Integer(_index + 1));
    context.put("pages", new Integer(_flow.getFormCount()));
    context.put("remoteParams", RemoteControlDialog.getRemoteParameters(request));
  }

  private void resetFlow(RenderRequest request, int hash) throws PortletException {
    _flow = FlowPortlet.getDefinition(request, getPortletConfig());
    _nestedHash = hash;
    _index = 0;
  }

  public void processAction(ActionRequest request, ActionResponse response)
  throws PortletException
  {
    // The form reads the request before any button is checked, so handleOk's hasError sees this
    // submission.
    getCurrentForm().init(request);
    if (((PmActionRequest) request).wasPressed("buttonCancel")) {
      Dialog.removeCurrent(request);
    } else if (((PmActionRequest) request).wasPressed("buttonBack") && _index > 0) {
      _index--;
    } else {
      handleOk(request);
    }
  }

  private void handleOk(ActionRequest request) throws PortletException {
    if (!getCurrentForm().hasError()) {
      // With three forms, index 2 runs the action, while indexes 0 and 1 advance one page.
      if (_index == _flow.getFormCount() -1) {
        handleSuccess(request);
      } else if (_index < _flow.getFormCount()) {
        _index++;
      }
    }

  }

  private void handleSuccess(ActionRequest request) throws PortletException {
    try {
      Result result = _flow.getAction().execute(_flow, request);
      Dialog.setCurrent(
        request,
        new ResultDialog(getTemplateEngine(), getPortletConfig(), result, _flow.getResultTemplate()));
    } catch (ActionFailedException exp) {
      // A failed action becomes an error on the last form, so that page renders again with the
      // message.
      getCurrentForm().addError(exp.getMessageKey());
    } catch (FlowException exp) {
      throw new PortletException(exp);
    }
  }

  private Form getCurrentForm() {
    return _flow.getForm(_index);
  }

}
