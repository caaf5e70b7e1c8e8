package lk.bhasha.iraj.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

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
        try {
            boolean post = method == POST;
            String address = post || encoded == null ? uri : uri + "?" + encoded;
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((encoded == null ? "" : encoded).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            Log.d(DownloadManager.class.getSimpleName(), "Request failed: " + uri, e);
            return null;
        }
    }
}
