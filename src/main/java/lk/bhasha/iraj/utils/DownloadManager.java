package lk.bhasha.iraj.utils;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP helper the app's server tasks share. Call it off the main thread.
 */
public class DownloadManager {
    public static final int POST = 0;
    public static final int GET = 1;

    public DownloadManager(Context context) {
    }

    /**
     * Sends params form-encoded, in the body for POST or in the query for GET, and returns the
     * response body, or null when the request fails or the server refuses it.
     */
    public String getJsonResponse(String uri, HashMap<String, String> params, int method) {
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.appendQueryParameter(param.getKey(), param.getValue());
        }
        String encoded = query.build().getEncodedQuery();
        if (method == POST) {
            return lk.bhasha.sdk.util.AppHandler.request(uri, "application/x-www-form-urlencoded", encoded == null ? "" : encoded);
        }
        return lk.bhasha.sdk.util.AppHandler.request(encoded == null ? uri : uri + "?" + encoded, null, null);
    }
}
