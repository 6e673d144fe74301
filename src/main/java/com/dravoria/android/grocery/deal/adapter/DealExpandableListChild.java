/*
 * Child entry for deal lists: the Deal is stored as the generic item and cast back on read.
 * getDeal works only while the stored item is a Deal, unless a subclass overrides it.
 */
package com.dravoria.android.grocery.deal.adapter;

import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListChild;

/**
 * Default 'Child' object implementation to use with deal lists.
 */
public class DealExpandableListChild extends ExpandableListChild {

    public DealExpandableListChild() {
    }

    public DealExpandableListChild(Object item) {
        super(item);
    }

    public Deal getDeal() {
        return (Deal) super.getItem();
    }

    public void setDeal(Deal deal) {
        super.setItem(deal);
    }
}
