/*
 * Holds one playlist entry as the parser built it; only the favorite mark can change afterwards,
 * set from the saved favorites at load and flipped by the star buttons. Being Serializable lets
 * whole channel lists travel in intent extras, as the tests read them back.
 */
package com.online.iptv;

import java.io.Serializable;

/*
 * Канал плейлиста: имя, адрес потока, логотип, id и адрес телепрограммы, отметка избранного.
 */
public class Channel implements Serializable {
    private final String name;
    private final String url;
    private final String logo;
    // -1 when the playlist gives the channel no programme guide.
    private final int epgId;
    private final String epgUrl;
    /**
     * Not part of the playlist; false until loadPlaylists or a star click sets it.
     */
    private boolean favorite;

    public Channel(String name, String url, String logo, int epgId, String epgUrl) {
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.epgId = epgId;
        this.epgUrl = epgUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public int getEpgId() {
        return epgId;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
