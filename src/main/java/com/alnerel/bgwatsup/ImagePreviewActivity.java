/*
 * Shows a swipeable pager of background images for one category and lets the user save the image
 * on screen and open its details screen. onCreate reads the image and category positions from the
 * launching intent, rebuilds the image URLs from JSON metadata kept in preferences, and hands that
 * list to the pager adapter. The set-as-wallpaper button checks storage permission, then either
 * downloads a remote image through ImageLoader and saves it in ImageSaveTask, or, for a local
 * file, goes through an ad step to the save-folder picker. currentPosition is shared by the pager
 * listener, the arrow buttons and each save path, so it decides which image is acted on.
 */
package com.alnerel.bgwatsup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.android.objects.MetaDataCategory;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.api.ApiConfig;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters.ImagePagerAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.drawables.SpinnerDrawable;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.media.MediaSaver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ImagePreviewActivity extends LocalBaseActivity {
    private final String tag = this.getClass().getSimpleName();
    /**
     * Bound to the main looper in onCreate; saveImage posts onImageSaved on it, so it must not be
     * used before onCreate runs.
     */
    public Handler mainHandler;
    /**
     * Created by showProgress on the first show and reused for every later show and hide.
     */
    private Dialog loadingDialog;
    private ViewPager viewPager;
    /**
     * Image URLs of the chosen category in pager order; loadMetaData fills it before the pager
     * adapter is built from it.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Index into imagePaths of the image on screen; it starts from the intent's image_position and
     * is then moved by page scrolls and by navigateBy.
     */
    private int currentPosition = 0;
    /**
     * Equals imagePaths.size() after loadMetaData, or 0 when no category was passed; the next
     * arrow stops at imageCount - 1.
     */
    private int imageCount = 0;
    /**
     * Stays -1 when the intent carries no category_position, and then no images are loaded.
     */
    private int categoryPosition = -1;

    private ImageView nextButton, previousButton;
    /**
     * ViewPager reports as position the page at the left edge of the view, so while two pages are
     * partly visible currentPosition holds the lower index of the two.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Both arrow buttons share this listener and are told apart by comparing the clicked view with
     * the stored button fields.
     */
    private final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextImage();
            } else if (v == previousButton) {
                showPreviousImage();
            }
        }
    };
    /**
     * Parsed metadata, held only for the life of the activity; onDestroy clears all three fields.
     */
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaData;
    /**
     * Once true, the next onBackPressed skips the ad step and runs the default back handling.
     */
    boolean exiting = false;
    /**
     * Fetches urlPath through the shared ImageLoader without a target view. The dialog opens when
     * loading starts; a decoded bitmap goes to ImageSaveTask, which closes the dialog itself after
     * saving. A null bitmap, a failure or a cancel closes the dialog here, and the first two also
     * show the connection message.
     */
    private void loadImage(final String urlPath) {
        Logger.debug(tag, "url_path:" + urlPath);
        ImageLoader.getInstance().loadImage(urlPath, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    new ImageSaveTask(urlPath, loadedImage).execute();
                } else {
                    showProgress(false);
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_connection_not_available));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }

    /**
     * Saves the bitmap off the main thread, then on success adds the file to the gallery and opens
     * the details screen behind an ad step.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageSaveTask extends AsyncTask<String, Void, String> {
        private final String imageUrl;
        private final Bitmap bitmap;

        ImageSaveTask(String imageUrl, Bitmap bitmap) {
            this.imageUrl = imageUrl;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... param) {

            // For example, a URL ending in /bg/sea.jpg gives sea.jpg, a base name sea and a
            // photoType jpg. The name must contain a dot, because lastIndexOf returns -1 otherwise
            // and substring(0, -1) throws here, outside the try.
            String fileName = this.imageUrl.substring(this.imageUrl.lastIndexOf('/') + 1);
            String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf('.'));
            String photoType = fileName.substring(fileName.lastIndexOf('.') + 1);
            Logger.debug(tag, "file_name_without_extension: " + fileNameWithoutExtension);
            Logger.debug(tag, "photo_type: " + photoType);
            if (bitmap != null) {
                try {
                    // The returned path becomes the task result; any exception while saving turns
                    // into a null result.
                    return PrefsHelper.saveBitmap(getActivity(), bitmap, fileNameWithoutExtension, 100, photoType);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            try {
                showProgress(false);
                // A null or empty path counts as a failed save and only shows a toast.
                if (filePath != null && filePath.length() != 0) {
                    Logger.debug(tag, "Wallpaper has been download successfully.");
                    Logger.debug(tag, "file_path::" + filePath);
                    // The gallery entry gets the full file name with its extension, while the file
                    // was saved under the base name.
                    String fileName = this.imageUrl.substring(this.imageUrl.lastIndexOf('/') + 1);
                    new MediaSaver(getActivity()).addToGallery(fileName, filePath);
                    // The details screen is not opened directly but passed to processDirectAd as
                    // the action to run.
                    processDirectAd(() -> openHintDetails(filePath), 1);
                } else {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.error(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When loadImage has already shown the dialog, showProgress leaves it as it is and
            // opens no second one.
            showProgress(true);
        }

        private void openHintDetails(String filePath) {
            Intent intent = new Intent(getActivity(), ImageHintDetailsActivity.class);
            intent.putExtra("file_path", filePath);
            // Request code 333 is matched in onActivityResult, where RESULT_OK also closes this
            // activity.
            startActivityForResult(intent, 333);
        }
    }

    /**
     * Moves currentPosition by +1 or -1, or resets it to 0 for direction 0, then scrolls the pager
     * there with animation. An index equal to imageCount is kept but not scrolled to, and one
     * beyond imagePaths.size() is rolled back; exceptions are only logged.
     */
    private void navigateBy(int direction) {
        try {
            if (direction == 1) {
                currentPosition++;
            } else if (direction == -1) {
                currentPosition--;
            } else if (direction == 0) {
                currentPosition = 0;
            }
            if (currentPosition != imageCount) {
                if (imagePaths.size() > currentPosition) {
                    viewPager.setCurrentItem(currentPosition, true);
                } else {
                    // Out of range: undo the step
                    if (direction == 1) {
                        currentPosition--;
                    } else if (direction == -1) {
                        currentPosition++;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void showNextImage() {
        // With 5 images the next arrow acts at positions 0 to 3, so it never moves past 4, the
        // last index.
        if (currentPosition < imageCount - 1) {
            navigateBy(1);
        }
    }

    private void showPreviousImage() {
        // At position 0 the previous arrow does nothing.
        if (currentPosition > 0) {
            navigateBy(-1);
        }
    }

    /**
     * Runs once the save folder is granted. It clears the direct-ad progress flag, then loads the
     * image so ImageSaveTask saves it and opens its details.
     */
    private void onImageSaved() {
        PrefsHelper.clearDirectAddProgress(getActivity());
        showProgress(false);
        // Runs the same download-and-save path as a remote image, for whatever image is on screen
        // when this message runs.
        loadImage(imagePaths.get(currentPosition));
    }

    /**
     * Continuation for the back ad step: it sets exiting and then calls the superclass back
     * handling directly, bypassing this class's override.
     */
    private void finishExit() {
        exiting = true;
        super.onBackPressed();
    }

    /**
     * A hint path stored for the image opens the details screen at once. Otherwise, on Android 10
     * (Q) and later, a granted save folder leads to saveImage, and a missing grant opens the
     * system folder picker with request code 6, which onActivityResult handles. Below Q neither
     * branch runs.
     */
    private void openSaveDestination() {
        String hintPath = PrefsHelper.getHintPath(getActivity(), imagePaths.get(currentPosition));
        if (!TextUtils.isEmpty(hintPath)) {
            Intent intent = new Intent(getActivity(), ImageHintDetailsActivity.class);
            intent.putExtra("file_path", hintPath);
            startActivityForResult(intent, 333);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (PrefsHelper.hasFolderPermission(getActivity())) {
                    saveImage();
                } else {
                    // Ask the user to pick the Pictures/WatsUpBG folder
                    StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                    Intent intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                    String target = Environment.DIRECTORY_PICTURES + "%2FWatsUpBG";
                    // %3A and %2F are the URL-encoded colon and slash, so this names
                    // Pictures/WatsUpBG on primary storage as the picker's starting folder.
                    String initialUri = "content://com.android.externalstorage.documents/document/primary%3A" + target;
                    Uri uri = Uri.parse(initialUri);
                    Logger.debug(tag, "savePicture uri: " + uri.toString());
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    startActivityForResult(intent, 6);
                }
            }
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Acts only when currentPosition is a valid index; without storage permission it asks for it,
     * and onRequestPermissionsResult resumes with setAsWallpaper once granted.
     */
    private void onSetWallpaperClicked(View v) {
        if (imagePaths.size() > currentPosition) {
            if (!this.hasStoragePermission()) {
                this.requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
            } else {
                setAsWallpaper();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            metaDataJson = null;
            metaDataType = null;
            metaData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

    /**
     * Runs the ad step, with finishExit as its continuation, only on a press made before exiting
     * is set while the show_progress preference is true and direct_add_progress is false; in every
     * other case the activity leaves at once.
     */
    @Override
    public void onBackPressed() {
        if (!exiting && PrefsHelper.getBoolean(getActivity(), "show_progress", false) && !PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
            processDirectAd(this::finishExit, 0);
        } else {
            exiting = true;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features have to be requested before setContentView, so this runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_image_preview);
        setActivityRef(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        // Both extras are optional: without image_position the pager starts at 0, and without
        // category_position the image list stays empty.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_position")) {
            currentPosition = getIntent().getExtras().getInt("image_position", 0);
            Logger.debug(tag, "image_position::" + currentPosition);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_position")) {
            categoryPosition = getIntent().getExtras().getInt("category_position", 0);
            Logger.debug(tag, "category_position::" + categoryPosition);
        }
        ImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this::onBackClicked);

        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        ImageView setAsWallpaperButton = findViewById(R.id.frmSetAsWallpaper);
        setAsWallpaperButton.setOnClickListener(this::onSetWallpaperClicked);

        if (categoryPosition != -1) {
            loadMetaData();
        } else {
            imagePaths.clear();
            imageCount = 0;
        }
        viewPager = findViewById(R.id.overlap_pager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this.imagePaths);
        // Keeps up to five pages alive on each side of the current one, so nearby images are not
        // rebuilt when paging back and forth.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // Posted so the first jump happens after the pager is laid out; the listener is added only
        // after that jump, so the jump itself reports no scroll here.
        viewPager.post(() -> {
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.addOnPageChangeListener(pageChangeListener);
        });

        this.loadBannerAd();
        this.checkInterstitialAds(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasStoragePermission()) {
            if (requestCode == AppConstants.REQUEST_STORAGE_PERMISSION) {
                setAsWallpaper();
            }
        }
    }

    /**
     * Parses the meta_data preference into MetaDataCategory and builds one URL per background of
     * the category at categoryPosition, joining that category's media_path with each entry through
     * ApiConfig.buildImageUrl. categoryPosition must be a valid index into the category list. When
     * parsing yields null or the list is empty, imagePaths stays empty and imageCount becomes 0.
     */
    private void loadMetaData() {
        this.imagePaths.clear();
        this.metaDataJson = PrefsHelper.getString(getActivity(), "meta_data", "");
        this.metaDataType = new TypeToken<MetaDataCategory>() {
        }.getType();
        this.metaData = new Gson().fromJson(this.metaDataJson, this.metaDataType);
        if (this.metaData != null) {
            if (this.metaData.backgroundCategoryDataArrayList != null && !this.metaData.backgroundCategoryDataArrayList.isEmpty()) {
                for (int i = 0; i < this.metaData.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.size(); i++) {
                    this.imagePaths.add(ApiConfig.buildImageUrl(this.metaData.backgroundCategoryDataArrayList.get(categoryPosition).media_path, (this.metaData.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.get(i))));
                }
            }
        }
        imageCount = imagePaths.size();
    }

    /**
     * Local files go to openSaveDestination behind an ad step; anything else is downloaded and
     * saved through loadImage and ImageSaveTask.
     */
    public void setAsWallpaper() {
        if (PrefsHelper.isLocalFile(imagePaths.get(currentPosition))) {
            processDirectAd(() -> openSaveDestination(), 1);
        } else {
            loadImage(imagePaths.get(currentPosition));
        }
    }

    /**
     * Shows or hides the one non-cancelable loading dialog with a transparent background and a
     * spinner. Any error, including the view lookups in the custom layout, is logged and
     * swallowed.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity());
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_custom_progress);
                    loadingDialog.setCancelable(false);
                    Window window = loadingDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textMessage = window.findViewById(R.id.txt_message);
                        textMessage.setText(getString(R.string.loading));
                        ProgressBar pb = window.findViewById(R.id.custom_progress);
                        pb.setIndeterminateDrawable(new SpinnerDrawable());
                    }
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.error(e);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Shows the dialog at once and runs onImageSaved in a later main-thread message, after the
     * current callback has returned.
     */
    public void saveImage() {
        showProgress(true);
        mainHandler.post(this::onImageSaved);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 333 is the details screen: RESULT_OK passes OK on to this activity's caller and
        // closes it, while any other result rechecks interstitials unless a direct-ad step is in
        // progress.
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                checkInterstitialAds(false);
            }
        } else if (resultCode == RESULT_OK) {
            // Apart from 333, only an OK result from the folder picker, code 6, with data is used.
            if (requestCode == 6 && data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    Logger.debug(tag, "savePicture " + treeUri);
                    Logger.debug(tag, "savePicture " + treeUri.getPath());
                    // The grant is stored only when the chosen tree path contains
                    // Pictures/WatsUpBG; any other folder is ignored, and nothing is saved.
                    if (treeUri.getPath().contains(Environment.DIRECTORY_PICTURES + File.separator + "WatsUpBG")) {
                        PrefsHelper.putString(getActivity(), AppConstants.PREF_PICTURES_URI, treeUri.toString());
                        ContentResolver resolver = getActivity().getContentResolver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                            // Taking persistable read and write access keeps the stored tree URI
                            // usable after the app restarts.
                            resolver.takePersistableUriPermission(treeUri, takeFlags);
                        }
                        saveImage();
                    }
                }
            }
        }
    }
}
