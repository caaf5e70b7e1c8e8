/*
 * Shows a mixed list of video and audio search results in a RecyclerView, using one row layout for
 * both kinds. Binding stores each row's adapter position and a kind code as keyed tags on the
 * row's parent layout. The adapter is the click listener for every row: it reads those tags back
 * and opens either the video player with the link or the audio player with the whole feed.
 * setSearchResults replaces the results by copying them into a list the adapter owns.
 */
package lk.bhasha.iraj.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.AudioPlayerActivity;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.activities.YoutubePlayerActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.models.SongFeed;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultsViewHolder> implements View.OnClickListener {
    /**
     * Kind codes stored in the song_type tag. On click only equality with TYPE_VIDEO is tested, so
     * any other value opens the audio player.
     */
    private static final int TYPE_VIDEO = 100;
    private static final int TYPE_AUDIO = 200;
    private Context mContext;
    /**
     * Created empty here, so getItemCount is 0 until results are set; setSearchResults refills
     * this same list rather than swapping in the caller's.
     */
    private ArrayList<SongFeed> searchResults;
    private SettRenderingEngine sett;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SearchResultsAdapter(Context context){
        this.mContext = context;
        this.searchResults = new ArrayList<SongFeed>();

        // Both values come from the Application object, so the application context must be that
        // Application subclass or these casts throw.
        this.imageLoader = ((Application) mContext.getApplicationContext()).getImageLoader();
        this.options = ((Application) mContext.getApplicationContext()).getOptions();

        this.sett = new SettRenderingEngine(mContext);
    }


    @Override
    public SearchResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Every row uses the video row layout whatever the viewType, since both kinds show a
        // thumbnail, title and artist.
        View view = inflater.inflate(R.layout.component_youtube_feed, parent, false);
        SearchResultsViewHolder viewHolder = new SearchResultsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchResultsViewHolder holder, int position) {
         setDataToViews(holder, position);
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_parent_component_youtube_feed:
                // The tags are boxed Integers written by setDataToViews; the casts unbox the kind
                // code and the position captured at bind time.
                int type = (int)v.getTag(R.id.song_type);
                int position = (int)v.getTag(R.id.position);
                if (type == TYPE_VIDEO){
                    openYoutubeViewActivity(position);
                }
                else{
                    openAudioActivity(position);
                }
                break;
        }
    }

    /**
     * Fills a possibly recycled holder from the item at position. Each branch below resets the
     * image and the kind tag, so a reused view never keeps the previous row's thumbnail or kind.
     */
    private void setDataToViews(SearchResultsViewHolder holder, int position){
        SongFeed songFeed = searchResults.get(position);

        // Rewritten on every bind because holders are reused; a view bound first at 0 and later at
        // 7 must report 7 when clicked.
        holder.parentLayout.setTag(R.id.position, position);
        holder.parentLayout.setBackgroundColor(AppHandler.getColor(mContext, R.color.color_item_background_trans));

        // Only YoutubeFeed items count as video; any other SongFeed is tagged audio and is cast to
        // AudioFeed on click.
        if (songFeed instanceof YoutubeFeed) {
            imageLoader.displayImage(((YoutubeFeed) songFeed).getThumb(), holder.ivVideoThumb, options);
            holder.parentLayout.setTag(R.id.song_type, TYPE_VIDEO);
        }
        else{
            // Audio items get a fixed drawable, which also replaces any thumbnail left on a
            // recycled video row; a thumbnail still loading for that row is cancelled.
            imageLoader.cancelDisplayTask(holder.ivVideoThumb);
            holder.ivVideoThumb.setImageDrawable(AppHandler.getDrawable(mContext, R.drawable.temp_iraj));
            holder.parentLayout.setTag(R.id.song_type, TYPE_AUDIO);
        }

        holder.tvTitle.setText(AppHandler.getHtmlStyledText(sett, songFeed.getTitle()));

        // An empty artist hides the line with GONE so the title takes the space. Visibility is set
        // in both branches because an earlier row may have hidden this view. A null artist throws
        // here.
        if (!songFeed.getArtist().equals("")){
            holder.tvArtist.setVisibility(View.VISIBLE);
            holder.tvArtist.setText(AppHandler.getHtmlStyledText(sett, songFeed.getArtist()));
        }
        else{
            holder.tvArtist.setVisibility(View.GONE);
        }
        // One listener serves all rows; onClick tells them apart only through the tags set above.
        holder.parentLayout.setOnClickListener(this);
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not reach the adapter; the
     * argument must not be null.
     */
    public void setSearchResults(ArrayList<SongFeed> searchResults) {
        this.searchResults.clear();
        this.searchResults.addAll(searchResults);
    }

    /**
     * Returns the internal list itself, so changes made through it alter what the adapter holds.
     */
    public ArrayList<SongFeed> getSearchResults() {
        return searchResults;
    }


    /**
     * Looks up the four row views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    static class SearchResultsViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout parentLayout;
        private ImageView ivVideoThumb;
        private TextViewPlus tvTitle;
        private TextViewPlus tvArtist;

        SearchResultsViewHolder(View itemView){
            super(itemView);
            this.parentLayout = (RelativeLayout)itemView.findViewById(R.id.layout_parent_component_youtube_feed);
            this.ivVideoThumb = (ImageView)itemView.findViewById(R.id.iv_feed_image_component_youtube_feed);
            this.tvArtist = (TextViewPlus)itemView.findViewById(R.id.tv_artist_component_youtube_feed);
            this.tvTitle = (TextViewPlus)itemView.findViewById(R.id.tv_title_component_youtube_feed);
        }
    }

    private void openYoutubeViewActivity(int position){
        // The cast holds because onClick calls this only for rows tagged TYPE_VIDEO, and
        // setDataToViews gives that tag only to YoutubeFeed items.
        YoutubeFeed feed = (YoutubeFeed)searchResults.get(position);
        Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
        intent.putExtra("video_link", feed.getLink());
        // The context must be a SearchActivity, because the transition call after this casts it.
        mContext.startActivity(intent);
        ((SearchActivity)mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void openAudioActivity(int position){
        // The whole feed goes into the extra, so AudioFeed must be a type that Intent.putExtra
        // accepts.
        AudioFeed feed = (AudioFeed)searchResults.get(position);
        Intent intent = new Intent(mContext, AudioPlayerActivity.class);
        intent.putExtra("audio_feed", feed);
        mContext.startActivity(intent);
        ((SearchActivity)mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

}
