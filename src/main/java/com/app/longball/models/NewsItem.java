package com.app.longball.models;

/**
 * A news item of the club's node. The fields are named as the database keys, so
 * DataSnapshot.getValue(Class) fills them.
 */
public class NewsItem {
    private String news_title;
    private String news_link;
    private int read_count;

    public NewsItem() {
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_link() {
        return news_link;
    }

    public int getRead_count() {
        return read_count;
    }
}
