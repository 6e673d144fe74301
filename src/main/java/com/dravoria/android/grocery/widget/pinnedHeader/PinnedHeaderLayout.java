package com.dravoria.android.grocery.widget.pinnedHeader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for an ExpandableListView, which should fill it, that keeps the header of the group at
 * the top of the list pinned there while its rows scroll by. The list's scroll listener must
 * forward onScroll to getPinnedHeaderTrait().
 */
public class PinnedHeaderLayout extends FrameLayout {

    private final PinnedHeaderTrait pinnedHeaderTrait = new PinnedHeaderTrait(this);

    public PinnedHeaderLayout(Context context) {
        super(context);
    }

    public PinnedHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderTrait getPinnedHeaderTrait() {
        return pinnedHeaderTrait;
    }
}
