/*
 * Stand-in for the Easemob chat SDK 2.x's date helper, which no registry serves. Formats a message
 * time for the chat list and says whether two message times are close enough to share one time
 * label.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间格式
 */
public class DateUtils {

    /** 两条消息相隔不到这么久就不再显示时间（毫秒） */
    private static final long CLOSE_ENOUGH_MILLIS = 30 * 1000;

    private DateUtils() {
    }

    /**
     * 今天显示“HH:mm”，昨天显示“昨天 HH:mm”，今年显示“M月d日 HH:mm”，更早的带上年份
     */
    public static String getTimestampString(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(then, today)) {
            pattern = "HH:mm";
        } else if (sameDay(then, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 两个时间（毫秒）是否足够接近 */
    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH_MILLIS;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
