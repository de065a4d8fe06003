/*
 * Launches SearchResultsActivity with a "query" extra and checks what it shows: title, banner ad,
 * spinner, movie rows with an ad row after them, and the subtitle screen opened from a row.
 * AppHost runs tasks inline and idles after launch, so each check reads the finished state as soon
 * as search returns. Only the ad image comes through Picasso. Since Picasso cannot reach the
 * network, that test waits for the bundled drawable.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.melberio.moviesubtitles.adapter.MovieAdapter;
import com.melberio.moviesubtitles.model.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    @Before
    public void startHost() {
        AppHost.start();
    }

    /**
     * The intent names the activity on the application context; only the component and the extra
     * matter.
     */
    private static SearchResultsActivity search(String query) {
        return AppHost.launch(SearchResultsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("query", query));
    }

    /**
     * Reads a TextView inside a row by id; the id must belong to a TextView or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMatchingMoviesThenTheAdRowAndOpensTheTappedMovie() {
        SearchResultsActivity activity = search("matrix");
        RecyclerView list = activity.findViewById(R.id.movieSearchResultRVId);

        assertEquals("Search Results", activity.getSupportActionBar().getTitle());
        // The banner container's first child must be the ad library's AdView.
        assertTrue(((LinearLayout) activity.findViewById(R.id.bannerAdViewSearchResultId)).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarMovieSearch).getVisibility());
        // Two matching movies plus the ad row at the end.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Matrix", text(row, R.id.movieNameId));
        assertEquals("1999", text(row, R.id.movieYearId));
        assertEquals("Action", text(row, R.id.movieGenreId));
        // The stored value is shown with " min" after it.
        assertEquals("136 min", text(row, R.id.movieDurationId));
        assertEquals("8.7", text(row, R.id.movieRatingId));
        assertEquals("Keanu Reeves, Laurence Fishburne", text(row, R.id.movieActorsId));
        // The view type is the layout id, so the ad row is recognised by R.layout.ad_layout.
        assertEquals(R.layout.ad_layout, list.getAdapter().getItemViewType(2));

        AppHost.tap(list, 1);
        SubtitlesResultActivity subtitles = AppHost.open(activity, SubtitlesResultActivity.class);
        // The tapped movie reaches the next screen as Gson JSON in the "movie" extra and is parsed
        // back into a Movie here.
        Movie movie = new Gson().fromJson(subtitles.getIntent().getStringExtra("movie"), Movie.class);
        assertEquals("tt0234215", movie.getImdb());
        RecyclerView subtitleList = subtitles.findViewById(R.id.subtitlesRVId);
        // The first subtitle listed belongs to the tapped movie, which shows the screen used the
        // movie it was given.
        assertEquals("The.Matrix.Reloaded.2003.720p",
                text(subtitleList.findViewHolderForAdapterPosition(0).itemView, R.id.subtitleName));
    }

    @Test
    public void handingTheAdapterItsOwnListKeepsTheMovies() {
        RecyclerView list = search("matrix").findViewById(R.id.movieSearchResultRVId);
        MovieAdapter adapter = (MovieAdapter) list.getAdapter();
        // The list getMovies returns is passed straight back; the count must stay 3.
        adapter.setMovies(adapter.getMovies());

        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void aQueryThatMatchesNothingHidesTheSpinnerAndSaysSo() {
        SearchResultsActivity activity = search("no such film");

        assertEquals(View.GONE, activity.findViewById(R.id.progressBarMovieSearch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultFoundId).getVisibility());
        // One row remains though no movie matched.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.movieSearchResultRVId)).getAdapter().getItemCount());
    }

    @Test
    public void theAdRowShowsTheBundledAdWhenTheRemoteOneIsUnreachableAndOpensTheStore() throws Exception {
        // "inception" gives one movie, so the ad row sits at position 1.
        SearchResultsActivity activity = search("inception");
        RecyclerView list = activity.findViewById(R.id.movieSearchResultRVId);
        ImageView ad = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adImageId);

        // The remote ad image cannot load here, and the row ends up showing R.drawable.ad; Picasso
        // delivers on its own threads, hence the wait.
        AppHost.waitFor(() -> AppHost.shownResource(ad.getDrawable()) == R.drawable.ad);
        ad.performClick();
        // Tapping the ad opens the store page of the ad's package through a market: link.
        assertEquals("market://details?id=com.example.adapp",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withTheBlackWallpaperAppInstalledTheAdRowStaysUnfilled() {
        PackageInfo blackWallpaper = new PackageInfo();
        blackWallpaper.packageName = "com.infinitebats.blackwallpaper";
        blackWallpaper.versionName = "1.0";
        // Registering the package with the shadow package manager makes it look installed to the
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blackWallpaper);

        SearchResultsActivity activity = search("inception");
        ImageView ad = ((RecyclerView) activity.findViewById(R.id.movieSearchResultRVId))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adImageId);

        // No image is set, and a tap starts nothing.
        assertNull(ad.getDrawable());
        ad.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
