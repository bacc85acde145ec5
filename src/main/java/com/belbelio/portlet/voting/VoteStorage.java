package com.belbelio.portlet.voting;

import java.io.IOException;
import java.util.List;

/**
 * Persists vote counts keyed by voting id and answer index. A login may be null.
 */
public interface VoteStorage {

    void vote(String votingId, String login, int answer) throws IOException;
    boolean hasVoted(String votingId, String login) throws IOException;
    /**
     * Get the vote counts.
     *
     * @return a list of counted votes, indizes are the answer ids, may contain null elements
     */
    List<Number> getCountedVotes(String votingId) throws IOException;
}
