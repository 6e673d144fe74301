package com.dravoria.android.grocery.widget.expandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A titled group of an expandable list with its child rows and a map of extra values for the
 * group header. Items and extras are never null, so callers may add to them directly.
 */
public class ExpandableListGroup {

    /**
     * Extra holding the Store a group's deals belong to.
     */
    public static final String STORE_EXTRA = "store";

    /**
     * Extra holding the StoreDealList a group's deals come from.
     */
    public static final String DEAL_LIST_EXTRA = "deal_list";

    private String name;
    private List<ExpandableListChild> items = new ArrayList<ExpandableListChild>();
    private Map<String, Object> extras = new HashMap<String, Object>();

    public ExpandableListGroup() {
    }

    public ExpandableListGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ExpandableListChild> getItems() {
        return items;
    }

    public void setItems(List<ExpandableListChild> items) {
        this.items = items;
    }

    public void addItem(ExpandableListChild item) {
        items.add(item);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }
}
