/*
 * Keeps a process-wide default Language in a static field that setDefaultLanguage overwrites;
 * getSettString returns its input unchanged, and neither the constructor nor setDefaultLanguage
 * uses its Context.
 */
package lk.bhasha.sdk;

import android.content.Context;

/**
 * Prepares text for the SETT fonts. The project ships no SETT table, so Unicode text passes
 * through unchanged; the engine keeps the default language that setDefaultLanguage sets.
 */
public class SettRenderingEngine {

    public enum Language {
        english
    }

    private static Language defaultLanguage = Language.english;

    public SettRenderingEngine(Context context) {
    }

    public static void setDefaultLanguage(Context context, Language language) {
        defaultLanguage = language;
    }

    public String getSettString(String text) {
        return text;
    }
}
