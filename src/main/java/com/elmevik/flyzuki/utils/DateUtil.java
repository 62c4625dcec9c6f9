package com.elmevik.flyzuki.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: Jira date parsing, comparing and the texts shown for dates.
 */
public class DateUtil {

    private static final long WEEK = 7 * DateUtils.DAY_IN_MILLIS;

    /**
     * Parses a Jira date-time (JsonableImpl.DATE_FORMAT) or date (SHORT_DATE_FORMAT); null if it
     * is neither.
     */
    public static Date parseDate(String value) {
        return new JsonableImpl.JiraDateFormat().parse(value, new ParsePosition(0));
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Copies the given Calendar fields of source into target and returns the result.
     */
    public static Date setDateValues(Date source, Date target, int... fields) {
        Calendar from = Calendar.getInstance();
        from.setTime(source);
        Calendar to = Calendar.getInstance();
        to.setTime(target != null ? target : source);
        for (int field : fields) {
            to.set(field, from.get(field));
        }
        return to.getTime();
    }

    /**
     * Orders dates ascending; null comes before any date.
     */
    public static int compare(Date lhs, Date rhs) {
        if (lhs == null || rhs == null) {
            return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
        }
        return lhs.compareTo(rhs);
    }

    /**
     * The later of the two (the first when equal); a null is skipped.
     */
    public static Date max(Date first, Date second) {
        return compare(first, second) >= 0 ? first : second;
    }

    /**
     * How long before now the date is, e.g. "5 minutes ago".
     */
    public static String dateDifference(Date now, Date date) {
        return date == null ? null : DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The date's medium form; null for no date (an empty date field).
     */
    public static String onlyDate(Date date) {
        return date == null ? null : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String hhMM(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static String hhMMAMPM(Date date) {
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * The date and time; null for no date (an empty date-time field).
     */
    public static String dateAndHhMMAMPM(Date date) {
        return date == null ? null : onlyDate(date) + " " + hhMMAMPM(date);
    }

    /**
     * The weekday within the last week, otherwise the date; then the time.
     */
    public static String dayOrDateAndHhMMAMPM(Date date) {
        String day = isWithinLastWeek(date) ? new SimpleDateFormat("EEEE").format(date) : onlyDate(date);
        return day + " " + hhMMAMPM(date);
    }

    /**
     * The time for today, the weekday within the last week, otherwise the date.
     */
    public static String hourOrDayOrDate(Date date) {
        if (DateUtils.isToday(date.getTime())) {
            return hhMMAMPM(date);
        }
        return isWithinLastWeek(date) ? new SimpleDateFormat("EEE").format(date)
                : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    private static boolean isWithinLastWeek(Date date) {
        long age = System.currentTimeMillis() - date.getTime();
        return age >= 0 && age < WEEK;
    }
}
