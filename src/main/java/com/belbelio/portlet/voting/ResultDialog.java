/*
 * Shows the outcome of a voting after a vote has been cast: it fills a Velocity context with the
 * question, the answers, each answer's percentage and the total number of votes, all read from the
 * Voting it was given at construction. Its action handler does nothing with the request.
 */
package com.belbelio.portlet.voting;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ResultDialog extends TemplateDialog {

  private static final String NUMBER_OF_VOTES_KEY = "numberOfVotes";
  private static final String ANSWERS_KEY = "answers";
  private static final String RESULTS_KEY = "results";
  private static final String QUESTION_KEY = "question";
  private Voting _voting;


  public ResultDialog(TemplateEngine engine, PortletConfig config,
                      Voting voting) {
    super(engine, config);
    setVoting(voting);
  }

  protected void prepareContext(RenderRequest request,
                                RenderResponse response,
                                VelocityContext context)
      throws PortletException, IOException {
    context.put("action", response.createActionURL());
    // Results and answers are lists in the same index order, so the template can pair entry i of
    // each; percentages are rounded one by one, so three answers with one vote each show 33, 33,
    // 33 and need not sum to 100.
    context.put(RESULTS_KEY, getVoting().getRelativeResults());
    context.put(ANSWERS_KEY, getVoting().getAnswers());
    context.put(QUESTION_KEY, getVoting().getQuestion());
    context.put(NUMBER_OF_VOTES_KEY,new Integer(getVoting().getNumberOfVotings()));
  }

  /**
   * Empty, because this dialog takes no input.
   */
  public void processAction(ActionRequest request, ActionResponse response)
      throws PortletException, IOException {}


  private Voting getVoting() {
    return _voting;
  }

  private void setVoting(Voting voting) {
    _voting = voting;
  }
}
