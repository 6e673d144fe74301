package com.dravoria.android.grocery.category;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.category.persistence.CategoryDao;
import com.dravoria.android.grocery.exception.SavingsException;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores the server's categories locally and keeps the ids of categories the user added deals
 * from.
 */
@Singleton
public class DefaultCategoryManager implements CategoryManager {

    /**
     * Categories change rarely, so they are fetched again only when the last sync is older than a
     * day.
     */
    private static final long CATEGORY_SYNC_INTERVAL = 24L * 60 * 60 * 1000;

    @Inject
    private CategoryDao dao;
    @Inject
    private GroceryApiService apiService;
    @Inject
    private DataStore dataStore;
    @Inject
    private ExceptionManager exceptionManager;

    /**
     * Skipped while the stored categories are recent. Otherwise the stored rows are replaced by the
     * server's list. On a failure the error is recorded and the sync date is left alone, so the
     * next start-up tries again; an empty table is always synced.
     */
    @Override
    public void syncCategories() {
        long sinceLastSync = new Date().getTime() - dataStore.getLastCategoryUpdateDate().getTime();
        if (sinceLastSync < CATEGORY_SYNC_INTERVAL && dao.getCount() > 0) {
            return;
        }

        try {
            List<Category> categories = apiService.getCategories();
            // Removing with a null clause deletes nothing, so every row is matched explicitly.
            dao.remove("id != -1");
            dao.save(categories);
            dataStore.setLastCategoryUpdateDate(new Date());
        } catch (SavingsException e) {
            exceptionManager.recordException(getClass(), "Error syncing categories, using local versions", e);
        }
    }

    @Override
    public String getCategoryImageUrl(long categoryId) {
        Category category = dao.getByCategoryId(categoryId);
        return category != null ? category.getImageUrl() : null;
    }

    /**
     * Ids are kept as decimal strings, e.g. 42 is stored as "42". The stored set is copied before
     * it is changed, since the one from the preferences must not be modified.
     */
    @Override
    public void userAddedCategory(long categoryId) {
        Set<String> userCategories = new HashSet<String>(dataStore.getUserCategories());
        if (userCategories.add("" + categoryId)) {
            dataStore.setUserCategories(userCategories);
        }
    }
}
