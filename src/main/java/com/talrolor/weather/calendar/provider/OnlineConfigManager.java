/*
 * Keeps app configuration as key/value strings in SettingProvider and parses them into JSON or
 * bean objects on read. preloadAsync seeds the settings once from a bundled asset. refreshAsync
 * asks the remote config endpoint for updates at most once per ten minutes per app version, then
 * decodes and stores each value. Both run their work on a new RxJava thread and share the stored
 * last-update, last-request and version markers. The typed readers all read through
 * getConfigStringOrDefault and keep parsed results in a static map, which is cleared after each
 * successful online update.
 */
package com.talrolor.weather.calendar.provider;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrolor.calendar.almanac.month.core.AppHelper;
import com.talrolor.calendar.almanac.month.core.Converter;
import com.talrolor.weather.calendar.BuildConfig;
import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.net.WeatherApi;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import okio.BufferedSource;
import okio.Okio;

public class OnlineConfigManager {

    /**
     * Product identifier sent as the first argument of every online config request.
     */
    private static final String productKey = "android-wnl-weather";
    public static final String festivalConfigKey = "Festival_BEF_FL";
    /**
     * Starts as "1" but is replaced with BuildConfig.VERSION_CODE when the singleton is built; it
     * is sent with each request and compared with the stored last-request version.
     */
    private static String configVersion = "1";

    private static final String agentTag = "OnlineConfigAgent";
    /**
     * Holds the server's "r" value after an online update, or "0" after asset seeding; if any
     * value is present, the asset preload is skipped.
     */
    private static final String lastUpdateKey = "online_lastupdate";
    /**
     * Epoch milliseconds of the last request that got a status-1 response; this drives the
     * ten-minute throttle.
     */
    private static final String lastRequestKey = "online_lastrequest";
    /**
     * The configVersion stored when a non-empty update was applied; if it differs from the current
     * version, the throttle is skipped and a full fetch is made.
     */
    private static final String lastRequestVersionKey = "online_lastrequest_ver";
    /**
     * 10 * 60 * 1000 = 600,000 ms, the least gap between two requests made under the same app
     * version.
     */
    private static final long requestIntervalMs = 10 * 60 * 1000;
    /**
     * Parsed values are keyed as "jsonarr_", "json_" or "obj_" plus the config key, so an array,
     * object and bean read of one key never collide; the map is static and used from background
     * threads, hence ConcurrentHashMap.
     */
    private static ConcurrentHashMap<String, Object> cacheMap = new ConcurrentHashMap<>();


    /**
     * When true, the asset loop stops at the next key and the completion callback is skipped.
     */
    boolean loadAborted = false;
    /**
     * Set by refreshAsync before starting a refresh and cleared in refreshOnline's finally, so
     * only one refresh runs at a time.
     */
    boolean refreshing = false;
    private OnlineConfigManager() {
        configVersion = String.valueOf(BuildConfig.VERSION_CODE);
    }
    private static OnlineConfigManager instance = null;
    /**
     * Takes the class lock only while instance is still null; the second null check inside the
     * lock keeps two racing callers from building two instances.
     */
    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only until the first marker is stored. It copies each base64-decoded asset entry into
     * settings unless that key already exists, writes the "0" marker, then calls converter with 1
     * on the background thread. If the asset cannot be opened or read, the IOException is caught
     * before the marker is written, so a later call tries again.
     */
    private void preloadFromAssets(final Context context,Converter converter, Subscriber subscriber) {
        BufferedSource source = null;
        try {
            // Assets are only used to seed the config before any update was stored
            String lupdate = SettingProvider.getString(App.getInstance(), lastUpdateKey, null);
            if (lupdate != null) return;
            // The whole asset is read into one UTF-8 string before parsing.
            source = Okio.buffer(Okio.source(context.getAssets().open("preload.json")));
            JSONObject json = JSON.parseObject(source.readUtf8());
            for (String key : json.keySet()) {
                if (loadAborted) {
                    break;
                }
                // Keys already in settings are kept, so the asset never overwrites a value that is
                // already stored.
                if (SettingProvider.contains(App.getInstance(), key)) continue;
                String configValue = json.getString(key);
                configValue = AppHelper.decodeBase64(configValue);
                SettingProvider.putString(App.getInstance(), key, configValue);
            }
            // Written even when the loop was aborted. Later fetches then send "0" as lastUpdate
            // instead of nothing.
            SettingProvider.putString(App.getInstance(), lastUpdateKey, "0");
            if (!loadAborted && converter != null) converter.convert(1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Catches any Throwable from the fetch. The finally always clears refreshing, so a failed or
     * throttled fetch does not block later refreshAsync calls.
     */
    private void refreshOnline(final Context context, Subscriber subscriber) {
        try {
            fetchOnlineConfig(context);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            refreshing = false;
        }
    }

    /**
     * Example of the throttle: under the same version, a last request 240,000 ms ago is below
     * 600,000, so the method returns with no request. Math.abs also throttles when the stored time
     * lies ahead of the clock. After a version change, lastUpdate becomes "", whatever time is
     * stored.
     */
    private void fetchOnlineConfig(final Context context) throws Throwable {
        String lastUpdate = SettingProvider.getString(App.getInstance(), lastUpdateKey, null);
        long lastrequest = SettingProvider.getLong(App.getInstance(), lastRequestKey, 0);
        String lastRequestVersion = SettingProvider.getString(App.getInstance(), lastRequestVersionKey, "0");

        if (lastRequestVersion.equalsIgnoreCase(configVersion)) {
            if (Math.abs(lastrequest - System.currentTimeMillis()) < requestIntervalMs) {
                return;
            }
        } else {
            // A new app version asks for the full config again
            lastUpdate = "";
        }

        // lastUpdate is either the stored marker, null if none was ever stored, or "" after a
        // version change.
        JSONObject result = WeatherApi.INSTANCE.getApi().requestOnlineConfig(productKey, configVersion, lastUpdate);

        // Any other status, or a null result, leaves every marker unchanged, so the next call is
        // not throttled and asks again.
        if (result != null  && result.getIntValue("status") == 1) {
            String version = result.getString("r");
            // "r" is first kept as a string and then replaced by its long form when it converts;
            // for example, "r" 42 gives "42". A failed conversion keeps the string.
            try {
                version = result.getLongValue("r") + "";
            } catch (Exception ignored) {}

            JSONObject cfgList = result.getJSONObject("msg");
            // An empty update only stamps the request time. lastRequestVersionKey is not written
            // here, so after a version change the next call still takes the unthrottled branch.
            if (cfgList == null || cfgList.isEmpty()) {
                SettingProvider.putLong(App.getInstance(), lastRequestKey, System.currentTimeMillis());
                return;
            }

            // Each value is base64-decoded and overwrites the stored one, even one seeded from the
            // asset.
            for (String key : cfgList.keySet()) {

                String configValue = cfgList.getString(key);
                configValue = AppHelper.decodeBase64(configValue);
                SettingProvider.putString(App.getInstance(), key, configValue);
            }

            // Cleared after all values are written, so the next typed read parses the new strings
            // instead of returning stale objects.
            cacheMap.clear();
            SettingProvider.putString(App.getInstance(), lastUpdateKey, version);
            SettingProvider.putString(App.getInstance(), lastRequestVersionKey, configVersion);
            SettingProvider.putLong(App.getInstance(), lastRequestKey, System.currentTimeMillis());
            // Lets the festival data rebuild itself from the updated settings.
            FestivalRepository.forceReload(App.getInstance());
        }
    }

    public String getBaikeUrl(Context context) {
        // The fallback is the literal text "WebAction.URL_BAIKE", used when no "BAIKE_URL" value
        // is stored.
        return getConfigStringOrDefault(context, "BAIKE_URL", "WebAction.URL_BAIKE");
    }
    public JSONObject getCoinConfig() {
        // There is no default, so this returns what getConfigObjectOrDefault gives for a missing
        // key with a null default.
        return getConfigObject(App.getInstance(), "coin_config");
    }

    public String getConfigString(Context context, String key) {
        return getConfigStringOrDefault(context, key, null);
    }

    public String getConfigStringOrDefault(Context context, String key, String defaultVal) {
        // Every typed reader passes through here, so the stored string always wins over
        // defaultVal.
        return SettingProvider.getString(context, key, defaultVal);
    }

    public JSONArray getConfigArray(Context context, String key) {
        return getConfigArrayOrDefault(context, key, null);
    }

    /**
     * A cache hit returns before settings are read. A null parse result is not cached, so a
     * missing key is read again next time. A parse exception is not caught here and reaches the
     * caller.
     */
    public JSONArray getConfigArrayOrDefault(Context context, String key, String defaultVal) {
        String cacheKey = "jsonarr_" + key;
        if(cacheMap.containsKey(cacheKey)) {
            return (JSONArray) cacheMap.get(cacheKey);
        }
        String val = getConfigStringOrDefault(context, key, defaultVal);
        JSONArray config = JSON.parseArray(val);
        if(config != null) {
            cacheMap.put(cacheKey, config);
        }
        return config;
    }

    public JSONObject getConfigObject(Context context, String key) {
        return getConfigObjectOrDefault(context, key, null);
    }
    /**
     * Unlike the array and bean readers, this always re-reads and re-parses, and overwrites the
     * cache entry instead of returning it. If the stored string fails to parse, defaultVal is
     * parsed. If that fails too, or defaultVal is null, config still holds the previously cached
     * object.
     */
    public JSONObject getConfigObjectOrDefault(Context context, String key, String defaultVal) {
        String cacheKey = "json_" + key;
        JSONObject config = (JSONObject) cacheMap.get(cacheKey);
        try {
            String val = getConfigStringOrDefault(context, key, defaultVal);
            config = JSON.parseObject(val);
        } catch (Throwable ignored) {
            if (defaultVal != null) {
                try {
                    config = JSON.parseObject(defaultVal);
                } catch (Throwable ignoredToo) {}
            }
        }

        if (config != null) {
            cacheMap.put(cacheKey, config);
        }
        return config;
    }

    public <T> T getConfigBean(Context context, String key, Class<T> beanClass) {
        return getConfigBeanOrDefault(context, key, null, beanClass);
    }
    /**
     * The cached bean instance is returned to every caller, so changes made to it are seen by
     * later reads until the next online update clears the map.
     */
    public <T> T getConfigBeanOrDefault(Context context, String key, String defaultVal, Class<T> beanClass) {
        String cacheKey = "obj_" + key;
        if(cacheMap.containsKey(cacheKey)) {
            return (T) cacheMap.get(cacheKey);
        }
        // When the key is missing, defaultVal is parsed into beanClass. The unchecked cast above
        // relies on each "obj_" key always being read with the same class.
        T config = JSON.parseObject(getConfigStringOrDefault(context, key, defaultVal), beanClass);
        if(config != null) {
            cacheMap.put(cacheKey, config);
        }
        return config;
    }

    /**
     * The built-in default maps festival names to push messages. Some messages contain a {Y}
     * placeholder, which this method leaves unreplaced; a stored "FesPushCfg" value replaces the
     * whole map.
     */
    public JSONObject getFesPushConfig(Context context) {
        String str = "{\n" +
                "    \"中国共产党建党日\": \"今天是中国共产党建党{Y}周年纪念日。\",\n" +
                "    \"南京大屠杀纪念日\": \"今天是南京大屠杀{Y}周年纪念日。\",\n" +
                "    \"世界无烟日\": \"世界无烟日，少吸一支烟，多交一个朋友。\",\n" +
                "    \"感恩节\": \"感恩节，所有的话语都抵不过最实际的行动。\",\n" +
                "    \"端午节\": \"端午节，菖蒲粽子迎端午，龙舟竞发祭屈原。\",\n" +
                "    \"香港回归\": \"今天是香港回归祖国{Y}周年纪念日。\",\n" +
                "    \"立秋\": \"立秋，凉风习习降白露，寒蝉低鸣引秋光。\",\n" +
                "    \"光棍节\": \"光棍节，愿天下所有光棍都找到属于自己的真爱。\",\n" +
                "    \"大暑\": \"大暑，及时补水防中暑，仙草凤梨来解乏。\",\n" +
                "    \"复活节\": \"复活节，记得今天要跟兔子一起砸彩蛋哦！\",\n" +
                "    \"七夕节\": \"七夕节，阅尽此间春色去，借得银河鹊桥来。\",\n" +
                "    \"雨水\": \"雨水，两岸晓烟杨柳绿，一园春雨杏花红。\",\n" +
                "    \"立夏\": \"立夏，恰逢一年春光去，且将樱笋饯春归。\",\n" +
                "    \"南方小年\": \"南方小年，每时每刻，都有一道菜唤醒家的记忆。\",\n" +
                "    \"中秋节\": \"中秋节，八月十五在今日，花好月圆俱欢颜。\",\n" +
                "    \"情人节\": \"2月14日情人节：那件疯狂的小事，叫做爱情。\",\n" +
                "    \"白露\": \"白露，秋雨降露白如银，丝丝凉意入梦来。\",\n" +
                "    \"谷雨\": \"谷雨，晨采春茶飨贵客，午摘香椿待归人。\",\n" +
                "    \"夏至\": \"夏至，东边日出西边雨，道是无晴却有晴。\",\n" +
                "    \"小雪\": \"小雪，喜腌腊肉晒鱼干，乐打糍粑吃刨汤！\",\n" +
                "    \"父亲节\": \"父亲节，你的品格永远是我最好的榜样。\",\n" +
                "    \"惊蛰\": \"惊蛰，春雷万花竟争艳，黄鹂百禽喜求友。\",\n" +
                "    \"中元节\": \"中元节，扫墓祭祖在追思，民德归厚有永福。\",\n" +
                "    \"芒种\": \"芒种，东风染尽三千顷，折鹭飞来无处停。\",\n" +
                "    \"元旦节\": \"元旦节，元亨利贞吉祥日，秉烛待旦喜迎春。\",\n" +
                "    \"国际护士节\": \"国际护士节，向白衣天使们道一声：辛苦了！\",\n" +
                "    \"妇女节\": \"妇女节，三月佳期属今日，中华巾帼半天天。\",\n" +
                "    \"腊八节\": \"腊八节，侵凌雪色还萱草，漏泄春光有柳条。\",\n" +
                "    \"大雪\": \"大雪，三九进补恰适时，来年安康无病事。\",\n" +
                "    \"孔子诞辰\": \"今天是孔子诞辰{Y}周年纪念日。\",\n" +
                "    \"愚人节\": \"愚人节，我故意中恶作剧，是想看到你灿烂的笑颜。\",\n" +
                "    \"平安夜\": \"平安夜，一定要多收苹果喔！\",\n" +
                "    \"植树节\": \"植树节，喜观树海葱茏日，笑见山花烂熳时。。\",\n" +
                "    \"儿童节\": \"儿童节，祝愿祖国的花朵们都茁壮成长。\",\n" +
                "    \"世界环境保护日\": \"世界环境日，保护环境，从点滴做起。\",\n" +
                "    \"九·一八事变纪念日\": \"今天是九·一八事变{Y}周年纪念日。\",\n" +
                "    \"七七事变纪念日\": \"今天是七七事变{Y}周年纪念日。\",\n" +
                "    \"春节\": \"春节，爆竹声中一岁除，春风送暖入屠苏。\",\n" +
                "    \"霜降\": \"霜降，芙蓉花落叶满天，栗子红柿满嘴甜。\",\n" +
                "    \"消费者权益日\": \"消费者权益日：12315你打了么？\",\n" +
                "    \"元宵节\": \"元宵节，张灯结彩闹夜市，舞龙猜谜乐欢娱。\",\n" +
                "    \"母亲节\": \"母亲节，三春晖恩深似海，寸草情意如云天。\",\n" +
                "    \"教师节\": \"教师节，遍地蕙兰思化雨，满园桃李谢春风。\",\n" +
                "    \"立冬\": \"立冬，篱菊已尽孟冬月，岭梅初放小春天。\",\n" +
                "    \"小寒\": \"小寒，冷在三九补一冬，来年安康无病痛。\",\n" +
                "    \"世界地球日\": \"世界地球日，保卫地球就是保卫我们的未来！\",\n" +
                "    \"龙抬头\": \"龙抬头，翻云覆雨兴万象，驱邪纳吉佑兆民。\",\n" +
                "    \"重阳节\": \"重阳节，菊酒金樽配茱萸，知己人约黄昏后。\",\n" +
                "    \"劳动节\": \"劳动节，劳动的成果是所有果实中最甜美的。\",\n" +
                "    \"小满\": \"小满，苦菜鲜嫩尽可采，麦浪虽起尚未全。\",\n" +
                "    \"万圣夜\": \"万圣夜，出门请务必带上一盏南瓜灯。\",\n" +
                "    \"除夕夜\": \"除夕夜，三六五日一守岁，辞旧迎新庆春来。\",\n" +
                "    \"大寒\": \"大寒，一年最冻是此时，春将近也别无碍。\",\n" +
                "    \"抗日战争胜利纪念日\": \"今天是抗日战争胜利{Y}周年纪念日。\",\n" +
                "    \"北方小年\": \"北方小年，过小年吃年糕，喜祭灶神多欢笑。\",\n" +
                "    \"世界湿地日\": \"世界湿地日，健康的湿地，和谐的自然。\",\n" +
                "    \"日本无条件投降日\": \"今天是日本无条件投降{Y}周年纪念日。\",\n" +
                "    \"清明\": \"清明节，祭祖踏青两相便，清明时节心自闲。\",\n" +
                "    \"春分\": \"春分，燕雀归来识旧巢，雷鸣花落知多少？\",\n" +
                "    \"寒露\": \"寒露，鸿雁南飞一人行，山楂石榴摘不停。\",\n" +
                "    \"冬至\": \"冬至，最是严寒数九天，羊肉汤锅围着转！\",\n" +
                "    \"国庆节\": \"国庆节，向伟大祖国母亲的{Y}周岁生日致敬！\",\n" +
                "    \"处暑\": \"处暑，酷热秋虎来余袭，枣梨柿子凑赶集。\",\n" +
                "    \"小暑\": \"小暑，竹深树密虫鸣处，时有微凉不是风。\",\n" +
                "    \"秋分\": \"秋分，天干物燥静安神，该蟹归蒸正当时。\",\n" +
                "    \"圣诞节\": \"圣诞节，白胡子爷爷驾着驯鹿雪橇送礼物来啦！\",\n" +
                "    \"立春\": \"立春，春风一拂千山绿，南燕双归万户春。\"\n" +
                "}";
        // Parsed through the object reader, so a stored value that does not parse falls back to
        // this built-in JSON.
        return getConfigObjectOrDefault(context, "FesPushCfg", str);
    }

    /**
     * The default here has only the "cnhot" array.
     */
    public JSONObject getWeatherCityList(Context context) {
        String str = "{\"cnhot\":[\n" +
                "    {\"cityname\":\"北京\",\"citycode\":\"101010100\"},\n" +
                "    {\"cityname\":\"天津\",\"citycode\":\"101030100\"},\n" +
                "    {\"cityname\":\"上海\",\"citycode\":\"101020100\"},\n" +
                "    {\"cityname\":\"重庆\",\"citycode\":\"101040100\"},\n" +
                "    {\"cityname\":\"沈阳\",\"citycode\":\"101070101\"},\n" +
                "    {\"cityname\":\"大连\",\"citycode\":\"101070201\"},\n" +
                "    {\"cityname\":\"长春\",\"citycode\":\"101060101\"},\n" +
                "    {\"cityname\":\"哈尔滨\",\"citycode\":\"101050101\"},\n" +
                "    {\"cityname\":\"郑州\",\"citycode\":\"101180101\"},\n" +
                "    {\"cityname\":\"武汉\",\"citycode\":\"101200101\"},\n" +
                "    {\"cityname\":\"长沙\",\"citycode\":\"101250101\"},\n" +
                "    {\"cityname\":\"广州\",\"citycode\":\"101280101\"},\n" +
                "    {\"cityname\":\"深圳\",\"citycode\":\"101280601\"},\n" +
                "    {\"cityname\":\"南京\",\"citycode\":\"101190101\"},\n" +
                "    {\"cityname\":\"杭州\",\"citycode\":\"101210101\"},\n" +
                "    {\"cityname\":\"福州\",\"citycode\":\"101230101\"},\n" +
                "    {\"cityname\":\"成都\",\"citycode\":\"101270101\"},\n" +
                "    {\"cityname\":\"济南\",\"citycode\":\"101120101\"},\n" +
                "    {\"cityname\":\"石家庄\",\"citycode\":\"101090101\"},\n" +
                "    {\"cityname\":\"南昌\",\"citycode\":\"101240101\"},\n" +
                "    {\"cityname\":\"昆明\",\"citycode\":\"101290101\"},\n" +
                "    {\"cityname\":\"合肥\",\"citycode\":\"101220101\"},\n" +
                "    {\"cityname\":\"西安\",\"citycode\":\"101110101\"},\n" +
                "    {\"cityname\":\"南宁\",\"citycode\":\"101300101\"},\n" +
                "    {\"cityname\":\"太原\",\"citycode\":\"101100101\"},\n" +
                "    {\"cityname\":\"呼和浩特\",\"citycode\":\"101080101\"},\n" +
                "    {\"cityname\":\"贵阳\",\"citycode\":\"101260101\"},\n" +
                "    {\"cityname\":\"兰州\",\"citycode\":\"101160101\"}]}";
        return getConfigObjectOrDefault(context, "WeatherCityList", str);
    }
    /**
     * Returns the raw string, neither parsed nor cached. Its default also has an "enhot" array, so
     * with no stored value this method and getWeatherCityList return different lists.
     */
    public String getCityListJson() {
        String json = getConfigStringOrDefault(App.getInstance(),"WeatherCityList", "{\"cnhot\":[\n" +
                "    {\"cityname\":\"北京\",\"citycode\":\"101010100\"},\n" +
                "    {\"cityname\":\"天津\",\"citycode\":\"101030100\"},\n" +
                "    {\"cityname\":\"上海\",\"citycode\":\"101020100\"},\n" +
                "    {\"cityname\":\"重庆\",\"citycode\":\"101040100\"},\n" +
                "    {\"cityname\":\"沈阳\",\"citycode\":\"101070101\"},\n" +
                "    {\"cityname\":\"大连\",\"citycode\":\"101070201\"},\n" +
                "    {\"cityname\":\"长春\",\"citycode\":\"101060101\"},\n" +
                "    {\"cityname\":\"哈尔滨\",\"citycode\":\"101050101\"},\n" +
                "    {\"cityname\":\"郑州\",\"citycode\":\"101180101\"},\n" +
                "    {\"cityname\":\"武汉\",\"citycode\":\"101200101\"},\n" +
                "    {\"cityname\":\"长沙\",\"citycode\":\"101250101\"},\n" +
                "    {\"cityname\":\"广州\",\"citycode\":\"101280101\"},\n" +
                "    {\"cityname\":\"深圳\",\"citycode\":\"101280601\"},\n" +
                "    {\"cityname\":\"南京\",\"citycode\":\"101190101\"},\n" +
                "    {\"cityname\":\"杭州\",\"citycode\":\"101210101\"},\n" +
                "    {\"cityname\":\"福州\",\"citycode\":\"101230101\"},\n" +
                "    {\"cityname\":\"成都\",\"citycode\":\"101270101\"},\n" +
                "    {\"cityname\":\"济南\",\"citycode\":\"101120101\"},\n" +
                "    {\"cityname\":\"石家庄\",\"citycode\":\"101090101\"},\n" +
                "    {\"cityname\":\"南昌\",\"citycode\":\"101240101\"},\n" +
                "    {\"cityname\":\"昆明\",\"citycode\":\"101290101\"},\n" +
                "    {\"cityname\":\"合肥\",\"citycode\":\"101220101\"},\n" +
                "    {\"cityname\":\"西安\",\"citycode\":\"101110101\"},\n" +
                "    {\"cityname\":\"南宁\",\"citycode\":\"101300101\"},\n" +
                "    {\"cityname\":\"太原\",\"citycode\":\"101100101\"},\n" +
                "    {\"cityname\":\"呼和浩特\",\"citycode\":\"101080101\"},\n" +
                "    {\"cityname\":\"贵阳\",\"citycode\":\"101260101\"},\n" +
                "    {\"cityname\":\"兰州\",\"citycode\":\"101160101\"}],\n" +
                "        \"enhot\":[\n" +
                "    {\"cityname\":\"纽约\",\"citycode\":\"A2459115\"},\n" +
                "    {\"cityname\":\"东京\",\"citycode\":\"A1118370\"},\n" +
                "    {\"cityname\":\"吉隆坡\",\"citycode\":\"A1154781\"},\n" +
                "    {\"cityname\":\"新加坡\",\"citycode\":\"A1062617\"},\n" +
                "    {\"cityname\":\"悉尼\",\"citycode\":\"A1105779\"},\n" +
                "    {\"cityname\":\"渥太华\",\"citycode\":\"A3369\"},\n" +
                "    {\"cityname\":\"首尔\",\"citycode\":\"A1132599\"},\n" +
                "    {\"cityname\":\"伦敦\",\"citycode\":\"A44418\"}]}");

        return json;
    }

    public void preloadAsync(final Context context, final Converter<Void, Integer> onLoaded) {
        // An Activity is replaced by its application context, so the background thread does not
        // hold on to the Activity.
        final Context newContext = context instanceof Activity? context.getApplicationContext(): context;
        // Runs preloadFromAssets on a new thread, and onLoaded is called on that thread.
        // subscribe() has no observer, so nothing is sent back to the caller here.
        Observable.unsafeCreate(subscriber -> preloadFromAssets(newContext, onLoaded, subscriber))
                .subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * Unlike preloadAsync, this checks and sets refreshing on the caller's thread before moving
     * the work to a new thread.
     */
    public void refreshAsync(Context context) {
        final Context newContext = context instanceof Activity? context.getApplicationContext(): context;
        // A call made while a refresh is running returns at once, without queuing another fetch.
        if (refreshing) return;
        refreshing = true;
        Observable.unsafeCreate(subscriber -> refreshOnline(newContext, subscriber))
                .subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe();
    }

}
