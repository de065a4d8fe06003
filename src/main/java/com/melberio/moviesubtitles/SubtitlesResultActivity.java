/*
 * Lists the subtitles for one movie, downloads the one the user taps as a zip and unpacks it on
 * completion. The "imdb" code comes from the "imdb" extra or, failing that, from the Movie JSON in
 * the "movie" extra. FetchSubtitlesResultsTask fetches the list off the main thread and fills the
 * adapter. A tap records selectedSubtitle and downloads it once storage permission is present,
 * either at once or from onRequestPermissionsResult after the user grants it. downloadSubtitle
 * enqueues the file with DownloadManager and registers downloadReceiver, which extracts the file
 * named in fileName and reports the outcome; onDestroy unregisters the receiver if it was
 * registered.
 */
package com.melberio.moviesubtitles;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.melberio.moviesubtitles.adapter.SubtitleAdapter;
import com.melberio.moviesubtitles.model.Movie;
import com.melberio.moviesubtitles.model.Subtitle;
import com.melberio.moviesubtitles.utils.SubtitleUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SubtitlesResultActivity extends AppCompatActivity {

    private static final String TAG = SubtitlesResultActivity.class.getSimpleName();

    private SubtitleAdapter subtitleAdapter;
    /**
     * Kept so the download can resume in onRequestPermissionsResult, which has no access to the
     * tapped position.
     */
    private Subtitle selectedSubtitle;
    private ProgressBar progressBar;
    /**
     * Set by each downloadSubtitle call and read by downloadReceiver to rebuild the file path, so
     * it names the most recent download.
     */
    private String fileName;
    /**
     * Guards unregisterReceiver in onDestroy, since the receiver is registered only once a
     * download starts.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles_result);

        // Load FB ads
        loadBannerAd();

        Intent intent = getIntent();

        String imdbCode = intent.getStringExtra("imdb");
        receiverRegistered = false;

        // One of the two extras must be present; SearchResultsActivity supplies "movie" as Gson
        // JSON of a Movie.
        if (imdbCode == null) {
            String movieString = intent.getStringExtra("movie");
            Movie movie = new Gson().fromJson(movieString, Movie.class);
            imdbCode = movie.getImdb();
        }

        RecyclerView subtitleRecyclerView = findViewById(R.id.subtitlesRVId);
        progressBar = findViewById(R.id.progressBarSubtitleSearch);

        subtitleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        subtitleAdapter = new SubtitleAdapter(Collections.<Subtitle>emptyList());

        subtitleRecyclerView.setAdapter(subtitleAdapter);

        subtitleAdapter.setOnItemClickListener(new SubtitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedSubtitle = subtitleAdapter.getItem(position);
                // This check only logs. The permission request and the decision to download happen
                // in checkStoragePermission below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.v(TAG, "Permission is granted");
                    }
                }
                // On false a permission request is pending, and the download waits for
                // onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    downloadSubtitle(selectedSubtitle);
                }
            }
        });

        new FetchSubtitlesResultsTask(this).execute(imdbCode);

        // Rate Dialog
        AppRater.trackLaunch(this);
    }

    /**
     * Returns true when writing to external storage is allowed now. Otherwise it asks for the
     * permission with request code 1 and returns false, so the caller does not download yet.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked, and only the first result counts, since the one request
        // asks for a single permission.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            downloadSubtitle(selectedSubtitle);
        } else {
            Toast.makeText(this, "This permission is required to save the downloaded subtitle to disk.", Toast.LENGTH_LONG).show();
        }
    }

    private void downloadSubtitle(Subtitle subtitle) {
        progressBar.setVisibility(View.VISIBLE);
        // Every "subtitles" in the stored path becomes "subtitle", and ".zip" is appended to the
        // site root plus that path. For example, the path "subtitles/abc" ends in
        // "/subtitle/abc.zip".
        String downloadUrl = "https://www.yifysubtitles.com/" + subtitle.getUrl().replace("subtitles", "subtitle") + ".zip";
        String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        // In the example the guessed name comes out as "abc.zip". The same name is the download
        // destination and is later used by the receiver.
        fileName = URLUtil.guessFileName(downloadUrl, null, extension);

        Log.i(TAG, "guessFileName : " + fileName);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Registered before enqueueing so a completion broadcast cannot arrive before the receiver
        // exists; receiverRegistered lets onDestroy undo it.
        registerReceiver(downloadReceiver, filter);
        receiverRegistered = true;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(fileName)
                .setDescription("File Transfer")
                .allowScanningByMediaScanner();
        // The system notification is hidden, so the progress bar made visible above is the only
        // sign that the download is running.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // The file lands in a "Movie-Subtitles" folder at the top of external storage, the same
        // place downloadReceiver looks for it.
        request.setDestinationInExternalPublicDir("Movie-Subtitles", fileName);

        try {
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.enqueue(request);
                Toast.makeText(this, "Downloading Please wait...", Toast.LENGTH_LONG).show();
            }
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, "DownloadManager is disabled. Please enable it.", Toast.LENGTH_LONG).show();
            Crashlytics.log("Logging: SubtitlesResultActivity.download Download manager not enabled :: " +
                    (e.getMessage() == null ? "IllegalArgumentException" : e.getMessage()));
            try {
                Crashlytics.log("Logging: Opening the specific App Info page");
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:com.android.providers.downloads")); //Need to provide the package name
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Crashlytics.log("Logging: Opening the generic Apps page");
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Reacts to every download-complete broadcast without checking the download id, and unpacks
     * the zip named by fileName into the folder that holds it. Extraction errors are logged with
     * the locale and reported as a failure in the dialog. The progress bar is hidden either way.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Download Completed" + fileName);
            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Movie-Subtitles" + File.separator + fileName;
            String extractFolderPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Movie-Subtitles";

            boolean success = true;

            try {
                SubtitleUtils.extractZip(new File(filePath), new File(extractFolderPath));
            } catch (Exception e) {
                success = false;
                Locale l = SubtitleUtils.getCurrentLocale(context);
                Crashlytics.setString("Country", l.getDisplayCountry());
                Crashlytics.setString("Language", l.getDisplayLanguage());

                Crashlytics.log("Logging: BroadcastReceiver.onReceive.unzip throed exception " +
                        (e.getMessage() == null ? "Exception: unzip" : e.getMessage()));
                Crashlytics.logException(e);
            }

            progressBar.setVisibility(View.GONE);

            SubtitleUtils.showDownloadedDialog(context, fileName, success);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, so the flag is checked first,
        // and any failure is still caught and logged.
        if (downloadReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                Crashlytics.setString(TAG, "SubtitlesResultActivity.unregisterReceiver");
                Crashlytics.log("Logging: SubtitlesResultActivity.unregisterReceiver throed exception " +
                        (e.getMessage() == null ? "Exception: unregisterReceiver" : e.getMessage()));
                Crashlytics.logException(e);
            }
        }
    }

    private void loadBannerAd() {
        AdView adView = new AdView(this, "YOUR_SUBTITLE_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.bannerAdViewSubtitleResultId);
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
     * Holds the activity weakly, like the search task, and fetches the subtitle list for the
     * "imdb" code passed as its only parameter.
     */
    private static class FetchSubtitlesResultsTask extends AsyncTask<String, Void, List<Subtitle>> {

        private WeakReference<SubtitlesResultActivity> activityRef;

        FetchSubtitlesResultsTask(SubtitlesResultActivity subtitleResultsActivity) {
            activityRef = new WeakReference<>(subtitleResultsActivity);
        }

        @Override
        protected List<Subtitle> doInBackground(String... params) {
            return fetchSubtitles(params);
        }

        @Override
        protected void onPostExecute(List<Subtitle> subtitleList) {
            showResults(subtitleList);
        }

        /**
         * Returns null when no code is given or the lookup throws, including when the activity is
         * already gone.
         */
        protected List<Subtitle> fetchSubtitles(String... query) {
            if (query.length == 0) {
                return null;
            }

            String imdb = query[0];
            try {
                return SubtitleUtils.getSubtitleList(imdb, activityRef.get().getApplicationContext());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null list leaves the progress bar spinning with an empty list. Otherwise the bar is
         * hidden and the list swapped in, and an empty list simply shows nothing. If the activity
         * is gone, the update throws, and the exception is caught and logged to Crashlytics.
         */
        protected void showResults(List<Subtitle> subtitleList) {
            if (subtitleList != null) {
                try {
                    SubtitlesResultActivity activity = activityRef.get();
                    activity.progressBar.setVisibility(View.GONE);
                    activity.subtitleAdapter.setSubtitles(subtitleList);
                } catch (Exception e) {
                    Crashlytics.setString(TAG, "FetchSubtitlesResultsTask.onPostExecute");

                    Crashlytics.log("Logging: FetchSubtitlesResultsTask.onPostExecute throed exception " +
                            (e.getMessage() == null ? "Exception: FetchSubtitlesResultsTask" : e.getMessage()));
                    Crashlytics.logException(e);
                }
            }
        }
    }

}
