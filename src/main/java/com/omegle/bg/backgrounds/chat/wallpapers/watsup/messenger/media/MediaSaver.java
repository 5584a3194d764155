package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Registers saved pictures with the media store so the gallery lists them.
 */
public class MediaSaver {

    private final Context context;

    public MediaSaver(Context context) {
        // The application context, so that holding it does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Scans the saved picture. The path is a file URI string (Android 10+) or a plain path; the
     * mime type comes from the name's extension (png, else jpeg).
     */
    public void addToGallery(String name, String path) {
        // The scanner takes file system paths, so a file: URI is reduced to its path.
        String file = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        String mime = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        MediaScannerConnection.scanFile(context, new String[]{file}, new String[]{mime}, null);
    }
}
