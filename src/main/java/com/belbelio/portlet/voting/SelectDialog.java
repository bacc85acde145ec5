/*
 * Lets a user pick one answer of a voting and, on submit, records the vote and switches to a
 * ResultDialog for the same Voting. The Voting is built lazily on the first render from the
 * portlet window's instance name and its nested content, which must hold a question and a
 * bar-separated answer list. processAction then uses that same instance, so a render has to come
 * before the first action.
 */
package com.belbelio.portlet.voting;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.portlet.PortletUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class SelectDialog extends TemplateDialog {

  private static final String QUESTION_KEY = "question";
  private static final String ANSWERS_KEY  = "answers";
  private Voting _voting;


  public SelectDialog(TemplateEngine engine, PortletConfig config) {
    super(engine, config);
  }

  public void processAction(ActionRequest request, ActionResponse response)
      throws PortletException, IOException {
      // An answer that equals no stored answer text makes vote throw IllegalArgumentException, and
      // then no dialog switch happens.
      String answer = request.getParameter("answer");
      _voting.vote(answer);
      Dialog.setCurrent(request,
                        new ResultDialog(getTemplateEngine(),
                                         getPortletConfig(), _voting));
  }

  protected void prepareContext(RenderRequest request,
                                RenderResponse response,
                                VelocityContext context)
      throws PortletException, IOException {
    // Built once per dialog instance; later renders reuse the same Voting and do not pick up
    // changes to the nested content.
    if (_voting == null) {
      String votingId = ((PmRenderRequest)request).getPortletId().getInstanceName();
      Map properties = PortletUtil.parseNestedContent((PmRenderRequest)request);
      _voting = new Voting(votingId, getQuestion(properties),
                           createAnswerList(properties));
    }
    context.put("action", response.createActionURL());
    context.put(QUESTION_KEY, _voting.getQuestion());
    context.put(ANSWERS_KEY, _voting.getAnswers());
  }


  static String getQuestion(Map properties) throws PortletException {
    String question = (String)properties.get(QUESTION_KEY);
    if (question == null)
      throw new PortletException("no question defined");
    return question;
  }

  static List createAnswerList(Map properties)
      throws PortletException {
    String answers = (String)properties.get(ANSWERS_KEY);
    if (answers == null)
      throw new PortletException("no answers defined");
    // Splits on a literal bar, then trims and drops blank pieces, so " Yes | No || " gives [Yes,
    // No]; duplicates are kept, and fewer than two remaining answers is an error.
    String[] answersArray = answers.split("[|]");
    List ret = new ArrayList();

    for (int i = 0; i < answersArray.length; i++) {
      String text = answersArray[i].trim();
      if (text.length() > 0)
        ret.add(text);
    }

    if (ret.size() < 2)
      throw new PortletException("not enough answers defined: " + ret.size());
    return ret;
  }


}
