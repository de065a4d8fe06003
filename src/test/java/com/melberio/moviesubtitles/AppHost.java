/*
 * Shared setup and UI drivers for the Robolectric tests and StartApp. start() must run at the top
 * of each test, before any activity is launched. The other helpers act on the UI and then drain
 * the main looper. When they return, posted work such as task results, adapter updates and dialogs
 * has already run.
 */
package com.melberio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import subtitlesite.SubtitleSite;

/**
 * Does the host's part for the app under Robolectric, as Android and the network would: the
 * stand-in site answers the app's addresses, Picasso's provider is created, Picasso is offline
 * (the stand-in serves no posters), AsyncTasks run when started, and a started activity is opened.
 */
final class AppHost {

    private AppHost() {
    }

    static void start() {
        SubtitleSite.install();
        // With Runnable::run, doInBackground runs on the calling thread inside execute(). Its
        // result is still posted to the main looper, which is why idle() follows actions that
        // start tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creating the provider runs its onCreate, which gives Picasso the application context it
        // needs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        startPicasso();
    }

    /**
     * A new Picasso for each test, as each app start on a device has: one left from an earlier
     * test may hold loads whose messages Robolectric dropped when that test ended. That one is
     * dropped, not shut down, since its app is gone.
     */
    private static void startPicasso() {
        try {
            // Picasso keeps its instance in a private static field, and setSingletonInstance
            // throws if one is already set, so the field is cleared by reflection first.
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Stops the test rather than let it run against an instance left from another test.
            throw new AssertionError(e);
        }
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Request request) throws IOException {
                // Every remote image load fails at once, so only images from resources ever
                // appear.
                throw new UnknownHostException(request.url().host());
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    static void idle() {
        // Runs everything already posted to the main looper without moving the clock, so delayed
        // messages stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is posted to the main thread until the condition holds: Picasso loads on its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each a 10 ms sleep and 50 ms of looper time. The sleep lets Picasso's
        // threads work, and the idle delivers what they post and any delayed messages now due.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition is still false after the last round, after at least
        // about 5 seconds of real time.
        assertTrue(condition.getAsBoolean());
    }

    /** The drawable resource that an image view or a background shows. */
    static int shownResource(Drawable drawable) {
        // Robolectric records which resource a bitmap was decoded from; a null drawable, or one
        // that is not a BitmapDrawable, gives 0.
        return drawable instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() : 0;
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume to visible; idle then
        // delivers what onCreate started.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the activity that `from` started last, which must be of the given class. */
    static <T extends Activity> T open(Activity from, Class<T> activityClass) {
        // Takes the intent off the shadow's record; if nothing was started it is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names, so a start of a different screen fails here before any launch.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return launch(activityClass, intent);
    }

    /**
     * Delivers a broadcast to the receivers registered for it with the registering activity as
     * their context, as Android does; Robolectric would hand them the activity's base context.
     */
    static void broadcast(Activity registeredBy, Intent intent) {
        for (BroadcastReceiver receiver : shadowOf(registeredBy.getApplication()).getReceiversForIntent(intent)) {
            // Calls the receivers directly on the test thread; idle then runs what they posted.
            receiver.onReceive(registeredBy, intent);
        }
        idle();
    }

    static void tap(RecyclerView list, int position) {
        // The row must be laid out: for an off-screen position the holder is null and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
