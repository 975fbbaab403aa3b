package com.app.longball.model;

/**
 * A scheduled event of a sport. The fields are named as the database keys, so
 * DataSnapshot.getValue(Class) fills them.
 */
public class SportsEvent {
    private String event_name;

    public SportsEvent() {
    }

    public String getEvent_name() {
        return event_name;
    }
}
