package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the more-apps strip: its row shows the icon and the name, a tap opens the package.
 */
public class MoreAppData implements Serializable {

    /**
     * Each field stays null when the server leaves its key out.
     */
    @SerializedName("package_name")
    public String package_name;
    @SerializedName("app_name")
    public String app_name;
    @SerializedName("app_icon")
    public String app_icon;
}
