/*
 * Fetches an XMLTV guide for one channel and swaps that channel's rows in the programme store for
 * the newly parsed ones. load starts a thread that streams the guide through a pull parser,
 * collects matching programmes in memory, then deletes and inserts in one transaction. Times go
 * through PlaylistLoader.toEpgTime so they share the player's clock scale. The listener is called
 * on that background thread in every case, so a caller touching views must post back to the main
 * thread.
 */
package com.online.iptv;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Загрузка телепрограммы XMLTV одного канала в EpgDatabase.
 */
public class EpgLoader {

    private final Context context;
    private final String channelName;
    private final int epgId;
    private final String url;
    private final String userAgent;

    public interface OnEpgLoadListener {
        void onEpgLoaded();
    }

    public EpgLoader(Context context, String channelName, int epgId, String url, String userAgent) {
        // The application context is kept so the thread does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.channelName = channelName;
        this.epgId = epgId;
        this.url = url;
        this.userAgent = userAgent;
    }

    /**
     * Off the main thread, replaces the channel's stored programmes with those of the guide whose
     * channel is its EPG id, then tells the listener, whether the guide loaded or not.
     */
    public void load(final OnEpgLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlaylistLoader config = new PlaylistLoader();
                // Guide stamps carry their own offset, as digits then a space and a zone such as
                // +0300; a stamp without that part fails to parse and ends the whole load with
                // nothing written.
                SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                day.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
                // The guide's channel attribute must equal the id as text; an id of 42 matches
                // channel="42" only.
                String channel = String.valueOf(epgId);
                ArrayList<ContentValues> programmes = new ArrayList<>();

                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(PlaylistLoader.open(url, userAgent));
                    ContentValues programme = null;

                    for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG && parser.getName().equals("programme")
                                && channel.equals(parser.getAttributeValue(null, "channel"))) {
                            Date start = time.parse(parser.getAttributeValue(null, "start"));
                            Date end = time.parse(parser.getAttributeValue(null, "stop"));
                            programme = new ContentValues();
                            programme.put("channel", channelName);
                            // The same scale as the player's clock: UTC less the default zone, moved to the guide's zone.
                            programme.put("start", config.toEpgTime(start.getTime() - TimeZone.getDefault().getRawOffset()));
                            // For start and end alike: with the device in UTC+01:00, an instant of
                            // t epoch millis is stored as t - 3,600,000 + 10,800,000 = t +
                            // 7,200,000.
                            programme.put("end", config.toEpgTime(end.getTime() - TimeZone.getDefault().getRawOffset()));
                            // The day label uses the unshifted start in GMT+03:00, so a programme
                            // starting at 22:30 UTC is filed under the next day.
                            programme.put("date", day.format(start));
                        } else if (event == XmlPullParser.START_TAG && parser.getName().equals("title") && programme != null) {
                            // Titles count only inside a matching programme; a programme with no
                            // title element is still stored, just without a title value.
                            programme.put("title", parser.nextText());
                        } else if (event == XmlPullParser.END_TAG && parser.getName().equals("programme") && programme != null) {
                            // A programme is kept only once its end tag is reached.
                            programmes.add(programme);
                            programme = null;
                        }
                    }

                    // The guide is read whole before the database is written, so no lock is held while it downloads.
                    EpgDatabase db = new EpgDatabase(context).open();
                    db.database.beginTransaction();
                    try {
                        // Deleting inside the transaction means a failed insert rolls back to the
                        // old rows rather than leaving the channel half written.
                        db.database.delete("programm", "channel = ?", new String[] {channelName});
                        for (ContentValues values : programmes) {
                            db.database.insert("programm", null, values);
                        }
                        db.database.setTransactionSuccessful();
                    } finally {
                        db.database.endTransaction();
                        db.close();
                    }
                } catch (Exception e) {
                    // Any failure, network, parse or database, lands here and leaves the stored
                    // programmes as they were.
                    Log.w("EpgLoader", "Guide not loaded: " + url, e);
                } finally {
                    listener.onEpgLoaded();
                }
            }
        }).start();
    }
}
