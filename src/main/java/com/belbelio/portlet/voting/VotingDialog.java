/*
 * Portlet dialog that shows either the vote form or the results for one user, using Velocity
 * templates under the voting directory. prepareContext builds the Voting from the request's nested
 * content and places it, with an action URL and an AnalysisTool, into the template context.
 * processAction then sends the chosen answer to that Voting and switches the dialog to results.
 */
package com.belbelio.portlet.voting;

import com.belbelio.libs.pm.PortletUtil;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class VotingDialog extends InstanceDialog {

    private final Principal _userPrincipal;
    protected Voting _voting = null;
    private boolean _isVoted;

    public VotingDialog(TemplateEngine templateEngine, PortletConfig config, Principal userPrincipal,
            boolean isVoted) {
        super(templateEngine, config);
        _userPrincipal = userPrincipal;
        _isVoted = isVoted;
    }

    protected String getTemplateName() {
        return _isVoted ? "result.vm" : "vote.vm";
    }

    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {
        // Votes at most once per dialog. _voting is only set by prepareContext, so a render must
        // come before the first action.
        if (!_isVoted) {
            Principal principal = request.getUserPrincipal();
            String answer = request.getParameter("answer");
            // An anonymous request passes a null login.
            _voting.vote(principal == null ? null : principal.getName(), answer);
            _isVoted = true;
        }
    }

    public boolean belongsToUser(Principal userPrincipal) {
        // A dialog without a user matches only an anonymous caller; otherwise the principal names
        // must be equal.
        if (_userPrincipal == null)
            return userPrincipal == null;
        return userPrincipal != null && _userPrincipal.getName().equals(userPrincipal.getName());
    }

    protected Voting createVoting(RenderRequest request) throws PortletException {
        Voting voting = VotingPortlet.createVoting(request, getPortletConfig());
        // The question and answer list come from the properties parsed from the portlet's nested
        // content, through SelectDialog's helpers.
        Properties properties = PortletUtil.parseNestedContent((PmRenderRequest) request);
        voting.setQuestion(SelectDialog.getQuestion(properties));
        voting.setAnswers(SelectDialog.createAnswerList(properties));
        return voting;
    }

    @Override
    final protected String getRootDirectory() {
        return "voting";
    }

    @Override
    protected void prepareContext(RenderRequest request, RenderResponse response,
            VelocityContext context) throws PortletException, IOException {
        _voting = createVoting(request);
        context.put("action", response.createActionURL());
        context.put("voting", _voting);
        context.put("analysis", new AnalysisTool());
    }
}
