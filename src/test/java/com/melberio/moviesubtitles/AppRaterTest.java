/*
 * Checks the rate prompt through its saved counters. Each test writes the "apprater" preferences
 * directly, launches SubtitlesResultActivity, and looks at the latest dialog. From these cases the
 * dialog appears once the launch count reaches seven and the first launch is at least seven days
 * old. It never appears after the negative button.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate dialog, counted by each start of the subtitle list. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Milliseconds in a day, the unit of "date_firstlaunch".
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private SharedPreferences prefs;

    @Before
    public void startHost() {
        AppHost.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Gives null when no dialog has been shown since ShadowDialog was last reset.
     */
    private static Dialog launchSubtitles() {
        AppHost.launch(SubtitlesResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubtitlesResultActivity.class).putExtra("imdb", "tt1375666"));
        return ShadowDialog.getLatestDialog();
    }

    private void seed(long launches, long daysAgo) {
        prefs.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    @Test
    public void showsOnTheSeventhLaunchAfterSevenDaysAndNoThanksStopsItForGood() {
        seed(6, 8);
        AlertDialog dialog = (AlertDialog) launchSubtitles();

        assertEquals("Please Rate", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // Forgets the earlier dialog, so null below means this launch showed none.
        ShadowDialog.reset();
        assertNull(launchSubtitles());
        // Still 7 after the second launch: once "dontshowagain" is set, launches are no longer
        // counted.
        assertEquals(7, prefs.getLong("launch_count", 0));
    }

    @Test
    public void staysHiddenBeforeSevenLaunchesOrBeforeSevenDays() {
        assertNull(launchSubtitles());
        // From empty preferences, the first launch stores a count of 1 and stamps the first-launch
        // time.
        assertEquals(1, prefs.getLong("launch_count", 0));
        assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);

        // A count of 6 after this launch is short of seven, though 30 days have passed; below, 21
        // launches in 6 days are short on time.
        seed(5, 30);
        assertNull(launchSubtitles());

        seed(20, 6);
        assertNull(launchSubtitles());
    }
}
