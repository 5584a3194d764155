/*
 * Acts as a transparent pass-through screen opened with notification data. On create it registers
 * the default low-importance notification channel, logs the intent extras, and then either hands
 * the app_url extra to the Play Store or a browser through IntentHelper, or finishes at once when
 * that extra is missing or empty. Each routing path that completes ends with finish.
 */
package com.alnerel.bgwatsup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.IntentHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;

public class NotificationActivity
        extends AppCompatActivity {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Channel creation runs only on API 26 and above, where channels exist, and creating one again
     * with the same id keeps a single channel. After that, every extra of the launching intent is
     * logged key by key.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getString(R.string.default_notification_channel_id);
            CharSequence name = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel;
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                channel = new NotificationChannel(id, name, importance);
                manager.createNotificationChannel(channel);
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.verbose(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * Returns the activity itself so the IntentHelper calls can take it as their context.
     */
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * @param strUrl The url to open
     */
    public void openUrl(String strUrl) {
        // finish runs only after the helper call returns. If opening throws, the exception is
        // logged and the screen stays open.
        try {
            // For a Play URL, the id query parameter names the package: a query of
            // id=com.example.app opens the store page of com.example.app. With no id or an empty
            // id, the whole URL goes to the browser instead.
            if (strUrl.contains("play.google.com")) {
                Uri uri = Uri.parse(strUrl);
                String packageName = uri.getQueryParameter("id");
                if (packageName != null && packageName.length() != 0) {
                    IntentHelper.openPlayStore(getActivity(), packageName);
                    finish();
                } else {
                    IntentHelper.openBrowser(getActivity(), strUrl);
                    finish();
                }
            } else {
                IntentHelper.openBrowser(getActivity(), strUrl);
                finish();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getWindow() != null) {
            // A transparent background keeps this short-lived screen from showing an opaque window
            // while it routes and finishes.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setupNotificationChannel();

        if (getIntent() != null && getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            Logger.info(tag, "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.info(tag, "message: " + message);
        }

        // app_url starts empty so that a missing extra leads to finish below. getStringExtra can
        // still return null, and the final check treats null as absent too.
        String app_url = "";
        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");
            Logger.info(tag, "app_url: " + app_url);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String icon_url = getIntent().getStringExtra("icon_url");
            Logger.info(tag, "icon_url: " + icon_url);
        }

        if (app_url != null && app_url.length() != 0) {
            openUrl(app_url);
        } else {
            finish();
        }
    }
}
