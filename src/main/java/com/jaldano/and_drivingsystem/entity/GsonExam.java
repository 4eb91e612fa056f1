/*
 * Gson-bound reply for one exam: its title, creation time, finished flag and question items. Each
 * item has an id, type, text, score and options. ItemsBean also holds checkValue, the value of the
 * option the user picked. Because checkValue is transient, Gson neither reads nor writes it, so it
 * exists only in memory while the user answers.
 */
package com.jaldano.and_drivingsystem.entity;

import java.util.List;

/**
 * Reply of /exam: the questions of one exam.
 */
public class GsonExam {

    /**
     * Gson leaves this null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String create_time;
        private int is_finished;
        private List<ItemsBean> items;

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getIs_finished() {
            return is_finished;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String item_id;
            /**
             * 1 is a choice question, anything else true/false.
             */
            private int type;
            private String question;
            private int score;
            private List<OptionsBean> options;
            /**
             * The chosen option's value; -1 means unanswered.
             */
            private transient int checkValue = -1;

            /**
             * With a no-argument constructor, Gson builds items through it, so field initializers
             * run and checkValue starts at -1 rather than 0.
             */
            public ItemsBean() {
            }

            public String getItem_id() {
                return item_id;
            }

            public int getType() {
                return type;
            }

            public String getQuestion() {
                return question;
            }

            public int getScore() {
                return score;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            public int getCheckValue() {
                return checkValue;
            }

            public void setCheckValue(int checkValue) {
                this.checkValue = checkValue;
            }

            public static class OptionsBean {
                private int value;
                private String content;

                /**
                 * Options can also be built in code. An option's value is what setCheckValue
                 * stores when that option is picked.
                 */
                public OptionsBean(int value, String content) {
                    this.value = value;
                    this.content = content;
                }

                public int getValue() {
                    return value;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
