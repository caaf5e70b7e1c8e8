/*
 * Binds NewsFeed items into RecyclerView rows with an optional picture, the like state, like and
 * comment counts, a description and a short relative date. A full bind fills every view. A partial
 * bind, used when notifyItemChanged passes a NewsFeed payload, takes the counts and like state
 * from that payload rather than from the list, so they change without reloading the image or text.
 * Tapping a row starts NewsFeedDetailActivity for a result, passing the feed and its position; the
 * click path requires the context to be a MainActivity.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.NewsFeedDetailActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.NewsFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.TimeFormatter;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * RecyclerViewAdapter listAdapter which is used to bind news feed data to
 * RecyclerView
 */
public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.NewsFeedViewHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList<NewsFeed> feeds;
    private SettRenderingEngine sett;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Constructor
     *
     * @param context   context
     * @param newsFeeds {@link ArrayList} of news feed data
     */
    public NewsFeedAdapter(Context context, ArrayList<NewsFeed> newsFeeds) {
        mContext = context;
        // Held by reference as passed in; the adapter does not copy the list.
        feeds = newsFeeds;

        sett = new SettRenderingEngine(mContext);
        imageLoader = ((Application) mContext.getApplicationContext()).getImageLoader();
        // Display options are shared from the application rather than built here, unlike the
        // comment adapter.
        options = ((Application) mContext.getApplicationContext()).getOptions();

        // Runs once each time an adapter is created, before any row is bound, and applies to the
        // whole context rather than only this list.
        SettRenderingEngine.setDefaultLanguage(context, SettRenderingEngine.Language.english);
    }

    @Override
    public NewsFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_news_feed, parent, false);
        return new NewsFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsFeedViewHolder holder, int position) {
        setDataToViews(holder, position);
    }

    @Override
    public void onBindViewHolder(NewsFeedViewHolder holder, int position, List<Object> payloads) {
        // The payload object, not feeds.get(position), is the source of the new values. The
        // picture, description and date views are left untouched.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof NewsFeed) {
            NewsFeed feed = (NewsFeed) payloads.get(0);

            // The plural string is used only when the count is above 1, so counts of 0 and 1 both
            // use the singular format. For example, 0 likes gives like_count_singular filled with
            // "0".
            if (feed.getLikes() > 1) {
                holder.tvLikeCount.setText(String.format(mContext.getString(R.string.like_count), String.valueOf(feed.getLikes())));
            } else {
                holder.tvLikeCount.setText(String.format(mContext.getString(R.string.like_count_singular), String.valueOf(feed.getLikes())));
            }

            if (feed.getComments() > 1) {
                holder.tvCommentCount.setText(String.format(mContext.getString(R.string.comment_count), String.valueOf(feed.getComments())));
            } else {
                holder.tvCommentCount.setText(String.format(mContext.getString(R.string.comment_count_singular), String.valueOf(feed.getComments())));
            }

            if (feed.isLiked()) {
                holder.ivLike.setImageDrawable(AppHandler.getDrawable(mContext, R.drawable.like));
            } else {
                holder.ivLike.setImageDrawable(AppHandler.getDrawable(mContext, R.drawable.unlike));
            }

        } else {
            // if payload does not have data
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * Sets data to views
     *
     * @param holder   {@link NewsFeedViewHolder}
     * @param position position of item
     */
    private void setDataToViews(NewsFeedViewHolder holder, int position) {
        NewsFeed newsFeed = feeds.get(position);

        // A null or empty picture hides the image view. Both branches set visibility because rows
        // are recycled.
        if (newsFeed.getPicture() != null && !newsFeed.getPicture().equals("")) {
            holder.ivFeedImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(newsFeed.getPicture(), holder.ivFeedImage, options);
        } else {
            holder.ivFeedImage.setVisibility(View.GONE);
        }

        if (newsFeed.isLiked()) {
            holder.ivLike.setImageDrawable(AppHandler.getDrawable(mContext, R.drawable.like));
        } else {
            holder.ivLike.setImageDrawable(AppHandler.getDrawable(mContext, R.drawable.unlike));
        }

        if (newsFeed.getLikes() > 1) {
            holder.tvLikeCount.setText(String.format(mContext.getString(R.string.like_count), String.valueOf(newsFeed.getLikes())));
        } else {
            holder.tvLikeCount.setText(String.format(mContext.getString(R.string.like_count_singular), String.valueOf(newsFeed.getLikes())));
        }

        if (newsFeed.getComments() > 1) {
            holder.tvCommentCount.setText(String.format(mContext.getString(R.string.comment_count), String.valueOf(newsFeed.getComments())));
        } else {
            holder.tvCommentCount.setText(String.format(mContext.getString(R.string.comment_count_singular), String.valueOf(newsFeed.getComments())));
        }


        holder.tvDescription.setText(AppHandler.getHtmlStyledText(sett, newsFeed.getDescription()));

        if (newsFeed.getCreated_time() != null) {
            holder.tvDate.setVisibility(View.VISIBLE);
            // created_time must match this pattern. SimpleDateFormat built this way uses the
            // device's default locale and time zone, and the parsed milliseconds go to
            // TimeFormatter.getRelativeShort.
            String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            long time = 0;
            try {
                time = df.parse(newsFeed.getCreated_time()).getTime();
                holder.tvDate.setText(TimeFormatter.getRelativeShort(time));
            } catch (ParseException e) {
                e.printStackTrace();
                // No date to show, as when there is none; a recycled row keeps no old date.
                holder.tvDate.setVisibility(View.INVISIBLE);
            }

        } else {
            // INVISIBLE rather than GONE keeps the date's space in the layout, so rows with and
            // without a date keep the same shape.
            holder.tvDate.setVisibility(View.INVISIBLE);
        }

        // onClick identifies rows by this view's id and reads the position back from this tag.
        holder.parentView.setTag(position);
        holder.parentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the row's inner layout is handled; other views passed here are ignored.
            case R.id.inner_layout_component_news_feed:
                int clickedPosition = (int) v.getTag();
                NewsFeed feed = feeds.get(clickedPosition);
                Intent i = new Intent(mContext, NewsFeedDetailActivity.class);
                // The whole NewsFeed object travels in the Intent, which requires it to be
                // Parcelable or Serializable.
                i.putExtra("news_feed", feed);
                i.putExtra("news_feed_position", clickedPosition);
                ((MainActivity) mContext).startActivityForResult(i, MainActivity.REQUEST_CODE_OPENING_NEWS_FEED);
                ((MainActivity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
    }

    /**
     * ViewHolder class
     */
    static class NewsFeedViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout parentView;
        private ImageView ivFeedImage;
        private TextViewPlus tvDescription;
        private TextView tvDate;
        private ImageView ivLike;
        private TextView tvCommentCount;
        private TextView tvLikeCount;

        NewsFeedViewHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.inner_layout_component_news_feed);
            ivFeedImage = itemView.findViewById(R.id.iv_feed_image_component_news_feed);
            tvDescription = itemView.findViewById(R.id.tv_news_feed_description_component_news_feed);
            tvDate = itemView.findViewById(R.id.tv_date_component_news_feed);
            ivLike = itemView.findViewById(R.id.iv_like_button_component_news_feed);
            tvCommentCount = itemView.findViewById(R.id.tv_comment_count_component_news_feed);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count_component_news_feed);
        }

    }
}
