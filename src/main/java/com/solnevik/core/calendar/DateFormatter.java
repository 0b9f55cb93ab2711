/*
 * Formats a LunarCalendar into text from a pattern string by replacing each run of a repeated
 * pattern letter with a Gregorian field, time-zone text or a lunar name, and leaving other
 * characters in place. formatDate and formatMillis build a LunarCalendar for the given time and
 * hand it to formatCalendar. formatCalendar walks a SpannableStringBuilder copy of the pattern,
 * measures each run and dispatches on its letter to a small helper, which picks the output form
 * from the run length. Text between single quotes is kept literally with its quotes removed, and
 * containsUnquotedChar uses the same quoting rule to test whether a pattern uses a letter outside
 * quotes.
 */
package com.solnevik.core.calendar;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lunar-aware formatting helper.
 * It supports a subset of Android DateFormat patterns plus a few lunar codes.
 */
public class DateFormatter {

    /**
     * Quoting characters
     */
    public static final char QUOTE = '\'';
    /**
     * Date formatting codes
     */
    public static final char MILLISECOND = 'S', SECOND = 's', MINUTE = 'm',
            HOUR_24 = 'k', HOUR_12 = 'h',
            DAY_OF_MONTH = 'd',
            MONTH = 'M',
            WEEKDAY = 'E',
            YEAR = 'y', LUNAR_MONTH = 'L', LUNAR_YEAR_NAME = 'U',
            LUNAR_DAY = 'N', LEAP_MONTH = 'R';

    /**
     * Strips quoting from the builder in place, starting at the quote at pos, and returns how many
     * literal characters remain so the caller can advance past them. Two adjacent quotes become
     * one literal quote, and 1 is returned. Otherwise the opening and closing quotes are deleted
     * and each doubled quote inside collapses to one, so 'o''clock' leaves o'clock and returns 7.
     * An unclosed quote makes the rest of the pattern literal.
     */
    private static int consumeQuotedText(SpannableStringBuilder stringBuilder, int pos, int fmtLength) {
        if (pos + 1 < fmtLength && stringBuilder.charAt(pos + 1) == QUOTE) {
            stringBuilder.delete(pos, pos + 1);
            return 1;
        } else {
            int count = 0;
            stringBuilder.delete(pos, pos + 1);
            // The builder is now one character shorter, so the local bound must shrink to keep
            // charAt in range.
            --fmtLength;

            while (pos < fmtLength) {
                char c = stringBuilder.charAt(pos);
                if (c == QUOTE) {
                    if (pos + 1 >= fmtLength || stringBuilder.charAt(pos + 1) != QUOTE) {
                        // quote is terminator, remove and we're done
                        stringBuilder.delete(pos, pos + 1);
                        break;
                    }

                    stringBuilder.delete(pos, pos + 1);
                    --fmtLength;
                    // Step over the remaining quote so it is not read again as a terminator.
                    ++pos;
                    ++count;
                } else {
                    ++pos;
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * SpannableStringBuilder来格式字符串/时间串
     */
    public static CharSequence formatMillis(CharSequence format, long date) {
        return formatDate(format, new Date(date));
    }


    public static CharSequence formatCalendar(CharSequence inFormat, LunarCalendar c) {
        SpannableStringBuilder s = new SpannableStringBuilder(inFormat);
        int count;
        int fmtLength = inFormat.length();

        // pos advances by count, which is either the length of the inserted text or of an
        // unrecognised run, so replaced output is never rescanned for pattern letters. When a
        // helper returns empty text, count is 0 and the loop rereads the same position, which now
        // holds the next character.
        for (int pos = 0; pos < fmtLength; pos += count) {
            String text;

            char ch = s.charAt(pos);
            if (ch == QUOTE) {
                count = consumeQuotedText(s, pos, fmtLength);
                fmtLength = s.length();
            } else {
                count = 1;

                // Measure the run of identical letters, because its length selects the output
                // form; for example MM pads the month to two digits and M does not.
                while (pos + count < fmtLength && s.charAt(pos + count) == ch) {
                    ++count;
                }

                switch (ch) {
                    case 'H':
                        text = padNumber(c.get(Calendar.HOUR_OF_DAY), count);
                        break;
                    case WEEKDAY:
                        text = weekdayName(c.get(Calendar.DAY_OF_WEEK), count, ch);
                        break;
                    case MINUTE:
                        text = padNumber(c.get(Calendar.MINUTE), count);
                        break;
                    case SECOND:
                        text = padNumber(c.get(Calendar.SECOND), count);
                        break;
                    case MILLISECOND:
                        // The millisecond text ignores the run length, and the whole run of S is
                        // replaced by it.
                        text = c.getMillisecondText();
                        break;
                    case 'z':
                        text = formatTimeZone(c, count);
                        break;
                    case YEAR:
                        text = formatYear(c.get(Calendar.YEAR), count);
                        break;
                    case HOUR_12:
                    case 'K':
                        int hour = c.get(Calendar.HOUR);
                        // HOUR runs from 0 to 11, so midnight and noon print as 12.
                        text = padNumber(hour == 0 ? 12 : hour, count);
                        break;
                    case LUNAR_MONTH:
                        text = formatLunarMonth(c, count);
                        break;
                    case MONTH:
                        text = formatMonthIndex(c.get(Calendar.MONTH), count, ch);
                        break;
                    case LUNAR_YEAR_NAME:
                        text = formatLunarYearName(c, count);
                        break;
                    case LUNAR_DAY:
                        text = formatLunarDayName(c, count);
                        break;
                    case DAY_OF_MONTH:
                        text = padNumber(c.get(Calendar.DAY_OF_MONTH), count);
                        break;
                    case LEAP_MONTH:
                        text = leapMonthMarker(c, count);
                        break;
                    // Unrecognised characters stay as they are, and their whole run is skipped.
                    default:
                        text = null;
                }
                if (text != null) {
                    s.replace(pos, pos + count, text);

                    // Update length of formatting string and re-position
                    count = text.length();
                    fmtLength = s.length();
                }
            }
        }

        // Spans from a Spanned input are carried in the builder, so a SpannedString is returned;
        // plain input comes back as a String.
        if (inFormat instanceof Spanned) {
            return new SpannedString(s);
        } else {
            return s.toString();
        }

    }

    public static CharSequence formatDate(CharSequence inFormat, Date date) {
        // A fresh calendar is built on each call, so no calendar state is shared between
        // formatting calls.
        LunarCalendar c = LunarCalendar.newInstance();
        c.setTime(date);
        return formatCalendar(inFormat, c);
    }

    private static String formatZoneOffset(int offset, int count) {
        // The sign is written separately so that hours and minutes come from the magnitude:
        // -19800000 ms becomes -19800 s, which is 5 hours and 30 minutes, giving -0530.
        offset /= 1000; // milliseconds to seconds
        StringBuilder tb = new StringBuilder();
        if (offset < 0) {
            tb.insert(0, "-");
            offset = -offset;
        } else {
            tb.insert(0, "+");
        }

        int hours = offset / 3600;
        int minutes = (offset % 3600) / 60;

        tb.append(padNumber(hours, 2));
        tb.append(padNumber(minutes, 2));
        return tb.toString();
    }

    private static String weekdayName(int day, int count, int kind) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEK_NAMES from zero.
        // A run of three adds the 星期 prefix, a run of two adds 周, and any other length gives the
        // bare name.
        String weekName = LunarCalendar.WEEK_NAMES[day - 1];

        if (count == 3) {
            return "星期" + weekName;
        }
        if (count == 2) {
            return "周" + weekName;
        }

        return weekName;
    }

    private static String leapMonthMarker(LunarCalendar c, int count) {
        // Outside a leap month this returns an empty string, so the R run disappears from the
        // output.
        return c.isLeapMonth() ? "闰" : "";
    }

    public static String formatLunarMonth(LunarCalendar c, int count) {
        // LL gives the lunar month name, and any other run length gives the month number.
        if (count == 2) {
            return c.getLunarMonthName();
        }
        return String.valueOf(c.getLunarMonth());
    }

    private static String formatLunarDayName(LunarCalendar c, int count) {
        // NN gives the lunar day name, and any other run length gives the day number.
        if (count == 2) {
            return c.getLunarDayName();
        }
        return String.valueOf(c.getLunarDay());
    }

    private static String formatLunarYearName(LunarCalendar c, int count) {
        int y = c.getLunarYear();
        if (y < 1800) {
            return ""; // 农历只支持1800以上的年份
        }
        if (count == 2) {
            String f[] = LunarCalendar.NUMBER_NAMES;
            // UU spells the year one decimal digit at a time through NUMBER_NAMES, in the order
            // thousands, hundreds, tens, units; 1984 looks up indices 1, 9, 8 and 4. Other run
            // lengths use the calendar's own year name.
            return f[(y / 1000)] + f[(y % 1000) / 100] + f[(y % 100) / 10] + f[(y % 10)];
        }
        return c.getLunarYearName();
    }

    private static String formatMonthIndex(int month, int count, int kind) {
        String s;
        // Calendar.MONTH is zero-based, so 0 becomes 1. Only MM pads, so M and MMM both give 3 for
        // the third month.
        month++;
        if (count == 2) {
            s = padNumber(month, 2);
        } else {
            s = String.valueOf(month);
        }
        return s;
    }

    private static String formatTimeZone(Calendar c, int count) {
        TimeZone tz = c.getTimeZone();
        if (count < 2) {
            // Single 'z' - use RFC822 format.
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            return formatZoneOffset(offset, count);
        } else {
            // Two or more z print the zone's short display name, choosing the daylight variant
            // when the daylight offset is non-zero.
            boolean isDst = c.get(Calendar.DST_OFFSET) != 0;
            return tz.getDisplayName(isDst, TimeZone.SHORT);
        }
    }


    private static String formatYear(int year, int count) {
        String s;
        if (count <= 2) {
            // y and yy keep the last two digits, zero-padded, so a remainder of 7 prints 07;
            // longer runs print the full year.
            s = padNumber(year % 100, 2);
        } else if (count == 5) {
            s = String.format(Locale.getDefault(), "%d", year);
        } else {
            s = String.format(Locale.getDefault(), "%d", year);
        }
        return s;
    }

    /**
     * Returns true only if target appears outside quoted text, and false for null. Quoted spans
     * are skipped with quotedSpanLength, so a letter inside quotes, as in 'd', does not count.
     */
    public static boolean containsUnquotedChar(CharSequence text, char target) {
        if (text == null) {
            return false;
        }
        int len = text.length();
        for (int i = 0; i < len; ) {
            char c = text.charAt(i);
            if (c == QUOTE) {
                i += quotedSpanLength(text, i, len);
                continue;
            }
            if (c == target) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Returns the length of the quoted span at pos, including its quotes, so the caller can step
     * past it. A doubled quote counts as 2, and an unclosed quote runs to the end of the text.
     */
    private static int quotedSpanLength(CharSequence text, int pos, int len) {
        if (pos + 1 < len && text.charAt(pos + 1) == QUOTE) {
            return 2;
        }
        int count = 1;
        int i = pos + 1;
        while (i < len) {
            if (text.charAt(i) == QUOTE) {
                count++;
                i++;
                if (i < len && text.charAt(i) == QUOTE) {
                    continue;
                }
                break;
            }
            count++;
            i++;
        }
        return count;
    }

    private static String padNumber(int value, int width) {
        // Zero-pads to at least width digits; wider values are not cut, and the digits follow the
        // default locale.
        return String.format(Locale.getDefault(), "%0" + width + "d", value);
    }
}
