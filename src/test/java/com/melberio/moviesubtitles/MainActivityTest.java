/*
 * Drives MainActivity through its search box with SubtitleSite answering. Typing fills the
 * suggestion list, and a tapped suggestion or the search action starts a screen. AppHost.open
 * launches that screen so its own list can be checked. Each test gets a freshly launched activity
 * and the two views fetched in setup.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melberio.moviesubtitles.adapter.SearchAutocompleteAdapter;
import com.melberio.moviesubtitles.model.MovieAC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private EditText searchBox;
    private RecyclerView suggestions;

    @Before
    public void startApp() {
        AppHost.start();
        activity = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        searchBox = activity.findViewById(R.id.searchBoxId);
        suggestions = activity.findViewById(R.id.autocompleteRVId);
    }

    @Test
    public void typingShowsTheMatchingSuggestionsAndTappingOneOpensItsSubtitles() {
        // setText fires afterTextChanged, which starts the fetch; idle delivers its result to the
        // adapter.
        searchBox.setText("MATRIX");
        AppHost.idle();

        // Two suggestions come back for this text.
        assertEquals(2, suggestions.getAdapter().getItemCount());
        TextView first = suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.movieName);
        assertEquals("The Matrix", first.getText().toString());

        // Position 1 is the second suggestion; its imdb is what the next screen must receive.
        AppHost.tap(suggestions, 1);
        SubtitlesResultActivity subtitles = AppHost.open(activity, SubtitlesResultActivity.class);
        assertEquals("tt0234215", subtitles.getIntent().getStringExtra("imdb"));
        // The subtitle screen fetched its list on launch from the code it was given.
        assertEquals(2, ((RecyclerView) subtitles.findViewById(R.id.subtitlesRVId)).getAdapter().getItemCount());
    }

    @Test
    public void theSearchActionOpensTheResultsForTheTypedText() {
        searchBox.setText("  inception ");
        // Calling onEditorAction on the view runs the listener with this action, as the keyboard
        // would.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchResultsActivity results = AppHost.open(activity, SearchResultsActivity.class);
        assertEquals("inception", results.getIntent().getStringExtra("query"));
        // Two rows: one matching movie and the ad row after it.
        assertEquals(2, ((RecyclerView) results.findViewById(R.id.movieSearchResultRVId)).getAdapter().getItemCount());
    }

    @Test
    public void suggestionsAddedToTheListTheAdapterWasGivenAreShown() {
        List<MovieAC> shown = new ArrayList<>();
        SearchAutocompleteAdapter adapter = new SearchAutocompleteAdapter(shown);
        // The adapter is handed the very list it already holds; the count must stay 1, so
        // replacing its movies with its own list must neither empty nor double them.
        shown.add(new MovieAC());
        adapter.setMovies(shown);

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void anEmptySearchOpensNothing() {
        searchBox.setText("   ");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Blank after trimming, so no screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
