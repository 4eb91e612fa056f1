/*
 * Gson-bound grade reply for a finished exam: a pass flag as an int, the score, a message, and the
 * item ids of wrong answers. The ids are strings, the same type as GsonExam's item_id.
 */
package com.jaldano.and_drivingsystem.entity;

import java.util.List;

/**
 * Reply of /exam/finish: the grade.
 */
public class GsonPass {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int is_pass;
        private int score;
        private String message;
        /**
         * item_id of each wrong answer.
         */
        private List<String> errors;

        public int getIs_pass() {
            return is_pass;
        }

        public int getScore() {
            return score;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
