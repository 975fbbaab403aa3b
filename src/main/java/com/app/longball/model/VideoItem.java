package com.app.longball.model;

/**
 * A video link of a match; video_type names how it opens. The fields are named as the database keys, so
 * DataSnapshot.getValue(Class) fills them.
 */
public class VideoItem {
    private String video_link;
    private String video_source;
    private String video_title;
    private String video_type;

    public VideoItem() {
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getVideo_source() {
        return video_source;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_type() {
        return video_type;
    }
}
