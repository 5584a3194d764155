package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Deserialized from the stored "meta_data" JSON: the categories in the order the screens index them.
 */
public class MetaDataCategory implements Serializable {

    /**
     * Null when the JSON lacks "category", since Gson leaves missing fields unset.
     */
    @SerializedName("category")
    public ArrayList<BackgroundCategoryData> backgroundCategoryDataArrayList;
}
