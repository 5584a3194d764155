/*
 * Drives the "My downloads" screen in Robolectric against a data server started before each test.
 * It checks that opening the screen copies a default background into the background directory. It
 * also checks that the screen asks for a document-tree folder with request code 6, and that items
 * are listed only once the granted tree is Pictures/WatsUpBG. gallery() launches home and taps
 * into the screen, pick() answers the pending folder request and drains the main looper, and
 * listed() reads the adapter's item count. setUp adds a mounted primary storage volume each time,
 * and tearDown stops the server.
 */
package com.alnerel.bgwatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import appserver.AppDataServer;

/** Job 12: My downloads, and the Pictures/WatsUpBG folder grant it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Tree URI prefix for the primary volume; callers append the folder already percent-encoded,
     * so "Pictures%2FWatsUpBG" gives the tree for Pictures/WatsUpBG.
     */
    static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3A";

    private AppDataServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // A device has its primary shared storage; Robolectric starts with no volume.
        Context context = RuntimeEnvironment.getApplication();
        // The volume is built as primary, emulated and mounted on the external storage directory,
        // so a lookup of the primary storage volume finds one.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home, then "My downloads". */
    private static GalleryBackgroundActivity gallery() throws Exception {
        SplashActivity home = AppHost.launchToHome();
        return BrowseTest.tap(home, home.findViewById(R.id.lay_my_downloads));
    }

    /** Answers the folder request (request 6) with the given tree. */
    private static void pick(GalleryBackgroundActivity gallery, String folder) {
        // Pops the pending for-result start; asserting code 6 and the tree-picker action fails the
        // test if the screen started anything else first.
        IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(gallery).getNextStartedActivity().getAction());
        // Feeds RESULT_OK with the chosen tree as data into the activity's result handling; idling
        // the main looper then runs whatever that posted, such as refreshing the list.
        shadowOf(gallery).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE + folder)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-visible so other tests can record a persisted read and write grant for a tree folder
     * on the content resolver.
     */
    static void persist(Activity activity, String folder) {
        activity.getContentResolver().takePersistableUriPermission(Uri.parse(TREE + folder),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private static int listed(Activity gallery) {
        // Counts adapter items rather than laid-out children, so the number reflects the data even
        // before layout.
        return ((RecyclerView) gallery.findViewById(R.id.list_background)).getAdapter().getItemCount();
    }

    @Test
    public void myDownloadsCopiesDefaultAsksFolderListsAndOpens() throws Exception {
        GalleryBackgroundActivity gallery = gallery();
        // The default background the screen is expected to have copied into the background
        // directory on its first opening.
        File copy = new File(PrefsHelper.getBackgroundDirectory(), "mix_masala_bg144.jpg");
        assertTrue(copy.length() > 0);
        // Without a folder grant nothing is listed, even though the copied file exists.
        assertEquals(0, listed(gallery));
        pick(gallery, "Pictures%2FWatsUpBG");
        assertEquals(1, listed(gallery));
        assertTrue(PrefsHelper.hasFolderPermission(gallery));

        // Copied once: a second visit keeps the file, and lists at once with the stored grant.
        assertTrue(copy.setLastModified(1000L));
        // A fresh activity built directly; its setup must not copy the file again, which the
        // unchanged timestamp of 1000 proves.
        GalleryBackgroundActivity again = Robolectric.buildActivity(GalleryBackgroundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000L, copy.lastModified());
        assertEquals(1, listed(again));

        // Tapping the first row opens the details screen with the copy's file URI string as the
        // "file_path" extra.
        ImageHintDetailsActivity details = BrowseTest.tap(again, BrowseTest.row(again, R.id.list_background, 0));
        assertEquals(Uri.fromFile(copy).toString(), details.getIntent().getStringExtra("file_path"));
    }

    @Test
    public void onlyPersistedWatsUpBgGrantCounts() throws Exception {
        GalleryBackgroundActivity gallery = gallery();
        // A granted folder other than Pictures/WatsUpBG is not stored under PREF_PICTURES_URI, not
        // listed and not persisted.
        pick(gallery, "Download");
        assertEquals("", PrefsHelper.getString(gallery, AppConstants.PREF_PICTURES_URI, ""));
        assertEquals(0, listed(gallery));
        assertTrue(gallery.getContentResolver().getPersistedUriPermissions().isEmpty());

        // The stored grant counts only while it is among the persisted permissions.
        PrefsHelper.putString(gallery, AppConstants.PREF_PICTURES_URI, TREE + "Pictures%2FWatsUpBG");
        // Persisting a different tree is not enough: hasFolderPermission needs the stored URI
        // itself among the persisted permissions.
        persist(gallery, "Download");
        assertFalse(PrefsHelper.hasFolderPermission(gallery));
        persist(gallery, "Pictures%2FWatsUpBG");
        assertTrue(PrefsHelper.hasFolderPermission(gallery));
    }
}
