package lk.bhasha.iraj.models;

/**
 * A YouTube video: its thumbnail address and its watch link.
 */
public class YoutubeFeed extends SongFeed {
    private String thumb;
    private String link;

    public String getThumb() {
        return thumb;
    }

    public String getLink() {
        return link;
    }
}
