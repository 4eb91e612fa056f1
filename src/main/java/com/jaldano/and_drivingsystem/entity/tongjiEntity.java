package com.jaldano.and_drivingsystem.entity;

/**
 * One statistics table of /stat: its title and the page that shows it.
 */
public class tongjiEntity {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
