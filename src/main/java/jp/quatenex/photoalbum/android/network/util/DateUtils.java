/*
 * Formats and parses dates for display and for server exchange. Server timestamps follow one
 * pattern held per thread; getTimeString(long), getTimeLong and getCommentDate all convert through
 * it. getDateString returns either a clock time or a relative label such as minutes or hours ago,
 * with the wording read from the given Context's string resources. Every formatter here uses the
 * device's default time zone and locale.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.content.Context;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.quatenex.photoalbum.android.R;

public class DateUtils {

    public static final int DATE_TYPE_TIME_ONLY = 0;
    public static final int DATE_TYPE_RELATIVE_DATE = 1;

    /**
     * ZZZ writes and reads an RFC 822 offset such as +0900 at the end of the timestamp.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";

    private static final int ONE_MINUTE =     1000 * 60;
    private static final int ONE_HOUR   = 1000 * 60 * 60;
    private static final int ONE_DAY    = 1000 * 60 * 60 * 24;

    /**
     * Each thread gets its own formatter, because a SimpleDateFormat keeps parsing state inside
     * the instance.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        }
    };

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
    private static SimpleDateFormat commentFormat = new SimpleDateFormat("MM/dd HH:mm");

    /**
     * Returns null for any dateType other than the two constants above.
     */
    public static String getDateString(Context context, Date date, int dateType) {
        String result = null;
        switch(dateType) {
        case DATE_TYPE_TIME_ONLY:
            result = getTimeString(context, date);
            break;
        case DATE_TYPE_RELATIVE_DATE:
            result = getRelativeDateString(context, date);
            break;
        }
        return result;
    }

    private static String getTimeString(Context context, Date date) {
        return timeFormat.format(date);
    }


    public static String getTimeString(long timedate){
        StringBuffer buffer = new StringBuffer();
        SimpleDateFormat formatter = threadLocalSimpleDateFormat.get();
        buffer.append(formatter.format(new Date(timedate)));
        return buffer.toString();
    }

    /**
     * Returns 0 when the text does not match the pattern. That is also the epoch instant, so a
     * caller cannot tell a failed parse from that time.
     */
    public static long getTimeLong(String timedate){
        long timedate_long = 0;
        SimpleDateFormat formatter = threadLocalSimpleDateFormat.get();
        try {
            Date d = formatter.parse(timedate);
            timedate_long = d.getTime();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return timedate_long;
    }

    private static String getRelativeDateString(Context context, Date date){
        String result = null;

        Calendar nowCal = Calendar.getInstance();
        Calendar fixCal = Calendar.getInstance();
        // fixCal moves to midnight at the start of today, so the interval from midnight below is
        // positive only when the date lies before today.
        fixCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE), 0, 0, 0);

        long sIntervalFromMidnight = fixCal.getTimeInMillis() - date.getTime();
        long sIntervalFromNow =  nowCal.getTimeInMillis() - date.getTime();

        String replaceStr;
        // Worked example: at 15:30, a date of 14:00 today gives a negative midnight interval and
        // 90 minutes from now, which integer division shows as 1 hour ago. Dates in the future
        // also land in this branch and show as 1 minute ago.
        if (sIntervalFromMidnight <= 0) {
            // same day
            if (sIntervalFromNow <= ONE_MINUTE) {
                // within 1 minute
                replaceStr = "1";
                result = MessageFormat.format(context.getResources().getString(R.string.minutes_ago),
                        Integer.valueOf(replaceStr));
            } else if (sIntervalFromNow <= ONE_HOUR) {
                // within 1 hour
                replaceStr = ((Long) (sIntervalFromNow/ONE_MINUTE)).toString();
                result = MessageFormat.format(context.getResources().getString(R.string.minutes_ago), Long.valueOf(replaceStr));
            } else {
                // more than 1 hour
                replaceStr = ((Long) (sIntervalFromNow/ONE_HOUR)).toString();
                result = MessageFormat.format(context.getResources().getString(R.string.hours_ago), Long.valueOf(replaceStr));
            }
        } else if (sIntervalFromMidnight <= ONE_DAY) {
            // yesterday
            if (sIntervalFromNow < ONE_DAY) {
                // less than 24 hours ago
                replaceStr = ((Long) (sIntervalFromNow/ONE_HOUR)).toString();
                result = MessageFormat.format(context.getResources().getString(R.string.hours_ago), Long.valueOf(replaceStr));
            } else {
                result = context.getResources().getString(R.string.yesterday);
            }
        } else if (sIntervalFromMidnight <= ONE_DAY * 2) {
            // 2 days ago
            result = context.getResources().getString(R.string.two_days_ago);
        } else {
            // Anything more than two days before today's midnight falls back to the yy/MM/dd
            // pattern.
            result = dateFormat.format(Long.valueOf(date.getTime()));
        }
        return result;
    }

    /**
     * Parses a server timestamp and writes it back as MM/dd HH:mm. On a parse failure it prints
     * the stack trace and returns null.
     */
    public static String getCommentDate(Context context, String date){
        SimpleDateFormat formatter = threadLocalSimpleDateFormat.get();
        String result = null;
        Date birthDay = null;
        try {
            birthDay = formatter.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return result;
        }

        result = commentFormat.format(birthDay);
        return result;
    }

}
