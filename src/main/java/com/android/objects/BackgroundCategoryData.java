/*
 * Gson-mapped record for one background category: its image and media paths, display name, ids
 * marked as new, and the background file names under the JSON key "background".
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BackgroundCategoryData implements Serializable {

    @SerializedName("category_img_path")
    public String category_img_path;
    @SerializedName("media_path")
    public String media_path;
    @SerializedName("category_name")
    public String category_name;
    @SerializedName("new_ids")
    public ArrayList<Integer> new_ids;

    @SerializedName("background")
    public ArrayList<String> backgroundsDatas=new ArrayList<>();
}
