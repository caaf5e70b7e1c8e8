/*
 * Posts fb_id, email and name to the server's user path in the background, reads the user id from
 * the first element of the reply array and saves it, and hands a three-element result to
 * ServerAsync, which delivers it to the listener.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import lk.bhasha.iraj.R;

/**
 * Registers the Facebook user with the app server and saves the returned user id with the
 * user's details. execute(fbId, email, name). Result: {status, error, name}.
 */
public class SendUserDetailsToServer extends ServerAsync {

    public SendUserDetailsToServer(Context context, int requestCode) {
        super(context, requestCode);
    }

    @Override
    protected Object[] doInBackground(String... user) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fb_id", user[0]);
        params.put("email", user[1]);
        params.put("name", user[2]);
        String json = request("user", params, DownloadManager.POST);
        try {
            if (json != null) {
                // A missing key, an empty reply array or a body that is not JSON throws
                // JSONException and falls through to the failure result; a null body goes straight
                // there.
                int userId = new JSONObject(json).getJSONArray("reply").getJSONObject(0).getInt("user_id");
                AppHandler.saveUserInSharedPreference(mContext, userId, user[0], user[1], user[2]);
                return new Object[]{true, null, user[2]};
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Object[]{false, mContext.getString(R.string.msg_unexpected_error), null};
    }
}
