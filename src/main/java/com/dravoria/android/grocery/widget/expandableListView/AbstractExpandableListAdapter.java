package com.dravoria.android.grocery.widget.expandableListView;

import android.app.Activity;

import com.dravoria.android.grocery.base.robo.RoboBaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter over a list of ExpandableListGroup, each holding its
 * ExpandableListChild rows. Subclasses build the group and child views. Members are injected by
 * the time the constructor returns.
 */
public abstract class AbstractExpandableListAdapter extends RoboBaseExpandableListAdapter {

    private List<ExpandableListGroup> groups = new ArrayList<ExpandableListGroup>();

    protected AbstractExpandableListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Replaces the groups; callers call notifyDataSetChanged themselves.
     */
    public void setGroups(List<ExpandableListGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
