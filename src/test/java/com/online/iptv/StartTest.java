/*
 * Follows the launch chain screen by screen. Each activity that is started is built through
 * Robolectric and given up to 3 s of main-looper time to start the next one, then drawn to an
 * image. The chain ends when an activity starts nothing. The last screen must be the channel grid
 * showing the four sample playlist entries.
 */
package com.online.iptv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app as a device would, from the manifest's launcher activity, on
 * the sample files of stubs/files, and saves each screen it reaches under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherReachesTheChannelGrid() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Activity launcher = null;
        // screen counts from 1 and numbers the image files.
        for (int screen = 1; intent != null; screen++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            long deadline = System.nanoTime() + 3_000_000_000L;
            while (shadowOf(activity).peekNextStartedActivity() == null && System.nanoTime() < deadline) {
                // Robolectric's main looper only moves forward when told, so it is advanced in 50
                // ms steps. The 10 ms sleep lets background threads post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            // The first activity built is the launcher.
            launcher = launcher == null ? activity : launcher;
            save(activity, screen);
            // Unlike the peek above, this consumes the intent. Null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Channels.class, activity.getClass());
        // The splash leaves the back stack once the playlist is loaded.
        assertTrue(launcher.isFinishing());
        // The sample playlist has four entries.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.playlistView)).getAdapter().getItemCount());
    }

    private static void save(Activity activity, int screen) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size. NATIVE graphics mode makes the drawn
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
