/*
 * Lists the backgrounds of one category in a three-column grid and opens a preview for the chosen
 * one. The category index arrives as the "category_position" extra. loadImages parses the
 * "meta_data" preference again with Gson and turns each background file name of that category into
 * a BackgroundData with a numeric id, a URL from ApiConfig and a new flag. Taps go through
 * processDirectAd, and a RESULT_OK from the preview is passed up the chain while this screen
 * finishes. Back presses use the same exitRequested guard as the category screen.
 */
package com.alnerel.bgwatsup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.BackgroundData;
import com.android.objects.MetaDataCategory;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters.ChatImageAdapter;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.api.ApiConfig;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This Activity Shows All Backgrounds Of A Category In A Grid
 */
public class ChatBackgroundActivity extends LocalBaseActivity {

    private final String logTag = getClass().getSimpleName();
    //Variables
    private final ArrayList<BackgroundData> images = new ArrayList<>();
    //Objects
    private RecyclerView recyclerView;
    private ChatImageAdapter imageAdapter;
    private TextView titleView;
    /**
     * -1 means the extra was absent; onCreate then shows an empty grid instead of calling
     * loadImages.
     */
    private int categoryPosition = -1;

    private String metaData;
    private Type metaType;
    private MetaDataCategory metaCategory;

    /**
     * Once true, onBackPressed closes directly instead of taking the ad branch.
     */
    boolean exitRequested = false;

    /*
     * Close This Activity
     * */
    private void exitActivity() {
        exitRequested = true;
        // Calls the parent's onBackPressed, so this class's ad check is not run a second time.
        super.onBackPressed();
    }

    /*===================================================================
     ***************************Button Click Events************************
     ===================================================================*/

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
     * @param position position of the item clicked
     */
    private void openImagePreview(int position) {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        // Both indexes are sent, so the preview can find the category at categoryPosition and the
        // image at position inside it.
        intent.putExtra("category_position", categoryPosition);
        intent.putExtra("image_position", position);
        startActivityForResult(intent, 333);
    }

    /**
     * Click Event For A Background in The List.
     *
     * @param v View Object
     */
    private void onImageClicked(int position, View v) {
        // Cells without a BackgroundData tag are ignored.
        BackgroundData data = (BackgroundData) v.getTag();
        if (data != null) {

            processDirectAd(()->openImagePreview(position), 1);

        }
    }

    /*===================================================================
     *************************Internal Logic Methods***********************
     ===================================================================*/

    /**
     * Loads all Background Images Of The Category From The Stored Meta Data.
     */

    private void loadImages() {
        images.clear();
        metaData = PrefsHelper.getString(getActivity(),"meta_data","");
        metaType = new TypeToken<MetaDataCategory>() {
        }.getType();
        metaCategory = new Gson().fromJson(metaData, metaType);

        if (metaCategory!=null) {
            if(metaCategory.backgroundCategoryDataArrayList!=null&&!metaCategory.backgroundCategoryDataArrayList.isEmpty()) {
                // categoryPosition must be a valid index into the stored category list; it is used
                // here and on every pass of the loop without a bounds check.
                titleView.setText(metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).category_name);
                // The loop keeps the stored order, so adapter position i matches index i in
                // backgroundsDatas, which the preview receives.
                for (int i = 0;i<metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.size();i++) {
                   BackgroundData data = new BackgroundData();
                   // Every non-digit is removed and the rest is parsed, so each name needs at
                   // least one digit and the digits must fit an int. For example,
                   // "mix_masala_bg144.jpg" gives 144, and "bg2_v10.jpg" gives 210 because all
                   // digits are joined.
                   data.id = Integer.parseInt(metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.get(i).replaceAll("[^0-9]", ""));
                   // The display URL is built from the category's media_path and the raw file name
                   // through ApiConfig.buildImageUrl.
                   data.image_path = ApiConfig.buildImageUrl(metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).media_path,metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.get(i));
                    data.image_name=metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).backgroundsDatas.get(i);
                    Logger.debug(logTag, "category_position::" + metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).new_ids);
                   // If new_ids is missing, is_new keeps its default of false.
                   if (metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).new_ids!=null) {
                       // data.id is boxed to Integer, so contains compares by value; id 144 with
                       // new_ids [12, 144] marks the entry as new.
                       data.is_new = metaCategory.backgroundCategoryDataArrayList.get(categoryPosition).new_ids.contains(data.id);
                   }
                   images.add(data);
                }
            }
        }
        // Called even when nothing was loaded, so the adapter always gets the list, even if it is
        // empty.
        imageAdapter.setItems(images);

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
                // A success from the preview is forwarded and this screen closes; the category
                // screen then gets RESULT_OK on request 333 and closes too.
                finish();
            } else {
                // On any other result the adapter is refreshed first, then the interstitial check
                // runs unless direct_add_progress is set.
                imageAdapter.refresh();
                if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                    checkInterstitialAds(false);
                }
            }
        }
    }

    /**
     * On Back Button pressed
     */
    @Override
    public void onBackPressed() {
        // The ad branch runs only when show_progress is true, direct_add_progress is false and no
        // exit was requested; the return leaves the close to exitActivity.
        if (!exitRequested && PrefsHelper.getBoolean(getActivity(), "show_progress", false)) {
            if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                processDirectAd(()-> exitActivity(), 0);
                return;
            }
        }
        exitRequested = true;
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created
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
        setContentView(R.layout.activity_chat_backgrounds);
        setActivityRef(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("category_position")) {
                // This runs only when the key exists, so -1 remains for an absent extra; the 0
                // default is used only if the stored value is not an int.
                categoryPosition = getIntent().getExtras().getInt("category_position", 0);
                Logger.debug(logTag, "category_position::" + categoryPosition);
            }

        //Init Ui Elements
        findViewById(R.id.img_back).setOnClickListener((View v) -> onBackClicked(v));
        titleView = findViewById(R.id.txt_title_chat_backgrounds);
        recyclerView = findViewById(R.id.list_background);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        imageAdapter = new ChatImageAdapter();
        recyclerView.setAdapter(imageAdapter);
        // Skipping loadImages at -1 keeps the category list from being indexed with -1.
        if (categoryPosition != -1) {
            loadImages();
        } else {
            images.clear();
            imageAdapter.setItems(images);
        }

        //Listeners
        imageAdapter.setOnItemClickListener((pos, view) -> onImageClicked(pos, view));
        loadBannerAd();
        checkInterstitialAds(true);
    }

    /**
     * Activity LifeCycle Callback Method
     */
    @Override
    public void onDestroy() {
        // Clears the parsed metadata and detaches the adapter; the try lets super.onDestroy run
        // even if cleanup throws.
        try {
            metaData=null;
            metaType=null;
            metaCategory=null;
            imageAdapter.release();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
