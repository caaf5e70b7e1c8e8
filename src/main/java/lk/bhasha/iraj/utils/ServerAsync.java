/*
 * Base for background server tasks: a subclass builds a parameter map, calls request or fetchList
 * from doInBackground and returns an Object[]. onPostExecute runs on the main thread, wraps that
 * array in a Message tagged with the request code and hands it to the registered listener.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.iraj.api.ServiceGenerator;
import lk.bhasha.iraj.interfaces.IAsyncResponse;

/**
 * Base of the app's server tasks, in the CommentPostAsync pattern: the work runs in the
 * background and its result reaches the IAsyncResponse as msg.obj, with the request code as
 * msg.what. setAsyncResponse must be called before execute().
 */
abstract class ServerAsync extends AsyncTask<String, Void, Object[]> {
    final Context mContext;
    private final int requestCode;
    private IAsyncResponse asyncResponse;

    ServerAsync(Context context, int requestCode) {
        mContext = context;
        this.requestCode = requestCode;
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    /**
     * Sends the request to the app server path; the body, or null on failure.
     */
    String request(String path, HashMap<String, String> params, int method) {
        return new DownloadManager(mContext).getJsonResponse(ServiceGenerator.API_BASE_URL + path, params, method);
    }

    /**
     * Reads a JSON array from the app server path; null when the request or the parse fails.
     */
    <T> ArrayList<T> fetchList(String path, HashMap<String, String> params, Type listType, Gson gson) {
        String json = request(path, params, DownloadManager.GET);
        try {
            // A null body and a body Gson can't read as the list type both give null, so a caller
            // can't tell a network failure from a bad reply.
            return json == null ? null : gson.<ArrayList<T>>fromJson(json, listType);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        Message msg = new Message();
        msg.obj = result;
        // The request code lets one listener that runs several tasks tell which one finished.
        msg.what = requestCode;
        asyncResponse.onProcessFinished(msg);
    }
}
