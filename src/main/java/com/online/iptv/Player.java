/*
 * Plays one channel at a time from lists that the calling screen passes in as intent extras. It
 * hands back the edited lists, favorites and brightness as the activity result when the back key
 * closes it. onCreate reads the extras, builds the player and the horizontal channel list, and
 * starts the channel at currentIndex through playUrl. After that, list selection, favorite changes
 * and retries all go through currentIndex and mediaSource. One Handler carries three delayed jobs
 * keyed by message code: 1 hides the panels, 2 hides the volume/brightness box, and 3 applies
 * low-profile system UI. Touch, wheel and list events keep cancelling and re-posting these jobs.
 */
package com.online.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.o;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.j.k;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Главное активити проигрывателя.
 */
public class Player extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnGenericMotionListener,
   		View.OnSystemUiVisibilityChangeListener, f_2.a_2, ChannelAdapter.OnFavoriteChangeListener, ChannelAdapter.OnChannelSelectListener,
   		AudioManager.OnAudioFocusChangeListener {

   	/**
   	 * Channels shown in the list and indexed by currentIndex. When allPlaylists is false, this
   	 * list can shrink as favorites change (see onFavoriteChanged).
   	 */
   	private ArrayList<Channel> playlists;
   	/**
   	 * Every channel. onFavoriteChanged finds the Channel here through playlistPositions and sets
   	 * its favorite flag, and saveAndFinish returns this list.
   	 */
   	private ArrayList<Channel> fullPlaylists;
   	/**
   	 * Keyed by channel name. The values are empty strings, so only the keys matter. It is
   	 * serialized into the "favorite" preference on every toggle.
   	 */
   	private HashMap<String, String> favorites;
   	/**
   	 * Maps a channel name to its index in fullPlaylists.
   	 */
   	private HashMap<String, Integer> playlistPositions;

   	private w player;
   	private m dataSourceFactory;
   	/**
   	 * Source for the current stream URL. playUrl rebuilds it, and each restart or retry hands a
   	 * new wrapper of it to the player.
   	 */
   	private com.google.android.exoplayer2.g.h mediaSource;
   	private AudioManager audioManager;

   	// Разные задачи для определённых сообщений.
   	private Handler handler;

   	// Элементы управления
   	private RelativeLayout timeLayout;
   	/**
   	 * Shows the volume or brightness value while a gesture runs. Message 2 hides it again.
   	 */
   	private CardView infoBox;
   	private LinearLayout headerLayout, navLayout;
   	private ProgressBar loadingBar, timeProgress;
   	private RecyclerView navigationList;
   	private ChannelAdapter adapter;
   	private SimpleExoPlayerView playerView;
   	private ImageView logoImage, pauseButton, iconImage;
   	private TextView valueText, currentTitle, timeStartText, timeEndText, errorText, nextText;

   	// Лейаут навигации по каналам.
   	private RecyclerView.LayoutManager layoutManager;

   	// Таймаут повторных попыток после ошибки воспроизведения
   	private long bufferingDeadline = 0;

   	// Состояние кнопки плей-паузы
   	private boolean playing = true;

   	// Размеры логотипа канала
   	private int imageSize;
   	private float cornerRadius;

   	// Управление яркостью и звуком.
   	private int volume = 0;
   	/**
   	 * Window attributes whose screenBrightness the gestures change. adjustBrightness keeps it
   	 * within 0.01..1.0 and applies it with setAttributes.
   	 */
   	private WindowManager.LayoutParams windowParams;
   	/**
   	 * Last Y position of the finger or pointer. Each move uses the difference from it and then
   	 * stores the new position.
   	 */
   	private float touchY = 0F;
   	/**
   	 * Stays true only while a touch has not turned into a drag longer than 250 ms. On release, a
   	 * true value toggles the panels.
   	 */
   	private boolean touchDown = false;

   	// Реклама
   	private AdView adView;

   	// Объект записи настроек.
   	private PlaylistLoader config;

   	private SharedPreferences.Editor prefsEditor;
   	private SharedPreferences prefs;

   	/**
   	 * Comes from the "isAll" extra. When false, the current playlist is returned, and a favorite
   	 * change can remove the playing channel from it.
   	 */
   	private boolean allPlaylists;

   	// Позиция канала в текущем плейлисте.
   	private int currentIndex;

   	// Имя канала для учёта фаворитов в переключении.
   	private String currentChannelName;

   	// Получить сегодняшнюю телепрограмму.
   	private Cursor queryPrograms(EpgDatabase db, long now) {
   		// The date is formatted in the fixed GMT+03:00 zone so it matches the date column of the
   		// programme table.
   		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
   		sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));

   		String nowDate = sdf.format(new Date());
   		// The self-join picks the row airing at now (start <= now < end) and, through the LEFT
   		// JOIN, the row on the same channel starting exactly when it ends. If there is no such
   		// row, next is null. now is written into the SQL as a number, while the channel name and
   		// date are bound parameters.
   		String query = "SELECT cur.title AS current,cur.start,cur.end,nex.title AS next FROM programm cur LEFT JOIN " +
   						"programm nex ON nex.start = cur.end AND nex.channel = cur.channel WHERE cur.channel = ?" +
   						" AND cur.start <= " + now + " AND cur.end > " + now + " AND cur.date = ?";

   		// Rows are matched by the current channel's name, not by its guide id.
   		return db.database.rawQuery(query, new String[] {playlists.get(currentIndex).getName(), nowDate});
   	}

   	// Отформатировать оставшееся время до следующей передачи и добавить её название.
   	private String formatTime(long time, String title) {
   		SimpleDateFormat sf;
   		Resources res = getResources();

   		// Over one hour, the remaining milliseconds are formatted as a clock time. The default
   		// zone's raw offset is subtracted first to cancel the shift that SimpleDateFormat applies.
   		// Example in a UTC+3 zone: 5,400,000 ms minus 10,800,000 gives -5,400,000, which formats
   		// as 01:30.
   		if (time > 3600000) {
   			sf = new SimpleDateFormat(res.getString(R.string.hours, "HH", "mm"));
   			time -= TimeZone.getDefault().getRawOffset();
   		} else {
   			// At one hour or less, only the minutes pattern is used, e.g. 1,500,000 ms gives 25.
   			sf = new SimpleDateFormat(res.getString(R.string.minute, "mm"));
   		}

   		// A null title (no following programme) leaves only the time text.
   		return sf.format(time) + (title != null ? title : "");
   	}

   	// Показать текущую передачу, её время и прогресс.
   	private void showProgramme(Cursor curs, long now) {
   		// With no row, the texts stay blank and timeLayout stays hidden.
   		if (curs.moveToFirst()) {
   			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
   			long start = curs.getLong(curs.getColumnIndex("start"));
   			long end = curs.getLong(curs.getColumnIndex("end"));

   			currentTitle.setText(curs.getString(curs.getColumnIndex("current")));
   			timeStartText.setText(sf.format(start));
   			// Both values are divided by 10000, so the bar counts 10-second steps. A 90-minute
   			// programme (5,400,000 ms) gives max 540, and 25 minutes in gives progress 150.
   			timeProgress.setMax((int) (end - start) / 10000);
   			timeProgress.setProgress((int) (now - start) / 10000);
   			timeEndText.setText(sf.format(end));
   			nextText.setText(formatTime(end - now, curs.getString(curs.getColumnIndex("next"))));
   			timeLayout.setVisibility(View.VISIBLE);
   		}

   		// The cursor is closed on both paths, so callers must not use it afterwards.
   		curs.close();
   	}

   	// Выбран канал в списке: переключаемся на него или запрашиваем разрешение на запись.
   	@Override
   	public void onChannelSelected(int position) {
   		// The index is stored before the permission check so that onRequestPermissionsResult can
   		// start the same channel once access is granted.
   		currentIndex = position;

   		if (config.hasStoragePermission(this)) {
   			playCurrentChannel();
   		} else {
   			// Request code 1024 is the one onRequestPermissionsResult checks for.
   			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] {WRITE_EXTERNAL_STORAGE}, 1024);
   		}

   	}

   	// Проиграть выбраный поток.
   	public void playCurrentChannel() {
		playUrl(playlists.get(currentIndex).getUrl());

		// When showInterstitial is set and interstitialAd.a() returns true, only
		// interstitialAd.b() runs. The restart of mediaSource, the timer reset and the channel
		// info refresh in the else branch are then skipped.
		if (config.showInterstitial && config.interstitialAd.a()) {
   			config.interstitialAd.b();
   		} else {
   			player.a(new com.google.android.exoplayer2.g.f(mediaSource));
   			// Pending jobs 1 and 2 are dropped, then hiding is re-posted for 3 s so the panels
   			// stay up briefly after the switch.
   			handler.removeMessages(1);
			handler.removeMessages(2);
   			handler.sendEmptyMessageDelayed(1, 3000);
   			showCurrentChannel();
   		}
   	}

   	// Показать данные о текущем канале.
   	private void showCurrentChannel() {
   		// The guide panel stays hidden until showProgramme finds a row for this channel.
   		timeLayout.setVisibility(View.GONE);
   		final Channel channel = playlists.get(currentIndex);

   		Picasso.with(this)
   			.load(channel.getLogo())
   		    .resize(imageSize, imageSize)
   		    .transform(new RoundedCornersTransform(cornerRadius))
   		    .placeholder(R.drawable.loading)
   		    .into(logoImage);

   		// The previous channel's texts are cleared so they don't linger while the guide is queried
   		// or loaded.
   		currentTitle.setText("");
   		timeStartText.setText("");
   		timeEndText.setText("");
   		nextText.setText("");

   		int id = channel.getEpgId();

   		// -1 means the channel has no guide id, so only the logo is shown.
   		if (id != -1) {
   			final EpgDatabase db = new EpgDatabase(this);
   			db.open();

   			// The current UTC millis are converted by config.toEpgTime. The same value is reused
   			// for the retry query after loading, so both queries ask about the same instant.
   			final long time = config.toEpgTime(new Date().getTime() - TimeZone.getDefault().getRawOffset());
   			final Cursor curs = queryPrograms(db, time);

   			// With no matching row, the guide for this channel is fetched and the query is
   			// repeated on the main thread. The database stays open until that callback closes it.
   			if (curs.getCount() == 0) {
   				curs.close();
   				new EpgLoader(Player.this, channel.getName(), id, channel.getEpgUrl(), getIntent().getStringExtra("userAgent")).load(new EpgLoader.OnEpgLoadListener() {
					@Override
					public void onEpgLoaded() {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// A guide that comes after the player has closed finds no channel to show.
								if (!isFinishing()) {
									showProgramme(queryPrograms(db, time), time);
								}
								db.close();
							}
						});
					}
				});
			} else {
   				curs.moveToFirst();
   				showProgramme(curs, time);
   				// showProgramme has already closed the cursor, so only the database is left to
   				// close.
   				db.close();
			}
		}
	 }

	 // Присобачить аудио-визуальную обратную связь на изменение звука.
   	private void adjustVolume(float motionY) {
   		// The volume field is first clamped to 0..max, because gestures step it past either end.
   		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

   		if (volume < 0) {
   			volume = 0;
   		}

   		if (volume > maxVolume) {
   			volume = maxVolume;
   		}

   		infoBox.setVisibility(View.VISIBLE);
   		// motionY is the fraction of view height moved (positive upward), scaled to volume steps
   		// and added to the field. With max 15, volume 7 and motionY 0.2, this gives 3 + 7 = 10.
   		int cur = (int) (maxVolume * motionY) + volume;

   		if (cur > maxVolume) {
   			cur = maxVolume;
   		}

   		if (cur < 0) {
   			cur = 0;
   		}

   		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, 0);
   		// Example: 10 of 15 gives 66%. Zero selects the muted icon.
   		final int volPercent = (int) ((cur * 1.0 / maxVolume) * 100);
   		iconImage.setImageResource(volPercent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
   		valueText.setText(volPercent == 0 ? "0%" : volPercent + "%");
   	}

   	// Присобачить аудио-визуальную обратную связь на изменение яркости.
   	private void adjustBrightness(float motionY) {
   		infoBox.setVisibility(View.VISIBLE);
   		// The fraction of height moved is added directly, so dragging up a quarter of the view
   		// raises brightness by 0.25.
   		windowParams.screenBrightness += motionY;

   		if (windowParams.screenBrightness > 1.0F) {
   			windowParams.screenBrightness = 1.0F;
   		} else if (windowParams.screenBrightness < 0.01F) {
   			// The floor of 0.01 keeps the value positive, since a negative screenBrightness makes
   			// the window follow the system setting.
   			windowParams.screenBrightness = 0.01F;
   		}

   		iconImage.setImageResource(R.drawable.ic_brightness);
   		valueText.setText((int) (windowParams.screenBrightness * 100) + "%");
   		getWindow().setAttributes(windowParams);
   	}

   	// Добавить канал в избранное или убрать из него.
   	@Override
   	public void onFavoriteChanged(String channelName, int position) {
   		// playlistPositions maps a channel name to its index in fullPlaylists. A name missing from it
   		// fails on unboxing to int.
   		int originId = playlistPositions.get(channelName);
   		// Each call toggles the flag: a name already in favorites is removed, otherwise it is
   		// added.
   		final Channel channel = fullPlaylists.get(originId);

   		if (favorites.containsKey(channelName)) {
   			favorites.remove(channelName);
   			channel.setFavorite(false);
   		} else {
   			favorites.put(channelName, "");
   			channel.setFavorite(true);
   		}

   		// commit writes the serialized map synchronously before the list is updated.
   		prefsEditor = prefs.edit();
   		prefsEditor.putString("favorite", new FavoriteSerializer().serialize(favorites))
   				.commit();

		if (!allPlaylists) {
			// The playing channel was the one changed in a filtered list. size - 1 is the last
			// valid index, and -1 means the list is empty, so the player closes with its results.
			// Otherwise the smaller of the last index and the old position is played: with 5
			// channels left, position 5 gives 4, while position 2 stays 2.
			if (currentIndex == position) {
				int next = playlists.size() - 1;

				if (next == -1) {
					saveAndFinish();
					return;
				}

				currentIndex = next <= position ? next : position;
				playCurrentChannel();
			} else {
				// The current channel keeps playing, but its index may have shifted, so it is
				// found again by the name that playUrl saved.
				currentIndex = adapter.getPosition(currentChannelName);
			}
		}

   		adapter.notifyDataSetChanged();
   		// The panels auto-hide 2 s after the change.
   		handler.removeMessages(1);
   		handler.sendEmptyMessageDelayed(1, 2000);
   	}

   	// Показ/скрытие панели управления.
   	private void setControlsVisible(boolean isVisible) {
   		// true hides the header and navigation. false shows them, refreshes the channel info and
   		// scrolls the list so the current channel is first.
   		if (!isVisible) {
   			showCurrentChannel();
   		}

   		if (!isVisible) {
   			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
   		}

   		// While the panels are hidden, the banner gets b() and is hidden. When they are shown, it
   		// gets a() and is shown.
   		if (isVisible) {
   			adView.b();
   			adView.setVisibility(View.GONE);
   		} else {
   			adView.a();
   			adView.setVisibility(View.VISIBLE);
   		}

   		headerLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
   		navLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
   	}

   	// Слушатель жестов экрана плеера.
   	@Override
   	public boolean onTouch(View v, MotionEvent event) {

   		switch(event.getAction()) {
   			case MotionEvent.ACTION_DOWN:
   				touchY = event.getY();
   				touchDown = true;
   			break;

   			case MotionEvent.ACTION_MOVE:
   				// A move counts as a gesture only after 250 ms since the finger went down. It then
   				// cancels the tap toggle.
   				if (event.getEventTime() - event.getDownTime() > 250) {
   					touchDown = false;

   					// width - width/2 rounds up, so on a 1081 px view x from 541 on controls
   					// volume and anything left of it controls brightness.
   					if (playerView.getWidth() - (playerView.getWidth() / 2) <= (int) (event.getX())) {
   						// There is a 5 px dead zone. Moving up more than 5 px only adds 1, moving
   						// down more than 5 px only subtracts 1, and smaller moves do both, so they
   						// cancel out.
   						if (touchY + 5F > event.getY()) { volume += 1; }
   						if (touchY - 5F < event.getY()) { volume -= 1; }
   						adjustVolume((touchY - event.getY()) / playerView.getHeight());
   						touchY = event.getY();
   						// The stream is then set to the volume field itself, so the final level is
   						// that field as clamped in adjustVolume.
   						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
   					} else {
   						if (touchY + 5F > event.getY()) { windowParams.screenBrightness += 0.1F; }
   						if (touchY - 5F < event.getY()) { windowParams.screenBrightness -= 0.1F; }
   						adjustBrightness((touchY - event.getY()) / playerView.getHeight());
   						touchY = event.getY();
   					}
   				}
   			break;

   			case MotionEvent.ACTION_UP:
   			case MotionEvent.ACTION_CANCEL:
   				// The value box disappears 1 s after release.
   				handler.removeMessages(2);
   				handler.sendEmptyMessageDelayed(2, 1000);

   				// A tap toggles the panels. If they are showing, they are hidden and auto-hide is
   				// cancelled. Otherwise they are shown and auto-hide is posted for 3 s.
   				if (touchDown) {
   					if (headerLayout.isShown()) {
						setControlsVisible(true);
						handler.removeMessages(1);
   					} else {
						setControlsVisible(false);
						handler.sendEmptyMessageDelayed(1, 3000);
					}
				}
   			break;
		}

   		// Consuming ACTION_DOWN is what makes Android deliver the following move and up events to
   		// this listener.
   		return true;
   	}

   	// Слушатель прокрутки мыши.
   	@Override
   	public boolean onGenericMotion(View v, MotionEvent ev) {
   		boolean handled = false;

   		switch (v.getId()) {
			case R.id.player:
				handled = true;
				// touchY is set to the current Y just before use, so the motionY passed on is 0.
				// Each wheel notch therefore changes the value only by the fixed ±1 volume step or
				// ±0.1 brightness.
				touchY = ev.getAxisValue(MotionEvent.AXIS_Y);

				if (ev.getAction() == MotionEvent.ACTION_SCROLL) {
					// A positive vertical scroll raises the value and any other value lowers it,
					// on the same right/left split as touch.
					if (ev.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0) {
						if (playerView.getWidth() - (playerView.getWidth() / 2) <= (int) (ev.getX())) {
							volume += 1;
							adjustVolume((touchY - ev.getAxisValue(MotionEvent.AXIS_Y)) / playerView.getHeight());
							touchY = ev.getAxisValue(MotionEvent.AXIS_Y);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						} else {
							windowParams.screenBrightness += 0.1F;
							adjustBrightness((touchY - ev.getAxisValue(MotionEvent.AXIS_Y)) / playerView.getHeight());
							touchY = ev.getAxisValue(MotionEvent.AXIS_Y);
						}
					} else {
						if (playerView.getWidth() - (playerView.getWidth() / 2) <= (int) (ev.getX())) {
							volume -= 1;
							adjustVolume((touchY - ev.getAxisValue(MotionEvent.AXIS_Y)) / playerView.getHeight());
							touchY = ev.getAxisValue(MotionEvent.AXIS_Y);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						} else {
							infoBox.setVisibility(View.GONE);
							windowParams.screenBrightness -= 0.1F;
							adjustBrightness((touchY - ev.getAxisValue(MotionEvent.AXIS_Y)) / playerView.getHeight());
							touchY = ev.getAxisValue(MotionEvent.AXIS_Y);
						}
					}

					handler.removeMessages(2);
					// The value box disappears 3 s after the last wheel notch.
					handler.sendEmptyMessageDelayed(2, 3000);
				}

			break;

			case R.id.navigationView:
				handled = true;

				// Only pointer-class scroll events move the list. The list is horizontal, so the
				// vertical wheel moves it sideways.
				if (((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) && ev.getAction() == MotionEvent.ACTION_SCROLL) {
					float motionScrollValue = layoutManager.canScrollHorizontally() ? ev.getAxisValue(MotionEvent.AXIS_VSCROLL) : 0F;

					if (motionScrollValue != 0F) {
						// Each notch scrolls by one list item height in pixels, e.g. a VSCROLL of
						// 1 with a 128 px height moves the list 128 px.
						float scrollFactor = getListItemHeight();
						navigationList.scrollBy((int) (motionScrollValue * scrollFactor), 0);
					}

					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 3000);
				}

			break;
		}

   		return handled;
	}

   	// Получить высоту элемента списка для вычисления размера прокрутки.
   	private float getListItemHeight() {
   		final float INVALID_ELEMENT_HEIGHT = Float.MIN_VALUE;

   		if (INVALID_ELEMENT_HEIGHT == Float.MIN_VALUE) {
   			TypedValue val = new TypedValue();

   			// The result is the theme's listPreferredItemHeight converted to pixels. If the theme
   			// does not resolve it, the result is 0, and the wheel then does not scroll the list.
   			if (getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, val, true)) {
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				return val.getDimension(metrics);
			} else {
   				return 0F;
			}

		}

		return INVALID_ELEMENT_HEIGHT;
	}

	// Сохранить показания на время выхода из плеера.
	private void saveAndFinish() {
		Intent in = new Intent();
		// "brightness" is the same key that onCreate reads back.
		in.putExtra("brightness", windowParams.screenBrightness);

		Bundle bundle = new Bundle();
		bundle.putSerializable("fullPlaylists", fullPlaylists);

		// Текущий плейлист возвращаем, только если открыт не общий список.
		if (!allPlaylists) {
			bundle.putSerializable("playlists", playlists);
		}

		bundle.putSerializable("favorite", favorites);
		in.putExtras(bundle);
		setResult(RESULT_OK, in);
		// finish() only schedules closing, so the cleanup below still runs in this call.
		finish();

		// Пакуем вещи и закрываем все рабочие объекты для очистки памяти.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);

		if (player != null) {
			player.d();
			player.e();
		}

		if (mediaSource != null) {
			mediaSource.b();
		}

		if (adView != null) {
			adView.c();
		}
	}

	// Освободить плеер и баннер и тогда, когда активити закрыта не клавишей назад.
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (player != null) {
			player.e();
		}

		if (adView != null) {
			adView.c();
		}
	}

	// Положить активити в фон и приостановить баннер.
	@Override
	public void onPause() {
		super.onPause();

		// b() is given to the banner only while the navigation panel is showing, matching the a()
		// in onResume.
		if (navLayout.isShown()) {
			adView.b();
		}
	}

	// Включить всё обратно.
	@Override
	public void onResume() {
		super.onResume();

		if (navLayout.isShown()) {
			adView.a();
		}

		// A new wrapper of mediaSource is handed over only if the user had not paused.
		if (player != null && playing) {
			player.a(new com.google.android.exoplayer2.g.f(mediaSource));
		}

		// A resumed player starts with the panels hidden and low-profile UI applied at once.
		setControlsVisible(true);
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
	}

	// Плеер стоп!
	@Override
	public void onStop() {
		super.onStop();

		// player.d() is called only while playing is true, so a user pause is left as it is.
		if (player != null && playing) {
			player.d();
		}

		// Pending hide jobs are dropped so they don't run while the activity is stopped.
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

   	// Клавиша назад сохраняет показания и закрывает плеер.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Back is handled here, so the default finish, which would return no results, never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// Cоздать активити.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player);

		// Это обработчик задач, которые исполняются с задержкой.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Разные действия для разных сообщений.

				if (msg.what == 1) {
					setControlsVisible(true);
				}

				if (msg.what == 2) {
					infoBox.setVisibility(View.GONE);
				}

				if (msg.what == 3) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}

				// Returning false lets Handler also call its own handleMessage, which does nothing
				// here.
				return false;
			}
		});

		// Разные вспомогательные штуки для работы с настройками и получения списков.
		config = new PlaylistLoader();
		config.init();
		// The screen stays on while this window is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

		// Находим все нужные элементы управления.
		navigationList = findViewById(R.id.navigationView);
		loadingBar = findViewById(R.id.progressbar);
		errorText = findViewById(R.id.error);
		headerLayout = findViewById(R.id.header);
		timeLayout = findViewById(R.id.timeCont);
		currentTitle = findViewById(R.id.current);
		timeStartText = findViewById(R.id.timeStart);
		timeProgress = findViewById(R.id.progressTime);
		timeEndText = findViewById(R.id.timeEnd);
		nextText = findViewById(R.id.next);
		pauseButton = findViewById(R.id.pause);
		navLayout = findViewById(R.id.nav);
		adView = findViewById(R.id.banner);
		logoImage = findViewById(R.id.logo);
		infoBox = findViewById(R.id.box);
		iconImage = findViewById(R.id.icon);
		valueText = findViewById(R.id.value);

		// Задаём главные обработчики событий.
		pauseButton.setOnClickListener(this);
		navigationList.setOnGenericMotionListener(this);

		// Получаем список параметров.
		Intent in = getIntent();
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// getExtras() must be non-null and hold these keys, so this activity can only be opened
		// with them. The casts are unchecked.
		fullPlaylists = (ArrayList<Channel>) in.getExtras().getSerializable("fullPlaylists");
		playlists = (ArrayList<Channel>) in.getExtras().getSerializable("playlists");
		playlistPositions = (HashMap<String, Integer>) in.getExtras().getSerializable("playlistPositions");
		favorites = (HashMap<String, String>) in.getExtras().getSerializable("favorite");

		prefs = config.getPreferences(this);

		// Позиция канала и режим списка приходят из интента.
		currentIndex = in.getIntExtra("id", 0);
		allPlaylists = in.getBooleanExtra("isAll", false);

		// Показываем только плеер.
		setControlsVisible(true);

		// Прячем звук и яркость.
		infoBox.setVisibility(View.GONE);
		handler.removeMessages(1);
		handler.removeMessages(2);

		// Задаём менеджер компоновки элементов для списка и получаем элементы списка.
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		navigationList.setLayoutManager(layoutManager);
		navigationList.setHasFixedSize(true);

		// Показываем рекламу.
		config.loadBanner(this, adView);

		// Присобачиваем адаптер и его слушателей.
		adapter = new ChannelAdapter(this, allPlaylists, playlists, playlistPositions);
		adapter.setOnFavoriteChangeListener(this);
		adapter.setOnChannelSelectListener(this);
		navigationList.setAdapter(adapter);

		// Задаём слушатель прокрутки и продлеваем жизнь контролам, иначе они пропадут!
		navigationList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		});

		// Размеры логотипа канала.
		imageSize = (int) getResources().getDimension(R.dimen.navimg);
		cornerRadius = getResources().getDimension(R.dimen.radius);

		// Параметры окна для управления яркостью; сохранённая яркость приходит из интента.
		windowParams = getWindow().getAttributes();
		// Falls back to 0.5 when the caller sends no brightness.
		windowParams.screenBrightness = in.getFloatExtra("brightness", 0.5F);

		// Получаем текущую громкость.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Собсна, появился сам плеер!
		player = g_2.a(this, new com.google.android.exoplayer2.i.c(new com.google.android.exoplayer2.i.a_2.a_3(new k())));
		playerView = findViewById(R.id.player);
		// The userAgent extra is also what showCurrentChannel passes to EpgLoader.
		dataSourceFactory = new m(this, in.getStringExtra("userAgent"), new k());

		// Присабачиваемся к получению оповещений о состоянии плеера.
		player.a(this);

		// Выставляем для экрана плеера слушатель жестов.
		playerView.setOnTouchListener(this);

		// Можно изменять яркость и звук в плеере и колесом мыши.
		playerView.setOnGenericMotionListener(this);

		// Поехали!
		playUrl(playlists.get(currentIndex).getUrl());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request 1024 with a single result is handled. When permission is denied, nothing
		// new plays, although currentIndex already points at the chosen channel.
		if (grantResults.length == 1 && requestCode == 1024) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				playCurrentChannel();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void a(boolean isLoading) {}

	@Override
	public void a(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
			// Буферизация
			case 2:
				loadingBar.setVisibility(View.VISIBLE);
				pauseButton.setEnabled(false);
				errorText.setVisibility(View.GONE);
				break;

			// Готов к воспроизведению
			case 3:
				// The deadline is reset so that a later error opens a fresh 10 s window.
				bufferingDeadline = 0;
				// The view gets the player only once it is ready, and the error path takes it away
				// again.
				playerView.setPlayer(player);
				loadingBar.setVisibility(View.GONE);
				pauseButton.setEnabled(true);
				break;
		}
	}

	@Override
	public void a() {

	}

	// Ошибка воспроизведения: 10 секунд повторяем подготовку, затем показываем ошибку.
	@Override
	public void a(e_2 e) {
		// The first error at time t sets the deadline to t + 10000. Errors until then re-prepare
		// the source, and the first later error shows the message and resets the deadline to 0.
		if (bufferingDeadline == 0) {
			bufferingDeadline = System.currentTimeMillis() + 10000L;
		}

		if (bufferingDeadline >= System.currentTimeMillis()) {
			player.a(new com.google.android.exoplayer2.g.f(mediaSource));
		}
		else {
			playerView.setPlayer(null);
			bufferingDeadline = 0;
			loadingBar.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void a(int repeatMode) {

	}

	@Override
	public void a(q playbackParameters) {}

	@Override
	public void a(x timeline, Object manifest) {}

	@Override
	public void a(o trackGroups, com.google.android.exoplayer2.i.g trackSelections) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pause:
				// The result of player.b() selects the branch. true shows the play icon, calls
				// a(false) and clears playing; false does the reverse. onResume and onStop read
				// playing.
				if (player.b()) {
					pauseButton.setImageResource(R.drawable.ic_play);
					player.a(false);
					playing = false;
				} else {
					pauseButton.setImageResource(R.drawable.ic_pause);
					player.a(true);
					playing = true;
				}

			break;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Маска нулевая, поэтому условие выполняется при любом изменении.
		if ((visibility & 0) == 0) {
			// Low-profile UI is re-applied 1.5 s after any change to the system bars.
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 1500);
		}
	}

	// Подготовить источник для заданного потока и включить воспроизведение.
	private void playUrl(String url) {
		// The name is kept only in filtered mode, where onFavoriteChanged uses it to find the
		// current channel's index again.
		if (!allPlaylists) {
			currentChannelName = playlists.get(currentIndex).getName(); }

   		mediaSource = new com.google.android.exoplayer2.g.b.h(
				Uri.parse(url),
				dataSourceFactory,
				1,
				null,
				null);

		if (player != null) { player.d(); }

		player.a(true);
		playing = true;

        // The icon is reset to pause because a new stream always starts playing.
        pauseButton.setImageResource(R.drawable.ic_pause);
	}
}
