/*
 * Extends Android's DateUtils with calendar-day checks and two formatters for relative timestamps.
 * The static checks compare year and day of year in the default time zone. The instance formatters
 * combine those checks with static labels, falling back to SimpleDateFormat patterns in English.
 * Get the object through getInstance before formatting, since the labels are assigned only there.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils extends DateUtils{

    /**
     * 24*60*60*1000 is 86,400,000. It is computed in int arithmetic, which stays within int range,
     * before widening to long.
     */
    public static final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";

    private static DateTimeUtils instance;

    private static String timestampLabelJustNow;
    private static String timestampLabelMinutesAgo;

    private static String timestampLabelToday;
    private static String timestampLabelYesterday;
    private static String timestampLabel2DaysAgo;
    private static String timestampLabel3DaysAgo;

    public static DateTimeUtils getInstance(Context context) {
        // Creates the instance lazily and assigns the labels only on this first call. Because the
        // labels are static, every caller shares them.
        if (instance == null) {
            instance = new DateTimeUtils();

            timestampLabelJustNow = "";
            timestampLabelMinutesAgo = "";

            timestampLabelToday = "";
            timestampLabelYesterday = "";
            timestampLabel2DaysAgo = "";
            timestampLabel3DaysAgo = "";
        }

        return instance;
    }

    public static boolean isYesterday(long date) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(date);
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one calendar day rolls back across month and year ends. Comparing both year
        // and day of year therefore matches the previous calendar date, not simply the last 24
        // hours.
        yesterday.add(Calendar.DATE, -1);
        return yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * n일 전이냐를 검수한다.
     */
    public static boolean isNDaysAgo(long date, int days) {
        // Matches only the calendar day exactly N days before today, not anything within N days. A
        // days value of 0 gives today, and a negative value gives a future day.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -days);
        return yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * 같은 날인지를 검수한다.
     */
    public static boolean isSameDay(long date,long date2) {
        // Both timestamps are read in the default time zone, so two instants count as the same day
        // only when their local dates agree.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(date2);
        return yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * 날자 계산해서 보여주기
     */
    public String getDayDiffString(long timedate, String timeformat) {
        StringBuffer timestamp = new StringBuffer();

        boolean isYesterday = isYesterday(timedate);
        boolean is2Days = isNDaysAgo(timedate, 2);
        boolean is3Days = isNDaysAgo(timedate, 3);
        // isToday is inherited from DateUtils.
        boolean isToday = isToday(timedate);

        // Today is checked first, then 1, 2 and 3 days back. Anything older, and any future day,
        // is formatted with timeformat in the English locale.
        if (isToday) {
            timestamp.append(timestampLabelToday);
        } else {
            if (isYesterday) {
                timestamp.append(timestampLabelYesterday);
            } else if (is2Days) {
                timestamp.append(timestampLabel2DaysAgo);
            } else if (is3Days) {
                timestamp.append(timestampLabel3DaysAgo);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeformat, Locale.ENGLISH);
                timestamp.append(simpleDateFormat.format(new Date(timedate)));
            }
        }
        return timestamp.toString();
    }

    /**
     * 날자 60분이하 계산해서 보여주기
     */
    public String getDayDiffString60Min(long timedate, String todayformat, String yesterdayFormat, String otherFormat) {
        StringBuffer timestamp = new StringBuffer();
        
        boolean isToday = isToday(timedate);
        boolean isYesterday = isYesterday(timedate);
        
        Calendar startDateTime = Calendar.getInstance();
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.setTimeInMillis(timedate);

        long startMilliseconds = startDateTime.getTimeInMillis();
        long endMilliseconds = endDateTime.getTimeInMillis();
        long diffmilliseconds = startMilliseconds - endMilliseconds;
        // Integer division truncates, so diffHours is whole hours elapsed and diffMinutes becomes
        // the leftover minutes. For example, 90 minutes ago gives 1 and 30, and 45 minutes ago
        // gives 0 and 45.
        long diffHours = diffmilliseconds / (60 * 60 * 1000);
        long diffMinutes = diffmilliseconds / (60 * 1000);
        diffMinutes = diffMinutes - (60 * diffHours);
        
        // Under an hour prints the minute count before its label, and under a minute (diffMinutes
        // 0) prints the just-now label. A future time also lands here: 90 minutes ahead gives
        // diffHours -1 and diffMinutes -30, so it shows just now.
        if (diffHours <= 0) {
            if (diffMinutes > 0) {
                timestamp.append(diffMinutes).append(" ").append(timestampLabelMinutesAgo);
            } else {
                timestamp.append(timestampLabelJustNow);
            }
        } else {
            // At an hour or more, today uses todayformat, yesterday uses the fixed label and any
            // other day uses otherFormat.
            if (isToday) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(todayformat, Locale.ENGLISH);
                timestamp.append(simpleDateFormat.format(new Date(timedate)));
            } else {
                if (isYesterday) {
                    timestamp.append(timestampLabelYesterday);
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(otherFormat, Locale.ENGLISH);
                    timestamp.append(dateFormat.format(new Date(timedate)));
                }
            }
        }
        return timestamp.toString();
    }
}
