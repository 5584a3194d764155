/*
 * Shows the stored background categories in a three-column grid and opens the chosen category's
 * background list. The categories come from the "meta_data" preference string, parsed with Gson.
 * Category taps and back presses are handed to processDirectAd as callbacks instead of acting at
 * once. A RESULT_OK from the child screen is passed on and this screen finishes, so a completed
 * pick closes the whole chain. Once exitRequested is set, later back presses close the screen
 * directly.
 */
package com.alnerel.bgwatsup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.BackgroundCategoryData;
import com.android.objects.MetaDataCategory;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.adapters.CategoryAdapter;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This Activity Shows All Background Categories In A Grid
 */
public class BackgroundCategoriesActivity extends LocalBaseActivity {

    //Variabls
    private final ArrayList<BackgroundCategoryData> categories = new ArrayList<>();

    //Objects
    private RecyclerView categoryList;
    private CategoryAdapter adapter;

    private String metaData;
    private Type metaType;
    private MetaDataCategory metaCategory;

    /**
     * Set by exitActivity and by the direct close in onBackPressed; once true, onBackPressed no
     * longer takes the ad branch.
     */
    boolean exitRequested = false;

    /*
     * Close This Activity
     * */
    private void exitActivity() {
        exitRequested = true;
        // Calls the parent's onBackPressed, not this class's override, so the ad check does not
        // run again.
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
     * Displays the Category of Chat Backgrounds.
     *
     * @param position Position of The Category Clicked
     */
    private void openChatBackgrounds(int position) {
        Intent intent = new Intent(getActivity(), ChatBackgroundActivity.class);
        intent.putExtra("category_position", position);
        // Request code 333 is the one onActivityResult matches to recognise replies from this
        // child.
        startActivityForResult(intent, 333);
    }

    /**
     * Click Event For A Background Category In The List.
     *
     * @param position Position of The item Clicked
     * @param v        View Object
     */
    private void onCategoryClicked(int position, View v) {
        // The adapter keeps the category in the view's tag; a cell with no tag is ignored, so
        // nothing opens.
        BackgroundCategoryData data = (BackgroundCategoryData) v.getTag();
        if (data != null) {
            // Only the position is passed on, and the next screen uses it as an index into the
            // same stored list, so the order here must match the stored metadata.
            processDirectAd(()-> openChatBackgrounds(position), 1);
        }
    }

    /*===================================================================
     *************************Internal Logic Methods***********************
     ===================================================================*/

    /**
     * Loads all Background Categories From The Stored Meta Data.
     */
    private void loadCategories() {
        categories.clear();
        // With the empty default, Gson returns null, and the null check below turns that into an
        // empty grid.
        metaData = PrefsHelper.getString(getActivity(),"meta_data","");
        metaType = new TypeToken<MetaDataCategory>() {
        }.getType();
        metaCategory = new Gson().fromJson(metaData, metaType);

        if (metaCategory!=null) {
            if(metaCategory.backgroundCategoryDataArrayList!=null&&!metaCategory.backgroundCategoryDataArrayList.isEmpty()) {
                // Both checks keep a missing or empty category array from throwing, and the stored
                // order is kept as it is.
                categories.addAll(metaCategory.backgroundCategoryDataArrayList);
            }
        }
        // Runs even when nothing was loaded, so the adapter always gets this list, even if it is
        // empty.
        adapter.setItems(categories);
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
                // The interstitial check is skipped while direct_add_progress is set in
                // preferences.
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
        // The ad branch is taken only when show_progress is true, direct_add_progress is false and
        // no exit was requested; otherwise the screen closes at once.
        if (!exitRequested && PrefsHelper.getBoolean(getActivity(), "show_progress", false)) {
            if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
                // Returns without closing; the close happens only if processDirectAd later runs
                // exitActivity.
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
            // requestWindowFeature must come before setContentView; the try keeps a failure here
            // from stopping setup.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_background_categories);
        setActivityRef(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //Init Ui Elements
        findViewById(R.id.img_back).setOnClickListener((View v) -> onBackClicked(v));

        //Category List
        categoryList = findViewById(R.id.list_background_category);
        categoryList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);
        adapter = new CategoryAdapter();
        categoryList.setAdapter(adapter);

        // Must come after the adapter is created, because it calls adapter.setItems.
        loadCategories();


        //Listeners
        adapter.setOnItemClickListener((pos, view) -> onCategoryClicked(pos, view));

        loadBannerAd();
        checkInterstitialAds(true);
    }

    /**
     * Activity LifeCycle Callback Method
     */
    @Override
    public void onDestroy() {
        // Cleanup is wrapped so that super.onDestroy still runs if release or detaching throws.
        try {
            metaData=null;
            metaType=null;
            metaCategory=null;
            adapter.release();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
