package com.alnerel.bgwatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.IntentHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import appserver.AppDataServer;

/** Jobs 7-11: categories, a category's backgrounds, the preview, saving, the details screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private AppDataServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the view and follows the activity the click started. */
    static <T extends Activity> T tap(Activity from, View view) throws Exception {
        view.performClick();
        // A click may start its activity only after asynchronous work such as an ad or a download,
        // so this waits up to 20 s. If nothing starts, follow returns null.
        AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.follow(from);
    }

    /** The laid-out row at the position. */
    static View row(Activity activity, int listId, int position) {
        // Idles first so the RecyclerView lays out its rows. findViewHolderForAdapterPosition
        // gives null for a row not laid out, and this would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home, "Let's start", the category at the position, its background at the position. */
    private static ImagePreviewActivity preview(SplashActivity home, int category, int image) throws Exception {
        Activity categories = tap(home, home.findViewById(R.id.lay_lets_start));
        Activity chat = tap(categories, row(categories, R.id.list_background_category, category));
        return tap(chat, row(chat, R.id.list_background, image));
    }

    private static String saveCopy(Context context, String name) {
        // Quality 100 JPEG named name.jpg. The result is the path form saveBitmap hands back,
        // which the tests compare with intent extras.
        return PrefsHelper.saveBitmap(context, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), name, 100, "jpg");
    }

    /** The message of the latest dialog, or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null-safe at each step, so a missing dialog or a dialog without a message view gives
        // null.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void categoriesShowStoredOnesAndOpenOne() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        BackgroundCategoriesActivity categories = tap(home, home.findViewById(R.id.lay_lets_start));
        // The category names in the order the server data lists them.
        String[] names = {"Nature", "Abstract", "Love"};
        assertEquals(3, ((RecyclerView) categories.findViewById(R.id.list_background_category)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            TextView name = row(categories, R.id.list_background_category, i).findViewById(R.id.txt_name);
            assertEquals(names[i], name.getText().toString());
        }
        // show_progress: back shows the due interstitial first and leaves when it closes.
        categories.onBackPressed();
        assertFalse(categories.isFinishing());
        assertTrue(AppHost.runUntil(categories::isFinishing));
        // The default of -1 separates "never stored" from the 0 that a shown ad leaves behind.
        assertEquals(0, PrefsHelper.getInt(categories, "ad_show_count", -1)); // an ad showing restarts the count
        categories = tap(home, home.findViewById(R.id.lay_lets_start));
        ChatBackgroundActivity chat = tap(categories, row(categories, R.id.list_background_category, 2));
        // The tapped row's position reaches the next screen as category_position.
        assertEquals(2, chat.getIntent().getIntExtra("category_position", -1));
    }

    @Test
    public void chatBackgroundsShowCategoryAndFlagNewOnes() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        Activity categories = tap(home, home.findViewById(R.id.lay_lets_start));
        ChatBackgroundActivity chat = tap(categories, row(categories, R.id.list_background_category, 1));
        assertEquals("Abstract", ((TextView) chat.findViewById(R.id.txt_title_chat_backgrounds)).getText().toString());
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.list_background)).getAdapter().getItemCount());
        // Abstract's new_ids are 4 and 6: abstract_bg4 and abstract_bg6.
        int[] visibility = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility[i], row(chat, R.id.list_background, i).findViewById(R.id.txt_new).getVisibility());
        }
        ImagePreviewActivity preview = tap(chat, row(chat, R.id.list_background, 2));
        // Both positions are passed on, so the preview can open at the tapped background of the
        // right category.
        assertEquals(1, preview.getIntent().getIntExtra("category_position", -1));
        assertEquals(2, preview.getIntent().getIntExtra("image_position", -1));
    }

    @Test
    public void previewPagesFromTappedImageAndStopsAtEnds() throws Exception {
        // Category 0, background 1: the pager opens on page 1 of 3.
        ImagePreviewActivity preview = preview(AppHost.launchToHome(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = preview.findViewById(R.id.overlap_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        int[] ids = {R.id.frm_next, R.id.frm_next, R.id.frm_previous, R.id.frm_previous, R.id.frm_previous, R.id.frm_next};
        // next 2, next stays at the last page 2, previous 1, 0, stays at the first page 0, next 1.
        int[] expected = {2, 2, 1, 0, 0, 1};
        for (int i = 0; i < ids.length; i++) {
            preview.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], pager.getCurrentItem());
        }
    }

    @Test
    public void setAsWallpaperDownloadsSavesAndOpensDetails() throws Exception {
        ImagePreviewActivity preview = preview(AppHost.launchToHome(), 0, 1);
        ImageHintDetailsActivity details = tap(preview, preview.findViewById(R.id.frmSetAsWallpaper));
        // Background 1 of category 0 is saved under its own file name, nature_bg2.jpg.
        File saved = new File(PrefsHelper.getBackgroundDirectory(), "nature_bg2.jpg");
        assertTrue(saved.length() > 0);
        // The saved file is handed to the media scanner so it shows in galleries.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // Details receives the saved file as a file-URI string, not a plain path.
        assertEquals(Uri.fromFile(saved).toString(), details.getIntent().getStringExtra("file_path"));
    }

    @Test
    public void setAsWallpaperFailsWithoutImageAndReusesSavedCopy() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        // The server has no nature_bg0.jpg; nature_bg2.jpg is saved already.
        PrefsHelper.putString(home, "meta_data", PrefsHelper.getString(home, "meta_data", "").replace("nature_bg1", "nature_bg0"));
        String copy = saveCopy(home, "nature_bg2");
        File saved = new File(Uri.parse(copy).getPath());
        // A known modified time shows whether a later step writes the saved copy again.
        assertTrue(saved.setLastModified(1000L));
        ImagePreviewActivity preview = preview(home, 0, 0);
        preview.findViewById(R.id.frmSetAsWallpaper).performClick();
        String offline = preview.getString(R.string.msg_connection_not_available);
        assertTrue(AppHost.runUntil(() -> offline.equals(message())));
        // A failed download shows the offline message and opens no details screen.
        assertNull(shadowOf(preview).peekNextStartedActivity());
        preview.findViewById(R.id.frm_next).performClick();
        ImageHintDetailsActivity details = tap(preview, preview.findViewById(R.id.frmSetAsWallpaper));
        assertEquals(copy, details.getIntent().getStringExtra("file_path"));
        // The time is unchanged, so the saved copy was reused, not downloaded and rewritten.
        assertEquals(1000L, saved.lastModified());
    }

    @Test
    public void setAsWallpaperSavesAgainACopyDeletedWhileShown() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        File saved = new File(Uri.parse(saveCopy(home, "nature_bg2")).getPath());
        // Stores a tree URI and sets up the same tree through GalleryTest.persist, so
        // hasFolderPermission can find a matching write grant.
        PrefsHelper.putString(home, AppConstants.PREF_PICTURES_URI, GalleryTest.TREE + "Pictures%2FWatsUpBG");
        GalleryTest.persist(home, "Pictures%2FWatsUpBG");
        ImagePreviewActivity preview = preview(home, 0, 1);
        // Waits until the image loader has cached the saved copy's URI, meaning the preview shows
        // the local file.
        assertTrue(AppHost.runUntil(() -> ImageLoader.getInstance().getDiskCache().get(Uri.fromFile(saved).toString()) != null));
        // Deleted elsewhere while the preview shows the saved copy.
        assertTrue(saved.delete());
        preview.findViewById(R.id.frmSetAsWallpaper).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one by one, at most 500. The next check requires the looper to
        // drain, so the missing file must not make the save path re-post work without end.
        for (int i = 0; i < 500 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
        AppHost.runUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        ImageHintDetailsActivity details = AppHost.follow(preview);
        assertEquals(Uri.fromFile(saved).toString(), details.getIntent().getStringExtra("file_path"));
        // The file was written again after the deletion.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void detailsShowShareSetRateAndGoHome() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        // Saved in advance under the name of category 0's first background, so details opens on
        // this 30×20 copy.
        String path = saveCopy(home, "nature_bg1");
        ImagePreviewActivity preview = preview(home, 0, 0);
        ImageHintDetailsActivity details = tap(preview, preview.findViewById(R.id.frmSetAsWallpaper));
        ImageView image = details.findViewById(R.id.img_background);
        // A width of 30 identifies the local copy rather than the server's image.
        assertTrue(AppHost.runUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30));

        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, share shows the offline message and starts nothing. The saved
        // network info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        details.onClickShareApp(null);
        assertEquals(details.getString(R.string.msg_connection_not_available), message());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(details).peekNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        details.onClickShareApp(null);
        AppHost.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the saved picture as its stream, and the share text is put on the
        // clipboard.
        assertEquals(Uri.parse(path), share.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IntentHelper.getShareText(details), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        details.onClickSetAsWallpaper(null);
        AppHost.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent attach = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set as wallpaper hands the same saved path to the system with ACTION_ATTACH_DATA.
        assertEquals(Uri.parse(path), attach.getData());

        details.onClickRateUs(null);
        assertEquals(Uri.parse("market://details?id=" + details.getPackageName()), shadowOf(details).getNextStartedActivity().getData());

        details.findViewById(R.id.frmBackToHome).performClick();
        assertTrue(AppHost.runUntil(details::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Feeding details' RESULT_OK back to the preview closes it too, so the stack unwinds to
        // home.
        shadowOf(preview).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void noCategoryPositionShowsEmptyScreens() throws Exception {
        AppHost.launchToHome();
        // Built with no intent extras, so there is no category_position. Both screens are expected
        // to show empty lists, and set as wallpaper starts nothing.
        ChatBackgroundActivity chat = Robolectric.buildActivity(ChatBackgroundActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.list_background)).getAdapter().getItemCount());
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        assertEquals(0, ((ViewPager) preview.findViewById(R.id.overlap_pager)).getAdapter().getCount());
        preview.findViewById(R.id.frmSetAsWallpaper).performClick();
        assertNull(shadowOf(preview).peekNextStartedActivity());
    }
}
