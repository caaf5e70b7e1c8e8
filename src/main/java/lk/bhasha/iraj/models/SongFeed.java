package lk.bhasha.iraj.models;

import java.io.Serializable;

/**
 * A song, audio or video. Title and artist are never null; a missing artist is "".
 */
public class SongFeed implements Serializable {
    private String title = "";
    private String artist = "";

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist == null ? "" : artist;
    }
}
