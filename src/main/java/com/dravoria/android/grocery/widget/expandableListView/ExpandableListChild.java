package com.dravoria.android.grocery.widget.expandableListView;

/**
 * One row under a group of an expandable list, wrapping the item it shows. Subclasses cast the
 * item to their own type.
 */
public class ExpandableListChild {

    private Object item;

    public ExpandableListChild() {
    }

    public ExpandableListChild(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
