package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * The intents that leave the app: the store, the browser, sharing and the feedback mail.
 */
public class IntentHelper {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String FEEDBACK_EMAIL = "feedback@watsupbg.example";

    /** The store app's page for the package, or the store's web page when no store app is there. */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // The market: scheme needs a store app; without one startActivity throws and the
            // store's web page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This call is not guarded: with no browser either, ActivityNotFoundException reaches
            // the caller.
            openBrowser(context, STORE_URL + packageName);
        }
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shares the given text, or the app's own text and link when it is empty. */
    public static void shareApp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text == null || text.length() == 0 ? getShareText(context) : text);
        // A chooser asks every time instead of using a default share app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto: URI offers only mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        context.startActivity(intent);
    }

    public static String getShareText(Context context) {
        // The app name, a newline, then the store URL ending in this app's package name.
        return context.getString(R.string.app_name) + "\n" + STORE_URL + context.getPackageName();
    }

    public static String getPrivacyPolicyUrl(Context context) {
        // Empty when no privacy url has been stored.
        return PrefsHelper.getString(context, "privacy_url", "");
    }
}
