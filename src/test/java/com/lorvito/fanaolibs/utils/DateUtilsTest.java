/*
 * Plain JUnit test of DateUtils.showTime and getFormatDate against times offset from the current
 * clock. It covers each label, from "刚刚" through minutes, hours, yesterday, this year and earlier
 * years. The last check passes seconds: now / 1000 minus 7260 is 2 hours 1 minute ago.
 */
package com.lorvito.fanaolibs.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The times the lists show for posts, comments and messages. */
public class DateUtilsTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    @Test
    public void timesFallIntoTheirBuckets() {
        // now is read once, so every offset below shares one base; each offset sits well inside
        // its bucket, so the milliseconds the calls take cannot push it across.
        long now = System.currentTimeMillis();

        assertEquals("刚刚", DateUtils.showTime(new Date(now - 20 * 1000L)));
        // 5 minutes 10 seconds shows as 5 minutes and 59 minutes 50 seconds as 59, so the minute
        // count is rounded down.
        assertEquals("5分钟前", DateUtils.showTime(new Date(now - 5 * MINUTE - 10 * 1000L)));
        assertEquals("59分钟前", DateUtils.showTime(new Date(now - 59 * MINUTE - 50 * 1000L)));
        assertEquals("3小时前", DateUtils.showTime(new Date(now - 3 * HOUR - MINUTE)));
        assertEquals("23小时前", DateUtils.showTime(new Date(now - 23 * HOUR - MINUTE)));

        // Yesterday, more than a day ago: its early morning.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Setting yesterday's clock to 00:00:00.000 makes it more than 24 hours old at any moment
        // today, so it falls in the yesterday bucket and not the hours one.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        assertEquals("昨天 00:00", DateUtils.showTime(yesterday.getTime()));

        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(twoYearsAgo.getTime()),
                DateUtils.showTime(twoYearsAgo.getTime()));
        // Older days of this year show month, day and time.
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        // In early January, three days ago can fall in the previous year, so the expected pattern
        // follows the year of that date.
        String pattern = threeDaysAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MM-dd HH:mm" : "yyyy-MM-dd";
        assertEquals(new SimpleDateFormat(pattern, Locale.CHINA).format(threeDaysAgo.getTime()),
                DateUtils.showTime(threeDaysAgo.getTime()));

        // The server's seconds, as getFormatDate takes them.
        assertEquals("2小时前", DateUtils.getFormatDate(now / 1000L - 2 * 3600 - 60));
    }
}
