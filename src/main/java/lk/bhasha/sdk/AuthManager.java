/*
 * Builds a JSON body from the configured key and the package name and posts it on a new thread;
 * authenticated records whether a 2xx response came back.
 */
package lk.bhasha.sdk;

import android.content.Context;

import lk.bhasha.sdk.configs.AppConfig;
import lk.bhasha.sdk.util.AppHandler;

/**
 * The SDK's app authentication: posts the app's key to the SDK server in the background and keeps
 * the outcome. Nothing in the app waits for it.
 */
public class AuthManager {
    /**
     * Volatile because the background thread writes it.
     */
    private volatile boolean authenticated;

    public void init(final Context context) {
        final String body = "{\"KEY\":\"" + AppConfig.BHAHSA_AUTHENTICATION_KEY + "\",\"APP\":\""
                + context.getPackageName() + "\"}";
        new Thread(new Runnable() {
            @Override
            public void run() {
                authenticated = AppHandler.postJson(AppConfig.URL_BHASHA_AUTHENTICATION, body) != null;
            }
        }).start();
    }
}
