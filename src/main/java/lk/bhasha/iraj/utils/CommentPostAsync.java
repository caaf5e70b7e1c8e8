/*
 * Posts a new comment to the API's comment endpoint on a background thread and reports the outcome
 * to an IAsyncResponse on the UI thread. execute takes the user id, post id and comment text in
 * that order, and doInBackground sends them as POST values. It then reads the new comment id from
 * the reply, or sets an error message. onPostExecute packs those fields into a Message, so
 * setAsyncResponse must be called before the task finishes.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.api.ServiceGenerator;
import lk.bhasha.iraj.interfaces.IAsyncResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to post comments
 */
public class CommentPostAsync extends AsyncTask<String, Void, Void>{

    // JSON PARAMS
    private static final String JSON_PARAM_USER_ID = "user_id";
    private static final String JSON_PARAM_POST_ID = "post_id";
    private static final String JSON_PARAM_COMMENT = "comment";

    // JSON RETURN PARAMS
    private static final String RESPONSE_COMMENT_ID = "comment_id";
    private static final String REPLY_JSON_ARRAY = "reply";

    private int commentId;
    private int requestCode; // request code sent back with the result
    private Context mContext;
    private IAsyncResponse asyncResponse;
    /**
     * This class never reads it; it is returned unchanged in arg1 of the result message.
     */
    private int tempId;
    private boolean isSuccess;

    // error
    private String errorMessage;

    // constructor
    public CommentPostAsync(Context context, int tempId, int requestCode) {
        mContext = context;
        this.tempId = tempId;
        this.requestCode = requestCode;
    }

    @Override
    protected Void doInBackground(String... params) {
        // get json response
        String uri = ServiceGenerator.API_BASE_URL + "comment";
        DownloadManager dl = new DownloadManager(mContext);
        // A null result means no response body was obtained, while a non-null body is still
        // checked for the expected reply shape.
        String jsonString = dl.getJsonResponse(uri, getParamsHashMap(params), DownloadManager.POST);
        if (jsonString != null){
            boolean result = parseJsonString(jsonString);
            if (result){
                isSuccess = true;
            }else{
                errorMessage = mContext.getString(R.string.msg_could_not_submit_comment);
            }
        } else{
            // no response was received.
            errorMessage = mContext.getString(R.string.msg_unexpected_error);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // obj holds, in order, the comment id (0 unless parsing succeeded), the error message
        // (null on success) and the success flag.
        msg.obj = new Object[]{commentId, errorMessage, isSuccess};
        msg.arg1 = tempId;
        msg.what = requestCode;
        asyncResponse.onProcessFinished(msg);
    }

    /**
     * Method to get comment posting parameters
     */
    private HashMap<String, String> getParamsHashMap(String... str){
        HashMap<String, String> paramsString = new HashMap<>();
        // Indexes 0 to 2 are read, so execute needs at least three strings.
        paramsString.put(JSON_PARAM_USER_ID, str[0]);
        paramsString.put(JSON_PARAM_POST_ID, str[1]);
        paramsString.put(JSON_PARAM_COMMENT, str[2]);
        return paramsString;
    }

    /**
     * Method to read the comment id from the response. Returns false on failure.
     */
    private boolean parseJsonString(String jsonString) {
        boolean result = true;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray replyArray = jsonObject.getJSONArray(REPLY_JSON_ARRAY);

            // get comment ID from json array. Only one object must be inside reply array.
            if (replyArray.length() == 1){
                // For example {"reply":[{"comment_id":42}]} sets commentId to 42. An empty array,
                // a second element or a missing key counts as failure.
                JSONObject commentIdObject = replyArray.getJSONObject(0);
                commentId  = commentIdObject.getInt(RESPONSE_COMMENT_ID);

            } else {
                result = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse){
        this.asyncResponse = asyncResponse;
    }
}
