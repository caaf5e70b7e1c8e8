/*
 * Gson deserializer that builds a Comment from one comment JSON object. The user name and comment
 * text pass through the SETT rendering engine so they display in the app's font, and the raw
 * timestamp is replaced by a relative label such as hours ago.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import lk.bhasha.iraj.models.Comment;
import lk.bhasha.sdk.SettRenderingEngine;

/************************************************
 * CommentDeserializer - Custom Deserializer class to deserialize Comment object.
 *
 *************************************************/

class CommentDeserializer implements JsonDeserializer<Comment> {
    private Context mContext;
    private SettRenderingEngine sett;

    CommentDeserializer(Context context) {
        mContext = context;
        // One engine is created per deserializer and reused for every comment it converts.
        sett = new SettRenderingEngine(context);
    }

    @Override
    public Comment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // extract components from json string
        Comment comment = new Comment();
        // Every field read here is required: an absent member makes get return null, and the call
        // on it then throws.
        comment.setUser_id(jsonObject.get("user_id").getAsInt());
        comment.setUsername(sett.getSettString(jsonObject.get("username").getAsString()));
        comment.setComment(sett.getSettString(jsonObject.get("comment").getAsString()));
        comment.setComment_id(jsonObject.get("comment_id").getAsInt());
        comment.setProfile_pic(jsonObject.get("profile_pic").getAsString());

        // handle date
        long millis = AppHandler.convertDateToMillis(jsonObject.get("commented_on").getAsString());
        // A comment posted 2 hours 30 minutes ago gives 9,000,000 ms, which formatDate turns into
        // the hour string with count 2.
        comment.setCommented_on(AppHandler.formatDate(mContext, millis));

        return comment;
    }

}
