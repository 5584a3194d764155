package com.android.objects;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.jsonannotation.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Deserialized from the stored "meta_data" JSON; the position of each entry in the category list
 * is what gets passed between screens.
 */
public class BackgroundCategoryData implements Serializable {

    @JsonKey("category_img_path")
    public String category_img_path;
    @JsonKey("media_path")
    public String media_path;
    @JsonKey("category_name")
    public String category_name;
    @JsonKey("new_ids")
    public ArrayList<Integer> new_ids;

    /**
     * Initialized so a category without a "background" key still has an empty list.
     */
    @JsonKey("background")
    public ArrayList<String> backgroundsDatas=new ArrayList<>();
}
