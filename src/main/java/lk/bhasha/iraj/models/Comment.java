package lk.bhasha.iraj.models;

import java.io.Serializable;

/**
 * A comment on a news post. commented_on holds the text shown for its age.
 */
public class Comment implements Serializable {
    private int user_id;
    private String username;
    private String comment;
    private int comment_id;
    private String profile_pic;
    private String commented_on;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getCommented_on() {
        return commented_on;
    }

    public void setCommented_on(String commented_on) {
        this.commented_on = commented_on;
    }
}
