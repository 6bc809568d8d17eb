package com.dorrelor.android.request.bean;

/**
 * One question and its answer of the Q&A screen.
 */
public class QaBean extends BaseBean {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
