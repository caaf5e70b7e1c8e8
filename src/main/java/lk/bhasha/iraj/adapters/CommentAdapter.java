/*
 * Binds Comment objects into RecyclerView rows showing the author's profile picture, bold name,
 * comment text and date. Pictures come from the application's shared Universal Image Loader, using
 * one set of display options built in the constructor and reused for every row. Only the first row
 * shows the top separator.
 */
package lk.bhasha.iraj.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.Comment;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Adapter to listResults comment data items
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Context mContext;
    private ArrayList<Comment> comments;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Constructor
     *
     * @param context  context
     * @param comments array list of comments
     */
    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        mContext = context;
        this.comments = comments;
        imageLoader = ((Application) mContext.getApplicationContext()).getImageLoader();
        // Images are cached in memory and on disk, scaled exactly to the view and decoded as
        // ARGB_8888. The profile drawable is shown while loading, for an empty URI and on failure,
        // so a recycled row shows the placeholder instead of the previous row's picture until its
        // own image arrives.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.profile)
                .showImageForEmptyUri(R.drawable.profile)
                .showImageOnFail(R.drawable.profile).build();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Set in both branches because holders are recycled; a holder moved away from position 0
        // must hide the separator again.
        if (position == 0) {
            holder.tvSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.tvSeparator.setVisibility(View.GONE);
        }
        Comment comment = comments.get(position);
        imageLoader.displayImage(comment.getProfile_pic(), holder.ivProfilePicture, options);
        // The name is wrapped in a bold tag and parsed as HTML to render it in bold.
        holder.tvUsername.setText(Html.fromHtml("<b>" + comment.getUsername() + "</b>"));
        holder.tvComment.setText(comment.getComment());
        // The commented date is shown as received, with no parsing or relative formatting.
        holder.tvDate.setText(comment.getCommented_on());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * ViewHolder class
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProfilePicture;
        private TextViewPlus tvUsername;
        private TextViewPlus tvComment;
        private TextViewPlus tvDate;
        private TextView tvSeparator;

        CommentViewHolder(View itemView) {
            super(itemView);

            ivProfilePicture = (ImageView) itemView.findViewById(R.id.iv_profile_picture_component_comment_item);
            tvUsername = (TextViewPlus) itemView.findViewById(R.id.tv_user_name_component_comment_item);
            tvComment = (TextViewPlus) itemView.findViewById(R.id.tv_comment_component_comment_item);
            tvDate = (TextViewPlus) itemView.findViewById(R.id.tv_commented_date_component_comment_item);
            tvSeparator = (TextView) itemView.findViewById(R.id.tv_separator_top_component_comment_item);
        }
    }

}
