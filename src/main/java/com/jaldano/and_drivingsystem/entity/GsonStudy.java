/*
 * Gson-bound reply of study items, each with an id, title, detail, video, finished and exam flags,
 * and creation time. setType overwrites the type field of every item after parsing. This lets
 * items from two different replies share one list and still be told apart. DataBean is
 * Serializable, so an item can be put into an Intent extra.
 */
package com.jaldano.and_drivingsystem.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /study/list and /study/past.
 */
public class GsonStudy {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Tags every item of this reply: 1 for this month's items, 2 for make-up items.
     */
    public void setType(int type) {
        // A reply without data has nothing to tag, so the call does nothing.
        if (data != null) {
            for (DataBean item : data) {
                item.type = type;
            }
        }
    }

    public static class DataBean implements Serializable {
        private int id;
        private String title;
        private String detail;
        private String video;
        private int is_finished;
        private int is_exam;
        private String create_time;
        private int type;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public String getVideo() {
            return video;
        }

        public int getIs_finished() {
            return is_finished;
        }

        /**
         * Marks an item finished in memory only; nothing is sent to the server from here.
         */
        public void setIs_finished(int is_finished) {
            this.is_finished = is_finished;
        }

        public int getIs_exam() {
            return is_exam;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getType() {
            return type;
        }
    }
}
