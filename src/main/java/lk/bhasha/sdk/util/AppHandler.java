/*
 * Stores the support chat history as one serialized List in a private app file that each save
 * rewrites whole, sends support messages through a shared HttpURLConnection helper that returns a
 * body only on 2xx, and caches the bold typeface. sendNewMessage runs its POST on a new thread and
 * ignores the reply; postJson and request block, so callers run them off the main thread, as
 * AuthManager and sendNewMessage do.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.configs.AppConfig;
import lk.bhasha.sdk.model.SupportChat;

/**
 * Static helpers of the SDK: the support chat history, its server calls, fonts and resources.
 */
public class AppHandler {
    /**
     * Loaded once by getBoldFont and shared afterwards.
     */
    private static Typeface boldFont;

    /**
     * The saved chat history, oldest first; an empty list when nothing was saved.
     */
    @SuppressWarnings("unchecked")
    public static List<SupportChat> readChatHistory(Context context) {
        // A missing file on first use throws FileNotFoundException, an IOException, so the catch
        // turns it into an empty list; a corrupt file or an unknown class does the same, and that
        // history is gone after the next save.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(AppConfig.SUPPORT_HISTORY_FILE_NAME))) {
            return (List<SupportChat>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new ArrayList<>();
        }
    }

    /**
     * context is unused; the timestamp is the current time in epoch milliseconds.
     */
    public static SupportChat createChatObject(Context context, String message, int user) {
        return new SupportChat(message, user, System.currentTimeMillis());
    }

    /**
     * Appends one message to the saved history.
     */
    public static void saveChat(Context context, SupportChat chat) {
        // Each call reads the whole list, appends one message and writes the file again in
        // MODE_PRIVATE, which replaces the old content.
        List<SupportChat> chats = readChatHistory(context);
        chats.add(chat);
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(AppConfig.SUPPORT_HISTORY_FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(chats);
        } catch (IOException e) {
            // A failed write is only logged, and the message stays out of the stored history.
            Log.e(AppHandler.class.getSimpleName(), "Could not save the chat", e);
        }
    }

    public static Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/sett_bold.ttf");
        }
        return boldFont;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sendNewMessage(Context context, String message) {
        sendNewMessage(context, message, 0);
    }

    /**
     * Posts the message to the support server in the background. pushId names the notification
     * it answers, 0 for none.
     */
    public static void sendNewMessage(Context context, String message, int pushId) {
        SupportActivity.AppData data = new SupportActivity.AppData();
        data.setAPP(context.getPackageName());
        data.setIID(String.valueOf(pushId));
        data.setFEEDBACK(message);
        data.setDID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        final String body = new Gson().toJson(data);
        // The POST runs on a new thread and its result is dropped, so the caller never learns
        // whether the message arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postJson(AppConfig.URL_SUPPORT_SEND, body);
            }
        }).start();
    }

    /**
     * Posts a JSON body and returns the response body, or null when the request fails or is
     * refused.
     */
    public static String postJson(String url, String json) {
        return request(url, "application/json; charset=utf-8", json);
    }

    /**
     * Sends body as a POST of that content type, or a GET when body is null, and returns the
     * response body, or null when the request fails or the server refuses it.
     */
    public static String request(String url, String contentType, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A null body keeps the default GET method and sends nothing.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division buckets the status code: 200 or 204 give 2 and pass, while 404
            // gives 4 and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only at the start of the input, so next() returns the
                // whole stream as one token.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            Log.d(AppHandler.class.getSimpleName(), "Request failed: " + url, e);
            return null;
        }
    }

    public static String getResourceString(Context context, String name) {
        // Looks up a string resource by its name at run time; an unknown name gives id 0, and
        // getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
