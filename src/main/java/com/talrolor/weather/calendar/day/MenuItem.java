/*
 * Describes one menu entry parsed by Gson, plus local selection, visibility and enabled state, and
 * copies itself field by field in clone.
 */
package com.talrolor.weather.calendar.day;

import com.google.gson.annotations.SerializedName;

import core.model.bean.BaseBean;

public class MenuItem implements BaseBean {
    @SerializedName("code")
    public String code;

    @SerializedName("title")
    public String title;

    @SerializedName("icon")
    public String icon;

    @SerializedName("order")
    public int order;

    @SerializedName("url")
    public String url;

    @SerializedName("desc")
    public String description;
    @SerializedName("isShowAdIcon")
    public boolean showAdIcon;

    /**
     * -1 means no entry is selected; visible and enabled start true.
     */
    public int selectedIndex = -1;
    public boolean visible = true;
    public boolean enabled = true;

    @SerializedName("isVipShowAd")
    public boolean vipShowAd = false;

    /**
     * Copies every field except visible, so a clone always starts visible; super.clone is not
     * used.
     */
    @Override
    public MenuItem clone() {
        MenuItem clone = new MenuItem();
        clone.code = code;
        clone.title = title;
        clone.icon = icon;
        clone.order = order;
        clone.url = url;
        clone.description = description;
        clone.selectedIndex = selectedIndex;
        clone.enabled = enabled;
        clone.vipShowAd = vipShowAd;
        clone.showAdIcon = showAdIcon;
        return clone;
    }
}
