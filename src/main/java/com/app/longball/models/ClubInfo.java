package com.app.longball.models;

/**
 * A club of the sports tree. The fields are named as the database keys, so
 * DataSnapshot.getValue(Class) fills them.
 */
public class ClubInfo {
    private String club_name;

    public ClubInfo() {
    }

    public String getClub_name() {
        return club_name;
    }
}
