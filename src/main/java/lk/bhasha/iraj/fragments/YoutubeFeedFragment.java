/*
 * Shows a list of YouTube feed entries under a sliding image header, filled first from a copy
 * saved on the device and then from a network fetch. onCreate loads the saved list and hands it to
 * Application. onCreateView binds whatever list it has to a YoutubeFeedAdapter. onActivityCreated
 * then starts GetYoutubeFeeds, whose result comes back through onProcessFinished and rebinds the
 * list and slideshow. Without a network connection, an empty screen gets a retry message view and
 * a filled one gets a snackbar; the options menu offers about, search and Facebook login or
 * logout.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.AboutUsActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.activities.YoutubePlayerActivity;
import lk.bhasha.iraj.adapters.YoutubeFeedAdapter;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.GetYoutubeFeeds;
import lk.bhasha.iraj.utils.Slideshow;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Serves as the IAsyncResponse callback for its own GetYoutubeFeeds task, so the fetch result
 * lands back in this fragment on the main thread's Message.
 */
public class YoutubeFeedFragment extends Fragment implements IAsyncResponse {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Shared by the list adapter, the slideshow pages and their click handlers; it is null until a
     * saved or fetched list is assigned, and a fetch replaces it wholesale rather than adding to
     * it.
     */
    private ArrayList<YoutubeFeed> feeds;
    private RelativeLayout parentView;
    private Activity mActivity;
    private ViewPager slidingImageViewPager;
    /**
     * Stays null until the first non-empty list is shown, which is why onDestroy checks it before
     * stopping.
     */
    private Slideshow slideshow = null;
    private LinearLayoutManager layoutManager;

    public static YoutubeFeedFragment getInstance() {
        return new YoutubeFeedFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads record the host activity, so mActivity is set before onCreate
        // reads the saved file with it.
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The read must come first so Application receives the saved list, which may still be null
        // when nothing was stored.
        readSavedJsonFromFile();
        ((Application) getActivity().getApplicationContext()).setYoutubeFeeds(feeds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_feed, container, false);
        initializeViews(view);
        // Shows the saved list at once; the network fetch that may replace it starts later in
        // onActivityCreated.
        setDataToAdapter();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, because both the result callback and the offline
        // branch use progressBar and recyclerView.
        fetchDataFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (slideshow != null) {
            slideshow.stop();
        }
    }

    private void initializeViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_fragment_youtube_feed);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_fragment_youtube_feed);
        parentView = (RelativeLayout) view.findViewById(R.id.parent_layout_fragment_youtube_feed);
        slidingImageViewPager = (ViewPager) view.findViewById(R.id.view_pager_fragment_youtube_feed);
        // Sizes the header pager once from the screen height before any slides exist.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        setSlideShowSize();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On every scroll the shared layout manager is passed to the host, which must be a
                // MainActivity for this cast to succeed.
                super.onScrolled(recyclerView, dx, dy);
                ((MainActivity) mActivity).handleAdVisibility(layoutManager);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before attach, so the host is asked about ads only once
        // mActivity is known.
        if(isVisibleToUser) {
            if (mActivity != null) {
                ((MainActivity) mActivity).handleAdVisibility(layoutManager);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A current Facebook access token means a logged-in user, so the same menu item is
        // relabelled as logout.
        if(AccessToken.getCurrentAccessToken() != null) {
            menu.findItem(R.id.menu_item_login).setTitle(getString(R.string.menu_item_logout));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_activity_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_about_us:
                Intent aboutIntent = new Intent(mActivity, AboutUsActivity.class);
                startActivity(aboutIntent);
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;

            case R.id.menu_item_login:
                // One menu item toggles: with a token it logs out, otherwise it starts a Facebook
                // login asking for profile and email.
                if(AccessToken.getCurrentAccessToken() != null) {
                    AppHandler.logoutUser(mActivity);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.menu_search:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void readSavedJsonFromFile() {
        Object object = AppHandler.readFromFile(mActivity, "youtube_feed");
        // Unchecked cast of whatever was stored under "youtube_feed"; a null result leaves feeds
        // null, which setDataToAdapter treats like an empty list.
        feeds = (ArrayList<YoutubeFeed>) object;
    }

    private void setDataToAdapter() {
        // A non-empty list hides the spinner and builds the slideshow; otherwise the spinner stays
        // up and feeds becomes an empty list, so the adapter never gets null.
        if(feeds != null && feeds.size() > 0) {
            progressBar.setVisibility(View.GONE);
            createSlideShow();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            feeds = new ArrayList<>();
        }

        YoutubeFeedAdapter adapter = new YoutubeFeedAdapter(mActivity, feeds);
        recyclerView.setAdapter(adapter);
    }

    private void fetchDataFromServer() {
        // Offline handling depends on what is already shown: nothing gives a full-screen retry
        // view, while saved entries only get a short snackbar.
        if(AppHandler.isNetworkAvailable(mActivity)) {
            GetYoutubeFeeds getYoutubeFeeds = new GetYoutubeFeeds(mActivity);
            getYoutubeFeeds.setAsyncResponse(this);
            getYoutubeFeeds.execute();
        } else {
            if(feeds == null || feeds.size() == 0) {
                addMessageViewToParent(getString(R.string.msg_no_internet), getString(R.string.btn_try_again), R.drawable.icon_no_internet);
            } else {
                String message = getString(R.string.msg_no_internet);
                AppHandler.showSnackBar(recyclerView, message, Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onProcessFinished(Message msg) {
        progressBar.setVisibility(View.GONE);
        // The task's Message carries an Object array whose first slot is the new list; a null
        // there keeps the current list and only hides the spinner.
        Object[] objects = (Object[]) msg.obj;
        if(objects[0] != null) {
            feeds = (ArrayList<YoutubeFeed>) objects[0];
            setDataToAdapter();
        }
    }

    private void addMessageViewToParent(String message, String btnLabel, int icon) {
        progressBar.setVisibility(View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The retry view is found by id and removed by index, so the list shows again
                // before the fetch is retried.
                int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                parentView.removeViewAt(index);
                fetchDataFromServer();
            }
        };

        AppHandler.showMessageForEmptyScreen(mActivity, parentView, icon, message, btnLabel, listener, true);
    }

    private void createSlideShow() {
        // Uses the image loader held by Application rather than creating a new one per slideshow.
        final ImageLoader imageLoader = ((Application) mActivity.getApplicationContext()).getImageLoader();
        final SettRenderingEngine sett = new SettRenderingEngine(mActivity);
        // DisplayImageOptions
        final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.fallback_img).showImageOnFail(R.drawable.fallback_img).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(500)).displayer(new SimpleBitmapDisplayer())
                .build();

        // Only the first call makes the slideshow and its timer. Every call gives it a new
        // adapter on the current feeds, so the slide count follows a replaced list.
        if (slideshow == null) {
            // The pager given here is the one sized in setSlideShowSize.
            slideshow = new Slideshow(slidingImageViewPager);
        }

        // Builds one page per entry of feeds; getTitle supplies no title.
        Slideshow.SlideShowAdapter adapter = new Slideshow.SlideShowAdapter() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public ViewGroup initItems(ViewGroup collection, final int position) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                // The position indexes the current feeds list, which the slideshow was given in
                // setAdapter below.
                final YoutubeFeed feed = feeds.get(position);

                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.component_slide_show, collection, false);
                ImageView img_slide = (ImageView) layout.findViewById(R.id.iv_thumb_component_slide_show);

                TextViewPlus txt_title = (TextViewPlus) layout.findViewById(R.id.tv_title_component_slide_show);
                StringBuilder sb = new StringBuilder();
                sb.append(feed.getTitle());
                // An artist is appended only when non-empty, e.g. title "Song" and artist "Band"
                // give "Song - Band", while an empty artist leaves "Song".
                if(!feed.getArtist().equals("")) {
                    sb.append(" ").append("-").append(" ").append(feed.getArtist());
                }

                imageLoader.displayImage(feeds.get(position).getThumb(), img_slide, options);
                txt_title.setText(AppHandler.getHtmlStyledText(sett, sb.toString()));

                img_slide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looked up again at click time, so the position is read against the list
                        // held when the slide is tapped.
                        YoutubeFeed feed = feeds.get(position);

                        Intent intent = new Intent(mActivity, YoutubePlayerActivity.class);
                        intent.putExtra("video_link", feed.getLink());
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                });
                return layout;
            }
        };

        slideshow.setAdapter(adapter, feeds);
    }

    private void setSlideShowSize() {
        Point point = AppHandler.getDisplayMetricsInPointObject(mActivity);
        // Integer division runs first, so the height is two fifths of the screen rounded down per
        // fifth, e.g. 1920 gives 384 times 2 = 768 and 1281 gives 256 times 2 = 512.
        slidingImageViewPager.getLayoutParams().height = (point.y / 5) * 2;
        slidingImageViewPager.requestLayout();
    }
}
