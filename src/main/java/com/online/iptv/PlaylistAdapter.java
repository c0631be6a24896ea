/*
 * Backs the channel grid, shown either with every channel or with starred ones only, and shares
 * its Holder with the player's strip. The constructor picks the channels once; search swaps the
 * shown list through a Filter while the unfiltered list stays the source for the next query.
 * Clicks leave only through the two listeners: a channel tap yields an index whose meaning depends
 * on the mode, and a star tap yields the channel name so the owner can update favorites and
 * rebuild.
 */
package com.online.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Сетка каналов: все каналы или только избранные, с поиском по имени.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> implements Filterable {

    private final LayoutInflater inflater;
    /**
     * True for the whole playlist, false for favorites only; it also decides what index a click
     * reports.
     */
    private final boolean isAll;
    /**
     * Channel name to index in the full playlist, as built by loadPlaylists.
     */
    private final HashMap<String, Integer> playlistPositions;
    // Каналы до поиска и те, что сейчас показаны.
    private ArrayList<Channel> channels;
    private ArrayList<Channel> items;
    private OnChannelClickListener channelClickListener;
    private OnFavoriteListener favoriteListener;

    public interface OnChannelClickListener {
        void onChannelClick(int id);
    }

    public interface OnFavoriteListener {
        void onFavoriteClick(String item);
    }

    public PlaylistAdapter(Context context, boolean isAll, ArrayList<Channel> channels, HashMap<String, Integer> playlistPositions) {
        inflater = LayoutInflater.from(context);
        this.isAll = isAll;
        this.playlistPositions = playlistPositions;
        ArrayList<Channel> shown = new ArrayList<>();
        // Favorites are taken from each channel's mark at construction; later star clicks do not
        // add or remove items here.
        for (Channel channel : channels) {
            if (isAll || channel.isFavorite()) {
                shown.add(channel);
            }
        }
        setItems(shown);
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        channelClickListener = listener;
    }

    public void setOnFavoriteListener(OnFavoriteListener listener) {
        favoriteListener = listener;
    }

    public ArrayList<Channel> getItems() {
        return items;
    }

    public void setItems(ArrayList<Channel> channels) {
        // Both fields get the same list, so any active search is dropped until the filter runs
        // again.
        this.channels = channels;
        this.items = channels;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.channel, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list's index in the all view, the shown position among favorites.
                int position = holder.getAdapterPosition();
                // Example: with Offline at index 3 of the playlist, a search leaving it alone at
                // position 0 still reports 3; duplicate names report the last index, since the map
                // keeps the latest.
                channelClickListener.onChannelClick(isAll ? playlistPositions.get(items.get(position).getName()) : position);
            }
        });
        holder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteListener.onFavoriteClick(items.get(holder.getAdapterPosition()).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Matching is a case-insensitive substring test, so NEWS finds News 24 and an
                // empty query keeps every channel.
                String query = text.toString().toLowerCase();
                ArrayList<Channel> found = new ArrayList<>();
                // Always filters the pre-search list, never the shown one, so both narrowing and
                // widening a query work.
                for (Channel channel : channels) {
                    if (channel.getName().toLowerCase().contains(query)) {
                        found.add(channel);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread after filtering finishes in the background, so items
                // changes only there.
                items = (ArrayList<Channel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    // Плитка канала: имя и звезда избранного.
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView star;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            star = view.findViewById(R.id.star);
        }

        void bind(Channel channel) {
            name.setText(channel.getName());
            star.setImageResource(channel.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        }
    }
}
