/*
 * Shows a downloads page with a top cover image and five provider buttons, each opening
 * DownloadActivity with its own wallpaper link, plus an options menu for about, search and login
 * or logout. onCreateView inflates the layout, and initializeViews fills each button's logo and
 * name and registers this fragment as their click listener, so onClick maps the tapped container
 * id to a link. mActivity, set in onAttach, is the context for every drawable, intent and
 * transition, so those paths assume the fragment is attached. When the page becomes visible, the
 * host's ad layout is shown.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.AboutUsActivity;
import lk.bhasha.iraj.activities.DownloadActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.utils.AppHandler;

/**
 * Downloads page fragment functionality
 *
 * @see Fragment
 * @see View.OnClickListener
 */
public class DownloadsFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach; it stays null until attach, which setUserVisibleHint
     * checks before using it.
     */
    private Activity mActivity;
    private ImageView ivTopCover;

    /**
     * Get a set instance for this fragment
     *
     * @return set fragment instance.
     */
    public static DownloadsFragment getInstance() {
        // Returns a new fragment with no arguments on each call; nothing is cached.
        return new DownloadsFragment();
    }

    /**
     * Older attach callback; both overloads store the host, so mActivity is set whichever one the
     * platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the host through getActivity() rather than casting the passed context.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        // Views are filled before the layout is returned, so the page shows logos and names on its
        // first draw.
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        //initialize.
        ivTopCover = view.findViewById(R.id.iv_cover_top_fragment_downloads);
        // Each container includes the same button component, so its logo and name children share
        // ids and must be looked up inside that container, not in the whole layout.
        View dialogView = view.findViewById(R.id.dialog_view_fragment_download);
        View mobitelView = view.findViewById(R.id.mobitel_view_fragment_download);
        View airtelView = view.findViewById(R.id.airtel_view_fragment_download);
        View etisalatView = view.findViewById(R.id.etisalat_view_fragment_download);
        // ivTopCover is assigned above before setTopImageHeight runs, since that method resizes
        // it.
        View hutchView = view.findViewById(R.id.hutch_view_fragment_download);

        //set top banner cover image height, according to screen size.
        setTopImageHeight();

        //set data.
        ((ImageView) dialogView.findViewById(R.id.iv_telco_logo_component_download_button))
                .setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.dialog_logo));

        ((ImageView) mobitelView.findViewById(R.id.iv_telco_logo_component_download_button))
                .setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.mobitel_logo));

        ((ImageView) airtelView.findViewById(R.id.iv_telco_logo_component_download_button))
                .setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.airtel_logo));

        ((ImageView) etisalatView.findViewById(R.id.iv_telco_logo_component_download_button))
                .setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.etisalat_logo));

        ((ImageView) hutchView.findViewById(R.id.iv_telco_logo_component_download_button))
                .setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.hutch_logo));

        //set text.
        ((TextView) dialogView.findViewById(R.id.tv_telco_name_component_download_button))
                .setText(getString(R.string.title_dialog));

        ((TextView) mobitelView.findViewById(R.id.tv_telco_name_component_download_button))
                .setText(getString(R.string.title_mobitel));

        ((TextView) airtelView.findViewById(R.id.tv_telco_name_component_download_button))
                .setText(getString(R.string.title_airtel));

        ((TextView) etisalatView.findViewById(R.id.tv_telco_name_component_download_button))
                .setText(getString(R.string.title_etisalat));

        ((TextView) hutchView.findViewById(R.id.tv_telco_name_component_download_button))
                .setText(getString(R.string.title_hutch));

        //click listeners.
        dialogView.setOnClickListener(this);
        // The containers, not their inner logo or name, receive the clicks, so onClick switches on
        // the container ids.
        mobitelView.setOnClickListener(this);
        airtelView.setOnClickListener(this);
        etisalatView.setOnClickListener(this);
        hutchView.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can send the hint before attach, so a null host is skipped; the cast requires
        // the host to be MainActivity.
        if (isVisibleToUser && mActivity != null) {
            ((MainActivity) mActivity).getAdLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //check access token for log out menu item.
        if (AccessToken.getCurrentAccessToken() != null) {
            // Only the logged-in case changes the title; otherwise the item keeps the title it
            // already has.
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
                Intent intent = new Intent(mActivity, AboutUsActivity.class);
                startActivity(intent);
                // Called right after startActivity so the custom enter and exit animations replace
                // the default transition; the same pair is used for every screen opened here.
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.menu_item_login:
                // With a current access token the tap logs out; without one it starts the login
                // flow asking for the public profile and email read permissions.
                if (AccessToken.getCurrentAccessToken() != null) {
                    AppHandler.logoutUser(mActivity);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.menu_search:
                Intent intentSearch = new Intent(mActivity, SearchActivity.class);
                startActivity(intentSearch);
                mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
        // Returns true for every item, including ids not matched above, so the selection is
        // reported as handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Three containers share one link and the remaining two each have their own; an id not
        // listed opens nothing.
        switch (view.getId()) {
            case R.id.dialog_view_fragment_download:
                openDownloadActivity("http://www.mobifun.lk/e.php?e=Ira");
                break;
            case R.id.mobitel_view_fragment_download:
                openDownloadActivity("http://celebszone.mobitel.lk/viewevent_wallpaper.php?eventid=27");
                break;
            case R.id.airtel_view_fragment_download:
                openDownloadActivity("http://www.mobifun.lk/e.php?e=Ira");
                break;
            case R.id.etisalat_view_fragment_download:
                openDownloadActivity("http://www.mobifun.lk/e.php?e=Ira");
                break;
            case R.id.hutch_view_fragment_download:
                openDownloadActivity("http://mobispot.lk/viewevent_wallpaper.php?eventid=1");
                break;
        }
    }

    /**
     * Open download wallpaper page, by passing the selected telco's wallpaper download link.
     *
     * @param url wallpaper download link of the selected telco.
     */
    private void openDownloadActivity(String url) {
        Intent intent = new Intent(mActivity, DownloadActivity.class);
        // The link travels as the "download_link" string extra, so the opened activity has to read
        // that exact key.
        intent.putExtra("download_link", url);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Set height of the top banner cover image, according to screen size.
     */
    private void setTopImageHeight() {
        Point point = AppHandler.getDisplayMetricsInPointObject(mActivity);
        // A quarter of the point's y value, using integer division: y = 1920 gives a height of
        // 480, and y = 1281 gives 320. requestLayout makes the new height take effect.
        ivTopCover.getLayoutParams().height = point.y / 4;
        ivTopCover.requestLayout();
    }
}
