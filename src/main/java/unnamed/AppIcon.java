/*
 * Pairs an application icon's name and resource ID with the icon's pixel size, read without
 * decoding the full bitmap. Static date helpers make compact keys, such as the 14-character
 * yyyyMMddHHmmss text from formatDateTimeKey that isValidKey, parseKey and formatKey take back in.
 * Other helpers build display labels such as "today", "yesterday" and day/month. No state is
 * shared. Each helper builds a fresh Calendar or SimpleDateFormat in the default time zone, so
 * results depend on the device's zone and clock.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.graphics.BitmapFactory;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import se.evvitor.sttmobile.util.StringUtil;

public class AppIcon {
	public String name;
	public int resourceId;
	public int width;
	public int height;

	private AppIcon(String name, int resourceId, int width, int height) {
		this.name = name;
		this.resourceId = resourceId;
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns null when appName is null or when any step throws; the exception is logged as an
	 * error and not rethrown. Otherwise the int from CommonUtils.j is used as the drawable
	 * resource ID.
	 */
	public static AppIcon load(Context context, String appName) {
		AppIcon icon = null;
		if (appName != null) {
			try {
				int resId = CommonUtils.j(context);
				Logger logger = FabricLogs.getLogger();
				String tag = "Fabric";
				logger.debug(tag, "App icon resource ID is " + resId);
				// get the bounds, without decoding the resource
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeResource returns no bitmap and only fills
				// outWidth and outHeight, so the image is measured without loading its pixels.
				options.inJustDecodeBounds = true;
				// get the width/height
				BitmapFactory.decodeResource(context.getResources(), resId, options);
				icon = new AppIcon(appName, resId, options.outWidth, options.outHeight);
			}
			// load icon failed, just log
			catch (Exception e) {
				Logger logger = FabricLogs.getLogger();
				String tag = "Fabric";
				String msg = "Failed to load icon";
				logger.error(tag, msg, e);
			}
		}
		return icon;
	}

	public AppIcon() { }

    private static final String EMPTY = "";

    private static void doNothing() { }

    /**
     * Builds a new Date from the same millisecond value, so later changes to either Date do not
     * affect the other.
     */
    private static Date copyDate(Date date) {
    	return new Date(date.getTime());
    }
    
    public static Date now() {
    	return new Date(Calendar.getInstance().getTimeInMillis());
    }
    
    private static String currentDateKey() {
    	return formatDate(now());
    }

    public static String formatDate(Date date) {
    	// A null date falls back to the current date here, unlike formatTime, which returns an
    	// empty string for null.
    	if (date == null) { date = now(); }
    	String result = "";
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	// Calendar.MONTH is zero-based, so 1 is added; a MONTH of 0 becomes "01" after padding.
    	// The result has the shape yyyyMMdd.
    	int month = cal.get(Calendar.MONTH)+1;
    	int year = cal.get(Calendar.YEAR);
    	result += String.valueOf(year);
    	result += StringUtil.pad(String.valueOf(month), -2, "0");
    	result += StringUtil.pad(String.valueOf(day), -2, "0");
    	return result;
    }
    
    public static String currentTimeKey() {
    	return formatTime(now());
    }
    
    public static String currentTimeLabel() {
    	Date date = now();
    	Calendar cal = Calendar.getInstance();
    	String result = "";
    	// Uses the default locale, so the month abbreviation follows the device language. A tab is
    	// appended after the formatted text.
    	SimpleDateFormat dateFmt = new SimpleDateFormat("dd MMM HH:mm");
    	result = dateFmt.format(date);
    	result += "\t";
    	
    	return result;
    }
    
    public static String currentDateText() {
    	Date date = now();
    	String result = null;
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int month = cal.get(Calendar.MONTH)+1;
    	int year = cal.get(Calendar.YEAR);
    	result = String.valueOf(year);
    	result += "-";
    	result += StringUtil.pad(String.valueOf(month), -2, "0");
    	result += "-";
    	result += StringUtil.pad(String.valueOf(day), -2, "0");
    	return result;
    }
    
    public static String currentHourMinute() {
    	Date date = now();
    	String result = null;
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	result = StringUtil.pad(String.valueOf(hour), -2, "0");
    	result += ":";
    	result += StringUtil.pad(String.valueOf(minute), -2, "0");
    	return result;
    }
    
    /**
     * Produces HHmmss with a 24-hour clock, the six-character time half of a date-time key, or an
     * empty string for null.
     */
    public static String formatTime(Date date) {
    	String result;
    	if (date == null) {
    		result = "";
    	}
    	else {
    		result = "";
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(date);
    		int hour = cal.get(Calendar.HOUR_OF_DAY);
    		int minute = cal.get(Calendar.MINUTE);
    		int second = cal.get(Calendar.SECOND);
    		result += StringUtil.pad(String.valueOf(hour), -2, "0");
    		result += StringUtil.pad(String.valueOf(minute), -2, "0");
    		result += StringUtil.pad(String.valueOf(second), -2, "0");
    	}
		return result;
    }
    
    public static String currentDateTimeKey() {
    	return formatDateTimeKey(now());
    }
    
    public static String formatDateTimeKey(Date date) {
    	// With a null date, formatDate substitutes today but formatTime returns an empty string.
    	// The result is then only 8 characters long, and isValidKey rejects it.
    	return formatDate(date) + formatTime(date);
    }

    /**
     * A date on the previous calendar day gives a localized "yesterday" string, or a hard-coded
     * label when context is null. Any other date gives day/month as dd/MM, zero-padded by hand,
     * with no year.
     */
    public static String formatRelativeDay(Date date, Context context) {
    	String result;
    	if (date == null) {
    		result = "";
    	}
    	else {
    		Calendar date_cal = Calendar.getInstance();
			date_cal.setTime(date);
			// now, yesterday
    		Calendar yesterday_cal = Calendar.getInstance();
			yesterday_cal.setTime(addDays(now(), -1));
			boolean is_yesterday = date_cal.get(Calendar.YEAR) == yesterday_cal.get(Calendar.YEAR) 
					&& date_cal.get(Calendar.MONTH) == yesterday_cal.get(Calendar.MONTH)
					&& date_cal.get(Calendar.DAY_OF_MONTH) == yesterday_cal.get(Calendar.DAY_OF_MONTH);
			if (is_yesterday) {
				// formatShortTimeWithDay always passes a null context, so on that path the
				// hard-coded label is used.
				result = context == null ? "Igår" : context.getResources().getString(R.string.yesterday);
			}
			else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
	    		int day = cal.get(Calendar.DAY_OF_MONTH);
		    	int month = cal.get(Calendar.MONTH)+1;
		    	StringBuilder buf = new StringBuilder();
		    	if (day < 10) { buf.append('0'); }
		    	buf.append(day);
		    	buf.append('/');
	    		if (month < 10) { buf.append('0'); }
		    	buf.append(month);
	    		result = buf.toString();
			}
    	}
		return result;
    }

    public static String formatShortTime(Date date) {
    	String result;
		if (date == null) {
			result = "";
		}
		else {
			// Today gives HH:mm. Any other day gives dd/MM HH:mm in the default locale. Both forms
			// end with a tab.
			boolean is_today = isToday(date);
			if (is_today) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
				result = sdf.format(date);
				result += "\t";
			}
			else {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
				result = sdf.format(date);
				result += "\t";
			}
		}
		return result;
    }
    public static Date currentDateRounded() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy HH:mm");
        Date date = new Date();
        Date roundedDate = null;
        try {
            // Formatting to minute precision and parsing back drops the seconds and milliseconds.
            // On a ParseException the stack trace is printed and null is returned.
            roundedDate = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return roundedDate;
    }

    public static String formatShortTimeWithDay(Date date) {
    	// The result joins the relative day, a space, and the short time with its trailing tab,
    	// such as dd/MM dd/MM HH:mm for a date that is neither today nor yesterday.
    	return date == null ? "" : new StringBuilder(formatRelativeDay(date, null)).append(' ').append(formatShortTime(date)).toString();
    }

    public static String formatHourMinute(Date date) {
    	String result;
    	if (date == null) {
    		result = "";
    	}
    	else {
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(date);
    		int hour = cal.get(Calendar.HOUR_OF_DAY);
    		int minute = cal.get(Calendar.MINUTE);
    		StringBuilder buf = new StringBuilder();
    		if (hour < 10) { buf.append('0'); }
    		buf.append(hour);
    		buf.append(':');
    		if (minute < 10) { buf.append('0'); }
    		buf.append(minute);
    		result = buf.toString();
    	}
    	return result;
    }

    public static Date addDays(Date date, int days) {
    	Date result = new Date();
    	// The 1000L literal makes the product long, so large day counts do not overflow int. A day
    	// is a fixed 86,400,000 ms, so across a daylight-saving change the result can land one
    	// hour off the same clock time.
    	result.setTime(date.getTime() + days * 1000L * 60 * 60 * 24);
    	return result;
    }
    
    public static Date addSeconds(Date date, int seconds) {
    	Date result = new Date();
    	// Multiplying by 1000L widens to long before the addition, which keeps large second counts
    	// from overflowing int.
    	result.setTime(date.getTime() + seconds * 1000L);
    	return result;
    }
    
    public static Date parseKey(String key) {
    	Date result = null;
    	// Only the length is checked. A 14-character key containing non-digits makes
    	// Integer.parseInt throw NumberFormatException, which propagates to the caller.
    	if (!isValidKey(key)) {
    		result = null;
    	}
    	// parse
    	else {
	    	int year = Integer.parseInt(key.substring(0, 4));
	    	int month = Integer.parseInt(key.substring(4, 6));
	    	int day = Integer.parseInt(key.substring(6, 8));
	    	int hour = Integer.parseInt(key.substring(8, 10));
	    	int minute = Integer.parseInt(key.substring(10, 12));
	    	int second = Integer.parseInt(key.substring(12, 14));
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.YEAR, year);
	    	// month is zero-based in Calendar
	    	cal.set(Calendar.MONTH, month - 1);
	    	cal.set(Calendar.DAY_OF_MONTH, day);
	    	cal.set(Calendar.HOUR_OF_DAY, hour);
	    	cal.set(Calendar.MINUTE, minute);
	    	cal.set(Calendar.SECOND, second);
	    	// getInstance starts at the current moment, so every field is set explicitly; clearing
	    	// milliseconds makes two parses of the same key yield equal Dates. The calendar is
	    	// lenient by default, so a month of 13 rolls into the next year instead of failing.
	    	cal.set(Calendar.MILLISECOND, 0);
	    	result = cal.getTime();
    	}
    	return result;
    }
    /**
     * Format as ISO date with hours:minutes.
     */
    public static String formatKey(String key) {
    	String result;
    	// An invalid key gives null, not an empty string. For a valid key, characters 0-3, 4-5,
    	// 6-7, 8-9 and 10-11 become yyyy-MM-dd HH:mm, and the seconds in 12-13 are dropped.
    	if (!isValidKey(key)) {
    		result = null;
    	}
    	else {
			result = key.substring(0, 4);
			result += '-';
			result += key.substring(4, 6);
			result += '-';
			result += key.substring(6, 8);
			result += ' ';
			result += key.substring(8, 10);
			result += ':';
			result += key.substring(10, 12);
    	}
    	return result;
    }
    
    public static boolean isValidKey(String key) {
    	// Null and any length other than 14 are rejected; the characters themselves are not
    	// checked.
    	boolean result = key != null && key.length() == 14;
    	return result;
    }
    /** Test if the date is today. */
    public static boolean isToday(Date date) {
    	Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		Calendar now_cal = Calendar.getInstance();
		// Compares year, month and day-of-month in the default time zone, so any time on the
		// current calendar day counts as today.
		boolean result = date_cal.get(Calendar.YEAR) == now_cal.get(Calendar.YEAR) 
				&& date_cal.get(Calendar.MONTH) == now_cal.get(Calendar.MONTH)
				&& date_cal.get(Calendar.DAY_OF_MONTH) == now_cal.get(Calendar.DAY_OF_MONTH);
		return result;
	}
    
    public static boolean isYesterday(Date date) {
    	Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		Calendar yesterday_cal = Calendar.getInstance();
		// Yesterday is found by subtracting a fixed 24 hours from now and then comparing calendar
		// fields, the same test formatRelativeDay uses.
		yesterday_cal.setTime(addDays(now(), -1));
		boolean result = date_cal.get(Calendar.YEAR) == yesterday_cal.get(Calendar.YEAR) 
				&& date_cal.get(Calendar.MONTH) == yesterday_cal.get(Calendar.MONTH)
				&& date_cal.get(Calendar.DAY_OF_MONTH) == yesterday_cal.get(Calendar.DAY_OF_MONTH);
		return result;
	}
}
