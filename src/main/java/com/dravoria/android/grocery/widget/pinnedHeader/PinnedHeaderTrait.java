package com.dravoria.android.grocery.widget.pinnedHeader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

/**
 * Shows a copy of the top group's header over an ExpandableListView, as the last child of the
 * container holding the list. The copy appears once the group's own header starts to leave the
 * top and is pushed up by the next group's header. Tapping it collapses the group, as tapping the
 * header in the list does.
 */
public class PinnedHeaderTrait {

    private final FrameLayout container;

    private ExpandableListView list;
    private View header;
    private int group = -1;
    private ExpandableListAdapter boundAdapter;
    private int boundItemCount;

    public PinnedHeaderTrait(FrameLayout container) {
        this.container = container;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        list = (ExpandableListView) view;
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        long position = list.getExpandableListPosition(firstVisibleItem);
        int type = ExpandableListView.getPackedPositionType(position);
        View first = list.getChildAt(0);

        // Nothing to pin, or the group's own header is still wholly in view.
        if (adapter == null || visibleItemCount == 0 || first == null
                || type == ExpandableListView.PACKED_POSITION_TYPE_NULL
                || type == ExpandableListView.PACKED_POSITION_TYPE_GROUP && first.getTop() >= list.getPaddingTop()) {
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            return;
        }

        int firstGroup = ExpandableListView.getPackedPositionGroup(position);
        // The header is bound again only when it would show something else, not on every frame.
        if (header == null || firstGroup != group || adapter != boundAdapter || totalItemCount != boundItemCount) {
            group = firstGroup;
            boundAdapter = adapter;
            boundItemCount = totalItemCount;
            bindHeader(adapter);
        }
        header.setVisibility(View.VISIBLE);

        int offset = 0;
        View next = list.getChildAt(1);
        if (next != null && ExpandableListView.getPackedPositionType(list.getExpandableListPosition(firstVisibleItem + 1))
                == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            offset = Math.min(0, next.getTop() - header.getHeight());
        }
        header.setTranslationY(offset);
    }

    private void bindHeader(ExpandableListAdapter adapter) {
        View view = adapter.getGroupView(group, list.isGroupExpanded(group), header, list);
        if (view != header) {
            if (header != null) {
                container.removeView(header);
            }
            header = view;
            container.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.collapseGroup(group);
                    list.setSelectedGroup(group);
                }
            });
        }
        // Bound while the list lays itself out, so the header is sized here rather than waiting
        // for the container's next layout pass.
        int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(container.getPaddingLeft(), container.getPaddingTop(),
                container.getPaddingLeft() + width, container.getPaddingTop() + header.getMeasuredHeight());
    }
}
