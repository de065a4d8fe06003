/*
 * Shows the movies that match the search query passed in the "query" extra, and opens the subtitle
 * list for the movie the user taps. onCreate sets up a banner ad, an interstitial ad, a list bound
 * to an adapter that starts empty, and a click handler. It then starts FetchSearchResultsTask,
 * which searches off the main thread and hands the resulting list to the adapter. A tap either
 * shows the loaded interstitial and opens the next screen when the ad is dismissed, or opens it at
 * once through showNextActivity.
 */
package com.melberio.moviesubtitles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.melberio.moviesubtitles.adapter.MovieAdapter;
import com.melberio.moviesubtitles.model.Movie;
import com.melberio.moviesubtitles.utils.SubtitleUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchResultsActivity extends AppCompatActivity {

    private static final String TAG = SearchResultsActivity.class.getSimpleName();

    /**
     * Shared by the click handler, showNextActivity and the background task, which fills it once
     * results arrive.
     */
    private MovieAdapter movieAdapter;
    /**
     * Created and first loaded in onCreate, then reloaded after each dismissal.
     */
    private InterstitialAd interstitialAd;
    private ProgressBar progressBar;
    private TextView noResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        // Load FB ads
        loadBannerAd();
        loadInterstitialAd();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Search Results");
        }

        Intent intent = getIntent();
        String query = intent.getStringExtra("query");

        RecyclerView movieRecyclerView = findViewById(R.id.movieSearchResultRVId);
        progressBar = findViewById(R.id.progressBarMovieSearch);
        noResultText = findViewById(R.id.noResultFoundId);

        movieRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        boolean hasBlackWallpaper = SubtitleUtils.isPackageInstalled("com.infinitebats.blackwallpaper", this);

        // Starts with an empty list so the view has an adapter before the search finishes;
        // showResults replaces the list later.
        movieAdapter = new MovieAdapter(Collections.<Movie>emptyList(), this, hasBlackWallpaper);
        movieRecyclerView.setAdapter(movieAdapter);

        movieAdapter.setOnItemClickListener(new MovieAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // position is final so the callback below can open the item that was tapped. In
                // this branch nothing opens here; the next screen opens only from the listener's
                // onInterstitialDismissed callback.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    // The listener is attached after show(). Once the ad has been shown, its
                    // dismissal callback is the only path that opens the next screen.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.i(TAG, "Ad Loaded Movie Search");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.i(TAG, adError.getErrorMessage());
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Log.i(TAG, "Dismissed");
                            // Requests a new ad so that a later tap can show one again, then opens
                            // the tapped movie.
                            interstitialAd.loadAd();
                            showNextActivity(position);
                        }
                    });
                } else {
                    showNextActivity(position);
                }
            }
        });

        // The query is the task's only parameter; a missing extra reaches the search as null.
        new FetchSearchResultsTask(this).execute(query);

    }

    /**
     * Sends the tapped movie to SubtitlesResultActivity as Gson JSON under "movie", which that
     * screen parses back to get the "imdb" code. Any exception is recorded to Crashlytics with the
     * locale, position and list size, and the app stays on this screen.
     */
    private void showNextActivity(int position) {
        if (movieAdapter == null) {
            return;
        }
        try {
            Movie movie = movieAdapter.getItem(position);
            String movieString = new Gson().toJson(movie);
            Intent subtitlesResults = new Intent(SearchResultsActivity.this,
                    SubtitlesResultActivity.class);
            subtitlesResults.putExtra("movie", movieString);
            startActivity(subtitlesResults);
        } catch (Exception e) {
            // TAG serves as the key here, so the value records which method failed.
            Crashlytics.setString(TAG, "SearchResultsActivity.showNextActivity");

            Locale l = SubtitleUtils.getCurrentLocale(this);
            Crashlytics.setString("Country", l.getDisplayCountry());
            Crashlytics.setString("Language", l.getDisplayLanguage());

            Crashlytics.setString("Exception", e.getClass().getSimpleName());
            Crashlytics.setString("position", String.valueOf(position));

            if (movieAdapter.getMovies() != null) {
                Crashlytics.setString("MovieListSize", String.valueOf(movieAdapter.getMovies().size()));
            }
            Crashlytics.log("Logging: SearchResultsActivity.showNextActivity threw exception " +
                    (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_SEARCH_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

    private void loadBannerAd() {
        AdView adView = new AdView(this, "YOUR_SEARCH_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.bannerAdViewSearchResultId);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad Loaded
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }


    /**
     * Holds the activity only through a WeakReference, so the running task does not keep a
     * finished screen in memory.
     */
    private static class FetchSearchResultsTask extends AsyncTask<String, Void, List<Movie>> {

        private WeakReference<SearchResultsActivity> activityRef;

        FetchSearchResultsTask(SearchResultsActivity searchResultsActivity) {
            activityRef = new WeakReference<>(searchResultsActivity);
        }

        @Override
        protected List<Movie> doInBackground(String... params) {
            return fetchMovies(params);
        }

        /**
         * Returns null when no query is given or when the search throws. That includes the case
         * where the activity is already gone and get() yields null, because the resulting
         * exception is caught here too.
         */
        protected List<Movie> fetchMovies(String... query) {
            if (query.length == 0) {
                return null;
            }

            String q = query[0];
            try {
                return SubtitleUtils.searchMovies(q, activityRef.get().getApplicationContext());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Movie> movieList) {
            showResults(movieList);
        }

        /**
         * A null list leaves the progress bar showing and the no-result text hidden. An empty list
         * hides the bar and shows the no-result text. Any failure while updating the views, such
         * as a null activity, is logged to Crashlytics instead.
         */
        protected void showResults(List<Movie> movieList) {
            if (movieList != null) {
                try {
                    SearchResultsActivity searchResultsActivity = activityRef.get();
                    searchResultsActivity.progressBar.setVisibility(View.GONE);
                    searchResultsActivity.movieAdapter.setMovies(movieList);
                    if (movieList.isEmpty()) {
                        searchResultsActivity.noResultText.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Crashlytics.setString(TAG, "FetchSearchResultsTask.onPostExecute");

                    Crashlytics.log("Logging: FetchSearchResultsTask.onPostExecute throed exception " +
                            (e.getMessage() == null ? "Exception: FetchSearchResultsTask" : e.getMessage()));
                    Crashlytics.logException(e);
                }

            }
        }
    }
}
