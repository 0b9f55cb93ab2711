package com.solnevik.core.ganzhi;

import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;

import java.util.Calendar;

/**
 * The four pillars (year, month, day and hour in stems and branches) of a moment. The year turns
 * at 立春 and the months at the twelve 节 terms.
 */
public class FourPillars {
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static String[] solarTermNames = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
            "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

    public String year;
    public String month;
    public String day;
    public String hour;

    /**
     * Stem and branch of a position in the sixty cycle, 0 = 甲子.
     */
    public static String ganZhi(int index) {
        // Normalises negative indexes; e.g. -1 becomes 59, which is 癸亥.
        index = ((index % 60) + 60) % 60;
        return GAN[index % 10] + ZHI[index % 12];
    }

    public static FourPillars fromCalendar(Calendar calendar) {
        int y = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        // Branch of the month: 小寒 opens 丑, 立春 寅 ... 大雪 子; before 小寒 it is still 子.
        int branch = 0;
        for (int i = 0; i < 24; i += 2) {
            if (dayOfYear >= SolarTermTable.getTermDayOfYear(y, i)) {
                branch = (i / 2 + 1) % 12;
            }
        }
        // Before 立春, the pillar year is the previous year.
        int pillarYear = dayOfYear >= SolarTermTable.getTermDayOfYear(y, 2) ? y : y - 1;
        int yearIndex = pillarYear - 4;
        int yearStem = ((yearIndex % 10) + 10) % 10;
        // The year stem fixes the stem of the 寅 month (a 甲 or 己 year gives 丙), which then advances
        // one per month. (branch + 10) % 12 counts months from 寅.
        int monthStem = ((yearStem % 5) * 2 + 2 + (branch + 10) % 12) % 10;
        long jdn = SolarTermTable.julianDayNumber(y, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // E.g. 2000-01-01, day number 2451545, gives 54, which is 戊午.
        int dayIndex = (int) ((jdn + 49) % 60);
        // 23:00 and 00:xx both map to 子; the day pillar still follows the calendar date.
        int hourBranch = ((calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2) % 12;
        // On a 甲 or 己 day, the 子 hour starts at 甲.
        int hourStem = ((dayIndex % 10) % 5 * 2 + hourBranch) % 10;

        FourPillars pillars = new FourPillars();
        pillars.year = ganZhi(yearIndex);
        pillars.month = GAN[monthStem] + ZHI[branch];
        pillars.day = ganZhi(dayIndex);
        pillars.hour = GAN[hourStem] + ZHI[hourBranch];
        return pillars;
    }

    @Override
    public String toString() {
        return year + "年 " + month + "月 " + day + "日 " + hour + "时";
    }
}
