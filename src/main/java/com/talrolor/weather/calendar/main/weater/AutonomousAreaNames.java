package com.talrolor.weather.calendar.main.weater;

/**
 * Shortens autonomous area names to their common form: "广西壮族自治区" gives "广西",
 * "延边朝鲜族自治州" gives "延边", "双江拉祜族佤族布朗族傣族自治县" gives "双江".
 */
public class AutonomousAreaNames {
    private static final AutonomousAreaNames INSTANCE = new AutonomousAreaNames();

    /** The five autonomous regions by their full names. */
    private static final String[][] REGIONS = {
            {"内蒙古自治区", "内蒙古"}, {"广西壮族自治区", "广西"}, {"西藏自治区", "西藏"},
            {"宁夏回族自治区", "宁夏"}, {"新疆维吾尔自治区", "新疆"}};

    /** Ethnic names as they stand before "族" in area names, longest first where one ends another. */
    private static final String[] ETHNIC_NAMES = {
            "柯尔克孜", "乌孜别克", "维吾尔", "哈萨克", "达斡尔", "鄂温克", "鄂伦春", "塔吉克", "塔塔尔",
            "俄罗斯", "蒙古", "布依", "朝鲜", "土家", "哈尼", "傈僳", "拉祜", "东乡", "纳西", "景颇",
            "仫佬", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "普米", "保安", "裕固", "独龙", "门巴",
            "珞巴", "基诺", "阿昌", "德昂", "赫哲", "高山", "回", "藏", "苗", "彝", "壮", "满", "侗",
            "瑶", "白", "傣", "黎", "佤", "畲", "水", "土", "羌", "怒", "京", "各"};

    public static AutonomousAreaNames getInstance() {
        return INSTANCE;
    }

    public String trimRegion(String name) {
        for (String[] region : REGIONS) {
            // Only exact full names match here; anything else falls through to the generic trim.
            if (region[0].equals(name)) {
                return region[1];
            }
        }
        // A null name comes back as null, and a name without the suffix comes back unchanged.
        return trim(name, "自治区");
    }

    public String trimCounty(String name) {
        return trim(name, "自治县");
    }

    public String trimPrefecture(String name) {
        return trim(name, "自治州");
    }

    /** Drops the suffix, then each "<ethnic name>族" from the end. */
    private String trim(String name, String suffix) {
        if (name == null || !name.endsWith(suffix)) {
            return name;
        }
        String base = name.substring(0, name.length() - suffix.length());
        // Several names are stripped in turn: "双江拉祜族佤族布朗族傣族" loses 傣族, 布朗族, 佤族 and 拉祜族, leaving
        // "双江".
        while (base.endsWith("族")) {
            String rest = base.substring(0, base.length() - 1);
            String ethnic = null;
            for (String e : ETHNIC_NAMES) {
                // At least one character must stay before the ethnic name, so a base made only of
                // one ethnic name is not trimmed to empty.
                if (rest.endsWith(e) && rest.length() > e.length()) {
                    ethnic = e;
                    break;
                }
            }
            if (ethnic == null) {
                // A name before "族" that is not in the list stops the loop, leaving that "族" in
                // place.
                break;
            }
            base = rest.substring(0, rest.length() - ethnic.length());
        }
        return base;
    }
}
