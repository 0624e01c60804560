/*
 * Shows a list of image URIs in a RecyclerView, one row per URI. The framework callbacks delegate
 * to typed helpers: creation inflates the attachment_list row and finds its ImageView, and binding
 * sets the URI at the given position on it.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import net.cyveto.antichat.R;

public class AttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Uri> attachments;

    public AttachmentAdapter(Context context, ArrayList<Uri> dataSet) {
        // The caller's list is held here, not copied, so changes to it appear only after the
        // adapter is notified.
        attachments = dataSet;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public AttachmentViewHolder createAttachmentViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated with no parent, so layout attributes on the row's root are not resolved against
        // the RecyclerView.
        View view = inflater.inflate(R.layout.attachment_list, null);

        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AttachmentViewHolder) holder, position);
    }

    public void bindViewHolder(AttachmentViewHolder viewHolder, int position) {
        Uri uri = attachments.get(position);
        // setImageURI decodes on the calling thread, which here is the UI thread during binding.
        viewHolder.imageView.setImageURI(uri);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttachmentViewHolder(parent, viewType);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        private AttachmentViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.attachmentImageView);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
