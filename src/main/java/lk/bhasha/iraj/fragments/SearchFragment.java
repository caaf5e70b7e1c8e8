/*
 * Builds the search screen: a results list, audio and video filter checkboxes that start checked,
 * and an autocomplete search box whose suggestion adapter is given this fragment. onCreateView
 * runs initializeView, then setDataToViews, then the adapter setup, in that order, because the
 * later steps use fields the first one assigns. Tapping the box lowers its suggestion threshold,
 * and the clear icon empties both the text and the results. The public getters and
 * getSearchParamsType expose the box, the results adapter and the chosen media filter to other
 * code.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.adapters.AutoCompleteSearchAdapter;
import lk.bhasha.iraj.adapters.SearchResultsAdapter;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * This is the fragment to be used for searching functionality.
 *
 * @see Fragment
 * @see View.OnClickListener
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Suggestion adapter; it is replaced whenever setAdapterToAutoCompleteTextView runs and is
     * null before the view is created.
     */
    private AutoCompleteSearchAdapter adapter;
    private AutoCompleteTextView autoCompleteTextView;
    private SearchResultsAdapter searchResultAdapter;
    private ImageView ivVideoIcon, ivAudioIcon;
    private TextViewPlus tvVideoLabel, tvAudioLabel;
    private Activity mActivity;

    private CheckBox checkBoxAudio;
    private CheckBox checkBoxVideo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Both attach overloads set mActivity, so it is available whichever callback the platform
     * delivers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //noinspection deprecation
        mActivity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initializeView(view);
        // Needs the icon and label fields that initializeView has just assigned.
        setDataToViews();
        //set adapter to auto complete text view.
        setAdapterToAutoCompleteTextView();

        //return inflated view
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The adapter is rebuilt only when it still has no suggestions, and a populated adapter is
        // kept. A hint that comes before the view is made has no adapter to rebuild yet.
        super.setUserVisibleHint(isVisibleToUser);
        //if suggestions were not loaded in first attempt, update adapter.
        if (isVisibleToUser && adapter != null && adapter.getDataFeed().size() == 0)
            setAdapterToAutoCompleteTextView();
    }

    private void initializeView(View view) {
        //initialize recyclerView for search results.
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_fragment_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        searchResultAdapter = new SearchResultsAdapter(mActivity);
        recyclerView.setAdapter(searchResultAdapter);
        recyclerView.setHasFixedSize(true);


        RelativeLayout layoutInner = view.findViewById(R.id.layout_bottom_fragment_search);
        RelativeLayout layoutOuterTop = view.findViewById(R.id.layout_outer_top_fragment_search);
        // The offset is the status bar height plus the action bar height, e.g. 63 + 147 = 210,
        // which places the top layout below both bars.
        int marginTop = AppHandler.getStatusBarHeight(mActivity) + AppHandler.getActionBarHeight(mActivity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutOuterTop.getLayoutParams();
        layoutParams.setMargins(0, marginTop, 0, 0);
        layoutOuterTop.requestLayout();


        //initialize views.
        View audioItemView = view.findViewById(R.id.audio_item_fragment_search);
        View videoItemView = view.findViewById(R.id.video_item_fragment_search);
        View searchBoxView = view.findViewById(R.id.search_box_fragment_search);
        ivAudioIcon = audioItemView.findViewById(R.id.iv_icon_component_search_item);
        ivVideoIcon = videoItemView.findViewById(R.id.iv_icon_component_search_item);
        ImageView ivClear = searchBoxView.findViewById(R.id.iv_clear_icon_component_search_field);
        tvAudioLabel = audioItemView.findViewById(R.id.tv_item_component_search_item);
        tvVideoLabel = videoItemView.findViewById(R.id.tv_item_component_search_item);
        this.checkBoxAudio = audioItemView.findViewById(R.id.check_box_component_search_item);
        this.checkBoxVideo = videoItemView.findViewById(R.id.check_box_component_search_item);
        autoCompleteTextView = searchBoxView.findViewById(R.id.autoCompleteTextView_component_search_field);
        // Copies the bottom layout's declared width value, which may be a size in pixels or a
        // MATCH_PARENT or WRAP_CONTENT constant; setDropDownWidth accepts either.
        autoCompleteTextView.setDropDownWidth(layoutInner.getLayoutParams().width);
        autoCompleteTextView.setTypeface(SettUtil.getCustomFont(mActivity));
        autoCompleteTextView.setOnClickListener(this);
        // Both boxes start checked, so getSearchParamsType returns 1 until the user changes them.
        this.checkBoxAudio.setChecked(true);
        this.checkBoxVideo.setChecked(true);

        ivClear.setOnClickListener(this);
    }

    private void setDataToViews() {
        ivAudioIcon.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.audio_icon));
        ivVideoIcon.setImageDrawable(AppHandler.getDrawable(mActivity, R.drawable.video_icon));

        tvAudioLabel.setText(getString(R.string.text_view_label_audio));
        tvVideoLabel.setText(getString(R.string.text_view_label_video));
    }

    private void setAdapterToAutoCompleteTextView() {
        // Each call makes a new adapter bound to this fragment and swaps it into the box, dropping
        // the previous one.
        adapter = new AutoCompleteSearchAdapter(mActivity, this);
        autoCompleteTextView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.autoCompleteTextView_component_search_field:
                // Only a threshold of exactly 1000 is replaced; any other value is left as it is,
                // so later taps change nothing.
                int threshold = autoCompleteTextView.getThreshold();
                //lower the threshold so suggestions appear from the first character.
                if (threshold == 1000) {
                    autoCompleteTextView.setThreshold(1);
                }
                break;
            case R.id.iv_clear_icon_component_search_field:
                clearSearchBox();
                break;
        }
    }

    private void clearSearchBox() {
        autoCompleteTextView.setText("");
        // Clears the list returned by getSearchResults in place, then notifyDataSetChanged makes
        // the list view redraw empty; without the notify the old rows stay visible.
        searchResultAdapter.getSearchResults().clear();
        searchResultAdapter.notifyDataSetChanged();
    }


    /**
     * Null until onCreateView has run, because only initializeView assigns it.
     */
    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public SearchResultsAdapter getSearchResultAdapter() {
        return searchResultAdapter;
    }

    /**
     * Retrieving the Search Type
     *
     * @return 1 for audio and video, 2 for video only, 3 for audio only, 0 for none.
     */
    public int getSearchParamsType() {
        // Checks the video and audio boxes together: video only checked gives 2, audio only gives
        // 3, both gives 1, and neither falls through to 0.
        return (this.checkBoxVideo.isChecked() && this.checkBoxAudio.isChecked()) ? 1
                : (this.checkBoxVideo.isChecked() && !this.checkBoxAudio.isChecked()) ? 2
                : (!this.checkBoxVideo.isChecked() && this.checkBoxAudio.isChecked()) ? 3
                : 0;
    }
}
