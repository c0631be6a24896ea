/*
 * End-to-end checks of the channel grid against the served stub playlist of four channels: parsing
 * and saved favorites as seen in the extras, grid layout, search, the star, the favorites view,
 * retry after a failed load and how a click opens the player. Each test starts from the splash
 * screen through AppTest and reads state through views, intents and preferences, never through the
 * adapters' fields.
 */
package com.online.iptv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelsTest extends AppTest {

    private static RecyclerView grid(Channels channels) {
        return channels.findViewById(R.id.playlistView);
    }

    @Test
    public void playlistLinesAndSavedFavoritesAreReadBack() {
        // Saved before start, so loadPlaylists marks News 24, the second channel, as a favorite.
        new PlaylistLoader().getPreferences(app).edit().putString("favorite", "{\"News 24\":\"\"}").commit();
        // The full parsed list reaches Channels as the playlists extra.
        ArrayList<Channel> playlist = (ArrayList<Channel>) startChannels().getIntent().getSerializableExtra("playlists");
        Channel first = playlist.get(0);
        assertEquals(1, first.getEpgId());
        // The stub's relative addresses must resolve against the playlist's own address.
        assertEquals(server.address("stream.m3u8"), first.getUrl());
        assertEquals(server.address("logo.png"), first.getLogo());
        assertEquals(server.address("guide.xml"), first.getEpgUrl());
        // No tvg-id gives -1; the name is what follows the last attribute's comma.
        assertEquals("Music, Hits", playlist.get(2).getName());
        assertEquals(-1, playlist.get(2).getEpgId());
        // The fourth channel's logo is empty or absent, which parse turns into null.
        assertNull(playlist.get(3).getLogo());
        assertFalse(first.isFavorite());
        assertTrue(playlist.get(1).isFavorite());
    }

    @Test
    public void gridShowsEveryChannelInColumnsFittedToItsWidth() {
        Channels channels = startChannels();
        View item = item(channels, R.id.playlistView, 3);
        assertEquals("Offline", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.star_off, star(item));
        // Integer division: a 1080 px grid with 300 px columns gets 3.
        int columns = grid(channels).getWidth() / channels.getResources().getDimensionPixelSize(R.dimen.column);
        assertEquals(columns, ((GridLayoutManager) grid(channels).getLayoutManager()).getSpanCount());
        assertTrue(columns > 1);
    }

    @Test
    public void searchFiltersByNameAndTheClearIconEmptiesIt() {
        Channels channels = startChannels();
        EditText edit = channels.findViewById(R.id.edit);
        edit.setText("NEWS");
        // Filtering finishes asynchronously, so the count is polled rather than read at once.
        waitFor(() -> grid(channels).getAdapter().getItemCount() == 1);
        assertEquals("News 24", ((TextView) item(channels, R.id.playlistView, 0).findViewById(R.id.name)).getText().toString());
        // The up event lands at the right edge, where the test expects the clear icon.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth() - 1, 1, 0));
        assertEquals("", edit.getText().toString());
        waitFor(() -> grid(channels).getAdapter().getItemCount() == 4);
    }

    @Test
    public void starSavesTheFavoriteForTheNextStart() {
        Channels channels = startChannels();
        item(channels, R.id.playlistView, 2).findViewById(R.id.star).performClick();
        // Lets posted work run so the rebound item shows the new star.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.star_on, star(item(channels, R.id.playlistView, 2)));
        // A second start reads preferences again, so the flag must have been saved.
        Channel again = ((ArrayList<Channel>) startChannels().getIntent().getSerializableExtra("playlists")).get(2);
        assertTrue(again.isFavorite());

        item(channels, R.id.playlistView, 2).findViewById(R.id.star).performClick();
        // Unstarring the only favorite saves an empty JSON object rather than removing the key.
        assertEquals("{}", new PlaylistLoader().getPreferences(app).getString("favorite", null));
    }

    @Test
    public void favoritesViewShowsOnlyFavoritesOrItsMessage() {
        Channels channels = startChannels();
        // The favorites toggle is the second child of the search field's parent.
        View button = ((ViewGroup) channels.findViewById(R.id.edit).getParent()).getChildAt(1);
        // No favorites are saved yet, so the favorites view is empty and shows its message.
        button.performClick();
        assertEquals(0, grid(channels).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, channels.findViewById(R.id.favoriteMessage).getVisibility());

        button.performClick();
        // Back in the all view, star the second channel, then switch again.
        item(channels, R.id.playlistView, 1).findViewById(R.id.star).performClick();
        button.performClick();
        assertEquals(1, grid(channels).getAdapter().getItemCount());
        assertEquals(View.GONE, channels.findViewById(R.id.favoriteMessage).getVisibility());
        button.performClick();
        assertEquals(4, grid(channels).getAdapter().getItemCount());
    }

    @Test
    public void aPlaylistThatFailsShowsRetryWhichLoadsAgain() {
        // A path with no served file, so loading gives no channels and the retry view shows.
        setPlaylist("none.m3u");
        Channels channels = startChannels();
        ViewGroup repeat = channels.findViewById(R.id.repeat);
        assertEquals(View.VISIBLE, repeat.getVisibility());
        assertNull(grid(channels).getAdapter());

        setPlaylist("playlist.m3u");
        // The second child of the retry group is the button that loads again, now from the good
        // playlist.
        repeat.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, channels.findViewById(R.id.progressbar).getVisibility());
        waitFor(() -> grid(channels).getAdapter() != null);
        assertEquals(4, grid(channels).getAdapter().getItemCount());
        assertEquals(View.GONE, repeat.getVisibility());
        assertEquals(View.GONE, channels.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aClickAsksForStorageThenOpensThePlayer() {
        Channels channels = startChannels();
        // The storage permission is not granted yet in this test.
        item(channels, R.id.playlistView, 1).performClick();
        // The permission request comes first, not the player.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(channels).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(channels).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request, so the test delivers the grant itself.
        channels.onRequestPermissionsResult(1024, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, next(channels, Player.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void aClickGivesTheFullIndexInAllAndThePositionInFavorites() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PlaylistLoader().getPreferences(app).edit().putString("favorite", "{\"News 24\":\"\",\"Offline\":\"\"}").commit();
        Channels channels = startChannels();
        ((EditText) channels.findViewById(R.id.edit)).setText("off");
        // Only Offline contains off, case-insensitively.
        waitFor(() -> grid(channels).getAdapter().getItemCount() == 1);
        item(channels, R.id.playlistView, 0).performClick();
        // In the all view the click reports Offline's index in the full playlist, 3, not its shown
        // position 0.
        assertEquals(3, shadowOf(channels).getNextStartedActivity().getIntExtra("id", -1));

        // Switches the grid to favorites, News 24 then Offline.
        channels.favoriteView(null);
        item(channels, R.id.playlistView, 1).performClick();
        Intent intent = shadowOf(channels).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("id", -1));
        // In favorites the id is the shown position and the extra is the favorites list, so index
        // 1 is Offline.
        assertEquals("Offline", ((ArrayList<Channel>) intent.getSerializableExtra("playlists")).get(1).getName());
    }
}
