package com.dravoria.android.grocery.category;

import com.dravoria.android.grocery.base.model.PersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;

/**
 * A deal category. Stored rows come from the category sync and are looked up by categoryId; a
 * deal's own copy is built from the deal's flat category fields and carries no image URL until
 * one is set from the stored category.
 */
public class Category extends PersistentEntity {

    private static final long serialVersionUID = 4120587614903751208L;

    @Column
    private long categoryId;
    private String name;
    private String imageUrl;
    private int sortOrder;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String toString() {
        return "Category{" +
                "categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", sortOrder=" + sortOrder +
                '}';
    }
}
