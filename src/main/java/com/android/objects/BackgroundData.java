package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds one background entry from the JSON.
 */
public class BackgroundData implements Serializable
{

    /** The number in the entry's name, matched against the category's new_ids. */
    public int id;
    @SerializedName("image_name")
    public String image_name;
    @SerializedName("image_path")
    public String image_path;
    @SerializedName("image_price")
    public String image_price;
    @SerializedName("image_sku")
    public String image_sku;
    /**
     * Has no JsonKey, so it is never read from JSON and stays false unless set in code.
     */
    public boolean is_new = false;

}
