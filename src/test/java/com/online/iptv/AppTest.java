/*
 * Base for the app's Robolectric tests: before each test it copies the stub files into a temporary
 * folder, serves them over HTTP and points the playlist preference there; after each test it waits
 * for guide threads, drains the main looper and stops the server. The helpers drive the app as a
 * host would, starting the splash screen, passing on each started activity, scrolling lists until
 * an item is laid out and reading which drawable a star shows. waitFor is the common loop, so any
 * helper that waits can fail with timed out.
 */
package com.online.iptv;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ResponseCache;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.PlaylistServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves a copy of stubs/files on a free port of 127.0.0.1, points the playlist setting at it and
 * does the host's part of starting activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected PlaylistServer server;

    @Before
    public void serve() throws IOException {
        // Copied so each test serves from its own fresh folder.
        for (File file : new File("stubs/files").listFiles()) {
            Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new PlaylistServer(folder.getRoot(), 0);
        app = RuntimeEnvironment.getApplication();
        setPlaylist("playlist.m3u");
    }

    /**
     * startsWith on the class name also matches EpgLoader's anonymous Runnable class, so a running
     * guide load is seen in any frame of any thread.
     */
    @After
    public void stop() {
        // The guide loads that a test started end in it, so that none lands in the next test.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(EpgLoader.class.getName()))));
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // Resets the process-wide response cache so it does not carry over to the next test.
        ResponseCache.setDefault(null);
    }

    protected void setPlaylist(String path) {
        new PlaylistLoader().getPreferences(app).edit().putString(PlaylistLoader.PLAYLIST, server.address(path)).commit();
    }

    // Runs the main looper until the condition holds; fails after 30 s.
    protected static void waitFor(BooleanSupplier condition) {
        // 30_000_000_000 ns is 30 s of real time, not looper time.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // Each round advances the main looper by 50 ms of virtual time to run posted work,
            // then sleeps 10 ms so worker threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // The host's part: builds and shows the activity that the given one asked for.
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent's class name is the failure message, so a wrong activity shows which one was
        // started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // setup takes the activity through to a resumed, visible state with the captured intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Channels startChannels() {
        // next asserts that the splash screen starts Channels.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Channels.class);
    }

    // The laid-out view of a list's item.
    protected static View item(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Scrolling first makes the recycler create the holder; waitFor then lets layout run.
        view.scrollToPosition(position);
        waitFor(() -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    // The drawable that an item's star shows.
    protected static int star(View item) {
        // Gives the resource id the drawable was made from, to compare with star_on or star_off.
        return shadowOf(((ImageView) item.findViewById(R.id.star)).getDrawable()).getCreatedFromResId();
    }

    // Opens the player on a channel of the grid, with the storage permission granted.
    protected Player play(Channels channels, int position) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item(channels, R.id.playlistView, position).performClick();
        return next(channels, Player.class);
    }

    protected static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
        // Meta state 0: no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
    }
}
