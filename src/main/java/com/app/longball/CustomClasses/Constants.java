package com.app.longball.CustomClasses;

/**
 * Database node names shared by several screens. They follow the app's own naming, where each
 * shared tree keeps this app's entries under "long_ball".
 */
public class Constants {
    /** One record per install, keyed by the app instance id (removed when the club changes). */
    public static final String usersPath = "users/long_ball";
    /** Sports, each holding its scheduled events with an event_name. */
    public static final String SCHEDULE_NODE = "schedule/long_ball";
    /** Club names offered by the search bar; only the keys are read. */
    public static final String availableClubsPath = "available_clubs/long_ball";
    /** Free-text sport, league or club entries, one per install, keyed by the app instance id. */
    public static final String otherEntriesPath = "other_entries/long_ball";
}
