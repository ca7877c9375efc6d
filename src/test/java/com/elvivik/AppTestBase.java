/*
 * Sets up the Robolectric tests. A class-wide hook points data.url at a local DataServer unless
 * the property was set from outside. Static helpers build MainActivity, pump the paused main
 * looper while network threads run, and read the VideoListFragment in fragment_holder with its
 * videos and views.
 */
package com.elvivik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvivik.fragment.VideoListFragment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

/** Runs the app against the stand-in data server, started once for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Stays null when data.url was given from outside; tests that stop it put a new one here.
     */
    static DataServer server;

    /** The loader reads data.url once per sandbox, so the setting is in place before any activity. */
    @BeforeClass
    public static void startServer() throws IOException {
        if (System.getProperty("data.url") == null) {
            server = new DataServer(0, DataServer.CATALOGUE);
            // The URL takes its port from server.port(), not from the 0 passed above.
            System.setProperty("data.url", "http://localhost:" + server.port() + "/");
        }
    }

    /** Lets the main looper and the network run until done, for at most about 20 seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so one already true returns at once. Rounds 0 to 400
        // each advance the looper 100 ms and sleep 50 ms of real time for network threads, and
        // round 401 throws, about 20 s of sleep in all.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 400) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the network run for about the given time. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Ends on the wall clock, but await's round limit still holds, so asking for more than
        // about 20 seconds throws.
        await(() -> System.currentTimeMillis() > end);
    }

    static ActivityController<MainActivity> startMain() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitList(main.get());
        return main;
    }

    static VideoListFragment list(FragmentActivity activity) {
        return (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** Waits until the list holds fetched videos (the placeholders have empty ids). */
    static void awaitList(FragmentActivity activity) throws InterruptedException {
        // The checks run in order, so the fragment and its adapter exist before the items are
        // read.
        await(() -> list(activity) != null && list(activity).getAdapter() != null && !videos(activity).isEmpty()
                && !videos(activity).get(0).id.isEmpty());
    }

    static ArrayList<DataSet.Video> videos(FragmentActivity activity) {
        ArrayList<DataSet.Video> videos = new ArrayList<>();
        for (Object item : list(activity).getAdapter().getItems())
            if (item instanceof DataSet.Video) videos.add((DataSet.Video) item);
        return videos;
    }

    static View view(FragmentActivity activity, int id) {
        return list(activity).getView().findViewById(id);
    }
}
