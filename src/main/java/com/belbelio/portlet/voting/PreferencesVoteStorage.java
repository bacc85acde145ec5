/*
 * Keeps vote counts in the java.util.prefs user tree: one child node per voting id, whose keys are
 * answer ids and whose int values are counts. No login is stored, so hasVoted reports false for
 * every call.
 */
package com.belbelio.portlet.voting;

import com.belbelio.pm.StorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesVoteStorage implements VoteStorage {

    private final Preferences _prefs = Preferences.userNodeForPackage(Voting.class);

    public void vote(String votingId, String login, int answer) throws IOException {
        Preferences voting = getVotingPreferences(votingId);
        String key = String.valueOf(answer);
        // Read, increment and write back under one lock for all storages. A missing key starts at 0.
        synchronized (PreferencesVoteStorage.class) {
            voting.putInt(key, voting.getInt(key, 0) + 1);
        }
        try {
            // Flushes the whole package node so the new count reaches the backing store; a failure
            // becomes StorageException.
            _prefs.flush();
        } catch (BackingStoreException e) {
            throw new StorageException("Could not write voting", e);
        }
    }

    public boolean hasVoted(String votingId, String login) {
        return false;
    }

    public List<Number> getCountedVotes(String votingId) throws IOException {
        Preferences voting = getVotingPreferences(votingId);
        try {
            // Keys come in no set order, so the list is padded with nulls up to each answer id
            // before adding or replacing. Keys "2" then "0" give [null,null,c2], then
            // [c0,null,c2].
            String[] answers = voting.keys();
            List<Number> result = new ArrayList<Number>();
            for (int i = 0; i < answers.length; i++) {
                int answer = Integer.parseInt(answers[i]);
                int counted = voting.getInt(answers[i], 0);
                while (result.size() < answer)
                    result.add(null);
                if (result.size() == answer)
                    result.add(new Long(counted));
                else
                    result.set(answer, new Long(counted));
            }
            return result;
        } catch (BackingStoreException e) {
            throw new StorageException("Cannot read votings", e);
        }
    }

    Preferences getVotingPreferences(String votingId) {
        return _prefs.node(votingId);
    }
}
