/*
 * Models an ad-feed server reply: AdResponse is a BaseResponse carrying an AdFeed, which holds the
 * feed id and a list of AdItem entries. Each AdItem adds display, tracking and placement fields to
 * the link fields inherited from AdBase. Its getUrl result comes from landUrl, and toAdJson turns
 * its co-site fields into a fastjson object. Fields marked transient are skipped by Gson, so they
 * only hold values set in memory.
 */
package com.talrolor.weather.calendar.day;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talrolor.weather.calendar.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import core.model.bean.BaseBean;

import java.util.List;

public class AdResponse extends BaseResponse<AdResponse.AdFeed> {
    public static class AdFeed implements BaseBean {


        @SerializedName("ads")
        public List<AdItem> ads;
        @SerializedName("feed")
        public String feedId;

        @SerializedName("isCacheAd")
        public boolean cacheAd;

        /**
         * Transient, so it is false in every freshly parsed feed until code sets it.
         */
        public transient boolean loaded = false;

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }
    }

    public static class AdItem extends AdBase {
        @SerializedName("posId")
        public String posId;
        @SerializedName("isShowAdIcon")
        public boolean showAdIcon;

        @SerializedName("showPosition")
        public int showPosition;
        /**
         * Boxed Long, so an absent fire or expire key stays null instead of becoming zero.
         */
        @SerializedName("fire")
        public Long fireTime;
        @SerializedName("expire")
        public Long expireTime;
        @SerializedName("extra")
        public List<String> extraList;
        @SerializedName("adExtraDic")
        public JSONObject adExtraDict;
        @SerializedName("bkg")
        public String background;
        @SerializedName("icon")
        public String icon;
        @SerializedName("text")
        public String text;
        @SerializedName("desc")
        public String description;
        @SerializedName("adId")
        public String adId;
        @SerializedName("landUrl")
        public String landUrl;
        @SerializedName("mode")
        public int mode;
        @SerializedName("imtracks")
        public List<String> impressionTracks;
        @SerializedName("cktracks")
        public List<String> clickTracks;

        @SerializedName("html")
        public String html;

        /**
         * The feed and each item carry their own isCacheAd flag, and each is parsed independently.
         */
        @SerializedName("isCacheAd")
        public boolean cacheAd;

        @SerializedName("adImages")
        public List<String> adImages;

        @SerializedName("layOutPosition")
        public String layoutPosition;

        @SerializedName("transparentButtonPosition")
        public String transparentButtonPosition;

        @SerializedName("transparentButtonUrl")
        public String transparentButtonUrl;

        @SerializedName("transparentButtonWidth")
        public String transparentButtonWidth;

        @SerializedName("transparentButtonHeight")
        public String transparentButtonHeight;

        /**
         * Transient size and position strings set locally; Gson never reads them from or writes
         * them to JSON.
         */
        public transient String localWidth;
        public transient String localHeight;
        public transient String localPosition;
        @SerializedName("adShowType")
        public int adShowType;

        @SerializedName("coSiteName")
        public String coSiteName;
        @SerializedName("coMode")
        public String coMode;
        @SerializedName("coCategory")
        public String coCategory;

        @SerializedName("adSource")
        public String adSource;
        @SerializedName("coId")
        public String coId;

        @SerializedName("isVipShowAd")
        public boolean vipShowAd = false;

        @Override
        public String getUrl() {
            return landUrl;
        }

        /**
         * Copies only the non-empty co-site fields, under capitalised keys. coId is written as
         * AdId, which is separate from the adId field. For example, with only coSiteName set, the
         * result has the single key CoSiteName.
         */
        public JSONObject toAdJson() {
            JSONObject jo = new JSONObject();
            if (!TextUtils.isEmpty(coSiteName))
                jo.put("CoSiteName", coSiteName);
            if (!TextUtils.isEmpty(coMode))
                jo.put("CoMode", coMode);
            if (!TextUtils.isEmpty(coCategory))
                jo.put("CoCategory", coCategory);
            if (!TextUtils.isEmpty(adSource))
                jo.put("AdSource", adSource);
            if (!TextUtils.isEmpty(coId))
                jo.put("AdId", coId);
            return jo;
        }
    }
}
