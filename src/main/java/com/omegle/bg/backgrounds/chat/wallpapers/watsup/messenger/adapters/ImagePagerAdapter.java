package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The preview pages: one ImagePageFragment per image path, in the given order.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> paths;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<String> paths) {
        // Only the visible page is resumed; the other pages are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A copy, so a later change to the caller's list cannot change the count unannounced.
        this.paths = new ArrayList<>(paths);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A fresh fragment each time; the state adapter saves and restores the pages it drops.
        return ImagePageFragment.newInstance(paths.get(position));
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}
