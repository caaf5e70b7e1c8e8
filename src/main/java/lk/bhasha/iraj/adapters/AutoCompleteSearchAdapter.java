/*
 * Supplies suggestion rows for an auto-complete search field and, when a suggestion is tapped,
 * fills the search fragment's result list. At construction it copies the application's YouTube and
 * audio feeds into dataFeed. The Filter runs on each text change, reads the fragment's search type
 * (1 any feed, 2 YouTube only, 3 audio only) and replaces the displayed list mFeeds with up to six
 * title matches. Tapping a row puts its title into the text field and hands the fragment's result
 * adapter every dataFeed item whose title contains it, limited to the same type. mFeeds stays null
 * until the first filter result is published.
 */
package lk.bhasha.iraj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.fragments.SearchFragment;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.models.SongFeed;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Adapter to listResults auto complete data items
 */
public class AutoCompleteSearchAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

    private Context mContext;
    /**
     * The suggestions currently shown; replaced as a whole in publishResults and read by getView
     * and the tap handler.
     */
    private ArrayList<SongFeed> mFeeds;
    private SettRenderingEngine sett;
    private SearchFragment searchFragment;
    /**
     * Search pool with YouTube items first, then audio items, filled once in the constructor.
     * Later changes to the application's lists are not reflected here.
     */
    private ArrayList<SongFeed> dataFeed;
    /**
     * Type used by the last filtering run, reused by getResultsBySelectedSong so tap results match
     * the type the suggestions were drawn from.
     */
    private int searchParamType;

    /**
     * Constructor
     *
     * @param context  context
     * @param fragment {@link SearchFragment}
     */
    public AutoCompleteSearchAdapter(Context context, SearchFragment fragment) {
        mContext = context;
        searchFragment = fragment;
        sett = new SettRenderingEngine(mContext);
        dataFeed = new ArrayList<>();
        getSongFeeds();
    }

    /**
     * Gets auto complete search results based on search type
     *
     * @param charSequence input value
     * @return result list
     */
    private ArrayList<SongFeed> searchByParams(CharSequence charSequence, int param) {
        ArrayList<SongFeed> resultList = new ArrayList<>();
        int count = 0;

        switch (param) {
            case 1:
                searchAudioAndVideo(resultList, charSequence);
                break;
            case 2:
                for (SongFeed feed : dataFeed) {
                    if (count <= 5) {
                        if (feed instanceof YoutubeFeed &&
                                feed.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            resultList.add(feed);
                            count++;
                        }
                    }
                }

                break;
            case 3:
                for (SongFeed feed : dataFeed) {
                    if (count <= 5) {
                        if (feed instanceof AudioFeed &&
                                feed.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            resultList.add(feed);
                            count++;
                        }
                    }
                }
                break;
        }

        return resultList;
    }

    /**
     * Searches audio and video items that contain same title
     *
     * @param resultList   {@link ArrayList} of result items
     * @param charSequence charSequence
     */
    private void searchAudioAndVideo(ArrayList<SongFeed> resultList, CharSequence charSequence) {
        int count = 0;

        for (int k = 0; k < dataFeed.size(); k++) {
            boolean allowAddingItem = true;
            SongFeed feed = dataFeed.get(k);
            if (count <= 5) {
                String title = feed.getTitle();
                if (title.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    // For identical titles the first test succeeds, so the later item wins.
                    // Because audio follows video in dataFeed, an audio feed replaces a video with
                    // the same title.
                    if (resultList.size() != 0) {
                        for (int i = 0; i < resultList.size(); i++) {
                            String lowercaseTitle = resultList.get(i).getTitle().toLowerCase();
                            if (lowercaseTitle.contains(title.toLowerCase())) {
                                // Removing and re-adding at i keeps the replaced entry's place in
                                // the suggestion order.
                                resultList.remove(i);
                                resultList.add(i, feed);
                                allowAddingItem = false;
                                break;
                            } else if (title.toLowerCase().contains(lowercaseTitle)) {
                                allowAddingItem = false;
                                break;
                            }
                        }

                        if (allowAddingItem) {
                            resultList.add(feed);
                            count++;
                        }
                    } else {
                        resultList.add(feed);
                        count++;
                    }
                }
            } else {
                break;
            }
        }
    }


    @Override
    public int getCount() {
        return mFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across filter runs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row is inflated only when there is no view to reuse; otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.component_auto_complete_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tvAutoCompleteItem = (TextViewPlus) convertView.findViewById(R.id.tv_item_component_auto_complete_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvAutoCompleteItem.setText(AppHandler.getHtmlStyledText(sett,
                mFeeds.get(position).getTitle()));

        // The position tag lets onClick map the tapped text back into mFeeds. It is reset on each
        // call because rows are reused.
        holder.tvAutoCompleteItem.setTag(position);
        holder.tvAutoCompleteItem.setOnClickListener(this);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Runs on the Filter's worker thread. The type is read again on every run, so a type
            // change takes effect at the next keystroke. Null or empty input yields an empty list
            // rather than null, so publishResults always receives a list.
            FilterResults results = new FilterResults();
            searchParamType = searchFragment.getSearchParamsType();

            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<SongFeed> resultList = searchByParams(charSequence, searchParamType);

                // Assign the data to the FilterResults
                results.values = resultList;
                results.count = resultList.size();
            } else {
                results.values = new ArrayList<>();
                results.count = 0;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. The raw cast is needed because FilterResults.values is typed
            // as Object.
            mFeeds = (ArrayList) filterResults.values;
            notifyDataSetChanged();

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_item_component_auto_complete_item:
                // The threshold is the minimum text length before filtering starts. Raising it to
                // 1000 keeps the setText below from reopening the suggestion list for the chosen
                // title.
                searchFragment.getAutoCompleteTextView().setThreshold(1000);
                // The cast requires this adapter to be built with a SearchActivity as its context.
                AppHandler.hideSoftKeyboard((SearchActivity) mContext);
                getResultsForSelectedSong((Integer) v.getTag());
                break;
        }
    }

    /**
     * Gets audio and video data from global variables in {@link Application}
     */
    private void getSongFeeds() {
        // The application's lists are cast unchecked to ArrayList of SongFeed. A null list is
        // skipped, so a missing source just leaves that type out of the pool.
        Application app = ((Application) mContext.getApplicationContext());
        ArrayList<SongFeed> audioFeeds = (ArrayList) app.getAudioFeeds();
        ArrayList<SongFeed> youtubeFeeds = (ArrayList) app.getYoutubeFeeds();

        if (youtubeFeeds != null) {
            dataFeed.addAll(youtubeFeeds);
        }

        if (audioFeeds != null) {
            dataFeed.addAll(audioFeeds);
        }

    }

    /**
     * @return data items
     */
    public ArrayList<SongFeed> getDataFeed() {
        return dataFeed;
    }

    /**
     * listResults results for selected song
     *
     * @param index index
     */
    private void getResultsForSelectedSong(int index) {
        // The index is the position tag set in getView and is looked up in the currently shown
        // mFeeds.
        String selectedSongTitle = mFeeds.get(index).getTitle();
        searchFragment.getAutoCompleteTextView().setText(selectedSongTitle);
        searchFragment.getSearchResultAdapter().setSearchResults(getResultsBySelectedSong(selectedSongTitle));
        searchFragment.getSearchResultAdapter().notifyDataSetChanged();
    }

    /**
     * Gets results by selected song item from auto complete suggestions
     *
     * @param songTitle song title
     * @return results {@link ArrayList} of {@link SongFeed}
     */
    private ArrayList<SongFeed> getResultsBySelectedSong(String songTitle) {
        // Unlike the suggestion search, this test is case-sensitive and has no limit, and the
        // order follows dataFeed. A type outside 1 to 3 gives an empty list.
        ArrayList<SongFeed> results = new ArrayList<>();

        for (SongFeed feed : dataFeed) {
            switch (searchParamType) {
                case 1:
                    if (feed.getTitle().contains(songTitle)) {
                        results.add(feed);
                    }
                    break;
                case 3:
                    if (feed instanceof AudioFeed && feed.getTitle().contains(songTitle)) {
                        results.add(feed);
                    }
                    break;
                case 2:
                    if (feed instanceof YoutubeFeed && feed.getTitle().contains(songTitle)) {
                        results.add(feed);
                    }
                    break;
            }
        }

        return results;
    }

    /**
     * ViewHolder class
     */
    private static class ViewHolder {
        TextViewPlus tvAutoCompleteItem;
    }
}
