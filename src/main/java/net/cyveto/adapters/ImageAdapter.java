/*
 * Shows a post's image attachments as a strip of thumbnails loaded by Glide, and opens
 * MediaViewActivity when one is tapped. Each PostImage carries its parent Post, so a tap can pass
 * the author, like state, message and attachment index along with the image URL.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.cyveto.activities.MediaViewActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.Post;
import net.cyveto.forum.PostImage;

public class ImageAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference; PostListAdapter fills this list after creating the adapter and then
     * notifies it.
     */
    private List<PostImage> items;
    private final Context context;

    public ImageAdapter(List<PostImage> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.image_list_item, parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    public void bindViewHolder(ImageViewHolder viewHolder, int position) {
        String attachmentURL = items.get(position).getUrl();

        // centerCrop scales each image to fill the thumbnail and trims the overflow.
        Glide.with(context)
                .load(attachmentURL)
                .centerCrop()
                .into(viewHolder.image)
        ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }


    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.postListItemImageContainer);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition is NO_POSITION (-1) while a row is being removed or is not
                // yet laid out; items.get then throws IndexOutOfBoundsException, which the catch
                // below turns into a logged, ignored tap.
                PostImage item = items.get(getAdapterPosition());
                Post post = item.getPost();
                // Started with the adapter's context, which PostListAdapter passes from its own
                // field.
                Intent intent = new Intent(context, MediaViewActivity.class);
                intent.putExtra("attachment_url", item.getUrl());
                intent.putExtra("username", post.getUsername());
                intent.putExtra("date", post.getDate());
                intent.putExtra("avatar", post.getAvatarUrl());
                intent.putExtra("like_count", post.getLikeCount());
                intent.putExtra("user_id", post.getUserId());
                intent.putExtra("post_id", post.getPostId());
                intent.putExtra("is_liked", post.isLiked());
                intent.putExtra("message", post.getMessage());
                // attachment_index carries the index stored on the PostImage, which
                // PostListAdapter takes from the Attachment.
                intent.putExtra("attachment_index", item.getIndex());
                context.startActivity(intent);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
