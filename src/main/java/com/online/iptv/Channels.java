/*
 * Activity that shows the channel list in a RecyclerView, filters it by search text, switches
 * between all channels and favorites, toggles favorites and opens a chosen channel in Player.
 * Channels, name-to-index positions and favorites arrive in the launching intent. They are passed
 * to Player in a bundle and read back from its result. They can also be reloaded through
 * PlaylistLoader when the list is empty. Favorites are saved to preferences on each toggle, and
 * opening a channel first needs storage permission.
 */
package com.online.iptv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class Channels extends Activity implements PlaylistAdapter.OnChannelClickListener, PlaylistAdapter.OnFavoriteListener {

    private AdView adView;
    private PlaylistAdapter adapter;
    /**
     * Id of the last clicked channel, kept so it survives the permission request until startPlayer
     * reads it.
     */
    private int channelId;
    private ArrayList<Channel> channels;
    /**
     * Favorite item keys mapped to empty strings; only the presence of a key matters.
     */
    private HashMap<String, String> favorites;
    private LinearLayout repeatLayout;
    private TextView favoriteMessageView;
    private PlaylistLoader loader;
    /**
     * Scroll state saved before opening Player and restored when it returns.
     */
    private Parcelable listState;
    private ProgressBar progressBar;
    /**
     * True while the full list is shown, false while only favorites are shown.
     */
    private boolean isAll = true;
    private Edit search_text;
    /**
     * Starting brightness sent to Player and replaced by the value Player returns.
     */
    private float brightness = 0.5f;
    private RecyclerView recyclerView;
    /**
     * Maps an item key to its index in channels.
     */
    private HashMap<String, Integer> playlistPositions;
    private String userAgent;
    private SharedPreferences sp;
    private SharedPreferences.Editor sEdit;

    private void hideKeyboard() {
        // Moving focus to the list first takes it off the search field before the keyboard is
        // hidden.
        recyclerView.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search_text.getWindowToken(), 0);
    }

    public void startPlayer() {
        // Show the pending ad when it is ready, otherwise open the player
        if (loader.showInterstitial && loader.interstitialAd.a()) {
            loader.interstitialAd.b();
        } else {
            // Saved here so onActivityResult can restore the scroll position.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            Intent channelIntent = new Intent(this, Player.class);
            channelIntent.putExtra("id", channelId);
            channelIntent.putExtra("userAgent", userAgent);
            channelIntent.putExtra("brightness", brightness);
            channelIntent.putExtra("isAll", isAll);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("fullPlaylists", channels);
            // In favorites mode Player gets the adapter's current items, while fullPlaylists
            // carries the whole channel list.
            mBundle.putSerializable("playlists", isAll ? channels : adapter.getItems());
            mBundle.putSerializable("playlistPositions", playlistPositions);
            mBundle.putSerializable("favorite", favorites);
            channelIntent.putExtras(mBundle);
            // Request code 1 is the code onActivityResult checks.
            startActivityForResult(channelIntent, 1);
        }
    }

    @Override
    /**
     * Triggered when clicking channel in list
     * */
    public void onChannelClick(int id) {
        channelId = id;
        if (loader.hasStoragePermission(this)) {
            startPlayer();
        } else {
            // Request code 1024 is matched in onRequestPermissionsResult, which opens the player
            // once the permission is granted.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);
        }
    }

    @Override
    public void onFavoriteClick(String item) {
        // The item key maps through playlistPositions to the channel's index in the full list.
        Channel channel = channels.get(playlistPositions.get(item));
        // Toggle: a present key is removed and an absent one is added with an empty value, and the
        // Channel flag follows.
        if (favorites.containsKey(item)) {
            favorites.remove(item);
            channel.setFavorite(false);
        } else {
            favorites.put(item, "");
            channel.setFavorite(true);
        }
        sEdit = sp.edit();
        // The whole map is serialized and written synchronously with commit on every toggle.
        sEdit.putString("favorite", new FavoriteSerializer().serialize(favorites)).commit();
        adapter.notifyDataSetChanged();
        if (!isAll) {
            // In favorites mode the empty-list message may need to appear or disappear after the
            // change.
            updateFavoriteMessage();
        }
    }

    public void refreshList() {
        // A non-empty list gets a fresh adapter for the current mode, bound to this activity's
        // listeners, and both the spinner and the retry panel are hidden.
        if (channels != null && channels.size() > 0) {
            adapter = new PlaylistAdapter(this, isAll, channels, playlistPositions);
            adapter.setOnChannelClickListener(this);
            adapter.setOnFavoriteListener(this);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            repeatLayout.setVisibility(View.GONE);
        } else if (isAll) {
            progressBar.setVisibility(View.GONE);
            repeatLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            repeatLayout.setVisibility(View.GONE);
        }
    }

    public void updateFavoriteMessage() {
        if (!isAll) {
            // Visible when favorites is null or empty; removing the last favorite leaves size 0
            // and shows the message.
            favoriteMessageView.setVisibility(favorites == null || favorites.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void favoriteView(View view) {
        // Clearing the text also fires the search watcher, which filters the current adapter with
        // an empty query.
        search_text.setText("");
        hideKeyboard();
        if (isAll) {
            isAll = false;
            updateFavoriteMessage();
        } else {
            isAll = true;
            favoriteMessageView.setVisibility(View.GONE);
        }
        refreshList();
        // adapter stays null if no non-empty list has ever been shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only a successful return from Player, with request code 1 and data, replaces the local
        // state.
        if (resultIntent != null && requestCode == 1 && resultCode == RESULT_OK) {
            brightness = resultIntent.getFloatExtra("brightness", 0.5f);
            // The full list and favorites are replaced with the copies Player returns, and the
            // adapter gets the full list or, in favorites mode, the returned playlists.
            channels = (ArrayList<Channel>) resultIntent.getExtras().getSerializable("fullPlaylists");
            favorites = (HashMap<String, String>) resultIntent.getExtras().getSerializable("favorite");
            adapter.setItems(isAll ? channels : (ArrayList<Channel>) resultIntent.getExtras().getSerializable("playlists"));
            adapter.notifyDataSetChanged();
            if (listState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
            // Re-applies the current search text to the new items so the list matches the search
            // field.
            adapter.getFilter().filter(search_text.getText());
            updateFavoriteMessage();
            if (search_text.isFocused()) {
                hideKeyboard();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channels);
        progressBar = findViewById(R.id.progressbar);
        repeatLayout = findViewById(R.id.repeat);
        favoriteMessageView = findViewById(R.id.favoriteMessage);
        loader = new PlaylistLoader();
        loader.init();
        userAgent = loader.getUserAgent();
        recyclerView = findViewById(R.id.playlistView);
        recyclerView.setHasFixedSize(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // The launching intent must carry the playlists, playlistPositions and favorite extras,
        // since getExtras() is used without a null check.
        channels = (ArrayList<Channel>) intent.getExtras().getSerializable("playlists");
        playlistPositions = (HashMap<String, Integer>) intent.getExtras().getSerializable("playlistPositions");
        favorites = (HashMap<String, String>) intent.getExtras().getSerializable("favorite");
        sp = loader.getPreferences(this);
        // refreshList runs before search_text is assigned, which works because it never touches
        // the search field.
        refreshList();
        adView = findViewById(R.id.banner);
        loader.loadBanner(this, adView);
        search_text = findViewById(R.id.edit);
        loader.setOnLoadListener(new PlaylistLoader.PlaylistLoadListener() {
            @Override
            public void onPlaylistLoaded(ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions, HashMap<String, String> favorites) {
                // onPlaylistLoaded may run off the main thread, so the fields are assigned here and only
                // the UI refresh is posted to the main looper.
                channels = playlists;
                Channels.this.playlistPositions = playlistPositions;
                Channels.this.favorites = favorites;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
        // Edit calls onClear only when the clear icon was used on an unfocused field.
        search_text.setOnClearListener(new Edit.OnClearListener() {
            @Override
            public void onClear() {
                hideKeyboard();
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Each keystroke filters the current adapter; typing has no effect until an
                    // adapter exists.
                    adapter.getFilter().filter(s);
                }
            }
        });
        recyclerView.requestFocus();
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (search_text.isFocused()) {
                    hideKeyboard();
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling and clicks
                // still work.
                return false;
            }
        });
        recyclerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // Scroll events from a pointer device also dismiss the keyboard.
                if (search_text.isFocused() && event.getAction() == MotionEvent.ACTION_SCROLL) {
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.b();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Only a single granted result for request 1024 opens the player with the stored
        // channelId; a denial does nothing.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1024) {
            startPlayer();
        }
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.a();
    }

    public void repeat(View view) {
        // The retry panel is swapped for the progress bar while the reload runs.
        repeatLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The loader result arrives through onPlaylistLoaded, which refreshes the list and hides the
        // progress bar.
        loader.loadPlaylists(this);
    }
}
