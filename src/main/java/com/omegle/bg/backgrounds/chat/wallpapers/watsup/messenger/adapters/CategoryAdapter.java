/*
 * Fills the category grid rows for ImageRowAdapter, which owns the item list, row tagging and
 * click reporting.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.BackgroundCategoryData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * The category grid: each row shows the category's image and name.
 */
public class CategoryAdapter extends ImageRowAdapter<BackgroundCategoryData> {

    @Override
    protected int getRowLayout() {
        // Inflated by ImageRowAdapter.onCreateViewHolder for each new row.
        return R.layout.row_category;
    }

    @Override
    protected void bindRow(View row, BackgroundCategoryData item) {
        // The views are looked up again on every bind, since RowHolder keeps no references to
        // them.
        ImageLoader.getInstance().displayImage(item.category_img_path, (ImageView) row.findViewById(R.id.img_row));
        ((TextView) row.findViewById(R.id.txt_name)).setText(item.category_name);
    }
}
