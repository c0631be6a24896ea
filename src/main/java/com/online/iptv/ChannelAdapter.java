/*
 * Feeds the player's channel strip from a list it shares with the player, reusing the grid's
 * Holder and channel layout so both lists look alike. Clicks leave only as adapter positions: a
 * tap on an item reports its position to the select listener, and a tap on the star flips the
 * channel's mark, drops it from the shared list when the strip shows favorites only, then reports
 * the name and the position it had. Both listeners must be set before items are bound and clicked,
 * since neither click checks for null.
 */
package com.online.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Полоса каналов плеера: выбор канала и звезда избранного.
 */
public class ChannelAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * True when the strip shows the whole playlist; false means favorites only, where unstarring
     * removes the channel.
     */
    private final boolean allPlaylists;
    private final ArrayList<Channel> playlists;
    private OnFavoriteChangeListener favoriteChangeListener;
    private OnChannelSelectListener channelSelectListener;

    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(String channelName, int position);
    }

    public interface OnChannelSelectListener {
        void onChannelSelected(int position);
    }

    /**
     * The adapter works on the player's own list, so what it removes is gone there too; the
     * positions map is the player's, which looks channels up in the full list itself.
     */
    public ChannelAdapter(Context context, boolean allPlaylists, ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions) {
        inflater = LayoutInflater.from(context);
        this.allPlaylists = allPlaylists;
        this.playlists = playlists;
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        favoriteChangeListener = listener;
    }

    public void setOnChannelSelectListener(OnChannelSelectListener listener) {
        channelSelectListener = listener;
    }

    // Позиция канала в текущем списке или -1.
    public int getPosition(String name) {
        // Linear scan by exact, case-sensitive name; with duplicate names the first match wins.
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public PlaylistAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistAdapter.Holder(inflater.inflate(R.layout.channel, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaylistAdapter.Holder holder, int position) {
        holder.bind(playlists.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, since the
                // holder may since have been rebound to another position.
                channelSelectListener.onChannelSelected(holder.getAdapterPosition());
            }
        });
        holder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Channel channel = playlists.get(position);
                // The star flips at once; the listener then records the choice. In the favorites
                // list the channel leaves the list before the listener is told.
                channel.setFavorite(!channel.isFavorite());
                if (!allPlaylists) {
                    playlists.remove(position);
                }
                favoriteChangeListener.onFavoriteChanged(channel.getName(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
