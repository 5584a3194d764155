package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.View;

/**
 * Row click callback of the image lists: the row's adapter position and the row view, whose tag
 * is the row's item.
 */
public interface OnItemClickListener {
    /**
     * position is never RecyclerView.NO_POSITION when ImageRowAdapter calls this.
     */
    void onItemClick(int position, View view);
}
