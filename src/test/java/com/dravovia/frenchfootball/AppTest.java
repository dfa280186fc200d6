package com.dravovia.frenchfootball;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dataserver.DataServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: each test has the stand-in data server serving a folder of its own, empty
 * unless the test serves a file, so that the screens' downloads at start answer 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    DataServer server;
    File served;

    @Before
    public void startServer() throws Exception {
        // A fresh folder for each test, so a file served in one test is never there in the next.
        served = Files.createTempDirectory("served").toFile();
        server = DataServer.start(served);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so no server outlives its test.
        server.stop();
    }

    /** JSON written with single quotes, for readability. */
    static String json(String text) {
        return text.replace('\'', '"');
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a cached copy in the app's private files. */
    static void cache(String name, String json) throws Exception {
        // MODE_PRIVATE replaces any file of that name.
        try (OutputStream out = context().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(json(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    void serve(String name, String json) throws Exception {
        Files.write(new File(served, name).toPath(), json(json).getBytes(StandardCharsets.UTF_8));
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() runs the activity through create, start and resume until it is visible.
        // Downloads started then are still running when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Idles the main looper, where the downloads end, until the condition holds: ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that already holds returns at once.
        // Otherwise it polls every 50 ms.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Results posted to the main looper are delivered only when a test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the screen's downloads to end: its progress bar hides when they do. */
    static void waitForDownload(Activity screen, int progressId) throws Exception {
        View progress = screen.findViewById(progressId);
        // The progress view is looked up once and then polled.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** The row as the list's adapter draws it. */
    static View rowView(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // Passing a null view builds a fresh row every time, so nothing from another item's row
        // carries over.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a row, in the order of its layout. */
    static List<String> row(Activity screen, int listId, int position) {
        ViewGroup row = (ViewGroup) rowView(screen, listId, position);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the row must be a TextView, or this cast fails.
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static int rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // Gives 0 until the screen has set an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
