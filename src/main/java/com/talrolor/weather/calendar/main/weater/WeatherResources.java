/*
 * Maps integer weather codes to the drawables, colours and text the app shows for them, and keeps
 * a small cache of decoded bitmaps. One path turns a code plus a day/night flag into a drawable
 * name through a lazily built lookup table, then resolves that name to a resource ID by runtime
 * lookup and decodes it through the LRU cache. The other methods are fixed switch statements from
 * a code straight to compile-time resource IDs, colours or text, each with a default branch for
 * codes it doesn't list. Instance methods run on the one object the nested holder class creates,
 * while the name table and bitmap cache are static state shared by everything here.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.core.App;

import java.util.HashMap;
import java.util.Map;

public class WeatherResources {

    private static WeatherResources instance;

    public static final int NO_DATA = -100;

    public static final int MONTH_COUNT = 12;

    /**
     * Lookup from "nd" or "nn" plus a weather code to a drawable name. It stays null until
     * getResourceName first fills it. Several keys share one target name, so codes without art of
     * their own reuse another code's drawable.
     */
    private static Map<String, String> resourceNames;

    /**
     * Bitmaps are keyed by drawable name and decoded on a miss. Since sizeOf counts each entry as
     * 1, the limit of 20 is a number of bitmaps, not bytes, so a 21st distinct name evicts the
     * least recently used one.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(20) {
        // LruCache.get calls this on a miss. The key is treated as a drawable name, so an unknown
        // name resolves to the nn99 drawable through getDrawableId rather than failing. If
        // decodeResource returns null, nothing is stored and get returns null.
        @Override
        protected Bitmap create(String key) {
            if (key == null) {
                return null;
            }

            Resources res = App.getInstance().getResources();
            // Goes through getInstance, whose holder class creates the instance on demand, so this
            // works even if the cache is used before any other call here.
            int resId = WeatherResources.getInstance().getDrawableId(res, key);
            return BitmapFactory.decodeResource(res, resId);
        }

        // Runs when an entry is evicted, removed or replaced, and recycles the old bitmap. A
        // caller still drawing a bitmap after it leaves the cache will therefore find it recycled.
        // The isRecycled check stops a bitmap that was already recycled elsewhere from being
        // recycled twice.
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }

        // Every bitmap weighs 1 whatever its pixel size, and that is what makes the capacity of 20
        // an entry count.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return 1;
        }
    };

    /**
     * Returns a live bitmap for a drawable name, decoding it on first use. If the cached copy was
     * recycled outside the cache, it is dropped and decoded afresh. If the first get returned
     * null, the second get runs create again, so a failing decode costs two attempts per call and
     * still yields null.
     */
    public static Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            // Removing comes first because LruCache calls create only for absent keys; a plain get
            // would hand back the same recycled entry.
            bitmapCache.remove(key);
            bitmap = bitmapCache.get(key);
        }

        return bitmap;
    }

    /**
     * Returns the same object on every call. Creation is left to class initialization of
     * InstanceHolder, which the JVM runs once, lazily, on first access.
     */
    public static WeatherResources getInstance() {
        return WeatherResources.InstanceHolder.INSTANCE;
    }

    /**
     * Creates the map on the first call and otherwise clears it, then refills every entry, so
     * calling it again yields the same contents rather than adding to them.
     */
    private static void initResourceNames() {
        if (resourceNames == null) {
            resourceNames = new HashMap<>();
        }

        resourceNames.clear();
        resourceNames.put("nd0", "nd0");
        resourceNames.put("nd1", "nd1");
        resourceNames.put("nd2", "nd2");
        resourceNames.put("nn2", "nd2");
        resourceNames.put("nd3", "nd3");
        resourceNames.put("nd4", "nd4");
        resourceNames.put("nn4", "nd4");
        resourceNames.put("nd5", "nd5");
        resourceNames.put("nn5", "nd5");
        resourceNames.put("nd6", "nd6");
        resourceNames.put("nn6", "nd6");
        resourceNames.put("nd7", "nd7");
        resourceNames.put("nn7", "nd7");
        resourceNames.put("nd8", "nd8");
        resourceNames.put("nd21", "nd8");
        resourceNames.put("nn8", "nd8");
        resourceNames.put("nn21", "nd8");
        resourceNames.put("nd9", "nd9");
        resourceNames.put("nd22", "nd9");
        resourceNames.put("nn9", "nd9");
        resourceNames.put("nn22", "nd9");
        resourceNames.put("nd10", "nd10");
        resourceNames.put("nd11", "nd10");
        resourceNames.put("nd12", "nd10");
        resourceNames.put("nd23", "nd10");
        resourceNames.put("nd24", "nd10");
        resourceNames.put("nd25", "nd10");
        resourceNames.put("nn10", "nd10");
        resourceNames.put("nn11", "nd10");
        resourceNames.put("nn12", "nd10");
        resourceNames.put("nn23", "nd10");
        resourceNames.put("nn24", "nd10");
        resourceNames.put("nn25", "nd10");
        resourceNames.put("nd13", "nd13");
        resourceNames.put("nd14", "nd14");
        resourceNames.put("nn14", "nd14");
        resourceNames.put("nd15", "nd15");
        resourceNames.put("nd26", "nd15");
        resourceNames.put("nn15", "nd15");
        resourceNames.put("nn26", "nd15");
        resourceNames.put("nd16", "nd16");
        resourceNames.put("nd27", "nd16");
        resourceNames.put("nn16", "nd16");
        resourceNames.put("nn27", "nd16");
        resourceNames.put("nd17", "nd17");
        resourceNames.put("nd28", "nd17");
        resourceNames.put("nn17", "nd17");
        resourceNames.put("nn28", "nd17");
        resourceNames.put("nd18", "nd18");
        resourceNames.put("nd19", "nd19");
        resourceNames.put("nn19", "nd19");
        resourceNames.put("nd20", "nd20");
        resourceNames.put("nd31", "nd20");
        resourceNames.put("nn20", "nd20");
        resourceNames.put("nn31", "nd20");
        // The night keys from here on keep names of their own. Every night key put before this
        // line maps to an "nd" name.
        resourceNames.put("nn0", "nn0");
        resourceNames.put("nn1", "nn1");
        resourceNames.put("nn3", "nn3");
        // nd30 is put twice below, both times to nd29: by day 30 shares the art of 29.
        resourceNames.put("nd29", "nd29");
        resourceNames.put("nd30", "nd29");
        resourceNames.put("nn13", "nn13");
        resourceNames.put("nn18", "nn18");
        resourceNames.put("nn29", "nn29");
        resourceNames.put("nn30", "nn30");
        resourceNames.put("nd30", "nd29");
        // nn99 is also the fallback name getResourceName returns for keys not in the table, so a
        // night code of 99 and an unknown code get the same drawable.
        resourceNames.put("nn99", "nn99");
    }

    private WeatherResources() {

    }

    /**
     * Builds the table key from the flag and the code and returns the drawable name it maps to.
     * For example, code 11 at night gives "nn11", which maps to "nd10". Code 40 by day gives
     * "nd40", which is not in the table, so "nn99" comes back, as it does for NO_DATA, whose key
     * is "nd-100".
     */
    public String getResourceName(int weatherCode, boolean day) {
        // The table is filled on first use instead of at class load, and an empty map also
        // triggers a refill.
        if (resourceNames == null || resourceNames.isEmpty()) {
            synchronized (this) {
                initResourceNames();
            }
        }

        // Day codes take the "nd" prefix and night codes "nn". Many night keys point at "nd"
        // names, so the returned name doesn't show whether it was asked for day or night.
        String name = (day ? "nd" : "nn") + weatherCode;
        if (!resourceNames.containsKey(name)) {
            return "nn99";
        }

        return resourceNames.get(name);
    }

    /**
     * Resolves a drawable name to a resource ID at run time. It falls back to R.drawable.nn99 for
     * a null or empty name, or for a name with no drawable in the app's package, so it never
     * returns 0 and the cache's create always gets a non-zero ID.
     */
    public int getDrawableId(Resources res, String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            return R.drawable.nn99;
        }

        // getIdentifier returns 0 when no drawable has that name, which is the case the next check
        // catches. It looks the name up as a string at run time rather than using a compiled R
        // constant.
        int resId = res.getIdentifier(resourceName, "drawable", App.getInstance().getPackageName());
        if (resId != 0) {
            return resId;
        }

        return R.drawable.nn99;
    }

    /**
     * Large daytime icon for a code. Codes not listed, such as 3, 6 or 9, fall to the default and
     * show the same icon as code 0. The starting value is overwritten in every branch, the default
     * included.
     */
    public int getDayBigIcon(int weatherCode) {
        int resId = R.drawable.tqtab_sun_icon_bigsize;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.tqtab_sun_icon_bigsize;
                break;
            case 1://多云
                resId = R.drawable.tqtab_gloomy_icon_bigsize;
                break;
            case 2://阴
                resId = R.drawable.tqtab_cloudysky_icon_bigsize;
                break;
            case 4://雷雨
                resId = R.drawable.tqtab_thunderrain_icon_bigsize;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.tqtab_thunderhail_icon_bigsize;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.tqtab_rain_icon_bigsize;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon_bigsize;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon_bigsize;
                break;
            case 19://冻雨
                resId = R.drawable.tqtab_freezingrain_icon_bigsize;
                break;
            case 20://沙尘
                resId = R.drawable.tqtab_sand_icon_bigsize;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon_bigsize;
                break;
            case 30://霾
                resId = R.drawable.tqtab_haze_icon_bigsize;
                break;
            default:
                resId = R.drawable.tqtab_sun_icon_bigsize;
                break;
        }
        return resId;
    }

    /**
     * Night counterpart of getDayBigIcon. Only code 0, code 1 and the default differ, taking moon
     * variants; every other listed code returns the same drawable as by day, so a change to a
     * shared case usually belongs in both methods.
     */
    public int getNightBigIcon(int weatherCode) {
        int resId = R.drawable.tqtab_moon_icon_bigsize;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.tqtab_moon_icon_bigsize;
                break;
            case 1://多云
                resId = R.drawable.tqtab_gloomy_moon_icon_bigsize;
                break;
            case 2://阴
                resId = R.drawable.tqtab_cloudysky_icon_bigsize;
                break;
            case 4://雷雨
                resId = R.drawable.tqtab_thunderrain_icon_bigsize;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.tqtab_thunderhail_icon_bigsize;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.tqtab_rain_icon_bigsize;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon_bigsize;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon_bigsize;
                break;
            case 19://冻雨
                resId = R.drawable.tqtab_freezingrain_icon_bigsize;
                break;
            case 20://沙尘
                resId = R.drawable.tqtab_sand_icon_bigsize;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon_bigsize;
                break;
            case 30://霾
                resId = R.drawable.tqtab_haze_icon_bigsize;
                break;
            default:
                resId = R.drawable.tqtab_moon_icon_bigsize;
                break;
        }
        return resId;
    }

    /**
     * Home-screen background, grouping the codes into five images. Any code outside the lists,
     * NO_DATA included, gets the same image as code 0.
     */
    public int getHomeBackground(int weatherCode) {
        int resId = R.drawable.home_bg_1;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.home_bg_1;
                break;
            case 1://多云
            case 2://阴
            case 30://霾
                resId = R.drawable.home_bg_4;
                break;
            case 4://雷雨
            case 5://雷雨+冰雹
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.home_bg_5;
                break;
            case 14://雪
            case 19://冻雨
                resId = R.drawable.home_bg_9;
                break;
            case 18://雾
            case 20://沙尘
            case 29://飓风
                resId = R.drawable.home_bg_10;
                break;
            default:
                resId = R.drawable.home_bg_1;
                break;
        }
        return resId;
    }

    /**
     * Animated top background. Unlike the other lookups, its default is 0, which is not a valid
     * resource ID, so code 0 and every unlisted code yield 0 and a caller has to treat 0 as no
     * image.
     */
    public int getTopGifBackground(int weatherCode) {
        int resId = R.drawable.bg_topgif_10;
        switch (weatherCode) {
            case 1://多云
            case 18://雾
            case 29://飓风
            case 30://霾
                resId = R.drawable.bg_topgif_10;
                break;
            case 4://雷雨
                resId = R.drawable.bg_topgif_4;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.bg_topgif_3;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.bg_topgif_2;
                break;
            case 14://雪
                resId = R.drawable.bg_topgif_9;
                break;
            case 19://冻雨
                resId = R.drawable.bg_topgif_13;
                break;
            // Code 20 returns the same small icon getDayIcon gives for code 20, not a bg_topgif
            // drawable.
            case 20://沙尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /**
     * Small daytime icon, with the same cases as getDayBigIcon but the non-bigsize drawables.
     * Unlisted codes show the code 0 icon.
     */
    public int getDayIcon(int weatherCode) {
        int resId = R.drawable.tqtab_sun_icon;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.tqtab_sun_icon;
                break;
            case 1://多云
                resId = R.drawable.tqtab_gloomy_icon;
                break;
            case 2://阴
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 19://冻雨
                resId = R.drawable.tqtab_freezingrain_icon;
                break;
            case 20://沙尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            default:
                resId = R.drawable.tqtab_sun_icon;
                break;
        }
        return resId;
    }

    /**
     * Small night icon. As in getNightBigIcon, only codes 0 and 1 and the default differ from
     * getDayIcon.
     */
    public int getNightIcon(int weatherCode) {
        int resId = R.drawable.tqtab_moon_icon;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.tqtab_moon_icon;
                break;
            case 1://多云
                resId = R.drawable.tqtab_gloomy_moon_icon;
                break;
            case 2://阴
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 19://冻雨
                resId = R.drawable.tqtab_freezingrain_icon;
                break;
            case 20://沙尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            default:
                resId = R.drawable.tqtab_moon_icon;
                break;
        }
        return resId;
    }

    /**
     * Full-screen background in six groups. getBgColor follows the same grouping, so moving a code
     * between groups here means moving it there too. Unlisted codes, 1 and 2 among them, get the
     * overcast image.
     */
    public int getBackground(int weatherCode) {
        int resId = R.drawable.bg_overcast;
        switch (weatherCode) {
            case 0://晴天
                resId = R.drawable.bg_fine;
                break;
            case 4://雷雨
            case 5://雷雨+冰雹
            case 7://小雨
            case 8://中雨
            case 10://大雨
            case 19://冻雨
                resId = R.drawable.bg_rain;
                break;
            case 14://雪
                resId = R.drawable.bg_snow;
                break;
            case 18://雾
            case 30://霾
                resId = R.drawable.bg_haze;
                break;
            case 20://沙尘
                resId = R.drawable.bg_sand_storm;
                break;
            case 29://飓风
                resId = R.drawable.bg_jufeng;
                break;
            default:
                resId = R.drawable.bg_overcast;
                break;
        }
        return resId;
    }

    /**
     * Weather icon for a code. Code 0 has no case of its own and reaches the sun icon through the
     * default, as do all unlisted codes.
     */
    public int getWeatherIcon(int weatherCode) {
        int resId = R.drawable.weather_sun_icon;
        switch (weatherCode) {
            case 1://多云
                resId = R.drawable.weather_gloomy_icon;
                break;
            case 2://阴
                resId = R.drawable.weather_cloudysky_icon;
                break;
            case 4://雷雨
                resId = R.drawable.weather_thunderrain_icon;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.weather_thunderhail_icon;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.weather_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.weather_snow_icon;
                break;
            case 18://雾
                resId = R.drawable.weather_fog_icon;
                break;
            case 19://冻雨
                resId = R.drawable.weather_freezingrain_icon;
                break;
            case 20://沙尘
                resId = R.drawable.weather_sand_icon;
                break;
            case 29://飓风
                resId = R.drawable.weather_hurricane_icon;
                break;
            case 30://霾
                resId = R.drawable.weather_haze_icon;
                break;
            default:
                resId = R.drawable.weather_sun_icon;
                break;
        }
        return resId;
    }

    /**
     * Same mapping as getWeatherIcon, but to the drawables suffixed 1. The two switches list the
     * same codes, and keeping them paired means editing both together.
     */
    public int getAltWeatherIcon(int weatherCode) {
        int resId = R.drawable.weather_sun_icon1;
        switch (weatherCode) {
            case 1://多云
                resId = R.drawable.weather_gloomy_icon1;
                break;
            case 2://阴
                resId = R.drawable.weather_cloudysky_icon1;
                break;
            case 4://雷雨
                resId = R.drawable.weather_thunderrain_icon1;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.weather_thunderhail_icon1;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.weather_rain_icon1;
                break;
            case 14://雪
                resId = R.drawable.weather_snow_icon1;
                break;
            case 18://雾
                resId = R.drawable.weather_fog_icon1;
                break;
            case 19://冻雨
                resId = R.drawable.weather_freezingrain_icon1;
                break;
            case 20://沙尘
                resId = R.drawable.weather_sand_icon1;
                break;
            case 29://飓风
                resId = R.drawable.weather_hurricane_icon1;
                break;
            case 30://霾
                resId = R.drawable.weather_haze_icon1;
                break;
            default:
                resId = R.drawable.weather_sun_icon1;
                break;
        }
        return resId;
    }

    /**
     * Colour of the weather's background group (the groups of getBackground).
     */
    public int getBgColor(int weatherCode) {
        // Returns opaque ARGB values, with an alpha byte of FF. Codes 4, 5, 7, 8, 10 and 19 mirror
        // the rain group of getBackground, and 18 with 30 the haze group, so the default covers 1,
        // 2 and every unlisted code.
        switch (weatherCode) {
            case 0://晴天
                return 0xFF4A90E2;
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 19:
                return 0xFF4F6D8A;
            case 14://雪
                return 0xFFDDE6EE;
            case 18:
            case 30:
                return 0xFFB8A98F;
            case 20://沙尘
                return 0xFFC9A56B;
            case 29://飓风
                return 0xFF5E6472;
            default:
                return 0xFF8E9AAF;
        }
    }

    /**
     * Text colour readable on getBgColor: dark on the light snow colour, white on the others.
     */
    public int getTextColor(int weatherCode) {
        // Only code 14 gets dark text, so if getBgColor gives another code a light colour, this
        // test must include that code as well.
        return weatherCode == 14 ? 0xFF333333 : Color.WHITE;
    }

    /**
     * Display text for a code, covering the same codes as the icon switches. Any other code,
     * NO_DATA included, keeps the initial fallback text.
     */
    public String getWeatherDescription(int weatherCode) {
        String description = "未知";
        switch (weatherCode) {
            case 0:
                description = "晴天";
                break;
            case 1:
                description = "多云";
                break;
            case 2:
                description = "阴";
                break;
            case 4:
                description = "雷雨";
                break;
            case 5:
                description = "雷雨+冰雹";
                break;
            case 7:
                description = "小雨";
                break;
            case 8:
                description = "中雨";
                break;
            case 10:
                description = "大雨";
                break;
            case 14:
                description = "雪";
                break;
            case 18:
                description = "雾";
                break;
            case 19:
                description = "冻雨";
                break;
            case 20:
                description = "沙尘";
                break;
            case 29:
                description = "飓风";
                break;
            case 30:
                description = "霾";
                break;
            default:
                break;
        }
        return description;
    }

    /**
     * Lock-screen style icon, with the same cases as getWeatherIcon but the screen_ drawables.
     * Code 0 and unlisted codes fall to the sun icon.
     */
    public int getScreenWeatherIcon(int weatherCode) {
        int resId = R.drawable.screen_weather_sun_icon;
        switch (weatherCode) {
            case 1://多云
                resId = R.drawable.screen_weather_gloomy_icon;
                break;
            case 2://阴
                resId = R.drawable.screen_weather_cloudysky_icon;
                break;
            case 4://雷雨
                resId = R.drawable.screen_weather_thunderrain_icon;
                break;
            case 5://雷雨+冰雹
                resId = R.drawable.screen_weather_thunderhail_icon;
                break;
            case 7://小雨
            case 8://中雨
            case 10://大雨
                resId = R.drawable.screen_weather_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.screen_weather_snow_icon;
                break;
            case 18://雾
                resId = R.drawable.screen_weather_fog_icon;
                break;
            case 19://冻雨
                resId = R.drawable.screen_weather_freezingrain_icon;
                break;
            case 20://沙尘
                resId = R.drawable.screen_weather_sand_icon;
                break;
            case 29://飓风
                resId = R.drawable.screen_weather_hurricane_icon;
                break;
            case 30://霾
                resId = R.drawable.screen_weather_haze_icon;
                break;
            default:
                resId = R.drawable.screen_weather_sun_icon;
                break;
        }
        return resId;
    }

    /**
     * Holds the single instance, which is built when this class is first accessed. The private
     * constructor keeps other code from making more.
     */
    public static class InstanceHolder {
        public static final WeatherResources INSTANCE = new WeatherResources();
    }
}
