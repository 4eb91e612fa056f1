package com.jaldano.and_drivingsystem.entity;

import java.util.List;

/**
 * The answers of one exam; the list is sent as the JSON array of /exam/finish.
 */
public class Answers {

    private List<AnswersBean> answers;

    public List<AnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswersBean> answers) {
        this.answers = answers;
    }

    public static class AnswersBean {
        private int item_id;
        private int answer;

        public AnswersBean(int itemId, int answer) {
            this.item_id = itemId;
            this.answer = answer;
        }
    }
}
