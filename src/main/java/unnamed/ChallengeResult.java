/*
 * Holds the fields ChallengeParser extracts from a challenge response; each value stays null or
 * false until set, and the algorithms list is stored and returned as the same reference.
 */
package unnamed;

import java.util.List;

/**
 * 封装challenge解析结果。
 *
 */
public final class ChallengeResult {
    private String answer;
    private String sid;
    private List algorithms;
    private boolean verified;

    public final String getAnswer() {
        return this.answer;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * The list holds AlgorithmParam items when filled by ChallengeParser and is null when the
     * nested algorithm text failed to parse.
     */
    public final void setAlgorithms(List algorithms) {
        this.algorithms = algorithms;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final String getSid() {
        return this.sid;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final List getAlgorithms() {
        return this.algorithms;
    }
}
