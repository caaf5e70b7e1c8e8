package lk.bhasha.iraj.utils;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.models.Comment;

/**
 * Fetches the comments of the post whose id is passed to execute(). Result: {comments, error,
 * isSuccess}.
 */
public class GetComments extends ServerAsync {

    public GetComments(Context context, int requestCode) {
        super(context, requestCode);
    }

    @Override
    protected Object[] doInBackground(String... postId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", postId[0]);
        ArrayList<Comment> comments = fetchList("comments", params, new TypeToken<ArrayList<Comment>>() {
        }.getType(), new GsonBuilder().registerTypeAdapter(Comment.class, new CommentDeserializer(mContext)).create());
        if (comments == null) {
            return new Object[]{null, mContext.getString(R.string.msg_unexpected_error), false};
        }
        return new Object[]{comments, null, true};
    }
}
