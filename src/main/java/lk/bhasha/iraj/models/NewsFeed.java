package lk.bhasha.iraj.models;

import java.io.Serializable;

/**
 * A news post. created_time is "yyyy-MM-dd HH:mm:ss"; liked tells whether the logged-in user
 * liked it.
 */
public class NewsFeed implements Serializable {
    private int post_id;
    private String description;
    private String picture;
    private String created_time;
    private int likes;
    private int comments;
    private boolean liked;

    public int getPost_id() {
        return post_id;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
