/*
 * Shows the comments of one post, whose id comes from the "post_id" argument, and keeps them
 * current by polling. The first fetch fills the list; after its response a Handler fetches again
 * every 5 seconds, and each later result only appends the comments beyond the current count. New
 * comments are shown at once: addComment posts the comment under its temporary id, and the post
 * response either swaps in the server id or removes the comment again. Responses from both tasks
 * arrive in onProcessFinished, keyed by msg.what, and progress goes to the host activity as
 * IFragmentCommunicator bundles. Polling stops in onDestroyView.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.NewsFeedDetailActivity;
import lk.bhasha.iraj.adapters.CommentAdapter;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.iraj.interfaces.IFragmentCommunicator;
import lk.bhasha.iraj.models.Comment;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.CommentPostAsync;
import lk.bhasha.iraj.utils.GetComments;
import lk.bhasha.sdk.SettRenderingEngine;

public class CommentFragment extends Fragment implements IAsyncResponse {
    /**
     * The request codes come back as msg.what and are also sent to the host under the "message"
     * key.
     */
    private static final int REQUEST_CODE_GET_COMMENTS = 100;
    private static final int REQUEST_CODE_POST_COMMENTS = 101;
    private static final String POST_ID = "post_id";
    private Activity mActivity;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * -1 marks a fragment created without a post id; every fetch is then skipped.
     */
    private int postId = -1;
    /**
     * Created in the constructor so it exists before any view; the CommentAdapter is built with
     * it, and every change here is followed by an adapter notify call.
     */
    private ArrayList<Comment> commentList;
    /**
     * This instance's polling. Null means polling has not started or was stopped.
     */
    private Handler handler;
    /**
     * The polling task; kept so onDestroyView can remove it.
     */
    private Runnable runnable;

    public static CommentFragment getInstance(int post_id) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POST_ID, post_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CommentFragment() {
        commentList = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postId = getArguments().getInt(POST_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        // The order matters: the fetch response uses both recyclerView and adapter, so they are
        // set up before the fetch starts.
        initializeViews(view);
        setDataToAdapter();
        fetchDataFromServer();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing handler also ends a run that is already executing, because the runnable reposts
        // itself only while handler is non-null.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
    }

    @Override
    public void onProcessFinished(Message msg) {
        switch (msg.what) {
            case REQUEST_CODE_GET_COMMENTS:
                // The result array holds the payload at index 0, an error message at index 1 and
                // the success flag at index 2.
                Object obj[] = (Object[]) msg.obj;
                boolean isSuccess = (boolean) obj[2];

                Bundle bundle = new Bundle();
                // The host is told about every fetch response, whether it succeeded or failed.
                bundle.putInt("message", REQUEST_CODE_GET_COMMENTS);
                sendMessageToActivity(bundle);

                if (isSuccess) {
                    ArrayList<Comment> comments = (ArrayList<Comment>) obj[0];

                    if (comments.size() > 0) {
                        // If recycler view contains no data and polling has not started yet
                        if (commentList.size() == 0 && handler == null) {
                            commentList.addAll(comments);
                            adapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // Once the list holds data or polling is running, only newer comments
                            // are merged in.
                            updateComments(comments);
                        }
                    }
                } else if (handler == null) {
                    // Only the first fetch's failure is told; a failed poll keeps the comments
                    // shown and the next poll tries again.
                    String errorMessage = (String) obj[1];
                    AppHandler.showToast(mActivity, errorMessage, Toast.LENGTH_SHORT);
                    recyclerView.setVisibility(View.GONE);
                }
                // Polling starts after the first response, whatever its result, unless the view
                // has gone meanwhile. Each run fetches, then reschedules itself.
                if (handler == null && getView() != null) {
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            fetchDataFromServer();
                            // Null after onDestroyView, which ends the loop.
                            if (handler != null) {
                                handler.postDelayed(this, 5000);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 5000);
                }
                break;

            case REQUEST_CODE_POST_COMMENTS:
                obj = (Object[]) msg.obj;
                isSuccess = (boolean) obj[2];

                if (isSuccess) {
                    // arg1 carries the temporary id handed to CommentPostAsync; the first comment
                    // with that id takes the server id from obj[0].
                    int tempId = msg.arg1;
                    for (Comment comment : commentList) {
                        if (comment.getComment_id() == tempId) {
                            comment.setComment_id((int) obj[0]);
                            break;
                        }
                    }
                } else {
                    String errorMessage = (String) obj[1];
                    AppHandler.showToast(mActivity, errorMessage, Toast.LENGTH_SHORT);
                    // The host's comment count is lowered only when the host is
                    // NewsFeedDetailActivity.
                    if (mActivity instanceof NewsFeedDetailActivity) {
                        ((NewsFeedDetailActivity) mActivity).changeCommentCount(false);
                    }
                    applyUiChangesForFailure(msg.arg1);
                }
                break;
        }
    }

    /**
     * Fetching Server data is completed
     *
     * @param newComments Set of latest comments fetched from server
     */
    private void updateComments(ArrayList<Comment> newComments) {
        // If recycler view already contains data
        if (newComments.size() > commentList.size()) {
            // Only the tail beyond the local count is taken, so the server list is treated as the
            // local list followed by newer entries. Example: 3 shown and 5 fetched gives
            // newCommentSize 2 and commentPosition 3, so items 3 and 4 are appended. An equal or
            // smaller server list changes nothing.
            int newCommentSize = newComments.size() - commentList.size(); // Number of new comments from the comment set fetched from server
            int commentPosition = newComments.size() - newCommentSize;
            for (int i = 0; i < newCommentSize; i++) {
                commentList.add(newComments.get(commentPosition + i));
            }
            adapter.notifyItemRangeInserted(commentPosition, newCommentSize); // Number of new comments
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.smoothScrollToPosition(0);
            resizeRecyclerView();
            scrollToBottom();

            Bundle bundle = new Bundle();
            bundle.putInt("message", REQUEST_CODE_POST_COMMENTS);
            // The host receives the server's total count, not the number just added.
            bundle.putInt("comment_count", newComments.size());
            sendMessageToActivity(bundle);
        }
    }

    /**
     * Determine whether scroll view is at bottom
     *
     * @return true if scroll view is at bottom otherwise false
     */
    private boolean isScrollViewAtBottom() {
        boolean state;
        // Requires the host to be NewsFeedDetailActivity; the cast fails for any other activity.
        ScrollView scrollView = ((NewsFeedDetailActivity) mActivity).getScrollView();
        ViewGroup vGroup = (ViewGroup) scrollView.findViewById(R.id.layout_main_wrapper_activity_news_feed_detail);
        View view = vGroup.getChildAt(vGroup.getChildCount() - 1);
        // The distance from the last child's bottom edge to the visible bottom edge. Example:
        // bottom 2000, height 800 and scrollY 1200 give 0, which counts as at the bottom.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff <= 0) {
            state = true;
        } else {
            state = false;
        }
        return state;
    }

    /**
     * Scroll to the bottom of scroll view if scroll view is already at bottom
     */
    private void scrollToBottom() {
        if (isScrollViewAtBottom()) {
            Bundle bundle = new Bundle();
            // Code 102 is sent to the host only when the scroll view was already at the bottom, so
            // a reader who has scrolled up is not moved.
            bundle.putInt("message", 102);
            sendMessageToActivity(bundle);
        }
    }

    /**
     * Send a message to parent activity
     *
     * @param bundle Bundle message consists message and string
     */
    private void sendMessageToActivity(Bundle bundle) {
        // When the host does not implement IFragmentCommunicator, the bundle is dropped.
        if (mActivity instanceof IFragmentCommunicator) {
            ((IFragmentCommunicator) mActivity).fragmentCommunicator(bundle);
        }
    }

    /**
     * Initialize view components
     *
     * @param view View
     */
    private void initializeViews(View view) {
        recyclerView = (RecyclerView) (view.findViewById(R.id.recycler_view_fragment_comment));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the outer ScrollView handles scrolling rather than
        // the list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Add data to adapter to adapter view
     */
    private void setDataToAdapter() {
        adapter = new CommentAdapter(mActivity, commentList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetch comments from server
     */
    private void fetchDataFromServer() {
        // Without a post id nothing happens. When offline, the toast appears only while the
        // fragment is attached, and polling goes on trying.
        if (postId != -1) {
            if (AppHandler.isNetworkAvailable(mActivity)) {
                GetComments getCommentsAsync = new GetComments(mActivity, REQUEST_CODE_GET_COMMENTS);
                getCommentsAsync.setAsyncResponse(this);
                getCommentsAsync.execute(String.valueOf(postId));
            } else {
                // To avoid calling getString if not attached with an active activity
                if (isAdded()) {
                    AppHandler.showToast(mActivity, getString(R.string.msg_no_internet_to_load_comments), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Add comment
     *
     * @param comment Comment object
     */
    public void addComment(Comment comment) {
        // The post is started first, with the text as given; the rendered form is written into the
        // same object only afterwards, for display.
        sendCommentToServer(comment);
        applyUiChangesForNewComment(comment);
    }

    /**
     * UI changes for new comment
     *
     * @param newComment New comment
     */
    private void applyUiChangesForNewComment(Comment newComment) {
        SettRenderingEngine settRenderingEngine = new SettRenderingEngine(mActivity);
        // The comment object's own text is replaced by its rendered form.
        newComment.setComment(settRenderingEngine.getSettString(newComment.getComment()));
        commentList.add(newComment);
        adapter.notifyItemInserted(commentList.size() - 1);
        recyclerView.setVisibility(View.VISIBLE);
        resizeRecyclerView();
        scrollToBottom();
    }

    /**
     * Resize RecyclerView for data change
     */
    private void resizeRecyclerView() {
        // New MATCH_PARENT by WRAP_CONTENT params make the list measure to its content again after
        // items change.
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParameters);
        recyclerView.requestLayout();
    }

    /**
     * UI changes for failure: the comment shown under the temporary id goes
     */
    private void applyUiChangesForFailure(int tempId) {
        int index = 0;
        // Expects the temporary id to be in the list; without a match the index runs past the end
        // and get throws.
        while (commentList.get(index).getComment_id() != tempId) {
            index++;
        }
        commentList.remove(index);
        adapter.notifyItemRemoved(index);
        if (commentList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Post comment to server
     *
     * @param comment Comment object
     */
    private void sendCommentToServer(Comment comment) {
        // The comment's current id is handed over as the temporary id and comes back as msg.arg1;
        // the task receives the user id, the post id and the text, in that order.
        CommentPostAsync commentPostAsync = new CommentPostAsync(mActivity, comment.getComment_id(), REQUEST_CODE_POST_COMMENTS);
        commentPostAsync.setAsyncResponse(this);
        commentPostAsync.execute(String.valueOf(comment.getUser_id()), String.valueOf(postId), comment.getComment());
    }
}
