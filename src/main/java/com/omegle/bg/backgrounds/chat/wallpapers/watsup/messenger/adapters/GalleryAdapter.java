package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * The saved pictures: each item is a file URI string (Android 10+) or a file path.
 */
public class GalleryAdapter extends ImageRowAdapter<String> {

    @Override
    protected int getRowLayout() {
        return R.layout.row_background;
    }

    /**
     * A path that already has a scheme, such as a content or file uri, is passed on unchanged.
     */
    @Override
    protected void bindRow(View row, String path) {
        // The loader reads local files only through a file:// uri.
        String uri = path.contains("://") ? path : "file://" + path;
        ImageLoader.getInstance().displayImage(uri, (ImageView) row.findViewById(R.id.img_row));
    }
}
