/*
 * Shows the user's saved background pictures in a three-column grid and opens a detail screen for
 * the file that is tapped. On Android Q and later it first copies a bundled default background
 * into the backgrounds folder. It then loads the list at once if folder permission is held, or
 * launches the system folder picker, whose result on request 6 is stored and starts the load.
 * Loading shows a non-cancelable progress dialog and posts reloadPictures to the main looper.
 * reloadPictures hides the dialog and gives the paths from PrefsHelper to the adapter. Back
 * presses and returns from the detail screen follow the same ad and RESULT_OK handling as the
 * other background screens.
 */
package com.alnerel.bgwatsup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters.GalleryAdapter;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.drawables.SpinnerDrawable;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.media.MediaSaver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryBackgroundActivity extends LocalBaseActivity {

    //Objects
    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    /**
     * Bound to the main looper in onCreate; refreshPictures posts to it, so it must be set before
     * any refresh.
     */
    public Handler uiHandler;
    /**
     * Built on the first show and kept; hiding leaves the instance in place for the next load.
     */
    private Dialog loadingDialog;
    private final String logTag = getClass().getSimpleName();

    //Variables
    private final ArrayList<String> pictures = new ArrayList<>();
    /**
     * Once true, onBackPressed closes directly instead of taking the ad branch.
     */
    boolean exitRequested = false;

    /*===================================================================
     ***************************Button Click Events************************
     ===================================================================*/

    /**
     * Loads The Saved Pictures Into The List.
     */
    private void reloadPictures() {
        pictures.clear();
        // The paths come from PrefsHelper.getPicturePaths; the list is cleared first so repeated
        // reloads do not add entries twice.
        pictures.addAll(PrefsHelper.getPicturePaths(getActivity()));
        // Hidden before setItems, so the dialog closes even when no pictures are found.
        showProgress(false);
        galleryAdapter.setItems(pictures);
    }

    /*
     * Close This Activity
     * */
    private void exitActivity() {
        exitRequested = true;
        // Goes to the parent's onBackPressed and skips this override's ad check.
        super.onBackPressed();
    }

    /**
     * Click Event For Back Button.
     *
     * @param v View Object
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Displays the full image when the background preview is clicked.
     *
     * @param path Path of the picture clicked
     */
    private void openPicturePreview(String path) {
        Intent intent = new Intent(getActivity(), ImageHintDetailsActivity.class);
        intent.putExtra("file_path", path);
        // 333 is the request code that onActivityResult checks for the detail screen.
        startActivityForResult(intent, 333);
    }

    /**
     * Click Event For A Background in The List.
     *
     * @param pos Position of the item clicked
     * @param v   View Object
     */
    private void onPictureClicked(int pos, View v) {
        // The adapter tags each cell with its file path; untagged cells are ignored.
        String path = (String) v.getTag();
        if (path != null) {
            processDirectAd(() -> openPicturePreview(path), 1);
        }
    }

    /*==========================================================================
     *                            Internal Logic Methods                      *
     *========================================================================*/

    /**
     * Copies the bundled default background into the backgrounds folder if it is missing.
     */
    private void copyDefaultBackground() {
        // substring(17) below fits only this exact name: "mix_masala_bg144" is 16 characters, the
        // dot is at index 16, so index 17 starts "jpg".
        String name = "mix_masala_bg144.jpg";
        // file extension after the dot
        String extension = name.substring(17);
        File defaultFile = new File(PrefsHelper.getBackgroundDirectory(), name);
        // An existing file is left untouched, so the copy is made only when the file is missing.
        if (!defaultFile.exists()) {
            AssetManager mgr = getAssets();
            // try-with-resources closes the asset stream; an IOException is printed and nothing is
            // saved.
            try (InputStream input = mgr.open(name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                // The name is passed without its extension and the extension is passed separately;
                // the returned path is then registered through MediaSaver.addToGallery.
                String path = PrefsHelper.saveBitmap(getActivity(), bitmap, "mix_masala_bg144", 100, extension);
                new MediaSaver(getActivity()).addToGallery(name, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress(boolean show) {
        try {
            if (show) {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity());
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_custom_progress);
                    // Not cancelable, so a back press cannot close it while loading.
                    loadingDialog.setCancelable(false);
                    Window window = loadingDialog.getWindow();
                    if (window != null) {
                        // The transparent window background leaves only the custom layout visible;
                        // the message and spinner are set only when the dialog is built.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ProgressBar custom_progress = window.findViewById(R.id.custom_progress);
                        custom_progress.setIndeterminateDrawable(new SpinnerDrawable());
                    }
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null) {
                    // The null check covers a hide request that comes before any show.
                    loadingDialog.cancel();
                    loadingDialog.hide();
                }
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, so a dialog error cannot stop the load.
            Logger.error(e);
        }
    }

    public void refreshPictures() {
        showProgress(true);
        // Posting defers the reload to a later pass of the main loop, so showProgress returns
        // first; reloadPictures hides the dialog when it runs.
        uiHandler.post(() -> reloadPictures());
    }
    /*===================================================================
     **************************Activity Override Methods*****************
     ===================================================================*/

    /**
     * On Return From Any Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Any non-OK result from the detail screen refreshes the adapter, then the
                // interstitial check runs unless direct_add_progress is set.
                galleryAdapter.refresh();
                if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                    checkInterstitialAds(false);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 6 && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            Logger.debug(logTag, "savePicture " + treeUri);
            Logger.debug(logTag, "savePicture " + treeUri.getPath());
            String path = Environment.DIRECTORY_PICTURES + File.separator + "WatsUpBG";
            // Only a tree whose path contains Pictures/WatsUpBG is accepted; any other choice is
            // ignored and the list is not loaded.
            if (treeUri.getPath().contains(path)) {
                // The granted tree URI is kept as a string under PREF_PICTURES_URI in preferences.
                PrefsHelper.putString(getActivity(), AppConstants.PREF_PICTURES_URI, treeUri.toString());
                ContentResolver resolver = getActivity().getContentResolver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Persistable read and write access keeps the grant valid after the app
                    // restarts.
                    resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                refreshPictures();
            }
        }
    }

    /**
     * On Back Button pressed
     */
    @Override
    public void onBackPressed() {
        // The ad branch runs only when show_progress is true, direct_add_progress is false and no
        // exit was requested; otherwise the screen closes now.
        if (!exitRequested && PrefsHelper.getBoolean(getActivity(), "show_progress", false)) {
            if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                processDirectAd(() -> exitActivity(), 0);
                return;
            }
        }
        exitRequested = true;
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses the chat backgrounds layout; the title is changed to the downloads label below.
        setContentView(R.layout.activity_chat_backgrounds);
        setActivityRef(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must come before any refreshPictures call, since that posts to this handler.
        uiHandler = new Handler(Looper.getMainLooper());
        //Init Ui Elements
        findViewById(R.id.img_back).setOnClickListener((View v) -> onBackClicked(v));
        ((TextView) findViewById(R.id.txt_title_chat_backgrounds)).setText(R.string.title_my_downloads);
        recyclerView = findViewById(R.id.list_background);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        galleryAdapter = new GalleryAdapter();
        recyclerView.setAdapter(galleryAdapter);

        //Listeners
        galleryAdapter.setOnItemClickListener((pos, view) -> onPictureClicked(pos, view));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Copied before the permission check, so the default file exists before any list load.
            copyDefaultBackground();
            // With permission held the list loads now; otherwise loading waits for the picker
            // result in onActivityResult.
            if (PrefsHelper.hasFolderPermission(getActivity())) {
                refreshPictures();
            } else {
                StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                Intent intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                // "%2F" and "%3A" are percent-encoded "/" and ":", giving a document URI for
                // primary:Pictures/WatsUpBG that EXTRA_INITIAL_URI uses as the picker's starting
                // folder.
                String path = Environment.DIRECTORY_PICTURES + "%2F" + "WatsUpBG";
                String authority = "com.android.externalstorage.documents";
                String directory = "primary";
                String uri = "content://" + authority + "/document/" + directory + "%3A" + path;
                Uri initialUri = Uri.parse(uri);
                Logger.debug(logTag, "savePicture uri: " + initialUri.toString());
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 6);
            }
        } else {
            // Before Q the list loads directly, with no default copy and no folder picker.
            refreshPictures();
        }
        loadBannerAd();
        checkInterstitialAds(true);
    }

    /**
     * Activity LifeCycle Method
     */
    @Override
    public void onDestroy() {
        // Cleanup is wrapped so super.onDestroy always runs.
        try {
            galleryAdapter.release();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
