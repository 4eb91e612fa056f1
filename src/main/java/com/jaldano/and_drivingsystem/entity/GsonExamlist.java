/*
 * Gson-bound reply of the exam list: each entry gives an exam's id, title and creation time. data
 * stays null when the reply has no data field.
 */
package com.jaldano.and_drivingsystem.entity;

import java.util.List;

/**
 * Reply of /exam/list.
 */
public class GsonExamlist {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String create_time;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
