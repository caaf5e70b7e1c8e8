/*
 * Shows the audio feed list under a cover header with an embedded player, and drives playback
 * through a bound MediaPlayerService. onCreate loads the cached feed from file and hands that same
 * list to Application, and onCreateView wraps it in the adapter. onActivityCreated starts an async
 * fetch, and onProcessFinished refills the list in place and rewrites the cache. onStart starts
 * and binds the service, which then pushes status bundles into communicator() while
 * mUpdateTimeTask polls the player every 100 ms for the seek bar. Autoplay of the saved song index
 * runs when the first fetch fills an empty list, or on connection when nothing has played and the
 * player is idle.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.AboutUsActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.adapters.AudioFeedAdapter;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.iraj.interfaces.IServiceCommunicator;
import lk.bhasha.iraj.interfaces.ScrollViewListener;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.CustomDrawable;
import lk.bhasha.iraj.utils.GetAudioFeed;
import lk.bhasha.iraj.utils.MediaPlayerService;
import lk.bhasha.iraj.views.ScrollViewExt;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Acting as its own async-response target, click listener, service communicator, seek bar listener
 * and scroll listener, the fragment receives all these callbacks in one instance, and they share
 * its fields.
 */
public class AudioFeedFragment extends Fragment implements IAsyncResponse, View.OnClickListener, IServiceCommunicator, SeekBar.OnSeekBarChangeListener, ScrollViewListener {

    /**
     * Message code that AudioFeedFragmentHandler matches; autoPlayAudio is the only place that
     * builds a message with it.
     */
    private final static int AUTO_PLAY_AUDIO = 100;
    /**
     * Being static, this one Handler and its queue are shared by every instance of the fragment;
     * updateSeekBar and stopUpdatingSeekBar post and remove mUpdateTimeTask on it.
     */
    private static Handler mHandler = new Handler();
    private RecyclerView recyclerView;
    private ProgressBar progressBar, progressBarMediaPlayer;
    private TextViewPlus tvLoadingMessage, tvAudioTitle, tvArtist;
    private SeekBar seekBar;
    private CircleImageView ivPlay, civAlbumCover;
    private RelativeLayout parentView;
    private Activity mActivity;
    private AudioFeedAdapter adapter;
    private MediaPlayerService mediaPlayerService;
    /**
     * The adapter and Application hold this same list object after onCreate, so later changes are
     * made in place with clear and addAll; assigning a new list would leave both of them on the
     * old one.
     */
    private ArrayList<AudioFeed> feeds;
    /**
     * Stays true unless onCreate found a non-empty cached feed; the value is passed to
     * GetAudioFeed when a fetch starts.
     */
    private boolean allowSavingFeed = true;
    private AudioFeedFragmentHandler feedFragmentHandler;
    /**
     * Set when the connection arrives and cleared in onServiceDisconnected; onStop only unbinds
     * when it is true.
     */
    private boolean mBound = false;
    /**
     * Lets stopUpdatingSeekBar skip removeCallbacks when no polling chain was started.
     */
    private boolean isSeekBarUpdating = false;
    private SettRenderingEngine sett;
    private ScrollViewExt scrollView;


    /**
     * Receives the MediaPlayerService instance once the bind in onStart completes, and then
     * decides whether to resume the UI or start autoplay.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MediaPlayerService, cast the IBinder and get the service instance
            MediaPlayerService.MediaPlayerServiceBinder binder = (MediaPlayerService.MediaPlayerServiceBinder) service;
            mediaPlayerService = binder.getService();
            // After this call the service's status bundles arrive in communicator(), so the player
            // controls follow the service.
            mediaPlayerService.setServiceCommunicator(AudioFeedFragment.this);
            mBound = true;
            ((Application) mActivity.getApplicationContext()).setMediaPlayerService(mediaPlayerService);

            // When updateStatusOnClientUi is true, the seek bar polling restarts and, if
            // isAllowNotifyAdapter allows it, the service refreshes the list rows. Only when it is
            // false is autoplay considered.
            if (mediaPlayerService.updateStatusOnClientUi()) {
                updateSeekBar();
                if (mediaPlayerService.isAllowNotifyAdapter()) {
                    mediaPlayerService.notifyAudioFeedAdapter();       // adapter position updation
                }
            }

            else if (!mediaPlayerService.isAudioPlayedAfterLaunch() && !mediaPlayerService.getMediaPlayer().isPlaying()) {
                // Runs only when isAudioPlayedAfterLaunch is false and the player is not playing,
                // so a reconnect while audio plays never calls autoplay.
                autoPlayAudio();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }

    };

    /**
     * Returns a new fragment that carries no arguments; all of its state is built in the lifecycle
     * methods.
     */
    public static AudioFeedFragment getInstance() {
        return new AudioFeedFragment();
    }

    /**
     * Both overloads store the host activity, so mActivity is set before onCreate uses it for the
     * rendering engine and the file read.
     */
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

    /**
     * Order matters here: the handler must exist before any autoplay request, and the cache is
     * read before the list is handed to Application. For example, a cache of 12 items keeps those
     * 12 and clears allowSavingFeed, while an empty or missing cache leaves an empty list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        sett = new SettRenderingEngine(mActivity);
        Application application = (Application) getActivity().getApplicationContext();

        // The null check keeps a single handler per fragment instance.
        if (feedFragmentHandler == null) feedFragmentHandler = new AudioFeedFragmentHandler(this);
        setHasOptionsMenu(true);
        readSavedJsonFromFile();                                    // Read saved feed from file

        if (feeds != null && feeds.size() > 0) {                    // Saved data exists, so the fetched feed is not saved again
            allowSavingFeed = false;
        } else {
            feeds = new ArrayList<>();
        }

        application.setAudioFeeds(feeds);                           // we set song list to global variable to use in other places
    }

    /**
     * initializeViews must run first, because setDataToAdapter uses the recyclerView and
     * progressBar it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_feed, container, false);
        initializeViews(view);
        setDataToAdapter();                                            // populate adapter data
        return view;
    }

    /**
     * The fetch starts only after the views exist, since the offline path touches the adapter,
     * recyclerView and parentView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fetchDataFromServer();
    }

    /**
     * startService before bindService keeps the service running after unbinding. Binding through
     * the application context ties the binding to the app rather than to the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(mActivity, MediaPlayerService.class);
        mActivity.startService(intent);   // start and bind service
        mActivity.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Polling stops before unbinding, so the static handler does not keep rerunning
     * mUpdateTimeTask while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopUpdatingSeekBar();
        if (mBound) mActivity.getApplicationContext().unbindService(mConnection);
    }

    /**
     * Relabels the login item as logout when a Facebook access token exists; the item comes from
     * the menu inflated in onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AccessToken.getCurrentAccessToken() != null) menu.findItem(R.id.menu_item_login).setTitle(getString(R.string.menu_item_logout));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_activity_main, menu);
    }

    /**
     * Returns true for every item, including ids that no case handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_about_us:
                Intent intentAbout = new Intent(mActivity, AboutUsActivity.class);
                startActivity(intentAbout);
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.menu_item_login:
                // The presence of the current access token decides the direction; login asks for
                // the public_profile and email read permissions.
                if (AccessToken.getCurrentAccessToken() != null) {    // logout
                    AppHandler.logoutUser(mActivity);
                } else {      // login
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.menu_search:
                Intent intentSearch = new Intent(mActivity, SearchActivity.class);
                startActivity(intentSearch);
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
        return true;
    }

    /**
     * msg.obj must be an Object[] whose first element is the fetched list. When that element is
     * null, only the spinner is hidden and the current list stays.
     */
    @Override
    public void onProcessFinished(Message msg) {
        progressBar.setVisibility(View.GONE);
        Object[] response = (Object[]) msg.obj;
        if (response[0] != null) {
            ArrayList<AudioFeed> updatedFeeds = (ArrayList<AudioFeed>) response[0];
            setFetchedDataToAdapter(updatedFeeds);
        }
    }

    /**
     * Each button needs a connected service and a non-empty feed list; otherwise a "Please try
     * again." toast is shown and nothing else happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_previous_component_media_player:
                // This checks the Application list, which is the same instance as feeds, and the
                // service, which is there once its connection has come.
                if (mediaPlayerService != null && ((Application) mActivity.getApplication()).getAudioFeeds().size() > 0) {
                    mediaPlayerService.playPreviousAudio();
                } else {
                    Toast.makeText(mActivity, "Please try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_next_component_media_player:
                if (mediaPlayerService != null && ((Application) mActivity.getApplication()).getAudioFeeds().size() > 0) {
                    mediaPlayerService.playNextAudio();
                } else {
                    Toast.makeText(mActivity, "Please try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_play_component_media_player:
                if (mediaPlayerService != null && ((Application) mActivity.getApplication()).getAudioFeeds().size() > 0) {
                    // The icon is changed before playAudioStream. A paused status gets the pause
                    // icon and a playing status gets the play icon, and any other status leaves
                    // the icon unchanged.
                    if (mediaPlayerService.getAudioStatus() == MediaPlayerService.STATUS_PAUSED) {
                        ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.pause));
                    } else if (mediaPlayerService.getAudioStatus() == MediaPlayerService.STATUS_PLAYING) {
                        ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.play));
                    }
                    mediaPlayerService.playAudioStream();
                } else {
                    Toast.makeText(mActivity, "Please try again.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Dispatches on the int stored under the "message" key. Code 501 hides the loading text and
     * starts polling, 503 stops polling, 502 and 504 update the controls, and 505 redraws two
     * rows. Any other code is ignored.
     */
    @Override
    public void communicator(Bundle data) {

        switch (data.getInt("message")) {
            case 501:
                tvLoadingMessage.setVisibility(View.GONE);
                updateSeekBar();
                break;

            case 502:
                int status = data.getInt("audio_status");
                updateUIComponents(status);
                if (status == MediaPlayerService.STATUS_LOADING) {
                    AudioFeed selectedFeed = (AudioFeed) data.getSerializable("audio_feed");
                    setSongDetailsToPlayer(selectedFeed);
                    int index = data.getInt("index");
                    int position = data.getInt("prev_index");
                    // Notifying both index and prev_index redraws the newly selected row and the
                    // previously selected one, with selectedFeed as the payload.
                    adapter.notifyItemChanged(index, selectedFeed);
                    adapter.notifyItemChanged(position, selectedFeed);
                }
                break;

            case 503:
                stopUpdatingSeekBar();
                break;

            case 504:
                status = data.getInt("audio_status");
                updateUIComponents(status);
                AudioFeed selectedFeed = (AudioFeed) data.getSerializable("audio_feed");
                setSongDetailsToPlayer(selectedFeed);
                break;
            case 505:
                AudioFeed audioFeed = new AudioFeed();
                int index = data.getInt("index");
                int position = data.getInt("prev_index");
                // Passes a fresh, empty AudioFeed as the payload for both rows.
                adapter.notifyItemChanged(index, audioFeed);
                adapter.notifyItemChanged(position, audioFeed);
                break;
        }
    }

    /**
     * prepareTopView is called last because it inflates the player component, and that is where
     * ivPlay, seekBar and the text views are looked up.
     */
    private void initializeViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_fragment_audio_feed);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_fragment_audio_feed);
        parentView = (RelativeLayout) view.findViewById(R.id.parent_layout_fragment_audio_feed);
        civAlbumCover = (CircleImageView) view.findViewById(R.id.civ_album_cover_fragment_audio_feed);
        scrollView = (ScrollViewExt) view.findViewById(R.id.scroll_view_fragment_audio_feed);
        scrollView.setScrollViewListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // The list sits inside ScrollViewExt, so nested scrolling is turned off and the outer
        // scroll view handles scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        addMarginBottomToList();
        prepareTopView(view);
    }

    /**
     * Hides the host's ad layout only when the view is scrolled exactly to the bottom. For
     * example, a child bottom of 2400, a height of 1600 and scrollY of 800 give 0, so the ad is
     * GONE; scrollY of 790 gives 10, so it is VISIBLE. The host must be a MainActivity.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        if ((view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
            ((MainActivity) mActivity).getAdLayout().setVisibility(View.GONE);
        } else {
            ((MainActivity) mActivity).getAdLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ad is visible only when the first completely visible item is past position 0 and the
     * last visible item is not the final one. With 20 items, first 3 and last 15 give VISIBLE,
     * while first 3 and last 19 give GONE, and first 0 always gives GONE.
     */
    private void handleAdVisibility(LinearLayoutManager layoutManager) {
        int totalItemCount = layoutManager.getItemCount();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

        if ((firstVisibleItem > 0)) {
            if (lastItemPosition == (totalItemCount - 1)) {
                ((MainActivity) mActivity).getAdLayout().setVisibility(View.GONE);
            } else {
                ((MainActivity) mActivity).getAdLayout().setVisibility(View.VISIBLE);
            }
        } else {
            ((MainActivity) mActivity).getAdLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers a hint that arrives before the fragment is attached.
        if (isVisibleToUser && mActivity != null) {
            ((MainActivity) mActivity).getAdLayout().setVisibility(View.VISIBLE);
        }
    }

    private void addMarginBottomToList() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // setMargins takes pixels, so this adds 100 px below the list whatever the screen density.
        // The cast requires a RelativeLayout parent.
        layoutParams.setMargins(0, 0, 0, 100);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.requestLayout();
    }


    /**
     * The previous and next buttons are kept only as locals; onClick tells the three buttons apart
     * by view id.
     */
    private void initialisePlayerComponents(View layout) {
        CircleImageView ivPrevious, ivNext;
        ivPrevious = (CircleImageView) layout.findViewById(R.id.iv_previous_component_media_player);
        ivNext = (CircleImageView) layout.findViewById(R.id.iv_next_component_media_player);
        ivPlay = (CircleImageView) layout.findViewById(R.id.iv_play_component_media_player);
        tvAudioTitle = (TextViewPlus) layout.findViewById(R.id.tv_audio_title_component_media_player);
        tvArtist = (TextViewPlus) layout.findViewById(R.id.tv_artist_component_media_player);
        progressBarMediaPlayer = (ProgressBar) layout.findViewById(R.id.progressbar_component_media_player);
        tvLoadingMessage = (TextViewPlus) layout.findViewById(R.id.tv_msg_component_media_player);
        seekBar = (SeekBar) layout.findViewById(R.id.progress_bar_component_media_player);
        seekBar.setOnSeekBarChangeListener(this);

        ivNext.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);

    }

    private void readSavedJsonFromFile() {
        Object response = AppHandler.readFromFile(mActivity, "audio_feed");
        // This is an unchecked cast, and feeds may end up null here; onCreate replaces a null or
        // empty result with a new list.
        feeds = (ArrayList<AudioFeed>) response;
    }

    /**
     * The spinner shows while the list is empty and is hidden later by onProcessFinished or by the
     * offline message.
     */
    private void setDataToAdapter() {
        if ((feeds != null) && feeds.size() > 0) {
            progressBar.setVisibility(View.GONE);
        } else progressBar.setVisibility(View.VISIBLE);
        adapter = new AudioFeedAdapter(mActivity, this, feeds);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When offline with an empty list, a full-screen message with a retry button is shown. When
     * offline with cached items, the list is redrawn and a snackbar is shown.
     */
    private void fetchDataFromServer() {
        if (AppHandler.isNetworkAvailable(mActivity)) {
            GetAudioFeed getAudioFeedAsync = new GetAudioFeed(mActivity, allowSavingFeed);
            getAudioFeedAsync.setAsyncResponse(this);
            getAudioFeedAsync.execute();
        } else {
            if (feeds == null || feeds.size() == 0) {
                addMessageViewToParent(getString(R.string.msg_no_internet), getString(R.string.btn_try_again), R.drawable.icon_no_internet);
            } else {
                adapter.notifyDataSetChanged();
                AppHandler.showSnackBar(recyclerView, getString(R.string.msg_no_internet), Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Only the first fill of an empty list triggers autoplay. A later fetch, for example 10 items
     * arriving over 8 cached ones, replaces the contents without autoplay. Both branches then
     * rewrite the cache.
     */
    private void setFetchedDataToAdapter(ArrayList<AudioFeed> updatedFeeds) {

        if (feeds.size() == 0) {
            feeds.addAll(updatedFeeds);
            adapter.notifyDataSetChanged();
            autoPlayAudio();
        } else {
            feeds.clear();
            feeds.addAll(updatedFeeds);
            adapter.notifyDataSetChanged();
        }
        writeContentToFile();
    }

    /**
     * The retry handler finds the message view by its id, removes it, shows the spinner and calls
     * fetchDataFromServer again, which may show the message once more.
     */
    private void addMessageViewToParent(String msg, String buttonText, int imgResource) {
        progressBar.setVisibility(View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                parentView.removeViewAt(index);
                fetchDataFromServer();
            }
        };

        AppHandler.showMessageForEmptyScreen(mActivity, parentView, imgResource, msg, buttonText, onClickListener, false); //show message when there is no internet
    }

    private void prepareTopView(View view) {

        // The header height is half the screen minus AMOUNT_TO_REDUCE plus TRIANGLE_HEIGHT. For a
        // 1920 px screen with a reduction of 200 and a triangle of 120, that gives 960 - 200 + 120
        // = 880 px.
        int TRIANGLE_HEIGHT = (int) getResources().getDimension(R.dimen.TRIANGLE_HEIGHT);
        Point point = AppHandler.getDisplayMetricsInPointObject(mActivity);
        int HALF_SCREEN = point.y / 2;
        int AMOUNT_TO_REDUCE = (int) getResources().getDimension(R.dimen.AMOUNT_TO_REDUCE);
        int imageMaxHeight = HALF_SCREEN - AMOUNT_TO_REDUCE + TRIANGLE_HEIGHT;

        ImageView ivTopCover = (ImageView) view.findViewById(R.id.iv_top_cover_fragment_audio_feed);
        ImageView ivBottomOverlay = (ImageView) view.findViewById(R.id.iv_bottom_overlay_fragment_audio_feed);
        RelativeLayout layoutShader = (RelativeLayout) view.findViewById(R.id.layout_shader_fragment_audio_feed);

        layoutShader.setBackgroundColor(AppHandler.getColor(mActivity, R.color.color_black_trans));
        layoutShader.getLayoutParams().width = point.x; // match screen width
        layoutShader.getLayoutParams().height = imageMaxHeight;
        layoutShader.requestLayout();

        CustomDrawable drawable = new CustomDrawable(mActivity, null, TRIANGLE_HEIGHT, AMOUNT_TO_REDUCE);
        ivBottomOverlay.setImageDrawable(drawable);
        RelativeLayout.LayoutParams paramsBottomOverlay = (RelativeLayout.LayoutParams) ivBottomOverlay.getLayoutParams();
        paramsBottomOverlay.height = TRIANGLE_HEIGHT;
        ivBottomOverlay.requestLayout();
        RelativeLayout.LayoutParams paramsTopCover = (RelativeLayout.LayoutParams) ivTopCover.getLayoutParams();
        paramsTopCover.height = imageMaxHeight;
        ivTopCover.requestLayout();

        civAlbumCover.requestLayout();                                  //album cover space for circle
        RelativeLayout.LayoutParams paramsAlbumCover = (RelativeLayout.LayoutParams) civAlbumCover.getLayoutParams();
        paramsAlbumCover.height = TRIANGLE_HEIGHT;
        paramsAlbumCover.width = TRIANGLE_HEIGHT;
        civAlbumCover.requestLayout();

        // Prepare MediaPlayer Layout
        LinearLayout layoutMediaPlayer = (LinearLayout) view.findViewById(R.id.layout_media_player_fragment_audio_feed);
        // These params are set on the layout before their height and margin are filled in. That
        // works because the same object is changed afterwards and requestLayout runs at the end.
        RelativeLayout.LayoutParams paramsMediaPlayer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsMediaPlayer.addRule(RelativeLayout.ABOVE, ivBottomOverlay.getId());
        layoutMediaPlayer.setLayoutParams(paramsMediaPlayer);
        // With the numbers above, 50 dp at 150 px and a 72 px status bar, the player area is 960 -
        // 200 - 150 - 72 = 538 px tall.
        paramsMediaPlayer.height = HALF_SCREEN - AMOUNT_TO_REDUCE - AppHandler.convertDpToPx(mActivity, 50) - AppHandler.getStatusBarHeight(mActivity);
        paramsMediaPlayer.setMargins(0, AppHandler.convertDpToPx(mActivity, 20), 0, 0);
        View playerComponent = mActivity.getLayoutInflater().inflate(R.layout.component_media_player, layoutMediaPlayer, false);
        // This AppHandler is the SDK class, not the app's lk.bhasha.iraj.utils.AppHandler.
        playerComponent.getLayoutParams().width = lk.bhasha.sdk.util.AppHandler.getWidth(mActivity);
        layoutMediaPlayer.addView(playerComponent);
        layoutMediaPlayer.setGravity(Gravity.CENTER_VERTICAL);
        initialisePlayerComponents(playerComponent);
        layoutMediaPlayer.requestLayout();

        Drawable coverImage = AppHandler.getDrawable(mActivity, R.drawable.iraj);
        if (coverImage != null) {
            // The cast requires R.drawable.iraj to decode as a BitmapDrawable.
            CustomDrawable topCoverDrawable = new CustomDrawable(mActivity, ((BitmapDrawable) coverImage).getBitmap(), TRIANGLE_HEIGHT, AMOUNT_TO_REDUCE);
            ivTopCover.setImageDrawable(topCoverDrawable);
            ivTopCover.requestLayout();
        }
    }

    /**
     * A null or empty list is never written, so an empty result cannot overwrite a cached feed.
     */
    private void writeContentToFile() {
        if (feeds != null && feeds.size() > 0) {
            AppHandler.writeOnFile(mActivity, "audio_feed", feeds);
        }
    }

    /**
     * LOADING and STOPPED reset the seek bar to 0 of 100, and only LOADING shows the loading text.
     * Any other status changes nothing.
     */
    private void updateUIComponents(int status) {

        switch (status) {
            case MediaPlayerService.STATUS_LOADING:
                seekBar.setProgress(0);
                seekBar.setMax(100);
                tvLoadingMessage.setVisibility(View.VISIBLE);
                ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.pause));
                break;
            case MediaPlayerService.STATUS_PAUSED:
                ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.play));
                break;
            case MediaPlayerService.STATUS_PLAYING:
                ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.pause));
                break;
            case MediaPlayerService.STATUS_STOPPED:
                seekBar.setProgress(0);
                seekBar.setMax(100);
                ivPlay.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.play));
                break;
        }

    }

    private void setSongDetailsToPlayer(AudioFeed selectedFeed) {
        if (selectedFeed != null) {
            tvAudioTitle.setText(AppHandler.getHtmlStyledText(sett, selectedFeed.getTitle()));
            String artist = selectedFeed.getArtist();
            // An empty artist hides the view with INVISIBLE, so its space stays in the layout.
            if (!artist.equals("")) {
                tvArtist.setVisibility(View.VISIBLE);
                tvArtist.setText(AppHandler.getHtmlStyledText(sett, selectedFeed.getArtist()));
            } else tvArtist.setVisibility(View.INVISIBLE);
        }
        // The player spinner is hidden even when selectedFeed is null.
        progressBarMediaPlayer.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the service has connected; the autoplay path reaches the service through
     * this method.
     */
    public void playSelectedAudioFromList(int position) {
        if (mediaPlayerService != null) {
            mediaPlayerService.playSelectedAudioFromList(position);
        }
    }

    /**
     * The first tick comes 100 ms later, and mUpdateTimeTask then reposts itself.
     */
    private void updateSeekBar() {
        isSeekBarUpdating = true;
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void stopUpdatingSeekBar() {   // remove callbacks of the seekbar runnable
        if (isSeekBarUpdating) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            isSeekBarUpdating = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only user drags seek; the polling task's setProgress reports fromTouch false, so it
        // never feeds back into seekTo. Before the service has come there is nothing to seek.
        if (fromTouch && mediaPlayerService != null) {
            MediaPlayer player = mediaPlayerService.getMediaPlayer();
            int totalDuration = player.getDuration();
            // progressToTimer turns the bar's progress into a playback position using the total
            // duration before the seek.
            int currentPosition = AppHandler.progressToTimer(progress, totalDuration);      // forward or backward to certain seconds
            mediaPlayerService.getMediaPlayer().seekTo(currentPosition);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Polling goes on while the thumb is dragged; it is stopped only when the touch is released.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Polling is stopped, the player seeks, and polling restarts, so the next tick reads the new
     * position instead of snapping the thumb back.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayerService == null) {
            return;
        }
        stopUpdatingSeekBar();
        MediaPlayer player = mediaPlayerService.getMediaPlayer();
        int totalDuration = player.getDuration();
        int currentPosition = AppHandler.progressToTimer(seekBar.getProgress(), totalDuration);
        player.seekTo(currentPosition);
        updateSeekBar();
    }


    /**
     * Returns null until the service connection has arrived.
     */
    public MediaPlayerService getMediaPlayerService() {
        return mediaPlayerService;
    }

    private int getLastSelectedSongIndex() {
        // Defaults to the first song when no index was saved.
        SharedPreferences preferences = mActivity.getSharedPreferences("iraj", Context.MODE_PRIVATE);
        // The index is read from the "iraj" preferences only when autoplay runs, and it is passed
        // on without a bounds check.
        return preferences.getInt("index", 0);
    }

    /**
     * Private accessor that the static handler class uses to reach the list.
     */
    private ArrayList<AudioFeed> getFeeds() {
        return feeds;
    }

    /**
     * The message is never queued: handleMessage is called directly, so autoplay runs at once on
     * the calling thread.
     */
    private void autoPlayAudio() {
        Message msg = new Message();
        msg.what = AUTO_PLAY_AUDIO;
        feedFragmentHandler.handleMessage(msg);
    }

    /**
     * Static with a weak reference, so the handler does not keep the fragment alive; if the
     * fragment has been collected, the message is ignored.
     */
    private static class AudioFeedFragmentHandler extends Handler {
        private final WeakReference<AudioFeedFragment> mFragment;

        AudioFeedFragmentHandler(AudioFeedFragment frag) {
            mFragment = new WeakReference<AudioFeedFragment>(frag);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AudioFeedFragment fragment = mFragment.get();

            switch (message.what) {

                case AUTO_PLAY_AUDIO:
                    if (fragment != null) autoPlayAudio(fragment);
                    break;
            }
        }

        /**
         * A null or empty list skips playback; otherwise the saved index goes to
         * playSelectedAudioFromList.
         */
        private void autoPlayAudio(AudioFeedFragment fragment) {
            ArrayList<AudioFeed> feeds = fragment.getFeeds();
            if ((feeds != null) && feeds.size() > 0) {
                int lastSelectedSongIndex = fragment.getLastSelectedSongIndex();
                fragment.playSelectedAudioFromList(lastSelectedSongIndex);
            }
        }
    }

    /**
     * Periodically updates the seek bar progress
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        // The repost sits inside the try, so an IllegalStateException from the player ends the
        // polling chain until updateSeekBar is called again.
        public void run() {
            try {
                MediaPlayer player = mediaPlayerService.getMediaPlayer();
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();

                // Converts the current position and total duration into the bar's progress value,
                // which is then shown and polled again after 100 ms.
                int progress = (AppHandler.getProgressPercentage(currentDuration, totalDuration));
                seekBar.setProgress(progress);
                // Run again after 100 milliseconds
                mHandler.postDelayed(this, 100);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    };


}
