/*
 * Robolectric tests of MainActivity's account and promotion flows: the login item starting
 * Facebook's activity with the public_profile and email permissions, registration of a Facebook
 * user through SendUserDetailsToServer, confirmed logout, and the promotion GIF with its
 * subscription form. Each test runs after Host.boot and uses Host.idleUntil to let background work
 * finish before it checks toasts, shared preferences and the current Facebook access token. Tests
 * that need a signed-in user call Host.loggedInToFacebook.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.HashSet;

import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.PromotionActivity;
import lk.bhasha.iraj.utils.SendUserDetailsToServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void loginItemStartsFacebooksLogin() {
        // setup() drives the activity through create, start and resume, so its options menu exists
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_login);
        Intent login = shadowOf(main).getNextStartedActivity();
        // Login opens Facebook's own activity; the permissions asked for are read from the request
        // in its extras through ReflectionHelpers.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email")), ReflectionHelpers.callInstanceMethod(request, "getPermissions"));
    }

    /**
     * What follows Facebook's answer: the user's details go to the server (AppHandler's callback).
     */
    private static void register(MainActivity main, String fbId, String email, String name) {
        // ServerAsync sets request code 6 as msg.what on the Message that MainActivity receives as
        // the listener.
        SendUserDetailsToServer task = new SendUserDetailsToServer(main, 6);
        task.setAsyncResponse(main);
        task.execute(fbId, email, name);
    }

    @Test
    public void registrationSavesTheUserAndWelcomesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.loggedInToFacebook();
        register(main, "2002", "kamala@example.com", "Kamala Silva");
        // Waits for the background request and the main-thread delivery to finish; the welcome
        // toast marks success.
        Host.idleUntil("the welcome", () -> "Welcome Kamala Silva".equals(ShadowToast.getTextOfLatestToast()));
        SharedPreferences prefs = main.getSharedPreferences("iraj", Context.MODE_PRIVATE);
        // 0 is getInt's default when nothing was saved, so this check fails if the id was never
        // stored.
        assertTrue(prefs.getInt("user_id", 0) > 1);
        assertEquals("kamala@example.com", prefs.getString("fb_user_email", null));
        assertNotNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void refusedRegistrationTellsAndLogsOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.loggedInToFacebook();
        // The test expects the empty email to be refused.
        register(main, "2003", "", "No Email");
        Host.idleUntil("the error", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(0, main.getSharedPreferences("iraj", Context.MODE_PRIVATE).getInt("user_id", 0));
    }

    @Test
    public void logoutAsksFirst() {
        // Signed in before the activity is built, so the login item leads to a confirmation
        // dialog.
        Host.loggedInToFacebook();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_login);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the session; idle() runs the main-looper work that the click
        // queued.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(AccessToken.getCurrentAccessToken());

        shadowOf(main).clickMenuItem(R.id.menu_item_login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionShowsUntilViewed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gif = main.findViewById(R.id.iv_gif_activity_main);
        // idleUntil keeps running pending work until the GIF is visible.
        Host.idleUntil("the promotion", () -> gif.getVisibility() == View.VISIBLE);

        // a screen closed before the answer comes loads no GIF into it
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // Gives the destroyed activity's pending work a second to run; the test goes on only if
        // nothing fails meanwhile.
        Host.idleASecond();

        // Sets the key that a subscription also sets, which makes the next MainActivity hide the
        // GIF; commit() writes it before the new activity reads it, which apply() does not
        // promise.
        main.getSharedPreferences("iraj", Context.MODE_PRIVATE).edit().putBoolean("7", true).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil("no promotion", () -> again.findViewById(R.id.iv_gif_activity_main).getVisibility() == View.GONE);
    }

    private static PromotionActivity openPromotion(MainActivity main) {
        View gif = main.findViewById(R.id.iv_gif_activity_main);
        Host.idleUntil("the promotion", () -> gif.getVisibility() == View.VISIBLE);
        gif.performClick();
        // The GIF click starts PromotionActivity for a result, and that same intent builds the
        // PromotionActivity under test, so its extras match.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    private static void submit(PromotionActivity promotion, String name, String phone) {
        ((EditText) promotion.findViewById(R.id.et_name_activity_promotion)).setText(name);
        ((EditText) promotion.findViewById(R.id.et_phone_activity_promotion)).setText(phone);
        promotion.findViewById(R.id.btn_submit_activity_promotion).performClick();
    }

    @Test
    public void subscriptionRefusesBadInputsThenSubscribes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PromotionActivity promotion = openPromotion(main);
        assertEquals("Win two tickets to the next concert.",
                ((TextView) promotion.findViewById(R.id.tv_description_activity_promotion)).getText().toString());

        // The test expects a name of one space to be refused as empty.
        submit(promotion, " ", "0771234567");
        assertEquals("Fields can not be empty", ShadowToast.getTextOfLatestToast());
        // Nine digits are expected to fail the phone check, and the ten-digit 0771234567 to pass.
        submit(promotion, "Kamala", "771234567");
        assertEquals("Enter valid phone number", ShadowToast.getTextOfLatestToast());

        int before = Host.SERVER.getSubscribers().size();
        // While offline, the submit is expected to stop before any request: the toast says so and
        // the progress bar stays hidden.
        Host.setOnline(false);
        submit(promotion, "Kamala", "0771234567");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, promotion.findViewById(R.id.progress_bar_activity_promotion).getVisibility());
        Host.setOnline(true);
        submit(promotion, "Kamala", "0771234567");
        Host.idleUntil("the subscription", promotion::isFinishing);
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Host.SERVER.getSubscribers().size());
        // A subscription stores the same flag that suppresses the promotion.
        assertTrue(main.getSharedPreferences("iraj", Context.MODE_PRIVATE).getBoolean("7", false));
        assertEquals(Activity.RESULT_OK, shadowOf(promotion).getResultCode());

        // Passing RESULT_OK back to MainActivity hides the GIF at once.
        shadowOf(main).receiveResult(promotion.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.iv_gif_activity_main).getVisibility());
    }
}
