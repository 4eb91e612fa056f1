/*
 * Gson-bound reply of the plan list. Each plan has an id, title, content, video, stated and valid
 * minutes, an expired flag, and begin and end dates. The minute counts and dates arrive as strings
 * and stay strings, so any arithmetic or comparison on them needs parsing first. is_expired is an
 * int flag, not a boolean.
 */
package com.jaldano.and_drivingsystem.entity;

import java.util.List;

/**
 * Reply of /plan/list.
 */
public class GsonPlanList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String content;
        private String video;
        private String stated_mins;
        private String valid_mins;
        private int is_expired;
        private String begin_date;
        private String end_date;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getVideo() {
            return video;
        }

        public String getStated_mins() {
            return stated_mins;
        }

        public String getValid_mins() {
            return valid_mins;
        }

        public int getIs_expired() {
            return is_expired;
        }

        public String getBegin_date() {
            return begin_date;
        }

        public String getEnd_date() {
            return end_date;
        }
    }
}
