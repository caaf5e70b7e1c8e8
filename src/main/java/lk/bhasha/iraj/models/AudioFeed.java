package lk.bhasha.iraj.models;

/**
 * An audio track; link is its stream address.
 */
public class AudioFeed extends SongFeed {
    private String link;

    public String getLink() {
        return link;
    }
}
