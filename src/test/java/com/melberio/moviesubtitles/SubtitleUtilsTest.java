/*
 * Tests SubtitleUtils' static helpers directly: the remote movie and ad fetches, zip extraction
 * and the store link. The remote fetches are steered by the SubtitleSite.OTHER_HOSTS system
 * property, which sets what those calls get back. A system property outlives the test, so it is
 * set inside the test and cleared after each one. Files go in a TemporaryFolder that JUnit deletes
 * after each test.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melberio.moviesubtitles.model.AdModel;
import com.melberio.moviesubtitles.model.Movie;
import com.melberio.moviesubtitles.utils.SubtitleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import subtitlesite.SubtitleSite;

@RunWith(RobolectricTestRunner.class)
public class SubtitleUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The helpers take a Context; the application one serves.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startHost() {
        AppHost.start();
    }

    @After
    public void stopAnswering() {
        System.clearProperty(SubtitleSite.OTHER_HOSTS);
    }

    @Test
    public void theRemoteCallsReadWhatIsServedAndGiveNullWhenNothingIs() {
        // With the property unset, nothing is served, and both calls give null rather than throw.
        assertNull(SubtitleUtils.getMoviesFromRemote(app));
        assertNull(SubtitleUtils.getAdFromRemote(app));

        // A JSON array of movies; keys missing from it leave their fields null.
        System.setProperty(SubtitleSite.OTHER_HOSTS, "[{\"name\": \"Heat\", \"imdb\": \"tt0113277\"}]");
        List<Movie> movies = SubtitleUtils.getMoviesFromRemote(app);
        assertEquals(1, movies.size());
        assertEquals("Heat", movies.get(0).getName());
        assertEquals("tt0113277", movies.get(0).getImdb());

        // The same property now holds one object, read as an AdModel.
        System.setProperty(SubtitleSite.OTHER_HOSTS, "{\"image\": \"http://ads/a.png\", \"appPackage\": \"com.ad\"}");
        AdModel ad = SubtitleUtils.getAdFromRemote(app);
        assertEquals("http://ads/a.png", ad.getImage());
        assertEquals("com.ad", ad.getAppPackage());

        // A body that is not JSON also gives null.
        System.setProperty(SubtitleSite.OTHER_HOSTS, "not json");
        assertNull(SubtitleUtils.getMoviesFromRemote(app));
    }

    /**
     * Each file entry holds its own name as UTF-8 bytes; a name ending in "/" is a directory entry
     * with no data. Closing the stream writes the zip's directory, which makes the file readable.
     */
    private File zip(String... entries) throws IOException {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes("UTF-8"));
                }
            }
        }
        return zip;
    }

    @Test
    public void extractZipWritesNestedEntriesAndRefusesOnesOutsideItsTarget() throws Exception {
        File target = new File(folder.getRoot(), "subs");
        // "cd2/" comes before "cd2/b.srt", and the nested file must land inside that folder under
        // target.
        SubtitleUtils.extractZip(zip("a.srt", "cd2/", "cd2/b.srt"), target);
        assertTrue(new File(target, "a.srt").isFile());
        assertTrue(new File(target, "cd2/b.srt").isFile());

        try {
            // An entry whose ".." path leads out of target must throw IOException.
            SubtitleUtils.extractZip(zip("../subs2/evil.srt"), target);
            fail();
        } catch (IOException expected) {
            // Checks the folder beside target that the entry names, so nothing was written there
            // before the refusal.
            assertFalse(new File(folder.getRoot(), "subs2/evil.srt").exists());
        }
    }

    @Test
    public void openAppInStoreFallsBackToTheWebWhenNothingHandlesMarket() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.app");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web address has a handler; nothing is registered for market: links.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With checkActivities(true), startActivity throws ActivityNotFoundException for an intent
        // nothing handles, as a device does; otherwise Robolectric accepts any intent and the web
        // fallback never runs.
        shadowOf(app).checkActivities(true);
        MainActivity activity = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        SubtitleUtils.openAppInStore(activity, "com.example.app");
        // The started intent carries the web address, so the market link failed and the fallback
        // ran.
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
