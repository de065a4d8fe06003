/*
 * Covers SubtitlesResultActivity end to end: the subtitle list for an "imdb" code, the
 * storage-permission request, and the download through DownloadManager to the finished dialog.
 * download() does by hand the part Robolectric leaves out. It copies the queued file from its URI
 * to the request's destination and broadcasts ACTION_DOWNLOAD_COMPLETE to the activity's receiver.
 * Storage directories point into a TemporaryFolder, so written files can be checked and are
 * removed after each test. Tests that reach DownloadManager run at sdk 28.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.melberio.moviesubtitles.adapter.SubtitleAdapter;
import com.melberio.moviesubtitles.model.Subtitle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesResultActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void startHost() {
        AppHost.start();
    }

    /**
     * Launches with only the "imdb" extra and no "movie" JSON.
     */
    private static SubtitlesResultActivity open(String imdb) {
        return AppHost.launch(SubtitlesResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubtitlesResultActivity.class).putExtra("imdb", imdb));
    }

    private static View row(SubtitlesResultActivity activity, int position) {
        // The position must be laid out, or the holder is null and this throws.
        return ((RecyclerView) activity.findViewById(R.id.subtitlesRVId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachSubtitleWithItsBadgeFlagLanguageAndName() throws Exception {
        SubtitlesResultActivity activity = open("tt0133093");

        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSubtitleSearch).getVisibility());
        assertTrue(((LinearLayout) activity.findViewById(R.id.bannerAdViewSubtitleResultId)).getChildAt(0) instanceof AdView);
        // Four subtitle rows and no ad row, unlike the search results.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.subtitlesRVId)).getAdapter().getItemCount());
        String[][] expected = {
                {"5", "English", "The.Matrix.1999.720p.BluRay"},
                {"0", "Brazilian Portuguese", "The.Matrix.1999.DVDRip"},
                {"-2", "Farsi/Persian", "The.Matrix.1999.1080p.WEB"},
                {"1", "Spanish", "The.Matrix.1999.BRRip"}};
        // Ratings 5 and 1 get the good badge, 0 the plain one and -2 the bad one: above zero is
        // good, zero neutral, below zero bad.
        int[] badges = {R.drawable.rounded_corner_good, R.drawable.rounded_corner, R.drawable.rounded_corner_bad,
                R.drawable.rounded_corner_good};
        // Spanish has no flag of its own here and shows the generic R.drawable.flag.
        int[] flags = {R.drawable.english, R.drawable.brazilian_portuguese, R.drawable.farsi, R.drawable.flag};
        for (int i = 0; i < expected.length; i++) {
            View row = row(activity, i);
            TextView rating = row.findViewById(R.id.subRating);
            assertEquals(expected[i][0], rating.getText().toString());
            assertEquals(badges[i], AppHost.shownResource(rating.getBackground()));
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.language)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.subtitleName)).getText().toString());
            ImageView flag = row.findViewById(R.id.flag);
            // Copied to a local that never changes, so the lambda can use it.
            int wanted = flags[i];
            // The flag comes through Picasso on its own threads, so the test waits rather than
            // checks at once.
            AppHost.waitFor(() -> AppHost.shownResource(flag.getDrawable()) == wanted);
        }
    }

    @Test
    public void aRatingThatIsNotANumberGetsTheNeutralBadge() {
        // The second row for this code has a rating of "n/a".
        TextView rating = row(open("tt1375666"), 1).findViewById(R.id.subRating);

        assertEquals("n/a", rating.getText().toString());
        // A rating that is not a number gets the same badge as 0.
        assertEquals(R.drawable.rounded_corner, AppHost.shownResource(rating.getBackground()));
    }

    @Test
    public void aMovieTheSiteDoesNotKnowGivesAnEmptyList() {
        // For an unknown code the spinner still hides, and the list stays empty.
        SubtitlesResultActivity activity = open("tt0000000");

        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSubtitleSearch).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.subtitlesRVId)).getAdapter().getItemCount());
    }

    @Test
    public void subtitlesAddedToTheListTheAdapterWasGivenAreShown() {
        List<Subtitle> shown = new ArrayList<>();
        SubtitleAdapter adapter = new SubtitleAdapter(shown);
        shown.add(new Subtitle());
        // Same check as for movies: handed its own list, the adapter keeps one row.
        adapter.setSubtitles(shown);

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void withoutTheStoragePermissionItIsAskedForAndARefusalSaysWhy() {
        SubtitlesResultActivity activity = open("tt0133093");
        // Without the permission, a tap asks for it with request code 1 instead of downloading.
        AppHost.tap(activity.findViewById(R.id.subtitlesRVId), 0);

        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Delivers a refusal for request code 1, as the system would.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This permission is required to save the downloaded subtitle to disk.", ShadowToast.getTextOfLatestToast());
        // No request reached DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** Taps the first subtitle with the storage permission held and the storage folders in one place. */
    private SubtitlesResultActivity tapFirstSubtitleWithStorage() {
        // Both storage directories point at the same root, so "Movie-Subtitles" lands under it
        // whichever call the app uses.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        // Granted before launch, so the tap downloads at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SubtitlesResultActivity activity = open("tt0133093");
        AppHost.tap(activity.findViewById(R.id.subtitlesRVId), 0);
        return activity;
    }

    /** A DownloadManager that the user has disabled refuses every request. */
    @Implements(DownloadManager.class)
    public static class DisabledDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalArgumentException("Unknown URL content://downloads/my_downloads");
        }
    }

    @Test
    @Config(sdk = 28, shadows = DisabledDownloadManager.class)
    public void aDisabledDownloadManagerSaysSoAndOpensItsSettings() {
        SubtitlesResultActivity activity = tapFirstSubtitleWithStorage();

        // The activity catches the exception, shows a toast, and opens the app details settings of
        // the downloads provider.
        assertEquals("DownloadManager is disabled. Please enable it.", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getData().toString());
    }

    /** Taps the first subtitle, then does the host's part: fetches the queued zip if asked, and reports the download complete. */
    private AlertDialog download(boolean fetch) throws Exception {
        SubtitlesResultActivity activity = tapFirstSubtitleWithStorage();

        // The single queued request.
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The spinner stays visible until the download is reported complete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarSubtitleSearch).getVisibility());
        if (fetch) {
            // Reading the request's URI through URL reaches SubtitleSite from the test thread; the
            // bytes go to the destination the app chose.
            try (InputStream zip = new URL(shadowOf(request).getUri().toString()).openStream()) {
                // Files.copy refuses an existing target; each test starts with an empty folder.
                Files.copy(zip, new File(shadowOf(request).getDestination().getPath()).toPath());
            }
        }
        // Sent as the system would when a download ends; the receiver gets the activity as its
        // context.
        AppHost.broadcast(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Completion hides the spinner and shows the dialog whether or not the file arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSubtitleSearch).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subtitle Downloaded", text(dialog, R.id.alertTitle));
        return dialog;
    }

    @Test
    @Config(sdk = 28)
    public void theChosenSubtitleIsDownloadedAndExtractedIntoMovieSubtitles() throws Exception {
        AlertDialog dialog = download(true);

        File folder = new File(storage.getRoot(), "Movie-Subtitles");
        // The downloaded zip stays in "Movie-Subtitles" next to what was extracted from it.
        assertTrue(new File(folder, "the-matrix-1999-720p-bluray-english.zip").isFile());
        // The extracted subtitle is read as UTF-8 and compared in full.
        assertEquals("1\n00:00:01,000 --> 00:00:04,000\nThe Matrix (English)\n",
                new String(Files.readAllBytes(new File(folder, "The.Matrix.1999.720p.BluRay.srt").toPath()), "UTF-8"));
        // The note about the SRT file appears only when extraction succeeded; compare the next
        // test.
        assertEquals("Downloaded to SdCard/Movie-Subtitles/the-matrix-1999-720p-bluray-english.zip, and extracted 'SRT' file from zip.",
                text(dialog, android.R.id.message));
    }

    @Test
    @Config(sdk = 28)
    public void aZipThatCannotBeExtractedStillSaysItWasDownloaded() throws Exception {
        // Nothing was copied to the destination, so extraction fails and the message is the
        // shorter one.
        AlertDialog dialog = download(false);

        assertEquals("Downloaded to SdCard/Movie-Subtitles/the-matrix-1999-720p-bluray-english.zip",
                text(dialog, android.R.id.message));
    }

    @Test
    @Config(sdk = 28)
    public void openFolderWithoutAFileManagerOffersOneFromTheStore() throws Exception {
        // The positive button tries to open the download folder; no app is known to the package
        // manager to do it.
        download(true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        AlertDialog noExplorer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No file explorer found", text(noExplorer, R.id.alertTitle));
        // This dialog's positive button sends the user to the store for a file manager.
        noExplorer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The store start is read from the application's shadow, where this start is recorded, not
        // from the activity's.
        assertEquals("market://details?id=com.estrongs.android.pop",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }
}
