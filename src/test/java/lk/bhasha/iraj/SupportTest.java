/*
 * Robolectric tests of the support chat, checked against the server exposed as Host.SERVER. Each
 * test reaches the chat through SupportActivity, through ChatFragment added to AboutUsActivity, or
 * through NotificationBroadcastReceiver. It then checks two things: the history read back from app
 * storage by AppHandler.readChatHistory, and the messages the server has stored. A message reaches
 * the server only some time after it is sent, so tests wait on the server's message count. The
 * greeting and the wait reply appear only after the main looper is idled for set times. The file
 * also covers refused SDK authentication and CustomAlertDialog.
 */
package lk.bhasha.iraj;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.iraj.activities.AboutUsActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.fragments.ChatFragment;
import lk.bhasha.iraj.models.AlertDialogData;
import lk.bhasha.iraj.utils.CustomAlertDialog;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * Reads the stored history on every call, so each assertion sees what has been persisted, not
     * what a list adapter holds.
     */
    private static List<SupportChat> history() {
        return AppHandler.readChatHistory(RuntimeEnvironment.getApplication());
    }

    private static int messagesOnServer() {
        return Host.SERVER.getSupportMessages().size();
    }

    /**
     * Assumes the server holds at least one message; on an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject lastOnServer() {
        List<JsonObject> messages = Host.SERVER.getSupportMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Works for any activity whose layout contains the chat views, including AboutUsActivity with
     * ChatFragment added.
     */
    private static void typeAndSend(Activity host, String text) {
        ((EditText) host.findViewById(R.id.edt_support_message)).setText(text);
        host.findViewById(R.id.img_send).performClick();
    }

    @Test
    public void menuEntryOpensSupportWhichGreetsAnEmptyHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click only records the intent; the support screen is then built from that same
        // intent.
        shadowOf(main).clickMenuItem(BhashaActivity.MENU_ITEM_SUPPORT);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        // The history is still empty right after setup. The greeting is stored only after one
        // second of main-looper time, as SUPPORT_USER, and it gives the message list its single
        // row.
        assertEquals(0, history().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, history().size());
        assertTrue(history().get(0).getMessage().startsWith("Ayubowan! Let us know if you have any issues, concerns or feedback on Iraj App."));
        assertEquals(SupportActivity.SUPPORT_USER, history().get(0).getUser());
        assertEquals(1, ((RecyclerView) support.findViewById(R.id.recycler_messages)).getAdapter().getItemCount());
    }

    @Test
    public void sentMessageReachesTheServerAndTheWaitReplyFollows() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The looper is idled first so the greeting is already stored before the send, and before
        // is read only after that.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        int before = messagesOnServer();
        typeAndSend(support, "The audio stops");
        Host.idleUntil("the message on the server", () -> messagesOnServer() == before + 1);
        // The server receives JSON in which the typed text sits under FEEDBACK and the app's
        // package name under APP.
        assertEquals("The audio stops", lastOnServer().get("FEEDBACK").getAsString());
        assertEquals("lk.bhasha.iraj", lastOnServer().get("APP").getAsString());

        // Five more seconds let the wait reply arrive, so the stored order ends with the user's
        // message (APP_USER) and then the reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<SupportChat> chats = history();
        assertEquals("The audio stops", chats.get(chats.size() - 2).getMessage());
        assertEquals(SupportActivity.APP_USER, chats.get(chats.size() - 2).getUser());
        assertEquals("Thanks for your message! We will get back to you soon.", chats.get(chats.size() - 1).getMessage());
    }

    @Test
    public void offlineMessageIsNotSent() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Connectivity is switched off only after setup, so the greeting path runs online and only
        // the send runs offline.
        Host.setOnline(false);
        typeAndSend(support, "Hello?");
        // The toast is the only feedback; the loop then checks that the text never entered the
        // history. The server is not checked here.
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        for (SupportChat chat : history()) {
            assertTrue(!chat.getMessage().equals("Hello?"));
        }
    }

    /**
     * Builds the intent a notification's direct-reply action delivers. It carries the
     * "reply_action" action, the push id, and the typed text attached through RemoteInput under
     * "reply_message", the same key given to the Builder and used in the Bundle, so
     * RemoteInput.getResultsFromIntent can read it back.
     */
    private static Intent reply(String text, int pushId) {
        Intent intent = new Intent("reply_action").putExtra("notification_push_id", pushId);
        Bundle results = new Bundle();
        results.putCharSequence("reply_message", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply_message").build()}, intent, results);
        return intent;
    }

    @Test
    public void notificationReplySendsItsText() {
        int before = messagesOnServer();
        // The receiver is called directly with no chat open. Push id 41 is expected on the server
        // as the string "41" under IID.
        new NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), reply("Thanks, it works", 41));
        Host.idleUntil("the reply on the server", () -> messagesOnServer() == before + 1);
        assertEquals("Thanks, it works", lastOnServer().get("FEEDBACK").getAsString());
        assertEquals("41", lastOnServer().get("IID").getAsString());
    }

    @Test
    public void notificationReplyToAnOpenChatShowsAsTheUsersMessage() {
        Robolectric.buildActivity(SupportActivity.class).setup();
        int before = messagesOnServer();
        new NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), reply("Still there?", 42));
        // With SupportActivity open, one main-looper idle is expected to append the reply to
        // history as the user's message. The final wait also checks that the reply reached the
        // server.
        shadowOf(getMainLooper()).idle();
        SupportChat last = history().get(history().size() - 1);
        assertEquals("Still there?", last.getMessage());
        assertEquals(SupportActivity.APP_USER, last.getUser());
        Host.idleUntil("the reply on the server", () -> messagesOnServer() == before + 1);
    }

    @Test
    public void supportOpenedFromAReplySendsIt() {
        // Two entry points are checked: SupportActivity started with a reply intent, and
        // ChatFragment added to an activity whose intent carries one.
        Intent intent = reply("From the notification", 43).setClass(RuntimeEnvironment.getApplication(), SupportActivity.class);
        int before = messagesOnServer();
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class, intent).setup();
        Host.idleUntil("the reply on the server", () -> messagesOnServer() == before + 1);
        assertEquals("From the notification", lastOnServer().get("FEEDBACK").getAsString());
        // recreate() rebuilds the activity with the same intent. The count must stay at before + 1
        // after a second, so the reply is sent once and not again for the rebuilt instance.
        support.recreate();
        Host.idleASecond();
        assertEquals("sent once, not again on rotation", before + 1, messagesOnServer());

        Intent toHost = reply("To the fragment", 44).setClass(RuntimeEnvironment.getApplication(), AboutUsActivity.class);
        ActivityController<AboutUsActivity> host = Robolectric.buildActivity(AboutUsActivity.class, toHost).setup();
        // The fragment reads the reply from its host activity's intent (push id 44). The count
        // rises to before + 2 and must stay there after the host is recreated.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ChatFragment.getInstance()).commitNow();
        Host.idleUntil("the fragment's reply on the server", () -> messagesOnServer() == before + 2);
        host.recreate();
        Host.idleASecond();
        assertEquals(before + 2, messagesOnServer());
    }

    @Test
    public void chatFragmentChatsInsideAnotherActivity() {
        AppCompatActivity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the idle that follows.
        // The greeting is index 0, which puts the sent message at index 1.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ChatFragment.getInstance()).commitNow();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the greeting", 1, history().size());

        int before = messagesOnServer();
        typeAndSend(host, "From the fragment");
        Host.idleUntil("the message on the server", () -> messagesOnServer() == before + 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("From the fragment", history().get(1).getMessage());
    }

    @Test
    public void authenticationIsRefusedAndTheAppGoesOn() {
        // The count is read before MainActivity starts, so any rise comes from the authentication
        // request made during its startup. The activity must not be finishing after the refusal.
        int before = Host.SERVER.getRefusedAuthentications();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil("the refusal", () -> Host.SERVER.getRefusedAuthentications() > before);
        assertTrue(!main.isFinishing());
    }

    private static AlertDialog showDialog(String title, String negative, List<Integer> clicks) {
        AppCompatActivity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The click listener records its which argument, so the test can tell which button fired.
        // Yes is always the positive label.
        CustomAlertDialog.getInstance(new AlertDialogData(title, "Delete the history?", "Yes", negative,
                (dialog, which) -> clicks.add(which))).show(host.getSupportFragmentManager(), "dialog");
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the fragment is looked up by tag and its dialog cast to the support AlertDialog.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ((CustomAlertDialog) host.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void customDialogShowsTitleMessageAndBothButtons() {
        List<Integer> clicks = new ArrayList<>();
        AlertDialog dialog = showDialog("Support", "No", clicks);
        assertEquals("Support", ((TextView) dialog.findViewById(R.id.tv_header_component_custom_dialog)).getText().toString());
        assertEquals("Delete the history?", ((TextView) dialog.findViewById(R.id.tv_message_component_custom_dialog)).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive click must reach the listener exactly once, as BUTTON_POSITIVE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void customDialogWithoutTitleOrNegativeLabelHidesThem() {
        // An empty title and a null negative label are both expected to hide their views (GONE)
        // rather than show them blank.
        AlertDialog dialog = showDialog("", null, new ArrayList<>());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_header_component_custom_dialog).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
