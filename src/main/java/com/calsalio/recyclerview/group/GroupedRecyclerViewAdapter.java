/*
 * Flattens a list of groups into one run of rows: each group takes an optional header row, its
 * children, then an optional footer row. Every position lookup walks the groups from the first,
 * adding up groupSize. getItemViewType and onBindViewHolder map a position back to its group and,
 * for a child row, to its child index, and binding gets the group object with getGroup.
 * getItemCount also records each group's child count, which notifyChildrenRemoved relies on after
 * the subclass's counts have already dropped.
 */
package com.calsalio.recyclerview.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a list in groups: each group shows its header (if it has one), its children, then
 * its footer (if it has one). Subclasses give the counts, the layouts and the binding.
 */
public abstract class GroupedRecyclerViewAdapter<T> extends RecyclerView.Adapter<HelperRecyclerViewHolder> {

    /**
     * Only these three view types are used, and each layout getter is passed one of them, not a
     * type per item.
     */
    static final int TYPE_HEADER = 1;
    static final int TYPE_FOOTER = 2;
    static final int TYPE_CHILD = 3;

    protected Context context;
    /**
     * getGroup indexes this list while positions are counted from getGroupCount, so the two need
     * to agree.
     */
    private List<T> groups;
    /** children count of each group as the list last counted them */
    private int[] countedChildren = new int[0];

    public GroupedRecyclerViewAdapter(Context context) {
        this(context, null);
    }

    public GroupedRecyclerViewAdapter(Context context, List<T> groups) {
        this.context = context;
        this.groups = groups == null ? new ArrayList<T>() : groups;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(HelperRecyclerViewHolder holder, int groupPosition, T group);

    public abstract void onBindFooterViewHolder(HelperRecyclerViewHolder holder, int groupPosition, T group);

    public abstract void onBindChildViewHolder(HelperRecyclerViewHolder holder, int groupPosition, int childPosition, T group);

    public List<T> getGroups() {
        return groups;
    }

    public T getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Shows these groups (none for null).
     */
    public void setGroupList(List<T> groups) {
        this.groups = groups == null ? new ArrayList<T>() : groups;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * The group's children were added: inserts them after its header.
     */
    public void notifyChildrenInserted(int groupPosition) {
        // Call after the children are in the data; the count and the start are read now. Example:
        // a group with a header that starts at row 4 inserts from row 5.
        int count = getChildrenCount(groupPosition);
        if (count > 0) {
            notifyItemRangeInserted(getPositionForChild(groupPosition, 0), count);
        }
    }

    /**
     * The group's children were taken away: removes as many as the list last showed.
     */
    public void notifyChildrenRemoved(int groupPosition) {
        // The subclass already reports the lower count, so the count recorded by the last
        // getItemCount is used; a group beyond that record removes nothing.
        int count = groupPosition < countedChildren.length ? countedChildren[groupPosition] : 0;
        if (count > 0) {
            // The start is worked out from the current data, whose header and earlier groups match
            // what the list last showed.
            notifyItemRangeRemoved(getPositionForChild(groupPosition, 0), count);
        }
    }

    private int groupSize(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition)
                + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int groupCount = getGroupCount();
        // A new array is built on each pass, so the record always has one entry per current group.
        int[] counted = new int[groupCount];
        int count = 0;
        for (int i = 0; i < groupCount; i++) {
            counted[i] = getChildrenCount(i);
            count += groupSize(i);
        }
        countedChildren = counted;
        return count;
    }

    /**
     * The group the row at this position belongs to, or -1 past the end.
     */
    int getGroupPositionForPosition(int position) {
        // Example: group 0 with a header, 2 children and a footer spans rows 0 to 3; group 1 with
        // 3 children and no header or footer spans rows 4 to 6. Position 5 is past 4, below 7, so
        // it belongs to group 1.
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            start += groupSize(i);
            if (position < start) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position of the group's first row.
     */
    int getPositionForGroupStart(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += groupSize(i);
        }
        return position;
    }

    int getPositionForChild(int groupPosition, int childPosition) {
        return getPositionForGroupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    /**
     * The child index within its group of the row at this position, or -1 for a header or footer.
     */
    int getChildPositionInGroup(int groupPosition, int position) {
        // In that example, row 5 minus the child start 4 gives child 1. A header row gives a
        // negative value and a footer row gives the child count, and both return -1.
        int child = position - getPositionForChild(groupPosition, 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    @Override
    public int getItemViewType(int position) {
        int group = getGroupPositionForPosition(position);
        int start = getPositionForGroupStart(group);
        if (hasHeader(group) && position == start) {
            return TYPE_HEADER;
        }
        // The footer is the group's last row, start plus size minus one: row 3 for group 0 in the
        // example.
        if (hasFooter(group) && position == start + groupSize(group) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public HelperRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new HelperRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelperRecyclerViewHolder holder, int position) {
        int group = getGroupPositionForPosition(position);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, group, getGroup(group));
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, group, getGroup(group));
        } else {
            // For row 5 in the example this binds child 1 of group 1.
            onBindChildViewHolder(holder, group, getChildPositionInGroup(group, position), getGroup(group));
        }
    }
}
