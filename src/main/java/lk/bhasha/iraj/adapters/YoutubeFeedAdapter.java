/*
 * Lists video feeds in a RecyclerView, each row showing a loaded thumbnail, a styled title and an
 * optional artist line. Binding stores the row's adapter position as the parent layout's plain
 * tag. The adapter is the click listener for every row: it reads the tag back, picks the feed and
 * opens the video player with the feed's link. The feed list is the caller's own list object, held
 * by reference.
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
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.YoutubePlayerActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class YoutubeFeedAdapter extends RecyclerView.Adapter<YoutubeFeedAdapter.YoutubeFeedViewHolder> implements View.OnClickListener {
    private Context mContext;
    /**
     * The same list object passed to the constructor; the item count, binding and clicks all read
     * it directly, so changes made by the caller show on the next bind or click.
     */
    private ArrayList<YoutubeFeed> feeds;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private SettRenderingEngine sett;

    public YoutubeFeedAdapter(Context context, ArrayList<YoutubeFeed> feeds) {
        this.mContext = context;
        this.feeds = feeds;
        // Both values come from the Application object, so the application context must be that
        // Application subclass or these casts throw.
        this.imageLoader = ((Application)mContext.getApplicationContext()).getImageLoader();
        this.options = ((Application)mContext.getApplicationContext()).getOptions();
        this.sett = new SettRenderingEngine(mContext);
    }

    @Override
    public YoutubeFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // One layout is used for every row; viewType is ignored.
        View view = inflater.inflate(R.layout.component_youtube_feed, parent, false);
        YoutubeFeedViewHolder viewHolder = new YoutubeFeedViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(YoutubeFeedViewHolder holder, int position) {
        YoutubeFeed feed = feeds.get(position);
        setDataToViews(feed, holder, position);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    private void setDataToViews(YoutubeFeed feed, YoutubeFeedViewHolder holder, int position){
        // Runs on every bind, so the loader replaces a recycled row's old thumbnail with the new
        // feed's image.
        imageLoader.displayImage(feed.getThumb(), holder.ivVideoThumb, options);

        holder.tvTitle.setText(AppHandler.getHtmlStyledText(sett, feed.getTitle()));

        // An empty artist hides the line with GONE. Visibility is set in both branches because a
        // recycled view may have been hidden before. A null artist throws here.
        if (!feed.getArtist().equals("")){
            holder.tvArtist.setVisibility(View.VISIBLE);
            holder.tvArtist.setText(AppHandler.getHtmlStyledText(sett, feed.getArtist()));
        }
        else{
            holder.tvArtist.setVisibility(View.GONE);
        }
        holder.parentLayout.setOnClickListener(this);
        // A plain tag with no key holds the position as a boxed Integer. Rebinding overwrites it;
        // a view bound at 2 and then at 9 opens feed 9.
        holder.parentLayout.setTag(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_parent_component_youtube_feed:
                // Unboxes the Integer tag from setDataToViews and uses it to index feeds.
                int position = (int)v.getTag();
                YoutubeFeed feed = feeds.get(position);
                Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
                intent.putExtra("video_link", feed.getLink());
                // The context must be a MainActivity, because the transition call below casts it.
                mContext.startActivity(intent);
                ((MainActivity)mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
    }




    /**
     * Looks up the four row views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    static class YoutubeFeedViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout parentLayout;
        private ImageView ivVideoThumb;
        private TextViewPlus tvTitle;
        private TextViewPlus tvArtist;

        YoutubeFeedViewHolder(View itemView){
            super(itemView);
            this.parentLayout = (RelativeLayout)itemView.findViewById(R.id.layout_parent_component_youtube_feed);
            this.ivVideoThumb = (ImageView)itemView.findViewById(R.id.iv_feed_image_component_youtube_feed);
            this.tvArtist = (TextViewPlus)itemView.findViewById(R.id.tv_artist_component_youtube_feed);
            this.tvTitle = (TextViewPlus)itemView.findViewById(R.id.tv_title_component_youtube_feed);
        }
    }
}
