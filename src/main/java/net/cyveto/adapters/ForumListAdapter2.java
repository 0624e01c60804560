/*
 * Shows a flat list of forum nodes as rows, each with a title, an optional date and a separator
 * line, and opens the matching screen when a row is tapped. RecyclerView calls onCreateViewHolder,
 * which delegates to inflateHolder, and then onBindViewHolder, which delegates to bindItem. The
 * adapter and its inner holder share the forums list and context fields, so the holder's click
 * handler reads whatever list updateData last installed.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;

public class ForumListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ForumListAdapter2.class.getSimpleName();

    /**
     * Replaced by the constructor's list, so the empty list here is never what the adapter shows.
     */
    private List<ForumNode> forums = new ArrayList<>();
    private Context context;


    public ForumListAdapter2(List<ForumNode> forums, Context context) {
        this.forums = forums;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return forums.size();
    }

    /**
     * The viewType argument is ignored because every row uses the same forum-item layout.
     */
    public ForumListHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forum_list, viewGroup, false);
        ForumListHolder viewHolder = new ForumListHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ForumListHolder) viewHolder, position);
    }

    /**
     * Swaps only the list and context references; already-bound rows change only when the adapter
     * is notified of the change.
     */
    public void updateData(List<ForumNode> forums, Context context){
        this.forums = forums;
        this.context = context;
    }

    /**
     * Reads the node at the given position and writes its fields into the holder's views, setting
     * every visibility and color on each bind.
     */
    public void bindItem(ForumListHolder forumListHolder, int position) {
        ForumNode node = forums.get(position);
        forumListHolder.titleView.setText(node.getTitle());
        //because date may be null
        if(node.getDate() != null){
            // Holders are recycled, so visibility is set in both branches; a row that once hid its
            // date must show it again for a node that has one.
            forumListHolder.dateView.setVisibility(View.VISIBLE);
            forumListHolder.dateView.setText(node.getDate());
        } else {
            forumListHolder.dateView.setVisibility(View.GONE);
        }
        // The first row gets the white separator color and every later row the regular one, for
        // example position 0 white and position 1 the separator color.
        if(position == 0){
            forumListHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorWhite));
        } else {
            forumListHolder.separatorView.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    /**
     * Finds the row's views once, when the holder is created, and listens for taps on the root
     * layout only.
     */
    class ForumListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView dateView;
        LinearLayout rootLayout;
        View separatorView;

        ForumListHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.forumListChildTitleContainer);
            dateView = (TextView) itemView.findViewById(R.id.forumListChildDateContainer);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.forumListItemRootLayout);
            separatorView = itemView.findViewById(R.id.forumListItemSeparator);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row being removed or not yet laid out has no position, and the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ForumNode forumNode = forums.get(getAdapterPosition());
            if(view.getId() == R.id.forumListItemRootLayout){
                // A node whose type id is exactly "Forum" opens its thread list with the node id,
                // title and posting flag; any other type opens the sub-forum screen with the
                // node's sub-category JSON array.
                if(forumNode.getNodeTypeId().equals("Forum")){
                    Intent intent = new Intent(App.getAppContext(), ThreadListActivity.class);
                    intent.putExtra("node_id", forumNode.getNodeId());
                    intent.putExtra("title", forumNode.getTitle());
                    intent.putExtra("can_post_in_forum", forumNode.getCanPostInForum());
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(App.getAppContext(), SubForumsActivity.class);
                    intent.putExtra("node_id", forumNode.getNodeId());
                    intent.putExtra("title", forumNode.getTitle());
                    intent.putExtra("sub_category_json_array", forumNode.getSubCategoryJsonArray());
                    context.startActivity(intent);
                }
            }
        }

    }

}
