/*
 * Shows a splash layout while PlaylistLoader loads the playlists, then opens Channels with the
 * loaded lists, name positions and favorites as extras and finishes itself.
 */
package com.online.iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Заставка на время загрузки плейлиста.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);

		// Задаём прослушку событий плейлиста.
		final PlaylistLoader config = new PlaylistLoader();
		config.setOnLoadListener(new PlaylistLoader.PlaylistLoadListener() {
			@Override
			public void onPlaylistLoaded(ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions, HashMap<String, String> favoriteSet) {

				// Передаём результат загрузки в экран каналов.
				Bundle extras = new Bundle();
				// These keys are the same ones Player later reads from its own intent.
				extras.putSerializable("playlists", playlists);
				extras.putSerializable("playlistPositions", playlistPositions);
				extras.putSerializable("favorite", favoriteSet);

				startActivity(new Intent(SplashActivity.this, Channels.class).putExtras(extras));
				// Finishing here keeps back from Channels from returning to the splash.
				finish();
			}
		});

		// Запускаем загрузку плейлиста.
		config.loadPlaylists(this);
	}
}
