/*
 * Binds the more-apps list and reports each tap as the tapped MoreAppData. It reuses
 * ImageRowAdapter's RowHolder but keeps its own list. Each bind tags the row with its app, and the
 * click listener, attached once per created row, reads that tag, so a recycled row reports the app
 * it shows now. Icons are fetched by the loader passed in, or by the shared instance when that is
 * null.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

import java.util.ArrayList;

/**
 * The more-apps strip: each row shows an app's icon and name; a tap hands over that app.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<ImageRowAdapter.RowHolder> {

    /** Receives the tapped app. */
    public interface OnAppClickListener {
        void onAppClick(MoreAppData app);
    }

    private final ImageLoader loader;
    private final ArrayList<MoreAppData> items = new ArrayList<>();
    private OnAppClickListener listener;

    /** A null loader means the shared ImageLoader instance. */
    public MoreAppsAdapter(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter until
     * setItems is called again.
     */
    public void setItems(ArrayList<MoreAppData> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Read at click time, so a listener set after rows exist still takes effect; while it is null,
     * taps do nothing.
     */
    public void setOnItemClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike setItems, keeps the listener; the view is told to redraw with no rows.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageRowAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_app, parent, false);
        row.setOnClickListener(v -> {
            if (listener != null) {
                // The tag is the app that onBindViewHolder last bound to this row.
                listener.onAppClick((MoreAppData) v.getTag());
            }
        });
        return new ImageRowAdapter.RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageRowAdapter.RowHolder holder, int position) {
        MoreAppData app = items.get(position);
        holder.itemView.setTag(app);
        (loader != null ? loader : ImageLoader.getInstance())
                .displayImage(app.app_icon, (ImageView) holder.itemView.findViewById(R.id.img_row));
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(app.app_name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
