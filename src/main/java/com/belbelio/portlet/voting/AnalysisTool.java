/*
 * Turns a list of per-answer vote counts, indexed by answer id, into figures for display: one
 * answer's count, its share in percent, the total, and the count-weighted mean answer index. Null
 * lists, null elements and indexes past the end all count as zero.
 */
package com.belbelio.portlet.voting;

import java.util.List;

public class AnalysisTool {

    /**
     * A negative or too-large index is caught as IndexOutOfBoundsException and gives 0, the same
     * as a null element.
     */
    public long getAbsolute(List<? extends Number> answers, int answer) {
        if (answers == null)
            return 0;
        try {
            Number result = answers.get(answer);
            return result == null ? 0 : result.longValue();
        } catch (IndexOutOfBoundsException ex) {
            return 0;
        }
    }

    /**
     * Percentage of all votes: counts [1,0,3] with answer 2 give 100*3/4 = 75.0. A zero count
     * returns 0 before the total is computed.
     */
    public double getRelative(List<? extends Number> answers, int answer) {
        long absolute = getAbsolute(answers, answer);
        if (absolute == 0)
            return 0;
        return (100.0 * absolute) / getAll(answers);
    }

    public int getRelativeAsInt(List<? extends Number> answers, int answer) {
        return (int) Math.round(getRelative(answers, answer));
    }

    public long getAll(List<? extends Number> answers) {
        long result = 0;
        if (answers != null) {
            for (Number counted : answers) {
                if (counted != null) {
                    result += counted.longValue();
                }
            }
        }
        return result;
    }


    /**
     * Mean answer index weighted by its count, then rounded. For counts [1,0,3] this is
     * (0+0+6)/4=1.5, which rounds to 2. A null or empty list, or one without votes, gives -1.
     */
    public int getAverage(List<? extends Number> answers) {
        if (answers == null || answers.isEmpty() || getAll(answers) == 0)
            return -1;
        double sum = 0.0;

        for (int i = 0; i < answers.size(); i++) {
            Number counted = answers.get(i);
            if (counted != null)
                sum += i * counted.longValue();
        }
        return (int) Math.round(sum / getAll(answers));
    }
}
