/*
 * Groups the app's settings access, playlist loading and ad setup. loadPlaylists reads the
 * playlist address from preferences, then on a worker thread downloads it through open, turns it
 * into channels with parse, marks favorites from the saved JSON and hands everything to the
 * listener. toEpgTime gives the shared clock scale that EpgLoader stores. init must run before
 * getUserAgent is useful; loadPlaylists calls it itself.
 */
package com.online.iptv;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.h;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Настройки приложения, загрузка плейлиста M3U и реклама.
 */
public class PlaylistLoader {

    // Атрибут строки плейлиста: имя="значение".
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    // Зона телепрограммы.
    private static final TimeZone EPG_ZONE = TimeZone.getTimeZone("GMT+03:00");

    // Ключ настройки с адресом плейлиста; без неё берётся строка playlist.
    public static final String PLAYLIST = "playlist";

    public boolean showInterstitial;
    /**
     * Stays null until loadBanner runs.
     */
    public InterstitialAd interstitialAd;
    private String userAgent;
    private PlaylistLoadListener listener;

    public interface PlaylistLoadListener {
        void onPlaylistLoaded(ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions, HashMap<String, String> favorites);
    }

    public void init() {
        userAgent = "OnlineIPTV/1.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
        showInterstitial = true;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("iptv", Context.MODE_PRIVATE);
    }

    public void setOnLoadListener(PlaylistLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the playlist off the main thread and hands the listener the channels, their
     * positions and the saved favorites; a playlist that can't be loaded gives no channels.
     */
    public void loadPlaylists(Context context) {
        init();
        final SharedPreferences prefs = getPreferences(context);
        // Preferences are read on the calling thread, before the worker starts.
        final String address = prefs.getString(PLAYLIST, context.getString(R.string.playlist));

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Channel> channels;
                try {
                    // Any IOException, including an HTTP error status or an unparsable address,
                    // gives an empty list instead of an error, so the listener is always called.
                    channels = parse(address, open(address, userAgent));
                } catch (IOException e) {
                    channels = new ArrayList<>();
                }

                HashMap<String, Integer> positions = new HashMap<>();
                HashMap<String, String> favorites = new FavoriteSerializer().deserialize(prefs.getString("favorite", ""));
                // Names map to their playlist index; with duplicate names the later index
                // overwrites the earlier one.
                for (int i = 0; i < channels.size(); i++) {
                    Channel channel = channels.get(i);
                    positions.put(channel.getName(), i);
                    channel.setFavorite(favorites.containsKey(channel.getName()));
                }
                // Called on the worker thread; the favorites map is passed on as read, so it can
                // hold names no longer in the playlist.
                listener.onPlaylistLoaded(channels, positions, favorites);
            }
        }).start();
    }

    // Открыть адрес с нашим User-Agent.
    static BufferedReader open(String address, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        // Reading is UTF-8 whatever charset the server declares; the caller owns the reader and
        // must close it.
        return new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
    }

    /**
     * Reads an M3U playlist: the header's url-tvg is the guide, each #EXTINF line gives tvg-id,
     * tvg-logo and, after its last comma, the name; the next line is the stream. Addresses may be
     * relative to the playlist.
     */
    static ArrayList<Channel> parse(String address, BufferedReader reader) throws IOException {
        ArrayList<Channel> channels = new ArrayList<>();
        // Relative stream, logo and guide addresses resolve against this, so a bare file name
        // lands beside the playlist.
        URL base = new URL(address);
        String epgUrl = null;
        HashMap<String, String> info = null;
        String name = null;

        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.startsWith("#EXTM3U")) {
                    String guide = attributes(line).get("url-tvg");
                    // Each header line replaces the guide address for the channels that follow it.
                    epgUrl = guide == null ? null : new URL(base, guide).toString();
                } else if (line.startsWith("#EXTINF")) {
                    info = attributes(line);
                    // The name starts after the first comma past the last quote: in a line ending
                    // tvg-id="3",Music, Hits that is Music, Hits. With no quote the search starts
                    // at 0 and takes the first comma; with no comma at all indexOf gives -1 and
                    // the whole line becomes the name.
                    name = line.substring(line.indexOf(',', line.lastIndexOf('"')) + 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#") && info != null) {
                    // A stream line counts only when an #EXTINF came before it.
                    String id = info.get("tvg-id");
                    String logo = info.get("tvg-logo");
                    // Only an all-digit tvg-id is used, so a missing, empty or negative id gives
                    // -1; an empty logo becomes null.
                    channels.add(new Channel(name, new URL(base, line).toString(),
                            logo == null || logo.isEmpty() ? null : new URL(base, logo).toString(),
                            id != null && id.matches("\\d+") ? Integer.parseInt(id) : -1, epgUrl));
                    // Clearing info means a second address line without its own #EXTINF is
                    // skipped.
                    info = null;
                }
            }
        } finally {
            // The reader is closed even when a line fails to parse.
            reader.close();
        }
        return channels;
    }

    private static HashMap<String, String> attributes(String line) {
        HashMap<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) {
            // A repeated key keeps its last value; tvg-id="7" gives tvg-id mapped to 7.
            attributes.put(matcher.group(1), matcher.group(2));
        }
        return attributes;
    }

    public boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the ads SDK, loads the banner and creates the interstitial.
     */
    public void loadBanner(Context context, AdView adView) {
        h.a(context, context.getString(R.string.ads_app_id));
        adView.loadAd();
        interstitialAd = new InterstitialAd(context);
    }

    /**
     * Moves a UTC clock to the guide's zone, GMT+03:00.
     */
    public long toEpgTime(long time) {
        // Adds the fixed three-hour offset of GMT+03:00, 10,800,000 ms, with no daylight rule: 0
        // becomes 10,800,000.
        return time + EPG_ZONE.getRawOffset();
    }
}
