package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.adapters.NewsFeedAdapter;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.iraj.models.NewsFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.GetNewsFeeds;

/**
 * News feed fragment.
 *
 * @see Fragment
 * @see IAsyncResponse
 */
public class NewsFeedFragment extends Fragment implements IAsyncResponse {
    /**
     * onProcessFinished branches on these request codes as msg.what, so the two values must stay
     * distinct. GET replaces the list, and UPDATE refreshes the existing rows.
     */
    public static final int GET_NEWS_FEED = -1;
    private static final int UPDATE_NEWS_FEED_DETAILS = 100;

    //views' references.
    private RecyclerView recyclerView;
    private NewsFeedAdapter adapter;
    private LinearLayoutManager layoutManager;

    //data.
    private ArrayList<NewsFeed> feeds;

    //others.
    private Activity mActivity;
    private ProgressBar progressBar;
    private RelativeLayout parentView;
    private ImageView ivTopCover;

    /**
     * Get a set instance for this fragment
     *
     * @return set fragment instance.
     */
    public static NewsFeedFragment getInstance() {
        return new NewsFeedFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs before onCreate, which needs mActivity to read the saved file.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The cached feeds are read before the view is built, so the list can show at once. feeds
        // may still be null here.
        readSavedJsonFromFile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        // This must run first, because setDataToAdapter uses progressBar and recyclerView.
        initializeViews(view);

        //set data to adapter from saved data on file.
        setDataToAdapter();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The fetch starts only once the view exists, because both the result handler and the
        // offline path touch progressBar, recyclerView and parentView.
        super.onActivityCreated(savedInstanceState);
        //get data from server.
        fetchDataFromServer(true, GET_NEWS_FEED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is saved under "news_feed", the key readSavedJsonFromFile reads, so the next
        // start shows it before the server answers.
        if (feeds != null)
            AppHandler.writeOnFile(mActivity, "news_feed", feeds);
    }

    private void initializeViews(View view) {
        //initialize.
        recyclerView = view.findViewById(R.id.recycler_view_fragment_news_feed);
        progressBar = view.findViewById(R.id.progressbar_fragment_news_feed);
        parentView = view.findViewById(R.id.parent_layout_fragment_news_feed);
        ivTopCover = view.findViewById(R.id.iv_cover_top_fragment_news_feed);

        //set top banner cover image height, according to screen size.
        setTopImageHeight();

        //recycler view.
        recyclerView.setHasFixedSize(true);
        // With no item animator, the many notifyItemChanged calls redraw rows without a change
        // animation.
        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);

        //set ad visibility handler on scroll listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ad visibility is re-evaluated on every scroll callback, using the same
                // layoutManager the list uses.
                super.onScrolled(recyclerView, dx, dy);
                ((MainActivity) mActivity).handleAdVisibility(layoutManager);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is skipped before attach, while mActivity is still null.
        if (isVisibleToUser && mActivity != null) {
            ((MainActivity) mActivity).handleAdVisibility(layoutManager);
        }
    }

    /**
     * Read already existed news feeds.
     */
    private void readSavedJsonFromFile() {
        Object obj;
        obj = AppHandler.readFromFile(mActivity, "news_feed");
        // This unchecked cast expects the "news_feed" file to hold an ArrayList<NewsFeed>, as
        // onPause writes it.
        feeds = (ArrayList<NewsFeed>) obj;
        //set news feed data to application class, for the use of comments and likes.
        ((Application) mActivity.getApplication()).setFeeds(feeds);
    }

    /**
     * Fetch news feed data from server.
     *
     * @param allowShowMsgs is used to check whether view should be appeared while no internet
     */
    public void fetchDataFromServer(boolean allowShowMsgs, int requestCode) {
        // A page the pager has not created yet is not attached; it fetches once it is created.
        if (mActivity == null) {
            return;
        }
        // allowShowMsgs is false for background refreshes, so those show nothing when offline.
        if (AppHandler.isNetworkAvailable(mActivity)) {
            GetNewsFeeds getNewsFeedAsync = new GetNewsFeeds(mActivity, requestCode);
            getNewsFeedAsync.setAsyncResponse(this);
            getNewsFeedAsync.execute();
        } else {
            //check whether should appear view while no internet.
            if (allowShowMsgs) {
                // With nothing to show, a full-screen message with a retry button appears. With
                // cached items, only a snackbar appears, so the list stays visible.
                if (feeds == null || feeds.size() == 0)
                    addMessageViewToParent(getString(R.string.msg_no_internet), getString(R.string.btn_try_again), R.drawable.icon_no_internet);
                else
                    AppHandler.showSnackBar(recyclerView, getString(R.string.msg_no_internet), Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onProcessFinished(Message msg) {
        // The progress bar is hidden for every result. A null or empty result leaves the current
        // list untouched.
        progressBar.setVisibility(View.GONE);
        //get arrays and convert them to array list.
        Object[] output = (Object[]) msg.obj;
        if (output[0] != null) {
            ArrayList<NewsFeed> fetchedFeeds = (ArrayList<NewsFeed>) output[0];
            if (fetchedFeeds.size() > 0) {
                // GET swaps in the new list and rebuilds the adapter. UPDATE keeps the existing
                // list object and only refreshes its rows. Any other msg.what is ignored.
                if (msg.what == GET_NEWS_FEED) {
                    feeds = fetchedFeeds;
                    //set feeds to application class.
                    ((Application) mActivity.getApplication()).setFeeds(feeds);
                    setDataToAdapter();
                } else if (msg.what == UPDATE_NEWS_FEED_DETAILS) {
                    feeds.clear();
                    feeds.addAll(fetchedFeeds);
                    updateNewsFeedDetails();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 brings one edited item back. Request code 8 only triggers a full
        // background refresh.
        if (requestCode == MainActivity.REQUEST_CODE_OPENING_NEWS_FEED) {
            if (data != null && data.getExtras() != null) {
                // Only a "message" value of 200 together with a "news_feed" extra is handled, and
                // other results are dropped.
                switch (data.getExtras().getInt("message")) {
                    case 200:
                        Bundle bundle = data.getExtras();
                        if (bundle.containsKey("news_feed")) {
                            int position = bundle.getInt("news_feed_position");
                            NewsFeed feed = (NewsFeed) bundle.getSerializable("news_feed");
                            // position must index into feeds. The stored item is updated in place
                            // from the returned one. A null returned item leaves it unchanged, but
                            // the row is still notified and a refresh still runs.
                            NewsFeed listedFeed = feeds.get(position);

                            if (feed != null) {
                                listedFeed.setLikes(feed.getLikes());
                                listedFeed.setComments(feed.getComments());
                                listedFeed.setLiked(feed.isLiked());
                            }

                            //update specific news feed item.
                            adapter.notifyItemChanged(position, feed);
                            //update all news feed data through server as a background task.
                            fetchDataFromServer(false, UPDATE_NEWS_FEED_DETAILS);
                        }
                        break;
                }
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_LOGIN_CHANGE) {
            //update all news feed data through server as a background task.
            fetchDataFromServer(false, UPDATE_NEWS_FEED_DETAILS);
        }
    }

    /**
     * Add message view to parent, when no internet.
     *
     * @param message
     * @param btnText
     * @param icon
     */
    private void addMessageViewToParent(String message, String btnText, int icon) {
        progressBar.setVisibility(View.GONE);

        //set button listener.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // The message view is removed before refetching, so an offline retry adds a fresh
                // one rather than a second copy.
                int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                parentView.removeViewAt(index);
                fetchDataFromServer(true, GET_NEWS_FEED);
            }
        };

        //create view.
        AppHandler.showMessageForEmptyScreen(mActivity, parentView, icon, message, btnText, buttonListener, true);
    }

    /**
     * Set news feed data to adapter, to perform in recycler view.
     */
    private void setDataToAdapter() {
        // A null or empty list shows the progress bar and is replaced by an empty list. After this
        // call feeds is never null.
        if (feeds != null && feeds.size() > 0)
            progressBar.setVisibility(View.GONE);
        else {
            progressBar.setVisibility(View.VISIBLE);
            feeds = new ArrayList<>();
        }

        // A new adapter is built on every call, which only onCreateView and the GET result reach.
        adapter = new NewsFeedAdapter(mActivity, feeds);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Update news feed details including likes and comments.
     */
    private void updateNewsFeedDetails() {
        int count = 0;
        for (NewsFeed feed : feeds) {
            // Each row is notified with its own feed as payload, one call per position, so 12
            // feeds give positions 0 to 11.
            adapter.notifyItemChanged(count, feed);
            count++;
        }
    }

    /**
     * Set height of the top banner cover image, according to screen size.
     */
    private void setTopImageHeight() {
        Point point = AppHandler.getDisplayMetricsInPointObject(mActivity);
        // The banner gets a quarter of the display height, e.g. 1920 / 4 = 480, and requestLayout
        // applies the edited params.
        ivTopCover.getLayoutParams().height = point.y / 4;
        ivTopCover.requestLayout();
    }
}
