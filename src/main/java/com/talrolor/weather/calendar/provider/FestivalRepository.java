/*
 * Finds the festivals that fall on a date by looking them up in JSON tables, using the solar
 * month-day, the lunar month-day and the weekday's place in the month as keys. It also adds
 * entries computed in code, such as Easter and lunar fast days. reloadData fills the static tables
 * on a background thread under the shared lock and posts true to dataReady when done, and lookups
 * made before that return empty lists. getFestivals does the core work: it gathers matches, drops
 * those below the minimum priority or not yet in effect, and sorts by descending priority. The
 * other methods add seasonal text or solar terms, pick the top entry, or scan the coming year.
 */
package com.talrolor.weather.calendar.provider;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.talrolor.weather.calendar.provider.model.CalendarEntry;
import com.solnevik.core.calendar.Almanac;
import com.solnevik.core.calendar.CalendarBuilder;
import com.solnevik.core.calendar.DateUtils2;
import com.solnevik.core.calendar.LunarCalendar;
import com.solnevik.core.ganzhi.FourPillars;
import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static and shared by every caller; lookups and reloads meet on the lock field.
 */
public class FestivalRepository {
    /**
     * One festival entry, deserialized by fastjson from single-letter keys. Instances that
     * addFestivals returns are shared through festivalCache, so calling withTouchState or
     * withQueryKey on one changes it for every later lookup that hits the same cache key.
     */
    public static class Festival {
        @JSONField(name = "V")
        public String name;
        @JSONField(name = "P")
        public int priority;
        @JSONField(name = "Y")
        public int year;
        @JSONField(name = "K")
        public String queryKey;
        @JSONField(name = "L")
        public String secondaryKey;

        @Override
        public String toString() {
            return "Festival{" +
                    "name='" + name + '\'' +
                    ", p=" + priority +
                    ", year=" + year +
                    ", queryKey='" + queryKey + '\'' +
                    ", key2='" + secondaryKey + '\'' +
                    ", mTouchPoint=" + touchPoint +
                    '}';
        }

        /**
         * These three fields are skipped when reading and writing JSON, so they only hold
         * in-memory state set by withTouchState.
         */
        @JSONField(serialize = false, deserialize = false)
        public int touchIndex;

        @JSONField(serialize = false, deserialize = false)
        public boolean touchFlag;


        @JSONField(serialize = false, deserialize = false)
        public Point touchPoint = new Point();

        public Festival() {
        }

        public Festival(String n, int priority, int year) {
            this.name = n;
            this.priority = priority;
            this.year = year;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so an entry with no L value falls back to
         * name.
         */
        public String getDisplayName() {
            if (TextUtils.isEmpty(secondaryKey)) {
                return name;
            } else {
                return secondaryKey;
            }
        }

        /**
         * Returns this so the call can be chained onto a constructor, as withQueryKey is at the
         * call sites below.
         */
        public Festival withTouchState(int index, boolean hasChanged) {
            this.touchIndex = index;
            this.touchFlag = hasChanged;
            return this;
        }

        public Festival withQueryKey(String queryKey) {
            this.queryKey = queryKey;
            return this;
        }
    }


    /**
     * Posted true from the loader thread after each reload finishes and never set false here, so
     * observers only ever see it turn true.
     */
    private static MutableLiveData<Boolean> dataReady = new MutableLiveData<>();
    public static MutableLiveData<Boolean> getDataReadyData() {
        return dataReady;
    }

    /**
     * festivalJson follows the current locale, while festivalBeforeJson is read under one fixed
     * name whatever the locale is. vocationJson maps yyyyMMdd strings to ints.
     */
    private static JSONObject festivalJson;
    private static JSONObject festivalBeforeJson;
    /**
     * Starts empty so the first reloadData call does not match the default locale and does load.
     */
    private static String loadedLocale = "";
    private static JSONObject vocationJson;

    /**
     * These fixed entries are added by getFestivals itself rather than read from JSON. Their
     * priority alone decides whether a given rank keeps them.
     */
    private static Festival guanyinFast = new Festival("观音斋", 5, 1899);
    private static Festival sixFastDays = new Festival("六斋", 3, 1899);
    private static Festival dizangFast = new Festival("地藏斋", 3, 1899);
    private static Festival newFullMoonFast = new Festival("朔望斋", 4, 1899);
    private static Festival monthFast = new Festival("月斋", 5, 1899);
    private static Festival goodFriday = new Festival("受难日", 10, 1900);
    private static Festival easterDay = new Festival("复活节", 6, 1900);

    private static String locale = "ZH_CN";
    private static boolean useAltFestivals = false;

    static final Object lock = new Object();

    /**
     * Cache key is type + date key + "_" + V value. For example, an S entry for key "0101" is
     * stored under "S0101_" followed by its name. calendarCache holds one Easter date per year.
     */
    private static HashMap<String, Festival> festivalCache = new HashMap<>();
    private static HashMap<Integer, Calendar> calendarCache = new HashMap<>(10);

    /**
     * Reads festivalJson[type][key] as an array. The first time a type, key and V combination is
     * seen, that element is deserialized and cached, and later calls reuse the cached object
     * without reading the JSON again. A missing type or key adds nothing.
     */
    public static void addFestivals(JSONObject festivalJson, ArrayList<Festival> arr, int year, String key, String type, int rank) {
        JSONObject jsonObject = festivalJson.getJSONObject(type);
        String hashKeyTail = type + key + "_";
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    String value = jsonArray.getJSONObject(i).getString("V");
                    final String hashKey = hashKeyTail + value;
                    Festival festival;
                    if (festivalCache.containsKey(hashKey)) {
                        festival = festivalCache.get(hashKey);
                    } else {
                        festival = jsonArray.getObject(i, Festival.class);
                        festivalCache.put(hashKey, festival);
                    }
                    // Entries are cached even when filtered out. An entry is kept only when its
                    // year is at or before the requested year, so an entry with year 1950 is
                    // absent for dates in 1949.
                    if (festival != null && festival.year <= year && festival.priority >= rank) {
                        arr.add(festival);
                    }
                }
            }
        }
    }

    /**
     * Builds three keys from the date: key is the solar month and day, key2 is the almanac prefix
     * plus the lunar month and day, and key3 joins the month, the weekday's ordinal in the month
     * and the weekday minus one. subArr holds extra entries appended unfiltered.
     */
    public static ArrayList<Festival> getFestivals(final Calendar calendar, boolean excludeAltFestivals, int rank, Festival... subArr) {
        // The lock is held for the whole lookup so reloadData cannot swap tables mid-call and the
        // plain HashMap caches are not used concurrently.
        synchronized (lock) {
            final ArrayList<Festival> arr = new ArrayList<>();
            final CalendarBuilder calendarWrapper = CalendarBuilder.wrap(calendar);
            final Almanac almanac = calendarWrapper.toAlmanac();
            final int year = calendarWrapper.getYear();
            String key = String.format("%02d%02d", calendarWrapper.getMonth(), calendarWrapper.getDayOfMonth());
            String key2 = almanac.getKeyPrefix() + String.format("%02d%02d", almanac.getLunarMonth(), almanac.getLunarDay());
            String key3 = String.format("%02d%d%d", calendarWrapper.getMonth(), calendarWrapper.getDayOfWeekInMonth(), calendarWrapper.getDayOfWeek() - 1);

            // Passing excludeAltFestivals forces the locale-table branch even when useAltFestivals
            // is set.
            if (excludeAltFestivals || !useAltFestivals) {
                if (festivalJson == null || festivalJson.isEmpty()) return arr;
                addFestivals(festivalJson, arr, year, key2, "L", rank);
                // On the last day of a lunar month, entries stored two days further on are also
                // read, so ones keyed past this month's end still appear. On day 30 of a 30-day
                // month, key day 32 is read as well.
                if (almanac.getLunarDay() == almanac.getDaysInMonth()) {
                    String key4 = almanac.getKeyPrefix() + String.format("%02d%02d", almanac.getLunarMonth(), almanac.getLunarDay() + 2);
                    addFestivals(festivalJson, arr, year, key4, "L", rank);
                }
                // Together with the check above, day 29 of a 29-day month reads days 29, 30 and
                // 31.
                if (almanac.getLunarDay() == 29 && almanac.getDaysInMonth() == 29) {
                    String key4 = almanac.getKeyPrefix() + String.format("%02d%02d", almanac.getLunarMonth(), almanac.getLunarDay() + 1);
                    addFestivals(festivalJson, arr, year, key4, "L", rank);
                }
                addFestivals(festivalJson, arr, year, key, "S", rank);
                addFestivals(festivalJson, arr, year, key3, "W", rank);
                // Day plus 7 beyond the month's length means no later same weekday this month. In
                // a 31-day month, day 25 gives 32 > 31.
                int maximum = calendarWrapper.getActualMaximum(Calendar.DAY_OF_MONTH);
                // On the last of its weekday in the month, entries for the
                // next weekday ordinal are also gathered, so a rule for a fifth week that this
                // month lacks falls on its fourth.
                if (calendarWrapper.getDayOfMonth() + 7 > maximum) {
                    String key5 = String.format("%02d%d%d", calendarWrapper.getMonth(), calendarWrapper.getDayOfWeekInMonth() + 1, calendarWrapper.getDayOfWeek() - 1);
                    addFestivals(festivalJson, arr, year, key5, "W", rank);
                }

                // Easter and the day that daysBetween reports as -2 from it are added only on this
                // branch. The date comes from the per-year cache.
                Calendar easter = computeEaster(year);
                if (DateUtils2.isSameDay(easter, calendar) && easterDay.priority >= rank) {
                    arr.add(easterDay);
                } else if (DateUtils2.daysBetween(easter, calendar) == -2) {
                    if (goodFriday.priority >= rank) {
                        arr.add(goodFriday);
                    }
                }
            } else {
                // With no alternate table the list is returned empty, without the subArr extras.
                if (festivalBeforeJson == null || festivalBeforeJson.isEmpty()) {
                    return arr;
                }
                addFestivals(FestivalRepository.festivalBeforeJson, arr, year, key2, "L", rank);

                if (almanac.getLunarDay() == 29 && almanac.getDaysInMonth() == 29) {
                    String key4 = almanac.getKeyPrefix() + String.format("%02d%02d", almanac.getLunarMonth(), almanac.getLunarDay() + 1);
                    addFestivals(FestivalRepository.festivalBeforeJson, arr, year, key4, "L", rank);
                }
                if (almanac.getLunarDay() == almanac.getDaysInMonth()) {
                    String key4 = almanac.getKeyPrefix() + String.format("%02d%02d", almanac.getLunarMonth(), almanac.getLunarDay() + 2);
                    addFestivals(FestivalRepository.festivalBeforeJson, arr, year, key4, "L", rank);
                }

                // The fast days below are derived only from the lunar month, day and month length,
                // and each is added only if its priority meets rank.
                int lunarMonth = almanac.getLunarMonth();
                int lunarDay = almanac.getLunarDay();
                int lunarMonthDays = almanac.getDaysInMonth();
                if ((lunarMonth == 1 || lunarMonth == 5 || lunarMonth == 9) && lunarDay == 1 && monthFast.priority >= rank) {
                    arr.add(monthFast);
                }
                if ((lunarDay == 1 || lunarDay == 15) && newFullMoonFast.priority >= rank) {
                    arr.add(newFullMoonFast);
                }
                if (lunarDay == 1 || lunarDay == 8 || lunarDay == 14 || lunarDay == 15 || lunarDay == 18 || lunarDay == 23 || lunarDay == 24 || lunarDay == 28 || lunarDay == 29 || lunarDay == 30) {
                    if (dizangFast.priority >= rank) {
                        arr.add(dizangFast);
                    }
                }
                if (lunarDay == 8 || lunarDay == 14 || lunarDay == 15 || lunarDay == 23 || lunarDay == 28 || lunarDay == 29 || lunarDay == 30) {
                    // Day 28 is dropped in 30-day months. That gives days 8, 14, 15, 23, 29 and 30
                    // there, and 8, 14, 15, 23, 28 and 29 in a 29-day month, where day 30 never
                    // occurs.
                    if (lunarMonthDays != 30 || lunarDay != 28) {
                        if (sixFastDays.priority >= rank) {
                            arr.add(sixFastDays);
                        }
                    }
                }
                // A fixed set of lunar month/day pairs. The inner parentheses group only ORs, so
                // they do not change the result.
                if ((lunarMonth == 1 && lunarDay == 8) || (lunarMonth == 2 && lunarDay == 7) || (lunarMonth == 2 && lunarDay == 9) || (lunarMonth == 2 && lunarDay == 19) || (lunarMonth == 3 && lunarDay == 3) || (lunarMonth == 3 && lunarDay == 6) || ((lunarMonth == 3 && lunarDay == 13) || (lunarMonth == 4 && lunarDay == 22) || (lunarMonth == 5 && lunarDay == 3) || (lunarMonth == 5 && lunarDay == 17) || (lunarMonth == 6 && lunarDay == 16) || (lunarMonth == 6 && lunarDay == 18) || (lunarMonth == 6 && lunarDay == 19) || (lunarMonth == 6 && lunarDay == 23) || (lunarMonth == 7 && lunarDay == 13) || (lunarMonth == 8 && lunarDay == 16) || (lunarMonth == 9 && lunarDay == 19) || (lunarMonth == 9 && lunarDay == 23) || (lunarMonth == 10 && lunarDay == 2) || (lunarMonth == 11 && lunarDay == 19) || (lunarMonth == 11 && lunarDay == 24) || (lunarMonth == 12 && lunarDay == 25))) {
                    if (guanyinFast.priority >= rank) {
                        arr.add(guanyinFast);
                    }
                }

            }
            // Extras skip the year and rank filters but still take part in the sort.
            if (subArr != null) {
                arr.addAll(Arrays.asList(subArr));
            }
            // Highest priority first. Collections.sort is stable, so equal priorities keep the
            // order in which they were added.
            Collections.sort(arr, new Comparator<Festival>() {
                @Override
                public int compare(Festival o1, Festival o2) {
                    return o2.priority - o1.priority;
                }
            });
            return arr;
        }
    }

    /**
     * Adds one priority-8 entry for LunarCalendar's seasonal text, preferring the fu text when
     * both texts are set. Because extras bypass the rank filter, this entry appears even when rank
     * is above 8.
     */
    public static ArrayList<Festival> getFestivalsWithDayInfo(Calendar calendar, boolean excludeAltFestivals, int rank) {
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String fuText = lunarCalendar.getFuText();
        String nineDayText = lunarCalendar.getNineDayText();
        if (!TextUtils.isEmpty(fuText)) {
            return getFestivals(calendar, excludeAltFestivals, rank, new Festival(fuText, 8, 0).withQueryKey("三伏"));
        } else if (!TextUtils.isEmpty(nineDayText)) {
            return getFestivals(calendar, excludeAltFestivals, rank, new Festival(nineDayText, 8, 0).withQueryKey("数九"));
        }
        return getFestivals(calendar, excludeAltFestivals, rank);
    }

    /**
     * The solar term is appended with default priority 0 after the sorted festivals. Reversing
     * then puts the term first and the festivals in ascending priority.
     */
    public static List<Festival> getFestivalList(Calendar calendar, boolean excludeAltFestivals, int rank) {
        List<Festival> festivalList = getFestivalsWithDayInfo(calendar, excludeAltFestivals, rank);
        if (festivalList == null) festivalList = new ArrayList<>();

        String termName = LunarCalendar.from(calendar).getSolarTermName();
        if (!TextUtils.isEmpty(termName)) {
            Festival festival = new Festival();
            festival.name = termName;
            festivalList.add(festival);
        }
        //反转列表
        Collections.reverse(festivalList);
        return festivalList;
    }


    /**
     * The Calendar returned is the cached instance, so callers that change it would alter later
     * results for that year.
     */
    private static Calendar computeEaster(final int year) {
        if (calendarCache.containsKey(year)) {
            return calendarCache.get(year);
        }

        //高斯算法计算复活节日期
        int cycle = year % 19;
        int leap = year % 4;
        int week = year % 7;
        int moon = (cycle * 19 + 24) % 30;
        // For 2024, cycle=10, moon=4 and offset=9, which gives
        // March 31.
        int offset = moon + (leap * 2 + week * 4 + moon * 6 + 5) % 7;
        // Gauss's exceptions: April 26 becomes April 19, and April 25 with moon 28 April 18.
        if (offset == 35 || offset == 34 && moon == 28)
            offset -= 7;

        // Offsets 0 to 9 map to March 22 to 31, and 10 upward to April 1 onward. For example,
        // offset 10 gives April 1.
        GregorianCalendar easter;
        if (offset < 10)
            easter = new GregorianCalendar(year, Calendar.MARCH, offset + 22);
        else
            easter = new GregorianCalendar(year, Calendar.APRIL, offset - 9);
        calendarCache.put(year, easter);
        return easter;
    }

    /**
     * Passes false, so useAltFestivals alone decides which table is used.
     */
    public static Festival getTopFestival(Calendar calendar, int rank) {
        return getFirstFestival(calendar, false, rank);
    }

    public static Festival getFirstFestival(Calendar calendar, boolean excludeAltFestivals, int rank) {
        ArrayList<Festival> festivals = getFestivals(calendar, excludeAltFestivals, rank);
        // The list is sorted by descending priority, so index 0 is the best match. The method
        // returns null when no entry passes rank.
        if (festivals != null && !festivals.isEmpty() && festivals.get(0).priority >= rank) {
            return festivals.get(0);
        }
        return null;
    }

    /**
     * Returns -1 both when the table is not loaded yet and when the date is absent. Keys look like
     * "20240501".
     */
    public static int getVocationIndex(String date) {
        if (vocationJson == null) {
            return -1;
        }
        if (vocationJson.containsKey(date)) {
            return vocationJson.getIntValue(date);
        } else {
            return -1;
        }

    }

    public static int getVocationIndexForDate(Calendar calendar) {
        String date = DateUtils2.formatCalendar(calendar, "yyyyMMdd");
        return getVocationIndex(date);
    }

    /**
     * Fields are set before the cache is cleared. reloadData skips the reload when loadedLocale
     * already equals the new locale, so changing only useAlt clears the cache without reloading.
     */
    public static void switchLocale(Context context, String loc, boolean useAlt) {
        locale = loc;
        useAltFestivals = useAlt;
        synchronized (lock) {
            festivalCache.clear();
        }
        reloadData(context, false);
    }

    /**
     * Ignores the loadedLocale check and re-reads all three tables, without clearing
     * festivalCache.
     */
    public static void forceReload(Context context) {
        reloadData(context, true);
    }

    /**
     * No reload is needed here, since both the locale and alternate tables are loaded on every
     * reload.
     */
    public static void setUseAltFestivals(boolean use) {
        useAltFestivals = use;
    }

    /**
     * termList receives 24 consecutive solar terms. result gets the two marked terms at their day
     * offsets plus festivals of priority 10 or more, and lowPriorityList gets those from 6 to 9.
     */
    public static void collectYearEvents(List<CalendarEntry> result, List<CalendarEntry> termList, List<CalendarEntry> lowPriorityList) {
        LunarCalendar lunarCalendar = LunarCalendar.freshInstance();
        addSolarTerms(lunarCalendar.getYear(),termList);
        int dayOfYear = lunarCalendar.getZeroBasedDayOfYear();
        int year = lunarCalendar.getYear();
        // Terms 6 and 23 are turned into a day offset from today. A term that has already passed
        // takes next year's day plus the days remaining this year.
        int t1 = SolarTermTable.getTermDayOfYear(year, 6);
        int t2 = SolarTermTable.getTermDayOfYear(year, 23);
        //计算距今天的天数,已过则取下一年
        if(t1<dayOfYear){
            // Worked case: in a 365-day year, if today is zero-based day 300 and next year's term
            // falls on day 80, then t1 = 80 + 65 = 145.
            t1 = SolarTermTable.getTermDayOfYear(year+1, 6)+(lunarCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)-dayOfYear);
        }else{
            t1-=dayOfYear;
        }
        if(t2<dayOfYear){
            t2 = SolarTermTable.getTermDayOfYear(year+1, 23)+(lunarCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)-dayOfYear);
        }else{
            t2-=dayOfYear;
        }
        // Scans 365 days from today. Only the solar-date table is used, which means excludeAltFestivals
        // is true. Priority 10 and above goes to result, 6 to 9 goes to lowPriorityList, and
        // duplicates are skipped through equals.
        for (int i = 0; i < 365; i++) {
            LunarCalendar c = lunarCalendar.plusDays(i);
            // Rank 0 returns every priority, and the split into the two lists happens below.
            // Offsets of 365 or more never match i.
            List<Festival> festivals = getFestivals(c, true, 0);
            if (i == t1) {
                CalendarEntry item = new CalendarEntry();
                item.setTitle(FourPillars.solarTermNames[6]);
                item.setDate(c);
                item.setDisplayDate(item.getDate());
                result.add(item);
            }
            if (i == t2) {
                CalendarEntry item = new CalendarEntry();
                item.setTitle(FourPillars.solarTermNames[23]);
                item.setDate(c);
                item.setDisplayDate(item.getDate());
                result.add(item);
            }
            for (Festival f : festivals) {
                CalendarEntry entry = new CalendarEntry(f, c);
                if (f.priority >= 10) {
                    if (!result.contains(entry))
                        result.add(entry);
                } else if (f.priority >= 6) {
                    if (!lowPriorityList.contains(entry))
                        lowPriorityList.add(entry);
                }
            }
        }
    }

    /**
     * Finds the term index in effect on the year's current zero-based day, then lists 24 terms
     * from it, wrapping past index 23 into the next year. For firstTerm 20, i = 4 gives index 0 of
     * year + 1. A result of -1 adds nothing.
     */
    private static void addSolarTerms(int year,List<CalendarEntry> termList) {
        LunarCalendar cal = LunarCalendar.freshInstance();
        cal.setYear(year);
        int firstTerm = SolarTermTable.findTermIndex(year, cal.getZeroBasedDayOfYear());
        if(firstTerm==-1){
            return;
        }
        for (int i = 0; i < 24; i++) {
            int term = i + firstTerm;
            int termIndex = term;
            int termYear = year;
            if (term > 23) {
                termIndex = term - 24;
                termYear++;
            }
            CalendarEntry cTerm = new CalendarEntry();
            cTerm.setTitle(FourPillars.solarTermNames[termIndex]);
            cTerm.setDate(new LunarCalendar(termYear, SolarTermTable.getTermDayOfYear(termYear, termIndex)));
            cTerm.setDisplayDate(cTerm.getDate());
            termList.add(cTerm);
        }
    }

    /**
     * The first check avoids starting a thread when nothing changed. It is repeated under the lock
     * because another loader may have finished in between. postValue is used because this runs off
     * the main thread.
     */
    public static void reloadData(final Context context, final boolean force) {
        if (loadedLocale.equals(locale) && !force) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (loadedLocale.equals(locale) && !force) {
                        return;
                    }
                    vocationJson = OnlineConfigManager.getInstance().getConfigObject(context, "Vocation_" + locale);
                    festivalJson = OnlineConfigManager.getInstance().getConfigObject(context, "Festival_" + locale);
                    festivalBeforeJson = OnlineConfigManager.getInstance().getConfigObject(context, "Festival_BEF_FL");
                    loadedLocale = locale;
                    dataReady.postValue(true);
                }
            }
        }.start();
    }
}
