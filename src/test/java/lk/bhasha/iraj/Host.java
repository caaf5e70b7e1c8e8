/*
 * Holds the device-side fixtures every test shares: a replacement server started once per run, the
 * reset applied before each test, faked connectivity, and waits that drive the main looper. SERVER
 * is static, so it lives for the whole run and data a test posts stays for later tests. That is
 * why tests read counts from the server instead of fixing them. The waits advance Robolectric's
 * main looper while really sleeping, because the app's background work runs on real threads and
 * only hands its results to the looper.
 */
package lk.bhasha.iraj;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.provider.Settings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import lk.bhasha.stubs.ReplacementServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as a device gives it: the replacement server (both address settings point at
 * it before the app's classes load), a Wi-Fi network and media info (every source plays for
 * three minutes), and a main looper
 * run until a condition holds.
 */
public final class Host {
    /**
     * Initialised the first time Host is touched. Every test's setUp does that through boot,
     * before any activity is built.
     */
    public static final ReplacementServer SERVER = start();

    private Host() {
    }

    /**
     * A static initialiser cannot throw a checked exception, so the IOException is wrapped. It
     * then surfaces as an ExceptionInInitializerError, and every test that uses Host fails.
     */
    private static ReplacementServer start() {
        try {
            return ReplacementServer.startAndPointAppAtIt("stubs/server/seed.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * What every test starts from: the device's id, online on Wi-Fi, media info for the player,
     * and no Facebook session (Facebook's SDK keeps its token in a static across tests).
     */
    public static void boot() {
        AccessToken.setCurrentAccessToken(null);
        setOnline(true);
        // A fixed value, so anything the app derives from ANDROID_ID is the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c93b24f68");
        // A duration of 180 000 ms and no preparation delay for any source. AudioTest's seek
        // arithmetic and its 03:00 check rely on this number.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
    }

    /**
     * A Facebook session, as Facebook's login leaves it.
     */
    public static void loggedInToFacebook() {
        // Expires an hour after it is made, so the session stays valid for the length of any test.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000000", "2002",
                Collections.singletonList("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null));
    }

    /**
     * The device's Wi-Fi and mobile networks, as it reports them: Wi-Fi connected when online,
     * mobile never.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Only Wi-Fi is ever connected; offline leaves both types disconnected.
            boolean connected = online && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // newInstance takes no type name, so the name is set by reflection for code that reads
            // getTypeName.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
            if (type == ConnectivityManager.TYPE_WIFI) {
                // Offline means there is no active network at all, not merely a disconnected one.
                shadowOf(cm).setActiveNetworkInfo(online ? info : null);
            }
        }
    }

    /**
     * Runs the main looper (posts, AsyncTask results, Retrofit callbacks) until the condition
     * holds, for ten seconds at most.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time. Each pass advances the looper 10 ms and sleeps 10 ms,
        // so delayed posts in the app, such as timers, also move forward during a wait.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop carries on until the condition holds
                // or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more, so a condition that became true on the last pass still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Runs the main looper for a second, time enough for what the background may still deliver.
     */
    public static void idleASecond() {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends on time alone, so this always runs about a second and never fails.
        idleUntil("a second", () -> System.currentTimeMillis() >= end);
    }
}
