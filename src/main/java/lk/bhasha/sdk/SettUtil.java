/*
 * Creates the SETT typeface from assets on the first call and caches it in a static field; later
 * calls return that instance and ignore their Context.
 */
package lk.bhasha.sdk;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the SETT font from the app's assets once and shares it.
 */
public class SettUtil {
    private static Typeface customFont;

    public static Typeface getCustomFont(Context context) {
        if (customFont == null) {
            customFont = Typeface.createFromAsset(context.getAssets(), "fonts/sett.ttf");
        }
        return customFont;
    }
}
