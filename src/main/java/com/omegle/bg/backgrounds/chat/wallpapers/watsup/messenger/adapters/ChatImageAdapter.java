package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.View;
import android.widget.ImageView;

import com.android.objects.BackgroundData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * The backgrounds of one category: each row shows the image, marked "NEW" when is_new is set.
 */
public class ChatImageAdapter extends ImageRowAdapter<BackgroundData> {

    @Override
    protected int getRowLayout() {
        return R.layout.row_background;
    }

    @Override
    protected void bindRow(View row, BackgroundData item) {
        ImageLoader.getInstance().displayImage(item.image_path, (ImageView) row.findViewById(R.id.img_row));
        // Both branches are needed: a recycled row may still carry the badge of an earlier new
        // item.
        row.findViewById(R.id.txt_new).setVisibility(item.is_new ? View.VISIBLE : View.GONE);
    }
}
