/*
 * One page of the image preview pager: newInstance puts the path into the fragment's arguments,
 * and onViewCreated hands it to the shared ImageLoader with a listener that hides the page's
 * spinner. Because the path lives in the arguments rather than a field, a page the system
 * recreates still finds its path.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * One preview page: the image at the "image_path" argument, with a spinner until it is loaded.
 */
public class ImagePageFragment extends Fragment {

    private static final String ARG_PATH = "image_path";

    /**
     * The layout given to the superclass is inflated by Fragment's own onCreateView, so no
     * override is needed; the system also uses this public no-arg constructor to recreate the
     * page.
     */
    public ImagePageFragment() {
        super(R.layout.page_image);
    }

    public static ImagePageFragment newInstance(String path) {
        ImagePageFragment fragment = new ImagePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured by the listener below, which hides it whether loading succeeds or fails.
        View progress = view.findViewById(R.id.progress_page);
        // requireArguments throws if the fragment was built without the arguments newInstance
        // sets.
        ImageLoader.getInstance().displayImage(requireArguments().getString(ARG_PATH),
                (ImageView) view.findViewById(R.id.img_row), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }
}
