/*
 * Gson-bound reply that lists notices, each with an id, title, creation time, link, type and read
 * flag. @SerializedName maps the JSON keys title and is_read onto the fields titleX and read, so
 * those fields can be renamed without touching the JSON. setRead and setTitleX change a parsed
 * notice in memory only.
 */
package com.jaldano.and_drivingsystem.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /notice/list: the notices of one list type.
 */
public class GsonNotice {

    private List<Notice> data;

    public List<Notice> getData() {
        return data;
    }

    /**
     * MainActivity parses a push payload straight into this class, so the payload must use these
     * same JSON keys.
     */
    public static class Notice {
        private String id;
        @SerializedName("title")
        private String titleX;
        private String create_time;
        private String link;
        /**
         * 0 is a notice that must be confirmed as studied.
         */
        private int type;
        @SerializedName("is_read")
        private boolean read;

        public String getId() {
            return id;
        }

        public String getTitleX() {
            return titleX;
        }

        public void setTitleX(String titleX) {
            this.titleX = titleX;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
