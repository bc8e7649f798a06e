/*
 * Date helpers that format and parse the app's date strings and shift dates by days or seconds.
 * Most formatters read fields through a default Calendar, add one to the zero-based month, and pad
 * fields to two characters, either with StringUtil.pad or by hand. Several delegate the current
 * time and sub-formats to AppIcon. The compact parser and display formatter read the first twelve
 * characters of a key as year, month, day, hour and minute. Null dates give an empty string in the
 * Hms, Hm, relative-day, date-or-time and date-time formatters, while the add and is- checks
 * dereference the date directly.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import se.evvitor.sttmobile.util.StringUtil;

public final class DateUtils {

    /**
     * Returned by the formatters when they are given a null date.
     */
    private static final String EMPTY = "";

    private static void doNothing() {
    }

    /**
     * Builds a separate Date from the millisecond value, so changing one does not affect the
     * other; a null argument throws NullPointerException.
     */
    private static Date copyDate(final Date d) {
        return new Date(d.getTime());
    }

    /**
     * Current instant including the time of day, not midnight.
     */
    public static Date today() {
        final Calendar cal = Calendar.getInstance();
        return new Date(cal.getTimeInMillis());
    }

    private static String currentTime() {
        return AppIcon.formatDate(AppIcon.now());
    }

    /**
     * Builds year, month and day with no separators; a null date means AppIcon.now(). Calendar
     * months start at zero, so month index 2 is written as 3 before padding.
     */
    public static String formatCompactDate(final Date d) {
        Date date = d;
        if (date == null)
            date = AppIcon.now();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int y = calendar.get(Calendar.YEAR);
        final int m = calendar.get(Calendar.MONTH) + 1;
        final int d2 = calendar.get(Calendar.DATE);
        return String.valueOf(y) + StringUtil.pad(String.valueOf(m), -2, "0")
                + StringUtil.pad(String.valueOf(d2), -2, "0");
    }

    public static String currentTimestamp() {
        return AppIcon.formatTime(AppIcon.now());
    }

    /**
     * Day, abbreviated month name and 24-hour time in the device's default locale, followed by a
     * tab.
     */
    public static String currentDateTimeLabel() {
        final Date dt = AppIcon.now();
        Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("dd MMM HH:mm");
        return format.format(dt) + "\t";
    }

    /**
     * Same fields as formatCompactDate for the current time, joined with hyphens.
     */
    public static String currentDateIso() {
        final Date d = AppIcon.now();
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        final int y = c.get(Calendar.YEAR);
        final int m = c.get(Calendar.MONTH) + 1;
        final int d2 = c.get(Calendar.DATE);
        return String.valueOf(y) + "-" + StringUtil.pad(String.valueOf(m), -2, "0") + "-"
                + StringUtil.pad(String.valueOf(d2), -2, "0");
    }

    public static String currentTimeHm() {
        final Date d = AppIcon.now();
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        final int h = c.get(Calendar.HOUR_OF_DAY);
        final int min = c.get(Calendar.MINUTE);
        return StringUtil.pad(String.valueOf(h), -2, "0") + ":"
                + StringUtil.pad(String.valueOf(min), -2, "0");
    }

    /**
     * Hours, minutes and seconds are concatenated without separators, each passed through
     * StringUtil.pad to two characters.
     */
    public static String formatTimeHms(final Date date) {
        if (date == null)
            return EMPTY;
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        final int h = cal.get(Calendar.HOUR_OF_DAY);
        final int m = cal.get(Calendar.MINUTE);
        final int s = cal.get(Calendar.SECOND);
        final String sh = StringUtil.pad(String.valueOf(h), -2, "0");
        final String sm = StringUtil.pad(String.valueOf(m), -2, "0");
        final String ss = StringUtil.pad(String.valueOf(s), -2, "0");
        return sh + sm + ss;
    }

    public static String currentDateCode() {
        return AppIcon.formatDateTimeKey(AppIcon.now());
    }

    public static String formatDateTimeCompact(final Date d) {
        return AppIcon.formatDate(d) + AppIcon.formatTime(d);
    }

    /**
     * Compares the day fields with the date one day before AppIcon.now(). A match returns the
     * yesterday resource, or a fixed literal when no Context is given. Anything else, including
     * today, becomes dd/MM: day 7 in month index 0 gives 07/01.
     */
    public static String formatRelativeDay(final Date d, final Context context) {
        if (d == null)
            return EMPTY;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(AppIcon.addDays(AppIcon.now(), -1));

        final boolean same = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
        if (same) {
            String str;
            if (context == null)
                str = "Igår";
            else
                str = context.getResources().getString(R.string.yesterday);
            return str;
        } else {
            // Format dd/MM
            c1 = Calendar.getInstance();
            c1.setTime(d);
            int day = c1.get(Calendar.DATE);
            int month = c1.get(Calendar.MONTH) + 1;
            StringBuilder sb = new StringBuilder();
            if (day < 10)
                sb.append('0');
            sb.append(day);
            sb.append('/');
            if (month < 10)
                sb.append('0');
            sb.append(month);

            return sb.toString();
        }
    }

    /**
     * Dates from today show only HH:mm with an English locale; other days add dd/MM. Both results
     * end with a tab, like currentDateTimeLabel.
     */
    public static String formatDateOrTime(final Date date) {
        if (date == null)
            return "";
        if (AppIcon.isToday(date)) {
            final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            return format.format(date) + "\t";
        } else {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
            return dateFormat.format(date) + "\t";
        }
    }

    /**
     * Formatting with a minute-precision pattern and parsing back drops the seconds and
     * milliseconds from now. If parsing fails, the stack trace is printed and null is returned.
     */
    public static Date currentDateTruncated() {
        final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy HH:mm");
        final Date now = new Date();
        Date date = null;
        try {
            date = format.parse(format.format(now));
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Pads by hand: hour 9 and minute 5 give 09:05.
     */
    public static String formatTimeHm(final Date d) {
        if (d == null)
            return EMPTY;
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        final int h = c.get(Calendar.HOUR_OF_DAY);
        final int m = c.get(Calendar.MINUTE);
        final StringBuilder sb = new StringBuilder();
        if (h < 10) {
            sb.append('0');
        }
        sb.append(h);
        sb.append(':');
        if (m < 10) {
            sb.append('0');
        }
        sb.append(m);
        return sb.toString();
    }

    /**
     * Joins AppIcon's relative-day text, called without a Context, and its short time with a
     * space.
     */
    public static String formatDateTime(final Date d) {
        if (d == null)
            return EMPTY;
        return new StringBuilder(AppIcon.formatRelativeDay(d, null)).append(' ')
                .append(AppIcon.formatShortTime(d)).toString();
    }

    /**
     * Multiplying by 1000L forces long arithmetic, so large day counts do not overflow int. Each
     * day is a fixed 86,400,000 ms span, so -1 moves back exactly 24 hours even across a
     * daylight-saving change.
     */
    public static Date addDays(final Date d, final int days) {
        final Date date = new Date();
        date.setTime(d.getTime() + days * 1000L * 60 * 60 * 24);
        return date;
    }

    /**
     * Same long arithmetic as addDays: 90 seconds adds 90,000 ms.
     */
    public static Date addSeconds(final Date d, final int seconds) {
        final Date date = new Date();
        date.setTime(d.getTime() + seconds * 1000L);
        return date;
    }

    /**
     * Reads characters 0-4 as year, 4-6 as month, 6-8 as day, 8-10 as hour and 10-12 as minute,
     * and ignores anything after. Seconds and milliseconds are never set, so they keep the current
     * time's values from Calendar.getInstance(). Non-digits throw NumberFormatException; a key
     * rejected by AppIcon.isValidKey gives null.
     */
    public static Date parseCompactDateTime(final String s) {
        if (!AppIcon.isValidKey(s)) {
            return null;
        }
        final int year = Integer.parseInt(s.substring(0, 4));
        final int month = Integer.parseInt(s.substring(4, 6));
        final int day = Integer.parseInt(s.substring(6, 8));
        final int hour = Integer.parseInt(s.substring(8, 10));
        final int minute = Integer.parseInt(s.substring(10, 12));
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        final Date date = calendar.getTime();
        return date;
    }

    /**
     * Inserts separators into the same twelve leading characters to give yyyy-MM-dd HH:mm, or
     * returns null when AppIcon.isValidKey rejects the key.
     */
    public static String formatDateTimeDisplay(final String s) {
        if (!AppIcon.isValidKey(s)) {
            return null;
        }
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8)
                + " " + s.substring(8, 10) + ":" + s.substring(10, 12);
    }

    /**
     * Only the length is checked, so any 14-character string passes and null fails.
     */
    public static boolean isValidDateTime(final String key) {
        if (key != null && key.length() == 14) {
            return true;
        }
        return false;
    }

    /**
     * True when the year, month and day match the current device time; a null date throws
     * NullPointerException.
     */
    public static boolean isToday(final Date date) {
        final Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        final Calendar c2 = Calendar.getInstance();
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    /**
     * Same field comparison as isToday, but against the date one day before AppIcon.now().
     */
    public static boolean isYesterday(final Date d) {
        final Calendar c1 = Calendar.getInstance();
        c1.setTime(d);

        final Calendar c2 = Calendar.getInstance();
        c2.setTime(AppIcon.addDays(AppIcon.now(), -1));

        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE));
    }

}
