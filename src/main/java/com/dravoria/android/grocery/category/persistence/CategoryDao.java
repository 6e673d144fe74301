/*
 * Finds one stored category by its server categoryId, which is passed as a decimal string for the
 * "?" in the where clause.
 */
package com.dravoria.android.grocery.category.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.category.Category;

public class CategoryDao extends Dao<Category> {

    public Category getByCategoryId(long categoryId) {
        return (Category) this.get("categoryId=?", String.valueOf(categoryId));
    }
}
