package com.android.objects;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.jsonannotation.JsonKey;

import java.io.Serializable;

/**
 * Holds one background entry from the JSON.
 */
public class BackgroundData implements Serializable
{

    @JsonKey("image_name")
    public String image_name;
    @JsonKey("image_path")
    public String image_path;
    @JsonKey("image_price")
    public String image_price;
    @JsonKey("image_sku")
    public String image_sku;
    /**
     * Has no JsonKey, so it is never read from JSON and stays false unless set in code.
     */
    public boolean is_new = false;

}
