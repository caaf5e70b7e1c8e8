/*
 * Hosts a five-page tabbed pager with a toolbar, a banner ad and a promotion image, all set up in
 * onCreate after the auth manager is initialised. Tab icons swap between default and selected
 * drawables as tabs change, and selecting page 4 launches the social screen, which onStart undoes
 * by moving back to page 2. A promotions request shows the promotion image when the first
 * promotion is not marked viewed in shared preferences, and tapping it opens the promotion screen
 * for a result. Facebook login results and news feed screen results are passed to the fragment at
 * page 0, and login outcomes arrive through onProcessFinished.
 */
package lk.bhasha.iraj.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.adapters.ViewPagerAdapter;
import lk.bhasha.iraj.api.ApiClient;
import lk.bhasha.iraj.api.ServiceGenerator;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.fragments.NewsFeedFragment;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.views.TextViewPlus;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BhashaActivity implements IAsyncResponse {
    /**
     * Intent extra keys under which openPromoActivity passes the promotion id and description.
     */
    public static final String EXTRA_PROMO_ID = "id";
    public static final String EXTRA_PROMO_DESC = "desc";
    /**
     * Page shown at start and after returning from the social screen; by the icon arrays, index 2
     * is the audio tab.
     */
    public static final int DEFAULT_SELECTED_TAB = 2;
    /**
     * Results with this request code are forwarded unchanged to the page 0 fragment.
     */
    public static final int REQUEST_CODE_OPENING_NEWS_FEED = 7;
    /**
     * Request code used when a successful Facebook login result is forwarded to the page 0
     * fragment.
     */
    public static final int REQUEST_CODE_LOGIN_CHANGE = 8;
    /**
     * A RESULT_OK for this request code hides the promotion image.
     */
    public static final int REQUEST_CODE_PROMOTION = 10;
    /**
     * Must equal the length of iconSelected and iconDefault, which are indexed by tab position.
     */
    private static final int PAGE_COUNT = 5;
    /**
     * Selecting this page opens SocialPageActivity instead of just showing the page.
     */
    private static final int SOCIAL_TAB = 4;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout adLayout;
    private TextViewPlus tvToolbarTitle;
    /**
     * Indexed by tab position in the order feed, video, audio, download, social; iconDefault below
     * uses the same order.
     */
    private int[] iconSelected = {R.drawable.feed_selected, R.drawable.video_selected,
            R.drawable.audio_selected, R.drawable.download_selected, R.drawable.social_selected};
    private int[] iconDefault = {R.drawable.feed, R.drawable.video,
            R.drawable.audio, R.drawable.download, R.drawable.social};
    private ImageView ivGif;
    /**
     * Given to AppHandler.initializeFacebookLoginManager; onActivityResult offers each result to
     * it before any other check.
     */
    private CallbackManager mCallbackManager;
    /**
     * Both set from the first promotion in the response and null until the request succeeds;
     * openPromoActivity sends them as extras.
     */
    private String promoId;
    private String promoDesc;
    /**
     * Kept so onDestroy can cancel the request if it is still running.
     */
    private Call<ResponseBody> promotionCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Application) getApplication()).getAuthManager().init(this);
        setContentView(R.layout.activity_main);
        initializeViews();
        // Runs after initializeViews because its callback writes to ivGif.
        fetchPromotionDetails();
        loadBannerAd();
        setAdapterToViewPager();
        mCallbackManager = CallbackManager.Factory.create();
        AppHandler.initializeFacebookLoginManager(this, mCallbackManager);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Returning from the social screen leaves the pager on the social page, which only
        // launches that screen, so the pager is moved to the default page.
        if (viewPager.getCurrentItem() == SOCIAL_TAB) {
            viewPager.setCurrentItem(DEFAULT_SELECTED_TAB);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A promotions answer that comes after the screen is gone is dropped.
        if (promotionCall != null) {
            promotionCall.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CallbackManager.onActivityResult returns true when the result belongs to a Facebook
        // request; such a result reaches page 0 only when it is RESULT_OK with data, and then
        // under REQUEST_CODE_LOGIN_CHANGE.
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            if (resultCode == RESULT_OK && data != null) {
                FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                // instantiateItem returns the fragment the adapter already holds for page 0, or
                // creates it, so the result reaches the feed page even while another tab is
                // showing.
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 0);
                fragment.onActivityResult(REQUEST_CODE_LOGIN_CHANGE, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_OPENING_NEWS_FEED) {
            FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
            Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 0);
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PROMOTION) {
            if (resultCode == RESULT_OK) {
                // A successful return from the promotion screen hides the image; any other result
                // leaves it as it was.
                ivGif.setVisibility(View.GONE);
            }
        }
    }


    private void openSocialPageActivity() {
        Intent intent = new Intent(this, SocialPageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * initialize views and set listeners to them
     */
    private void initializeViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewpager_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_main);
        tvToolbarTitle = (TextViewPlus) findViewById(R.id.toolbar_title_component_toolbar);
        adLayout = (LinearLayout) findViewById(R.id.layout_ad_view_activity_main);
        ivGif = (ImageView) findViewById(R.id.iv_gif_activity_main);

        ivGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPromoActivity();
            }
        });

        setSupportActionBar(toolbar);
        ConstraintLayout.LayoutParams params
                = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        // Same status bar offset as the audio player, here cast for a ConstraintLayout parent.
        params.setMargins(0, AppHandler.getStatusBarHeight(this), 0, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * load banner ad if it is preloaded
     */
    private void loadBannerAd() {
        // The ad view is built and kept by the Application; when it is null nothing is added and
        // adLayout stays empty.
        NativeExpressAdView mAdView
                = ((Application) getApplication()).getAdViewMainActivity();
        if (mAdView != null) {
            ViewParent viewParent = mAdView.getParent();
            // A view can have only one parent, so the preloaded ad is detached from any earlier
            // layout before being added here; otherwise addView would throw.
            if (viewParent instanceof ViewManager) {
                ViewManager viewManager = (ViewManager) viewParent;
                viewManager.removeView(mAdView);
            }
            adLayout.addView(mAdView);
        }
    }

    /**
     * set adapter to viewPager.
     */
    private void setAdapterToViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), PAGE_COUNT, 1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Set after setupWithViewPager so the tab layout follows the pager to page 2.
        viewPager.setCurrentItem(DEFAULT_SELECTED_TAB);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // setupWithViewPager creates the tabs, so icons are set afterwards; the selection listener
        // is added later and does not fire for this first selection, so the default tab's selected
        // icon is set by hand below.
        for (int loopIndex = 0; loopIndex < PAGE_COUNT; loopIndex++) {
            TabLayout.Tab tab = tabLayout.getTabAt(loopIndex);
            if (tab != null) {
                tab.setIcon(iconDefault[loopIndex]);
            }
        }

        TabLayout.Tab tab = tabLayout.getTabAt(DEFAULT_SELECTED_TAB);
        if (tab != null) {
            tab.setIcon(iconSelected[DEFAULT_SELECTED_TAB]);
        }

        // update tab icon when it is selected/unselected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position indexes both icon arrays, so it must stay below PAGE_COUNT.
                int tabIconPosition = tab.getPosition();
                tab.setIcon(iconSelected[tabIconPosition]);
                // Keeps the pager in step when a tab is tapped.
                viewPager.setCurrentItem(tabIconPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(iconDefault[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and tab taps alike, and also for the move back to page 2 in
                // onStart.
                setToolbarTitle(position);
                if (position == SOCIAL_TAB) {
                    openSocialPageActivity();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * update toolbar title when the viewPager is swiped
     *
     * @param position {ViewPager position}
     */
    private void setToolbarTitle(int position) {
        // Only page 1 has a title; every other page clears it.
        switch (position) {
            case 1:
                tvToolbarTitle.setText(getString(R.string.toolbar_title_video));
                break;
            default:
                tvToolbarTitle.setText("");
                break;
        }
    }

    /**
     * show and hide ad layout
     *
     * @param layoutManager {RecyclerView LayoutManager}
     */
    public void handleAdVisibility(LinearLayoutManager layoutManager) {
        // Hides the ad while the list's last item is visible and shows it otherwise: with 20
        // items, last visible 19 hides it and 18 shows it. An empty list gives -1 for both sides,
        // so the ad is hidden. A null manager changes nothing.
        if (layoutManager != null) {
            int totalItemCount = layoutManager.getItemCount();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastItemPosition == (totalItemCount - 1)) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public LinearLayout getAdLayout() {
        return adLayout;
    }

    @Override
    public void onProcessFinished(Message msg) {
        // Only code 6 is handled: response[0] is the status, response[1] the error text, and
        // response[2] the text formatted into msg_login.
        switch (msg.what) {
            case 6:
                Object[] response = (Object[]) msg.obj;
                boolean status = (boolean) response[0];
                if (status) {
                    String message = String.format(getString(R.string.msg_login), (String) response[2]);
                    AppHandler.showToast(this, message, Toast.LENGTH_SHORT);
                } else {
                    String error = (String) response[1];
                    AppHandler.showToast(this, error, Toast.LENGTH_SHORT);
                    // A failed login also logs out of Facebook and rebuilds the options menu.
                    LoginManager.getInstance().logOut();
                    invalidateOptionsMenu();
                }
                break;
        }
    }

    public void notifyLogout() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // The page 0 fragment is cast to NewsFeedFragment and refetched with false and -1 before
        // the menu is rebuilt.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 0);
        ((NewsFeedFragment) fragment).fetchDataFromServer(false, -1);
        invalidateOptionsMenu();
        AppHandler.showToast(this, getString(R.string.msg_logout_successful), Toast.LENGTH_SHORT);
    }

    public void openPromoActivity() {
        Intent intent = new Intent(this, PromotionActivity.class);
        // Both extras are null if the promotions request has not yet succeeded.
        intent.putExtra(EXTRA_PROMO_DESC, promoDesc);
        intent.putExtra(EXTRA_PROMO_ID, promoId);
        startActivityForResult(intent, REQUEST_CODE_PROMOTION);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, whatever page is showing.
        finish();
    }

    private void fetchPromotionDetails() {
        // No request is made without a network, and ivGif then keeps the visibility set in the
        // layout.
        if (AppHandler.isNetworkAvailable(this)) {
            ApiClient apiClient = ServiceGenerator.createService(this, ApiClient.class);
            Call<ResponseBody> result = apiClient.getPromotions();
            // Stored before enqueue so onDestroy can cancel it.
            promotionCall = result;
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // body().string() reads the whole body; a read or parse failure is
                            // only printed, leaving ivGif as it was.
                            JSONObject resultObj = new JSONObject(response.body().string());
                            JSONArray promoArr = resultObj.getJSONArray("promotions");
                            if (promoArr.length() > 0) {
                                // Only the first promotion is used; any others are ignored.
                                JSONObject promoObj = promoArr.getJSONObject(0);
                                promoId = promoObj.getString("promotion_id");
                                promoDesc = promoObj.getString("promotion_description");
                                // The promotion id is the key in the private iraj preferences
                                // file; a missing key reads as false, so the GIF is loaded with
                                // Glide and shown.
                                SharedPreferences preferences = getSharedPreferences("iraj", MODE_PRIVATE);
                                Boolean viewed = preferences.getBoolean(promoId, false);
                                if (!viewed) {
                                    String gifUrl = promoObj.getString("gif_url");
                                    Glide.with(MainActivity.this).load(gifUrl).into(ivGif);
                                    ivGif.setVisibility(View.VISIBLE);
                                } else {
                                    ivGif.setVisibility(View.GONE);
                                }
                            } else {
                                ivGif.setVisibility(View.GONE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failures are only logged; the image is left as it was.
                    Log.d(MainActivity.class.getSimpleName(), "Failed to get promotions");
                }
            });
        }
    }
}
