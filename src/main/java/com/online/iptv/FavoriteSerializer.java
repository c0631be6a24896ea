/*
 * Converts the favorites set to and from the JSON text kept in preferences; only the keys matter,
 * so a round trip turns every value into an empty string.
 */
package com.online.iptv;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/*
 * Избранное в настройках: карта имя канала -> "" в виде JSON-объекта.
 */
public class FavoriteSerializer {

    public String serialize(HashMap<String, String> favorites) {
        return new JSONObject(favorites).toString();
    }

    /**
     * An empty or unreadable value gives no favorites.
     */
    public HashMap<String, String> deserialize(String value) {
        HashMap<String, String> favorites = new HashMap<>();
        try {
            Iterator<String> names = new JSONObject(value).keys();
            while (names.hasNext()) {
                // Values are dropped: {"News 24":"x"} reads back as News 24 mapped to "".
                favorites.put(names.next(), "");
            }
        } catch (JSONException e) {
            // Nothing saved yet.
        }
        return favorites;
    }
}
