/*
 * Covers the news tab and the post detail screen with its comments, against the replacement
 * server. Tests open the tab through the main pager and open a post the way a tap on its row does.
 * They then type, send and wait on the looper for the server's answers. Login state lives in the
 * "iraj" preferences (user_id and the Facebook fields) plus the Facebook session, and openPost
 * writes both before the screen opens. The server lives for the whole run and tests add comments
 * to post 1, so counts are read from the server or the screen at run time.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.NewsFeedDetailActivity;
import lk.bhasha.iraj.fragments.CommentFragment;
import lk.bhasha.iraj.models.Comment;
import lk.bhasha.iraj.models.NewsFeed;
import lk.bhasha.iraj.utils.DownloadManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * The pager builds the news page only when it is shown, so its list is waited for before use.
     */
    private static RecyclerView openNewsTab(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager_activity_main)).setCurrentItem(0);
        Host.idleUntil("the news tab", () -> activity.findViewById(R.id.recycler_view_fragment_news_feed) != null);
        return activity.findViewById(R.id.recycler_view_fragment_news_feed);
    }

    /**
     * Only rows laid out on screen have a view holder, so the row is scrolled to and waited for.
     * This lets the text be read at any position, not just the visible ones.
     */
    private static String rowText(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        Host.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsThePostsFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openNewsTab(activity);
        // The seed holds three posts; the list fills once the fetch answers.
        Host.idleUntil("the posts", () -> list.getAdapter().getItemCount() == 3);

        assertEquals("New song out this Friday!", rowText(list, 0, R.id.tv_news_feed_description_component_news_feed));
        assertEquals("42 likes", rowText(list, 0, R.id.tv_like_count_component_news_feed));
        // Post 1's comment count is taken from the server, because earlier tests in the run may
        // have added to it.
        assertEquals(Host.SERVER.comments(1).size() + " comments", rowText(list, 0, R.id.tv_comment_count_component_news_feed));
        assertEquals("1 like", rowText(list, 1, R.id.tv_like_count_component_news_feed));
        assertEquals("0 comment", rowText(list, 1, R.id.tv_comment_count_component_news_feed));
        // The second post has no image, so its image view is gone rather than left empty.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_feed_image_component_news_feed).getVisibility());
    }

    @Test
    public void offlineShowsTheCachedPostsOrTheRetryMessage() {
        // Offline with nothing cached, the tab shows a message with a retry button instead of the
        // list.
        Host.setOnline(false);
        ActivityController<MainActivity> firstRun = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = firstRun.get();
        openNewsTab(first);
        View newsTab = first.findViewById(R.id.parent_layout_fragment_news_feed);
        View retry = newsTab.findViewById(R.id.btn_try_again_component_message);
        assertNotNull("offline with nothing cached shows the message", retry);
        assertEquals("No internet connection", ((TextView) newsTab.findViewById(R.id.tv_message_component_message)).getText().toString());

        Host.setOnline(true);
        // Back online, retry fetches the posts and removes the message view from the layout, so it
        // can no longer be found.
        retry.performClick();
        RecyclerView list = first.findViewById(R.id.recycler_view_fragment_news_feed);
        Host.idleUntil("the posts after retry", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(null, newsTab.findViewById(R.id.btn_try_again_component_message));
        firstRun.pause();

        Host.setOnline(false);
        // A fresh launch, still offline, shows the three posts the first run stored instead of the
        // message.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = openNewsTab(second);
        assertEquals(3, cached.getAdapter().getItemCount());
        assertEquals(null, second.findViewById(R.id.parent_layout_fragment_news_feed).findViewById(R.id.btn_try_again_component_message));
    }

    /**
     * Opens the first post's detail as the list does, with a logged-in user (or none for 0).
     */
    private static ActivityController<NewsFeedDetailActivity> openFirstPost(MainActivity main, int userId) {
        return openPost(main, 0, userId);
    }

    private static ActivityController<NewsFeedDetailActivity> openPost(MainActivity main, int position, int userId) {
        // Written with commit before the detail opens, so the screen finds them when it is
        // created. userId 0 means no user; any other value also sets a Facebook session.
        RuntimeEnvironment.getApplication().getSharedPreferences("iraj", Context.MODE_PRIVATE).edit()
                .putInt("user_id", userId).putString("fb_user_name", "Nimal Perera").putString("fb_user_id", "1001").commit();
        if (userId != 0) {
            Host.loggedInToFacebook();
        }
        RecyclerView list = openNewsTab(main);
        Host.idleUntil("the posts", () -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        Host.idleUntil("the post", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inner_layout_component_news_feed).performClick();
        // The list starts the detail for a result. The same intent then builds the detail, so it
        // gets the post the row passed.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsFeedDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsFeedDetailActivity.class, intent).setup();
    }

    private static RecyclerView comments(Activity detail) {
        return detail.findViewById(R.id.recycler_view_fragment_comment);
    }

    private static void typeAndSend(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_comment_activity_news_feed_detail)).setText(text);
        detail.findViewById(R.id.iv_send_activity_news_feed_detail).performClick();
    }

    @Test
    public void addedCommentTakesTheServerIdAndTheCountReachesTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<NewsFeedDetailActivity> controller = openFirstPost(main, 1);
        NewsFeedDetailActivity detail = controller.get();
        // The count is taken from the server, then the screen is waited on until it shows the same
        // number.
        int before = Host.SERVER.comments(1).size();
        Host.idleUntil("the comments", () -> comments(detail).getAdapter().getItemCount() == before);
        String after = (before + 1) + " comments";

        // Sending adds the row at once under a negative id and raises the count text before the
        // server answers.
        typeAndSend(detail, "Great news");
        assertEquals(before + 1, comments(detail).getAdapter().getItemCount());
        Comment added = commentAt(detail, before);
        assertEquals("Great news", added.getComment());
        assertTrue("shown at once under a temporary id", added.getComment_id() < 0);
        Host.idleUntil("the new row", () -> comments(detail).findViewHolderForAdapterPosition(before) != null);
        assertEquals("Great news", ((TextView) comments(detail).findViewHolderForAdapterPosition(before).itemView
                .findViewById(R.id.tv_comment_component_comment_item)).getText().toString());
        assertEquals(after, ((TextView) detail.findViewById(R.id.tv_comment_count_component_news_feed)).getText().toString());

        // The server's answer replaces the temporary id with a positive one, and the server holds
        // the comment at the same index.
        Host.idleUntil("the server's id", () -> commentAt(detail, before).getComment_id() > 0);
        assertEquals(before + 1, Host.SERVER.comments(1).size());
        assertEquals("Great news", Host.SERVER.comments(1).get(before).getAsJsonObject().get("comment").getAsString());

        // The result is read after finish. It is handed to the main screen together with the
        // detail's own intent, so the request it answers can be matched. The first row then shows
        // the new count.
        detail.finish();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(200, result.getIntExtra("message", 0));
        assertEquals(before + 1, ((NewsFeed) result.getSerializableExtra("news_feed")).getComments());
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, result);
        RecyclerView list = main.findViewById(R.id.recycler_view_fragment_news_feed);
        Host.idleUntil("the row's new count", () -> after.equals(rowText(list, 0, R.id.tv_comment_count_component_news_feed)));
    }

    /**
     * Posts a comment as user 1 on post 1 straight through DownloadManager, so an open screen can
     * learn of it only by polling. A null answer fails the test.
     */
    private static void commentOnTheServer(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "1");
        params.put("post_id", "1");
        params.put("comment", text);
        assertNotNull(new DownloadManager(RuntimeEnvironment.getApplication())
                .getJsonResponse(Host.SERVER.appBase() + "comment", params, DownloadManager.POST));
    }

    @Test
    public void commentsArePolledEveryFiveSecondsUntilTheViewGoes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<NewsFeedDetailActivity> controller = openFirstPost(main, 1);
        NewsFeedDetailActivity detail = controller.get();
        Host.idleUntil("the comments", () -> comments(detail).getAdapter().getItemCount() >= 2);
        int before = comments(detail).getAdapter().getItemCount();

        commentOnTheServer("Someone else's");
        // Five seconds of looper time reach the next poll, and its answer is then waited for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.idleUntil("the polled comment", () -> comments(detail).getAdapter().getItemCount() == before + 1);
        assertEquals((before + 1) + " comments", ((TextView) detail.findViewById(R.id.tv_comment_count_component_news_feed)).getText().toString());

        // The adapter is kept so its count can still be read after the screen is destroyed.
        RecyclerView.Adapter<?> adapter = comments(detail).getAdapter();
        controller.pause().stop().destroy();
        commentOnTheServer("Too late");
        // Six seconds cover a whole poll interval, so an unchanged count shows no poll ran after
        // destroy.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(before + 1, adapter.getItemCount());

        // a screen closed before its first answer starts no polling either
        ActivityController<NewsFeedDetailActivity> early = Robolectric.buildActivity(NewsFeedDetailActivity.class, detail.getIntent()).create().start();
        RecyclerView.Adapter<?> earlyAdapter = comments(early.get()).getAdapter();
        early.stop().destroy();
        Host.idleUntil("its first answer", () -> earlyAdapter.getItemCount() == before + 2);
        commentOnTheServer("Later still");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A further real second lets any late background answer reach the looper before the count
        // is checked.
        Host.idleASecond();
        assertEquals(before + 2, earlyAdapter.getItemCount());
    }

    @Test
    public void failedPollKeepsTheShownComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFeedDetailActivity detail = openFirstPost(main, 1).get();
        Host.idleUntil("the comments", () -> comments(detail).getAdapter().getItemCount() >= 2);
        // A failure is built in the shape the fragment handles and given straight to
        // onProcessFinished, with no network involved. It uses the same what value and an array
        // holding no result, the error text and false.
        Message failed = new Message();
        failed.what = 100;
        failed.obj = new Object[]{null, "Something went wrong. Please try again.", false};
        ((CommentFragment) detail.getSupportFragmentManager().findFragmentById(R.id.layout_comments_activity_news_feed_detail)).onProcessFinished(failed);
        // The list already shown stays visible instead of being swapped for a message.
        assertEquals(View.VISIBLE, comments(detail).getVisibility());
    }

    @Test
    public void failedCommentIsRemovedAndTheCountLowered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With user 999 the send is refused, and the test waits for that refusal.
        NewsFeedDetailActivity detail = openFirstPost(main, 999).get();
        Host.idleUntil("the comments", () -> comments(detail).getAdapter().getItemCount() >= 2);
        int before = comments(detail).getAdapter().getItemCount();
        TextView count = detail.findViewById(R.id.tv_comment_count_component_news_feed);
        String countBefore = count.getText().toString();

        typeAndSend(detail, "Refused");
        assertEquals(before + 1, comments(detail).getAdapter().getItemCount());
        // The row shown at once goes away again when the failure arrives, and the count text
        // returns to its earlier value.
        Host.idleUntil("the failure", () -> comments(detail).getAdapter().getItemCount() == before);
        for (int i = 0; i < before; i++) {
            assertTrue("the failed comment went, the others stay", !"Refused".equals(commentAt(detail, i).getComment()));
        }
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(countBefore, count.getText().toString());

        // on a post without comments the failed one empties the list; the next one shows again
        NewsFeedDetailActivity empty = openPost(main, 2, 999).get();
        typeAndSend(empty, "Refused");
        Host.idleUntil("the failure", () -> comments(empty).getAdapter().getItemCount() == 0);
        // After the list has been emptied, the next comment shows as its only row and the list is
        // visible again.
        RuntimeEnvironment.getApplication().getSharedPreferences("iraj", Context.MODE_PRIVATE).edit().putInt("user_id", 1).commit();
        typeAndSend(empty, "Second try");
        assertEquals(1, comments(empty).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, comments(empty).getVisibility());
    }

    @Test
    public void userWhoIsNotLoggedInIsAskedToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFeedDetailActivity detail = openFirstPost(main, 0).get();
        Host.idleUntil("the comments", () -> comments(detail).getAdapter().getItemCount() >= 2);
        int before = comments(detail).getAdapter().getItemCount();
        typeAndSend(detail, "Hello");
        // With no user the comment is not added, and a login prompt is toasted instead.
        assertEquals("Please login to comment", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments(detail).getAdapter().getItemCount());

        // logged in, then out with the menu: prefs keep the user as logout leaves them
        NewsFeedDetailActivity loggedOut = openFirstPost(main, 1001).get();
        Host.idleUntil("the comments", () -> comments(loggedOut).getAdapter().getItemCount() == before);
        // While a user is logged in, the login menu item offers to log out. The positive button
        // confirms it, and idling delivers the toast.
        shadowOf(loggedOut).clickMenuItem(R.id.menu_item_login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        typeAndSend(loggedOut, "Hello");
        assertEquals("Please login to comment", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments(loggedOut).getAdapter().getItemCount());
        // The server's count is unchanged, so neither refused send reached it.
        assertEquals(before, Host.SERVER.comments(1).size());
    }

    /**
     * Reads the adapter's private "comments" list by reflection, to see comment ids the rows do
     * not show; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static Comment commentAt(Activity detail, int position) {
        java.util.List<Comment> list = org.robolectric.util.ReflectionHelpers.getField(comments(detail).getAdapter(), "comments");
        return list.get(position);
    }
}
