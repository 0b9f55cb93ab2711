/*
 * Base for ad entries parsed by either fastjson or Gson. Both annotations map each field to the
 * same JSON key, and subclasses supply the target address through getUrl.
 */
package com.talrolor.weather.calendar.day;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public abstract class AdBase {
    public static final String NONE = "none";
    @JSONField(name = "adplink")
    @SerializedName("adplink")
    public String adLink;

    @JSONField(name = "apackage")
    @SerializedName("apackage")
    public String adPackage;
    @JSONField(name = "dpopentype")
    @SerializedName("dpopentype")
    public int openType;

    @JSONField(name = "adplinkver")
    @SerializedName("adplinkver")
    public String adLinkVersion;

    /**
     * Known values of openType, which is read from the dpopentype key.
     */
    public static final int OPEN_TYPE_DEFAULT = 0;
    public static final int OPEN_TYPE_BROWSER = 1;
    public static final int OPEN_TYPE_WEB = 2;
    public static final int OPEN_TYPE_APP = 3;

    public abstract String getUrl();
}
