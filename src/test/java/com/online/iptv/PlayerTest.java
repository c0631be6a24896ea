/*
 * Robolectric tests that drive the Player activity as a viewer would, starting it from the base
 * class's channel grid and reading its views back. Small helpers turn views into strings and
 * drawable resource ids, fake a short tap and a mouse-wheel turn, and write a two-channel
 * programme guide into the shared temporary folder before a player starts. Each test waits for the
 * player to settle and then acts on the video surface, the navigation bar or the back key. It then
 * checks what the player shows, what it saves to preferences, what result it hands back to the
 * grid, and which state its banner is in.
 */
package com.online.iptv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.adg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test builds its own player. Tests that read programme titles call writeGuide before
 * starting the player, so the guide file is already there when the player looks for it.
 */
public class PlayerTest extends AppTest {

    private static String text(Player player, int id) {
        // A ClassCastException here means the id belongs to a view that is not a TextView.
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int image(Player player, int id) {
        // Icons are compared by the resource id their drawable was inflated from, read through
        // Robolectric's shadow, so a check can compare directly against R.drawable constants.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // A short tap on the video shows or hides the controls.
    private static void tap(Player player) {
        View view = player.findViewById(R.id.player);
        // The last argument is the event time in ms. The brightness test holds for 300 ms to pass
        // its 250 ms threshold, while the 10 ms here keeps this a tap rather than a hold, and the
        // unchanged point means no drag.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 10, 10, 0, 10);
    }

    private static MotionEvent wheel(float x, float scroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // The tool type and the source are both marked as mouse, as a real wheel event is, so code
        // that checks either one treats this as a wheel.
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        // y is fixed and only x matters: width − 1 is the right edge (volume) and 1 is the left
        // edge (brightness).
        coords.y = 10;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, scroll);
        // The event has one pointer, all times set to zero and precision 1. A scroll of +1 is one
        // notch up, which moves volume from 5 to 6 or brightness from 0.5 to 0.6 in the tests
        // below.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    // A guide for today in GMT+03:00: one programme the whole day for channels 1 and 2, then the next one.
    private long writeGuide() throws IOException {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // The date is formatted in the guide's own offset, so "today" matches the +0300 stamps
        // below even when the default zone is elsewhere, as in the Tokyo test.
        day.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String today = day.format(new Date());
        // GMT+03:00 has no daylight saving, so adding 86400000 ms always lands on the next
        // calendar day in that zone.
        String tomorrow = day.format(new Date(System.currentTimeMillis() + 86400000L));
        StringBuilder guide = new StringBuilder("<tv>");
        for (int channel = 1; channel <= 2; channel++) {
            // Each channel id gets a programme titled "Today N" from today 00:00 to tomorrow 00:00
            // (+0300), then a one-hour "Late" programme. "Late" is therefore always the next
            // programme while the test runs.
            guide.append("<programme start=\"" + today + "000000 +0300\" stop=\"" + tomorrow + "000000 +0300\" channel=\"" + channel + "\"><title>Today " + channel + "</title></programme>")
                 .append("<programme start=\"" + tomorrow + "000000 +0300\" stop=\"" + tomorrow + "010000 +0300\" channel=\"" + channel + "\"><title>Late</title></programme>");
        }
        // The file is written into the base class's temporary folder as guide.xml. getBytes uses
        // the platform charset, which is enough for these ASCII titles.
        Files.write(folder.getRoot().toPath().resolve("guide.xml"), guide.append("</tv>").toString().getBytes());
        try {
            // The result is midnight today in GMT+03:00 as epoch ms, the start of "Today N". The
            // guide test uses it to predict the progress bar.
            return day.parse(today).getTime();
        } catch (java.text.ParseException e) {
            // Parsing a string just made by the same format is not expected to fail, so the
            // checked exception is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private static Player ready(Player player) {
        // The spinner goes away both when the stream is ready and when the error shows (the retry
        // test checks it is gone then too). This helper only waits and does not tell the two
        // apart.
        waitFor(() -> player.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        // The same player is returned so the call can wrap play(...) inline.
        return player;
    }

    @Test
    public void streamThatAnswersIsReadyAndPauseToggles() {
        Player player = ready(play(startChannels(), 0));
        // Channel 0 answers, so no error is shown once the spinner has gone.
        assertEquals(View.GONE, player.findViewById(R.id.error).getVisibility());
        assertTrue(player.findViewById(R.id.pause).isEnabled());
        player.findViewById(R.id.pause).performClick();
        // The button shows the action it leads to: a paused player offers play, and a second click
        // brings back the pause icon.
        assertEquals(R.drawable.ic_play, image(player, R.id.pause));
        player.findViewById(R.id.pause).performClick();
        assertEquals(R.drawable.ic_pause, image(player, R.id.pause));
    }

    @Test
    public void streamThatDoesNotAnswerRetriesThenShowsTheError() {
        // Channel 3 does not answer, so no ready() wait is used: the test polls for the error view
        // instead.
        Player player = play(startChannels(), 3);
        long start = System.currentTimeMillis();
        waitFor(() -> player.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // The error may not appear sooner than 9000 ms after play returns. Time spent inside play
        // itself is not counted, because start is taken afterwards.
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void wheelOnTheRightSetsVolumeAndDragOnTheLeftSetsBrightness() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at a known 5, so one notch up must give exactly 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Player player = ready(play(startChannels(), 0));
        View view = player.findViewById(R.id.player);

        view.dispatchGenericMotionEvent(wheel(view.getWidth() - 1, 1));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.findViewById(R.id.box).getVisibility());
        // The box shows volume as a whole percent of the maximum using integer division. With a
        // maximum of 15, 6 * 100 / 15 gives 40%; a maximum of 16 would give 37%.
        assertEquals(6 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%", text(player, R.id.value));
        assertEquals(R.drawable.ic_volume_up, image(player, R.id.icon));

        // Held over 250 ms and dragged up by a tenth of the height: 0.5 + 0.1 + 0.1.
        touch(view, MotionEvent.ACTION_DOWN, 10, view.getHeight() / 2f, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 10, view.getHeight() * 0.4f, 0, 300);
        // Brightness is read from the window's attributes, not the system setting, with 0.01
        // allowed for float rounding.
        assertEquals(0.7f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(R.drawable.ic_brightness, image(player, R.id.icon));
        // The drag on the left must leave volume where the wheel put it.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), 6);
    }

    @Test
    public void barPicksAChannelAndStarsIt() throws IOException {
        // The guide gives the channels with guide ids 1 and 2 the titles "Today 1" and "Today 2".
        writeGuide();
        Player player = ready(play(startChannels(), 0));
        // The first tap shows the navigation bar and the tap at the end hides it again. The title
        // is polled because it may arrive after the bar is shown.
        tap(player);
        assertEquals(View.VISIBLE, player.findViewById(R.id.nav).getVisibility());
        waitFor(() -> text(player, R.id.current).equals("Today 1"));

        // Item 1 of the bar is the second channel. Clicking it switches the title to that
        // channel's guide entry.
        item(player, R.id.navigationView, 1).performClick();
        waitFor(() -> text(player, R.id.current).equals("Today 2"));
        item(player, R.id.navigationView, 1).findViewById(R.id.star).performClick();
        // This runs the main-looper work the star click posted before the icon and the saved
        // preference are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.star_on, star(item(player, R.id.navigationView, 1)));
        // Favorites are saved as a JSON object keyed by channel name with an empty value, so item
        // 1 is "News 24".
        assertEquals("{\"News 24\":\"\"}", new PlaylistLoader().getPreferences(app).getString("favorite", null));

        tap(player);
        assertEquals(View.GONE, player.findViewById(R.id.nav).getVisibility());
    }

    @Test
    public void inTheFavoritesBarAnUnstarredChannelLeavesAndTheLastClosesThePlayer() {
        // Two favorites are preset. commit() writes them synchronously, so they are in place
        // before the grid starts.
        new PlaylistLoader().getPreferences(app).edit().putString("favorite", "{\"First Channel\":\"\",\"News 24\":\"\"}").commit();
        Channels channels = startChannels();
        // The grid is put in its favorites view before playing, so the player's bar holds only the
        // two starred channels.
        channels.favoriteView(null);
        Player player = ready(play(channels, 0));
        tap(player);
        RecyclerView bar = player.findViewById(R.id.navigationView);

        item(player, R.id.navigationView, 1).findViewById(R.id.star).performClick();
        // Unstarring the second favorite removes it from the bar, leaving one item, and the player
        // stays open.
        assertEquals(1, bar.getAdapter().getItemCount());
        assertFalse(player.isFinishing());
        // The star of the last item is taken before the taps and clicked after them.
        View lastStar = item(player, R.id.navigationView, 0).findViewById(R.id.star);
        // Hidden and shown again, the bar loads the guide again, which comes after the player has closed.
        tap(player);
        tap(player);
        lastStar.performClick();
        // Unstarring the last favorite closes the player.
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        // The result intent carries the now-empty playlist list and favorite map back to the grid.
        assertTrue(((ArrayList<?>) result.getSerializableExtra("playlists")).isEmpty());
        assertTrue(((HashMap<?, ?>) result.getSerializableExtra("favorite")).isEmpty());
    }

    @Test
    public void guideShowsTheCurrentAndNextProgrammeInTheGuidesOwnTime() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is +09:00, far from the guide's +03:00. If times were shown in the default zone,
        // midnight +0300 would read 06:00 here instead of 00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            long start = writeGuide();
            Player player = ready(play(startChannels(), 0));
            tap(player);
            waitFor(() -> text(player, R.id.current).equals("Today 1"));
            assertEquals(View.VISIBLE, player.findViewById(R.id.timeCont).getVisibility());
            // Start is today 00:00 and end is tomorrow 00:00, both in +0300, so both read 00:00.
            assertEquals("00:00", text(player, R.id.timeStart));
            assertEquals("00:00", text(player, R.id.timeEnd));
            // The countdown to "Late" is either "In MM min" or "In HH h MM min", both with two
            // digits. The message shows the actual text if it fails.
            assertTrue(text(player, R.id.next), text(player, R.id.next).matches("In \\d\\d( h \\d\\d)? min: Late"));
            ProgressBar progress = player.findViewById(R.id.progressTime);
            // 8640 is the 24 h programme counted in 10 s steps (86400 s / 10).
            assertEquals(8640, progress.getMax());
            // Progress is the number of 10 s steps since midnight +0300, with 2 steps of slack for
            // time passing. At noon +0300, for example, it is 43200000 / 10000 = 4320.
            assertEquals((System.currentTimeMillis() - start) / 10000, progress.getProgress(), 2);

            // A channel without an EPG id shows no guide.
            item(player, R.id.navigationView, 2).performClick();
            assertEquals(View.GONE, player.findViewById(R.id.timeCont).getVisibility());
            // The title becomes an empty string rather than keeping the previous channel's title.
            assertEquals("", text(player, R.id.current));
        } finally {
            // The default zone is restored so later tests in the same JVM are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void backReturnsFavoritesAndBrightnessToTheGrid() {
        Channels channels = startChannels();
        Player player = ready(play(channels, 0));
        View view = player.findViewById(R.id.player);
        // The wheel at x = 1 is on the left side, so it sets brightness: one notch up from 0.5
        // gives the 0.6 checked at the end.
        view.dispatchGenericMotionEvent(wheel(1, 1));
        tap(player);
        // This stars item 3 from inside the player.
        item(player, R.id.navigationView, 3).findViewById(R.id.star).performClick();

        // Back is sent straight to onKeyDown, not through key dispatch.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the player's
        // result code and intent are handed to the grid here.
        shadowOf(channels).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The grid's item 3 now shows the star that was set in the player.
        assertEquals(R.drawable.star_on, star(item(channels, R.id.playlistView, 3)));
        item(channels, R.id.playlistView, 0).performClick();
        // The next player started from the grid is given the brightness the last one ended with.
        assertEquals(0.6f, shadowOf(channels).getNextStartedActivity().getFloatExtra("brightness", 0), 0.01f);
    }

    @Test
    public void bannersStartTheAdsSdkAndFollowEachScreen() {
        // The splash is set up only to obtain the intent it starts the grid with, so the grid is
        // built the way the app starts it.
        Intent intent = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).peekNextStartedActivity();
        waitFor(() -> intent != null);
        ActivityController<Channels> controller = Robolectric.buildActivity(Channels.class, intent).setup();
        AdView banner = controller.get().findViewById(R.id.banner);
        // By this point the ads SDK has been started with the app id from the string resources.
        assertEquals(app.getString(R.string.ads_app_id), adg.a().b());
        // The grid's banner follows its activity through resume, pause and destroy.
        assertEquals("resumed", banner.getState());
        controller.pause();
        assertEquals("paused", banner.getState());
        controller.destroy();
        assertEquals("destroyed", banner.getState());

        Player player = play(startChannels(), 0);
        AdView playerBanner = player.findViewById(R.id.banner);
        // The player's banner starts paused and resumes only when a tap brings up the controls.
        assertEquals("paused", playerBanner.getState());
        tap(player);
        assertEquals("resumed", playerBanner.getState());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back destroys the player's banner.
        assertEquals("destroyed", playerBanner.getState());
    }
}
