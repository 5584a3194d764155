package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The list logic the image grids share: keeps a copy of the items, tags each row with its item
 * and reports row clicks. Subclasses name the row layout and fill a row.
 */
public abstract class ImageRowAdapter<T> extends RecyclerView.Adapter<ImageRowAdapter.RowHolder> {

    private final ArrayList<T> items = new ArrayList<>();
    private OnItemClickListener listener;

    /** The row layout to inflate. */
    protected abstract int getRowLayout();

    /** Shows the item in the row. */
    protected abstract void bindRow(View row, T item);

    /**
     * Copies the list, so later changes to the caller's list have no effect until the next
     * setItems.
     */
    public void setItems(ArrayList<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Drops the items and the listener. */
    public void release() {
        items.clear();
        listener = null;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false);
        RowHolder holder = new RowHolder(row);
        row.setOnClickListener(v -> {
            // Read at click time, since a recycled holder shows different positions; NO_POSITION
            // while the row is being removed or rebound.
            int position = holder.getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        T item = items.get(position);
        // The tag lets click handlers read the item from the row view.
        holder.itemView.setTag(item);
        bindRow(holder.itemView, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row; its views are looked up when it is bound. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
