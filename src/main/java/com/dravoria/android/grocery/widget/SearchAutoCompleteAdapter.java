/*
 * Supplies the drop-down rows for the search field's autocomplete. It shows saved queries from the
 * suggestion database while the typed text is under two characters, and server suggestions once it
 * reaches two. The filter's publishResults either reloads saved queries at once or schedules a
 * delayed lookup on a Timer, which calls updateSuggestions. That starts
 * UpdateSuggestionsAsyncTask, whose result replaces the list only if its query still equals
 * mostRecentQuery. The suggestions list, suggestionState and mostRecentQuery are shared by the
 * filter, the task and getView.
 */
package com.dravoria.android.grocery.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager;
import com.dravoria.android.grocery.base.robo.RoboBaseAdapter;
import com.dravoria.android.grocery.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAutoCompleteAdapter extends RoboBaseAdapter implements Filterable {

    @Inject
    private GroceryApiService apiService;
    @Inject
    private SuggestionDatabaseManager suggestionDatabaseManager;
    @Inject
    private Logger log;

    /**
     * Backing rows for the drop-down; in recent mode index 0 holds the header title rather than a
     * saved query.
     */
    private List<String> suggestions = new ArrayList<String>();
    /**
     * Query the latest lookup was started for; set to null when the text drops below two
     * characters, so a task still in flight then discards its result.
     */
    private String mostRecentQuery = null;
    /**
     * Starts in auto-suggest mode, so the constructor's call to addHeaderIfNecessary adds no
     * header to the first load.
     */
    private SuggestionState suggestionState = SuggestionState.AUTO_SUGGEST;
    private BaseAsyncTask currentTask;

    private enum SuggestionState { RECENT_QUERIES, AUTO_SUGGEST }

    public SearchAutoCompleteAdapter(Context context) {
        super(context);
        // Reads an injected field right after super(context), so injection must already be done by
        // then or this line throws NullPointerException.
        suggestions = suggestionDatabaseManager.getSuggestionStrings();
        addHeaderIfNecessary();
    }

    private void addHeaderIfNecessary() {
        // Adds the header only when there is at least one saved query and the adapter is in recent
        // mode, so an empty list never shows a lone header.
        if (suggestions.size() > 0 && isRecent()) {
            suggestions.add(0, activity.getString(R.string.search_previous_items));
        }
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int index) {
        // An index outside the list yields null instead of an exception; getView treats null or
        // empty text as a placeholder row.
        String item = null;
        try {
            item = suggestions.get(index);
        } catch (IndexOutOfBoundsException e) {

        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // In recent mode position 0 is the header title inserted by addHeaderIfNecessary, so it
        // gets the group header layout instead of a suggestion row.
        if (isRecent() && position == 0) {
            //Inflate header view
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.suggestion_header, null);
            TextView headerText = ButterKnife.findById(v, R.id.group_title);
            headerText.setText(getItem(position));

        } else {

            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.suggestion_item, null);

            TextView suggestionText = ButterKnife.findById(v, R.id.suggestion_text);
            String text = getItem(position);
            if (StringUtil.isNotNullOrEmpty(text)) {
                suggestionText.setText(getItem(position));
            } else {
                // Null or empty text swaps in a different layout, and the suggestion row inflated
                // above is discarded.
                v = vi.inflate(R.layout.sale_most_popular_group_view, null);
            }

        }
        return v;
    }

    /**
     * Records the query before starting the task so onPostSuccess can reject results for older
     * queries; cancelling the previous task keeps at most one lookup referenced by currentTask.
     */
    public void updateSuggestions(String newSearchQuery) {

        mostRecentQuery = newSearchQuery;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        currentTask = new UpdateSuggestionsAsyncTask(newSearchQuery);
        currentTask.executeTask();

    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            Timer timer = new Timer();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Returns the current list untouched; the switch between saved and server results
                // happens in publishResults.
                FilterResults filterResults = new FilterResults();
                filterResults.count = suggestions.size();
                filterResults.values = suggestions;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Under 2 characters shows the recent queries; 2 or more look up suggestions.
                if (constraint == null || constraint.length() < 2) {
                    // Drops a lookup still pending for a longer query, which would replace this list.
                    timer.cancel();
                    suggestionState = SuggestionState.RECENT_QUERIES;
                    suggestions = suggestionDatabaseManager.getSuggestionStrings();
                    addHeaderIfNecessary();
                    mostRecentQuery = null;
                    notifyDataSetChanged();

                } else if (constraint.toString().length() >= 2){

                    //Process any requests that are for valid queries
                    timer.cancel();
                    timer = new Timer();

                    //Modify the delay based on the length of the search query
                    long delay = 1300 - constraint.toString().length() * 100;
                    if (delay < 0) {
                        delay = 0;
                    }

                    log.i(getClass(), "Search Delay is " + delay);

                    //Update the suggestion list
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread after the delay, and hands the update
                            // to the UI thread, which reads this state.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    suggestionState = SuggestionState.AUTO_SUGGEST;
                                    mostRecentQuery = constraint.toString();
                                    updateSuggestions(constraint.toString());
                                }
                            });
                        }
                    }, delay);

                }
            }
        };
    }

    /**
     * True only while saved queries are shown; SearchViewBuilder uses it to label a clicked row as
     * Recent or Autosuggest.
     */
    public boolean isRecent() {
        return suggestionState == SuggestionState.RECENT_QUERIES;
    }

    public class UpdateSuggestionsAsyncTask extends BaseAsyncTask {

        private List<String> newSuggestions = new ArrayList<String>();
        private String query;

        public UpdateSuggestionsAsyncTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPostSuccess() {
            if (query.equals(mostRecentQuery)) { //Only update results from the most recent request
                // Clearing also drops the recent-mode header that may still be in the list when
                // the first server result arrives.
                suggestions.clear();
                suggestions.addAll(newSuggestions);
                notifyDataSetChanged();
                // Dropping the reference means the next updateSuggestions has no finished task to
                // cancel.
                currentTask = null;
            }
        }

        @Override
        public void exceptionalLabor() throws Exception {
            log.i(getClass(), "Performing Search For:" + query);
            // Results collect in newSuggestions and reach the adapter only through onPostSuccess,
            // after the mostRecentQuery check.
            newSuggestions.addAll(apiService.getSearchSuggestions(query));
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }
    }
}
