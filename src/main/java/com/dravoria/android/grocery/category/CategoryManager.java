package com.dravoria.android.grocery.category;

/**
 * Keeps the stored deal categories and the categories the user showed interest in.
 */
public interface CategoryManager {

    /**
     * Replaces the stored categories with the server's when they are out of date.
     */
    void syncCategories();

    /**
     * Image of the stored category, or null when the category is unknown or has no image.
     */
    String getCategoryImageUrl(long categoryId);

    /**
     * Records that the user added or shared a deal of this category.
     */
    void userAddedCategory(long categoryId);
}
