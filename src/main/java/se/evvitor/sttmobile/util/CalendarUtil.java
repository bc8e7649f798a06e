package se.evvitor.sttmobile.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.evvitor.sttmobile.R;

/**
 * Utility class to turn date objects into date strings
 */
public class CalendarUtil {

	private static final String EMPTY_STRING = "";

	/**
	 * Currently does nothing; no time-diff is stored.
	 * 
	 * @param otherDate
	 */
	@SuppressWarnings("unused")
	public static void setDiff(Date otherDate) {
	}

	/**
	 * Returns a copy of the given date; no time-diff adjustment is applied.
	 * @param date
	 */
	public static Date getAdjustedTime(Date date) {
		// No offset is applied, but a new Date is returned, so changing the result leaves the
		// caller's date untouched.
		long time = date.getTime();
		long adjustedTime = time ;
		return new Date(adjustedTime);
	}

	public static Date getTime() {
		// Get us a calendar
		Calendar cal = Calendar.getInstance();

		// Convert to date and return
		return new Date(cal.getTimeInMillis());
	}

	public static String getDateString() {
		return getDateString(getTime());

	}

	/**
	 * Returns a yyyymmdd formatted date string
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateString(Date date) {

		// A null date falls back to the current time, so this overload never returns an empty
		// string.
		if (null == date) {
			date = getTime();
		}
		// Get date fields
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Build date string
		StringBuffer dateStr = new StringBuffer();
		dateStr.append(String.valueOf(cal.get(Calendar.YEAR)));
		// Calendar.MONTH is zero-based, hence the +1; a negative pad width pads on the left, so 5
		// March 2024 gives "20240305".
		dateStr.append(StringUtil
				.pad(String.valueOf(cal.get(Calendar.MONTH) + 1), -2, "0"));
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.DATE)),
				-2, "0"));

		return dateStr.toString();
	}

	public static String getTimeString() {
		return getTimeString(getTime());
	}

	/**
	 * Gets the current date and time as {day of month} {monthName}
	 * {24-hour}:{minute} followed by a tab
	 * 
	 * @return Date as formatted String
	 */
	public static String getDateAndTimeString() {
		Date dt = getTime();
		if (dt == null) {
			return EMPTY_STRING;
		}
		Calendar cal = Calendar.getInstance();

		String dateAndTime = EMPTY_STRING;
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");

		dateAndTime += sdf.format(dt) + "\t";

		return dateAndTime;
	}

	/**
	 * Gets the current date as yyyy-MM-dd
	 * 
	 * @return Date as formatted String
	 */
	public static String getDateAsString() {
		Date date = getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		StringBuffer dateStr = new StringBuffer();
		dateStr.append(String.valueOf(cal.get(Calendar.YEAR)));
		dateStr.append("-");
		dateStr.append(StringUtil
				.pad(String.valueOf(cal.get(Calendar.MONTH) + 1), -2, "0"));
		dateStr.append("-");
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.DATE)),
				-2, "0"));

		return dateStr.toString();

	}

	/**
	 * Gets the current time as HH:mm
	 * 
	 * @return Date as formatted String
	 */
	public static String getHourMinutes() {
		Date dt = getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		StringBuffer dateStr = new StringBuffer();
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
				-2, "0"));
		dateStr.append(":");
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.MINUTE)),
				-2, "0"));
		return dateStr.toString();
	}

	public static String getTimeString(Date dt) {
		if (dt == null) {
			return EMPTY_STRING;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// Build time string
		StringBuffer dateStr = new StringBuffer();
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
				-2, "0"));
		// Seconds are included with no separators, e.g. 14:30:05 gives "143005".
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.MINUTE)),
				-2, "0"));
		dateStr.append(StringUtil.pad(String.valueOf(cal.get(Calendar.SECOND)),
				-2, "0"));

		return dateStr.toString();
	}

	public static String getDateTimeString() {
		return getDateTimeString(getTime());
	}

	public static String getDateTimeString(Date date) {
		// Eight date digits plus six time digits make the 14-character form that isValidDateString
		// accepts. parseDate reads it back but drops the seconds.
		return getDateString(date) + getTimeString(date);
	}

	public static String getFormattedDate(Date dt, Context ctx) {

		if (dt == null) {
			return EMPTY_STRING;
		}

		if (isYesterday(dt)) {
			// A null context falls back to a built-in literal; getFormattedDateTime always passes
			// null.
			return ctx == null ? "Ig\u00e5r" : ctx.getResources().getString(
					R.string.yesterday);
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int date = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;

		StringBuffer sb = new StringBuffer();
		// Day and month are zero-padded as dd/MM, e.g. 5 March gives "05/03".
		if (date < 10)
			sb.append('0');
		sb.append(date).append('/');
		if (month < 10)
			sb.append('0');
		sb.append(month);

		return sb.toString();

	}

	public static String getFormattedTime(Date dt) {
		if (dt == null) {
			return EMPTY_STRING;
		}
		String dateAndTime = EMPTY_STRING;
		SimpleDateFormat sdf;

		// Today's dates show only the time, other days show the date as well; both forms end with
		// a tab.
		if (isToday(dt)) {
			sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		} else {
			sdf = new SimpleDateFormat("dd/MM HH:mm");
		}
		dateAndTime += sdf.format(dt) + "\t";

		return dateAndTime;
	}

	public static Date getDateWithoutSeconds() {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy HH:mm");
		Date today = new Date();
		String todaystring = sdf.format(today);
		Date withoutseconds = null;
		try {
			// Formatting and re-parsing at minute precision drops seconds and milliseconds. A
			// parse failure is only printed, and null is returned.
			withoutseconds = sdf.parse(todaystring);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return withoutseconds;
	}

	public static String getFormatTime(Date dt) {
		if (dt == null) {
			return EMPTY_STRING;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);

		StringBuffer sb = new StringBuffer();
		if (hours < 10)
			sb.append('0');
		sb.append(hours).append(':');
		if (minutes < 10)
			sb.append('0');
		sb.append(minutes);

		return sb.toString();
	}

	public static String getFormattedDateTime(Date dt) {
		if (dt == null) {
			return EMPTY_STRING;
		}

		StringBuffer sb = new StringBuffer(getFormattedDate(dt, null));
		sb.append(' ').append(getFormattedTime(dt));

		return sb.toString();
	}

	public static Date addDays(Date date, int days) {
		Date newDate = new Date();
		// Adds whole 24-hour periods, not calendar days. The 1000L makes the product a long, so
		// large day counts do not overflow int.
		newDate.setTime(date.getTime() + ((days * 1000L) * 60 * 60 * 24));
		return newDate;
	}

	public static Date addSeconds(Date date, int seconds) {
		Date newDate = new Date();
		// The 1000L promotes the multiplication to long.
		newDate.setTime(date.getTime() + (seconds * 1000L));
		return newDate;

	}

	/**
	 * Parse a date from the yyyyMMddHHmm part of a 14 character date string
	 * 
	 * @param dateTime
	 * @return
	 */
	public static Date parseDate(String dateTime) {
		// Only the length is checked; a non-digit character in the first 12 makes Integer.parseInt
		// throw NumberFormatException.
		if (!isValidDateString(dateTime)) {
			return null;
		}

		// Get the sections
		int year = Integer.parseInt(dateTime.substring(0, 4));
		int month = Integer.parseInt(dateTime.substring(4, 6));
		int day = Integer.parseInt(dateTime.substring(6, 8));
		int hours = Integer.parseInt(dateTime.substring(8, 10));
		int minutes = Integer.parseInt(dateTime.substring(10, 12));

		// Get the calendar
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// The calendar is cleared, so seconds and milliseconds are zero. Characters 12-13 are
		// ignored; "20240305143000" gives 5 March 2024 14:30.
		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);

		// Return the date
		return cal.getTime();
	}

	/**
	 * Reformat the yyyyMMddHHmm part of a 14 character date string as
	 * yyyy-MM-dd HH:mm
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String paresDateString(String dateTime) {
		if (!isValidDateString(dateTime)) {
			return null;
		}

		// "20240305143000" gives "2024-03-05 14:30".
		return dateTime.substring(0, 4) + "-"
				+ dateTime.substring(4, 6) + "-"
				+ dateTime.substring(6, 8) + " "
				+ dateTime.substring(8, 10) + ":"
				+ dateTime.substring(10, 12);

	}

	/**
	 * Checks whether or not a string is non-null and has the 14 characters
	 * expected by the parse methods
	 * 
	 * @param dateString
	 * @return
	 */
	public static boolean isValidDateString(String dateString) {

		// Content is not checked, only non-null and a length of exactly 14.
		return dateString != null && dateString.length() == 14;
	}

	public static boolean isToday(Date date) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);

		Calendar cal2 = Calendar.getInstance();

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);

	}

	public static boolean isYesterday(Date date) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);

		Calendar cal2 = Calendar.getInstance();
		// "Yesterday" is now minus 24 hours, compared by year, month and day of month.
		cal2.setTime(addDays(getTime(), -1));

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);

	}
}
