package com.dravoria.android.grocery.category.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.category.Category;

public class CategoryDao extends Dao<Category> {

    public Category getByCategoryId(long categoryId) {
        // The id is a long, so the condition is always numeric, e.g. 42 gives "categoryId=42".
        return (Category) this.get("categoryId=" + categoryId);
    }
}
