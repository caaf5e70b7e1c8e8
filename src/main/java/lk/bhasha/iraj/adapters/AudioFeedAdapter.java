/*
 * Binds a list of AudioFeed items into RecyclerView rows and highlights the row whose position
 * equals the MediaPlayerService's current audio index. A full bind fills the title, the artist and
 * the background colour. A partial bind, triggered by notifyItemChanged with an AudioFeed payload,
 * repaints only the background. Clicking a row first requests a repaint of the previously playing
 * row and of the clicked row through that partial path, then asks the owning fragment to play the
 * clicked index. Adapter positions are compared directly with the service's audio index.
 */
package lk.bhasha.iraj.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.fragments.AudioFeedFragment;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.MediaPlayerService;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * RecyclerViewAdapter listAdapter which is used to bind audio list data to
 * RecyclerView in {@link AudioFeedFragment}
 */
public class AudioFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext;
    /**
     * Held by reference as passed in, so callers that change this list must notify the adapter
     * themselves.
     */
    private ArrayList<AudioFeed> feeds;
    private SettRenderingEngine sett;
    private AudioFeedFragment fragment;


    /**
     * Constructor
     *
     * @param context context
     * @param frag    {@link AudioFeedFragment}
     * @param feeds   {@link ArrayList} of audio data
     */
    public AudioFeedAdapter(Context context, AudioFeedFragment frag, ArrayList<AudioFeed> feeds) {
        mContext = context;
        this.feeds = feeds;
        sett = new SettRenderingEngine(mContext);
        fragment = frag;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_audio_feed, parent, false);
        return new AudioFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setDataToViews((AudioFeedViewHolder) holder, position);
    }

    /**
     * Only a payload whose first element is an AudioFeed takes the cheap path; its contents are
     * never read, it just marks a highlight-only refresh. Any other payload, or none, falls back
     * to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        // partially updates view holder
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof AudioFeed) {
            MediaPlayerService mService = fragment.getMediaPlayerService();

            // With no bound service the background is left as it was, so a recycled row may keep
            // the colour of the item it last showed.
            if (mService != null) {
                if (mService.getCurrentAudioIndex() == position) {
                    ((AudioFeedViewHolder) holder).layoutInner.setBackgroundColor(AppHandler.getColor(mContext, R.color.color_audio_selected));
                } else {
                    ((AudioFeedViewHolder) holder).layoutInner.setBackgroundColor(AppHandler.getColor(mContext, R.color.color_item_background));
                }
            }
        } else {
            // if payload does not have data
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * Sets data to views
     *
     * @param holder   {@link AudioFeedViewHolder}
     * @param position position of item
     */
    private void setDataToViews(AudioFeedViewHolder holder, int position) {
        AudioFeed audioFeed = feeds.get(position);

        holder.tvAudioTitle.setText(AppHandler.getHtmlStyledText(sett, audioFeed.getTitle()));

        // An empty artist hides the artist line entirely. Visibility is set in both branches
        // because holders are reused across positions.
        if (!audioFeed.getArtist().equals("")) {
            holder.tvArtist.setVisibility(View.VISIBLE);
            holder.tvArtist.setText(sett.getSettString(audioFeed.getArtist()));
        } else {
            holder.tvArtist.setVisibility(View.GONE);
        }

        // The highlight is chosen the same way as in the partial bind, so a full rebind and a
        // payload rebind give the same colour for the same service index.
        MediaPlayerService mService = fragment.getMediaPlayerService();
        if (mService != null) {
            if (mService.getCurrentAudioIndex() == position) {
                holder.layoutInner.setBackgroundColor(AppHandler.getColor(mContext, R.color.color_audio_selected));
            } else {
                holder.layoutInner.setBackgroundColor(AppHandler.getColor(mContext, R.color.color_item_background));
            }
        }

        holder.layoutParent.setOnClickListener(this);
        // The position tag is read back in onClick to find the tapped row. It is rewritten on
        // every bind because a holder can move to another position.
        holder.layoutParent.setTag(position);

    }

    @Override
    public void onClick(View v) {
        if (fragment != null && fragment.getMediaPlayerService() != null) {
            // The old index is read before playback changes so the row that was highlighted can be
            // repainted.
            int oldIndex = fragment.getMediaPlayerService().getCurrentAudioIndex();
            int currentIndex = (int) v.getTag();

            // change color of the current playing item and old item
            notifyItemChanged(oldIndex, feeds.get(oldIndex));
            notifyItemChanged(currentIndex, feeds.get(currentIndex));

            fragment.playSelectedAudioFromList(currentIndex);
        }

    }


    /**
     * ViewHolder class
     */
    static class AudioFeedViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutParent;
        private RelativeLayout layoutInner;
        private TextViewPlus tvAudioTitle;
        private TextViewPlus tvArtist;
        private ImageView ivAlbumCover;

        AudioFeedViewHolder(View itemView) {
            super(itemView);

            layoutParent = itemView.findViewById(R.id.layout_parent_component_audio_feed);
            layoutInner = itemView.findViewById(R.id.inner_layout_component_audio_feed);
            tvAudioTitle = itemView.findViewById(R.id.tv_audio_title_component_audio_feed);
            tvArtist = itemView.findViewById(R.id.tv_artist_component_audio_feed);
            ivAlbumCover = itemView.findViewById(R.id.iv_album_cover_component_audio_feed);
        }
    }
}
