/*
 * Feeds an animated expandable list whose groups are header strings and whose children are forum
 * nodes, looked up in a map by the group's string. Every count and child lookup goes through
 * groups.get(position) and then the map, so each group string must be a key in the map. Group and
 * child views reuse the recycled view when one is given and inflate only when it is null.
 */
package net.cyveto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.cyveto.antichat.R;
import net.cyveto.forum.ForumNode;
import net.cyveto.utils.AnimatedExpandableListView;

public class ForumListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<ForumNode>> childrenMap;

    public ForumListAdapter(Context context, List<String> groups,
                            HashMap<String, List<ForumNode>> childrenMap) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getGroupChildrenCount(int groupPosition) {
        // A group string with no entry in the map makes get return null, and this call then throws
        // NullPointerException.
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        String headerTitle = (String) getGroup(groupPosition);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled view is passed in; the header text is set on every
            // call either way.
            view = inflater.inflate(R.layout.forum_list_group, null);
        }

        TextView header = (TextView) view.findViewById(R.id.forumListGroupHeader);
        header.setText(headerTitle);

        return view;
    }

    @Override
    public View getGroupChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final ForumNode node = (ForumNode) getChild(groupPosition, childPosition);


        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_forum_list, null);
        }

        View separator = view.findViewById(R.id.forumListItemSeparator);
        TextView title = (TextView) view.findViewById(R.id.forumListChildTitleContainer);
        TextView date = (TextView) view.findViewById(R.id.forumListChildDateContainer);
        title.setText(node.getTitle());

        // A null date hides the field with GONE, so the title takes the freed space; a recycled
        // view gets VISIBLE back when a date is present.
        if(node.getDate() != null) {
            date.setText(node.getDate());
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }

        // The first child of each group gets a white separator and the rest the regular color;
        // this is set every time because the view may be recycled from another position.
        if (childPosition == 0) {
            separator.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            separator.setBackgroundColor(context.getResources().getColor(R.color.listItemSeparatorColor));
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
