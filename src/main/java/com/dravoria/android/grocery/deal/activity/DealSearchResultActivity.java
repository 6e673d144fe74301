package com.dravoria.android.grocery.deal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivity;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.DealSearchResult;
import com.dravoria.android.grocery.deal.adapter.DealSearchResultExpandableListAdapterBuilder;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.widget.SearchViewBuilder;

import java.util.List;

/**
 * Deals of the user's stores matching a query, grouped by store and sale list. Started with the
 * String extras "query" and "source" (Manual, Autosuggest, Recent or Deeplink); the action-bar
 * search stays open with the query and searches again in place.
 */
public class DealSearchResultActivity extends GroceryActivity {

    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_SOURCE = "source";

    @Inject
    private DealManager dealManager;

    protected ExpandableListView mResultListView;

    protected LinearLayout mLoadingView;

    protected TextView mEmptyView;

    private DealSearchResultExpandableListAdapterBuilder mResultAdapter;

    private String mQuery;

    /**
     * Null until a search for mQuery has finished.
     */
    private List<DealSearchResult> mResults = null;

    private SearchAsyncTask currentTask;

    /**
     * Null until the options menu is built.
     */
    private SearchViewBuilder searchViewBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.deal_search_result_activity);

        mResultListView = ButterKnife.findById(this, R.id.search_result_list);
        mLoadingView = ButterKnife.findById(this, R.id.search_result_spinner);
        mEmptyView = ButterKnife.findById(this, R.id.search_result_empty);

        search(getIntent());
    }

    /**
     * Started with REORDER_TO_FRONT, an existing instance receives each new query here.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);

        search(intent);
        showQueryInSearchField();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilt so rows added or removed on the detail screen (opened for RESULT_DETAIL) show
        // their current state.
        updateResultList(true);
        eventManager.logScreenView(EventName.SEARCH_RESULTS);
    }

    @Override
    public String getActionBarTitle() {

        return getResources().getString(R.string.search_results_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchViewBuilder = new SearchViewBuilder(this);
        searchViewBuilder.setOpenExpanded(true);
        searchViewBuilder.setDefaultText(mQuery);
        searchViewBuilder.buildActionBarSearchView(menu, new SearchViewBuilder.CustomSearchHandler() {
            @Override
            public void performSearch(String query, String eventValue) {
                search(query, eventValue);
            }

            @Override
            public void onMenuCollapse() {
                // The search is this screen, so closing it goes back.
                finish();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a query that came with a new intent into the open action-bar search field.
     */
    private void showQueryInSearchField() {

        if (searchViewBuilder != null) {
            View searchView = searchViewBuilder.getSearchMenuItem().getActionView();
            TextView searchField = ButterKnife.findById(searchView, R.id.search_field);
            searchField.setText(mQuery);
        }
    }

    private void search(Intent intent) {

        search(intent.getStringExtra(EXTRA_QUERY), intent.getStringExtra(EXTRA_SOURCE));
    }

    /**
     * Runs the search in the background; an empty query shows nothing and leaves the search field
     * open for one.
     */
    private void search(String query, String source) {

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        mQuery = query;
        mResults = null;
        mResultAdapter = null;
        mResultListView.setAdapter((ExpandableListAdapter) null);
        mEmptyView.setVisibility(View.GONE);

        if (StringUtil.isNullOrEmpty(query)) {
            mLoadingView.setVisibility(View.GONE);
            return;
        }

        log.d(DealSearchResultActivity.class, String.format("Searching \"%s\" from %s", query, source));
        eventManager.logEventKeywordSearch(query);

        mLoadingView.setVisibility(View.VISIBLE);
        currentTask = new SearchAsyncTask(query);
        currentTask.executeTask();
    }

    /**
     * Builds a new adapter from the results, with every group expanded.
     *
     * @param keepScroll true to stay at the rows shown before, false (new results) to start at the
     *                   top
     */
    private void updateResultList(boolean keepScroll) {

        if (mResults == null) {
            return;
        }

        int position = 0;
        int top = 0;
        if (keepScroll && mResultAdapter != null) {
            position = mResultListView.getFirstVisiblePosition();
            View v = mResultListView.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
        }

        mResultAdapter = new DealSearchResultExpandableListAdapterBuilder(this, mResults);
        mResultListView.setAdapter(mResultAdapter);
        for (int i = 0; i < mResultAdapter.getGroupCount(); i++) {
            mResultListView.expandGroup(i);
        }
        mResultListView.setSelectionFromTop(position, top);

        if (mResults.isEmpty()) {
            mEmptyView.setText(getString(R.string.search_results_none, mQuery));
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private class SearchAsyncTask extends SimpleAsyncTask {

        private final String query;

        private List<DealSearchResult> results;

        private SearchAsyncTask(String query) {
            this.query = query;
        }

        @Override
        public void exceptionalLabor() throws Exception {
            results = dealManager.getDealSearchResults(query);
        }

        @Override
        protected void onPostSuccess() {
            currentTask = null;
            mResults = results;
            mLoadingView.setVisibility(View.GONE);
            updateResultList(false);
        }

        @Override
        protected void onPostFailure() {
            // The toast has been shown; the screen is left empty.
            currentTask = null;
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
