package com.dravoria.android.grocery.widget.expandableListView;

import com.dravoria.android.grocery.category.Category;

/**
 * Group of deals in one category, titled with the category's name.
 */
public class CategoryExpandableListGroup extends ExpandableListGroup {

    private Category category;

    public CategoryExpandableListGroup(Category category) {
        super(category.getName());
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
