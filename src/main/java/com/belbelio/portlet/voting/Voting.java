/*
 * Counts votes for one question and its answers, keeping one count per answer index in the user
 * Preferences node of this package under keys of the form votingId.index. Counts are read from
 * Preferences on every query rather than cached, so two Voting objects with the same id read the
 * same counts. Relative results divide each count by the sum over all answers.
 */
package com.belbelio.portlet.voting;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Voting {

  private String _votingId;
  private String _question;
  private List   _answers;
  private Preferences _storage;
  private Log _log =
      LogFactory.getLog(Voting.class);
  
  
  public Voting(String votingId, String question, List answers) {
    //TBD check prameters
    setQuestion(question);
    setAnswers(answers);
    setVotingId(votingId);
    setStorage(Preferences.userNodeForPackage(Voting.class));
  }

  public void vote(String answer)
      throws IllegalArgumentException, IllegalStateException {
    int NO_HIT = -1;
    int hit = NO_HIT;

    // No break: if an answer text appears more than once, the last matching index gets the vote.
    for (int i = 0; i < _answers.size(); i++)
      if (_answers.get(i).equals(answer))
        hit = i;

    if (hit == NO_HIT)
      throw new IllegalArgumentException("Found no corrensponding voting answer.");

    // All votings share the package node, so one lock spans reading and writing the count.
    synchronized (Voting.class) {
      int oldValue = getValue(hit);
      _log.info("oldvalue: " + oldValue);
      int newValue = oldValue + 1;
      _log.info("newValue: " + newValue);
      getStorage().put(createKey(hit), String.valueOf(newValue));
    }

    // flush writes the node to its backing store; a failure is reported as IllegalStateException
    // after the count in the node has already been raised.
    try {
      getStorage().flush();
    }
    catch(BackingStoreException e) {
      throw new IllegalStateException("Could not write voting to lacal disc.\n" +
                                      e.getStackTrace());
    }
  }

  /**
   * The login is not kept: the preferences hold the counts per answer only.
   */
  public void vote(String login, String answer)
      throws IllegalArgumentException, IllegalStateException {
    vote(answer);
  }

  public int getAbsoluteResult(int answer) {
    return getValue(answer);
  }

  public List getAbsoluteResults() {
    return getResults(true);
  }

  public int getRelativeResult(int answer) {
    // Counts 1 and 3 give 4 votes, so 100*1/4 = 25 and 75; with no votes 0/0 is NaN in float
    // arithmetic and Math.round returns 0.
    return Math.round(100.0F*getAbsoluteResult(answer)/getNumberOfVotings());
  }

  public List getRelativeResults() {
    return getResults(false);
  }

  public int getNumberOfVotings() {
    int ret = 0;
    for(int i = 0;  i < getAnswers().size(); i++)
      ret = ret + getValue(i);
    return ret;
  }

  private List getResults(boolean absolute) {
    List ret = new ArrayList();
    for(int i = 0;  i < getAnswers().size(); i++)
      if (absolute)
        ret.add(i,new Integer(getAbsoluteResult(i)));
      else
        ret.add(i,new Integer(getRelativeResult(i)));
    return ret;
  }

  public String getQuestion() {
    return _question;
  }
  
  public List getAnswers() {
    return _answers;
  }

  void setQuestion(String question) {
    _question = question;
  }

  void setAnswers(List answers) {
    _answers = answers;
  }
 
  private void setVotingId(String id) {
    _votingId = id;
  }
  private String getVotingId() {
    return _votingId;
  }
  private Preferences getStorage() {
    return _storage;
  }
  private void setStorage(Preferences storage) {
    _storage = storage;
  }

  private String createKey(int answer) {
    // Id "poll" and index 2 give key "poll.2"; keys follow answer position, so reordering answers
    // moves counts between answer texts.
    return getVotingId() + '.' + answer;
  }

  private int getValue(int answer) {
    // A key never written reads as "0", so a new voting starts with every count at zero.
    String stringValue = getStorage().get(createKey(answer),"0");
    return Integer.parseInt(stringValue);
  }
}
