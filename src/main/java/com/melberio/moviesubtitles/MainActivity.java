/*
 * Lets the user find a movie from a search box. Every edit starts a FetchSuggestionsTask, which
 * parses DataService.searchSubtitles output as a JSON list of MovieAC off the main thread. Its
 * onPostExecute hands that list to autocompleteAdapter, the one piece of state the task and the
 * click listener share. A tapped suggestion reads its item back from the same adapter. The search
 * action sends the trimmed text on, or nothing when it is blank.
 */
package com.melberio.moviesubtitles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberio.moviesubtitles.adapter.SearchAutocompleteAdapter;
import com.melberio.moviesubtitles.model.MovieAC;
import com.melberio.moviesubtitles.network.DataService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a search box. Suggestions from the site's autocomplete follow the typed text;
 * tapping one opens SubtitlesResultActivity with its "imdb" code, and the keyboard's search action
 * opens SearchResultsActivity with the text as "query".
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Used as the Crashlytics key that records where a failure came from.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in onCreate before any listener can fire; tasks replace its contents, and the click
     * listener reads items from it by position.
     */
    private SearchAutocompleteAdapter autocompleteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EditText searchBox = findViewById(R.id.searchBoxId);
        RecyclerView autocompleteRecyclerView = findViewById(R.id.autocompleteRVId);

        // One column laid out vertically, so the suggestions stack as a plain list.
        autocompleteRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Starts empty; suggestions only appear through setMovies once a fetch succeeds.
        autocompleteAdapter = new SearchAutocompleteAdapter(new ArrayList<MovieAC>());
        autocompleteRecyclerView.setAdapter(autocompleteAdapter);

        autocompleteAdapter.setOnItemClickListener(new SearchAutocompleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent subtitlesResults = new Intent(MainActivity.this, SubtitlesResultActivity.class);
                // The position is the tapped row's adapter position, and getItem reads the
                // adapter's current list, so the code sent is the one on screen.
                subtitlesResults.putExtra("imdb", autocompleteAdapter.getItem(position).getImdb());
                startActivity(subtitlesResults);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including one that empties the box, and passes the text
                // untrimmed.
                new FetchSuggestionsTask(MainActivity.this).execute(s.toString());
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false, so the editor's default handling still runs for
                // them.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Trimmed, so "  inception " searches for "inception" and "   " becomes empty and
                // opens nothing.
                String query = v.getText().toString().trim();
                if (!query.isEmpty()) {
                    Intent searchResults = new Intent(MainActivity.this, SearchResultsActivity.class);
                    searchResults.putExtra("query", query);
                    startActivity(searchResults);
                }
                // Returns true even for blank text, so the search action is consumed either way.
                return true;
            }
        });
    }

    /**
     * Same weak-reference pattern as the search tasks. A failed fetch gives null and leaves the
     * suggestions as they were.
     */
    private static class FetchSuggestionsTask extends AsyncTask<String, Void, List<MovieAC>> {

        /**
         * Weak, so a task that finishes after the activity is gone does not keep it alive; get()
         * then gives null and the result is dropped.
         */
        private WeakReference<MainActivity> activityRef;

        FetchSuggestionsTask(MainActivity mainActivity) {
            activityRef = new WeakReference<>(mainActivity);
        }

        @Override
        protected List<MovieAC> doInBackground(String... params) {
            try {
                // The TypeToken keeps the element type that a plain List.class cannot carry, so
                // Gson builds MovieAC objects rather than maps.
                Type listType = new TypeToken<List<MovieAC>>() {}.getType();
                // params[0] is the text given to execute; the whole response is parsed as one JSON
                // array.
                return new Gson().fromJson(DataService.searchSubtitles(params[0]), listType);
            } catch (Exception e) {
                // Any failure, network or parse, is recorded with the exception's message, or a
                // fixed text when it has none, and turns into a null result.
                Crashlytics.setString(TAG, "FetchSuggestionsTask.doInBackground");
                Crashlytics.log("Logging: FetchSuggestionsTask.doInBackground threw exception " +
                        (e.getMessage() == null ? "Exception: FetchSuggestionsTask" : e.getMessage()));
                Crashlytics.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MovieAC> suggestions) {
            MainActivity activity = activityRef.get();
            // A gone activity or a failed fetch leaves the list untouched; an empty list from a
            // successful fetch does clear it.
            if (activity != null && suggestions != null) {
                activity.autocompleteAdapter.setMovies(suggestions);
            }
        }
    }
}
