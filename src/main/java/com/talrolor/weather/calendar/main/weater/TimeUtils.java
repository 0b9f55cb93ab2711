package com.talrolor.weather.calendar.main.weater;

import com.solnevik.core.calendar.LunarCalendar;

import java.util.concurrent.TimeUnit;

public class TimeUtils {
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * 获取时间，使用当前时间加上 offset。
     *
     * @param offset   时间公差
     * @param timeUnit 时间公差单位
     * @return 时间戳
     */
    public static long getMillisFromNow(int offset, TimeUnit timeUnit) {
        return System.currentTimeMillis() + timeUnit.toMillis(offset);
    }

    /**
     * 获取一天开始的时间戳，如 offset 为 1 则表示明天 0 点的时间戳。
     *
     * @param offset 时间公差，单位天。
     * @return 时间戳。
     */
    public static long getDayStartMillis(int offset) {
        // Uses local midnight from LunarCalendar, unlike daysBetween and isToday, which round to
        // UTC day boundaries.
        LunarCalendar calendar = new LunarCalendar();
        calendar.clearTime();
        calendar.addDays(offset);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取两个时间公差天
     *
     * @param t1 时间戳
     * @param t2 时间戳
     */
    public static long daysBetween(long t1, long t2) {
        // Both stamps are floored to UTC days first, so 23:59 and 00:01 UTC of the next day give
        // 1; a negative result means t2 is earlier.
        return (t2 / ONE_DAY_MILLIS * ONE_DAY_MILLIS - t1 / ONE_DAY_MILLIS * ONE_DAY_MILLIS) / ONE_DAY_MILLIS;
    }

    /**
     * 判断是否为今日
     *
     * @param millis 时间戳
     */
    public static boolean isToday(long millis) {
        // Compares UTC days, so near local midnight in non-UTC zones this can disagree with the
        // local date.
        return millis / ONE_DAY_MILLIS * ONE_DAY_MILLIS == System.currentTimeMillis() / ONE_DAY_MILLIS * ONE_DAY_MILLIS;
    }
}
