/*
 * Checks DateUtils conversions between 14-digit yyyyMMddHHmmss file names and times, and its test
 * for today's date.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(PhoneRunner.class)
public class DateUtilsTest {

    @Test
    public void fileNamesReadAsTimesAndDays() {
        // The label keeps year, month, day and hour only, so 20:59:03 still shows hour 20, with no
        // rounding.
        assertEquals("2014年06月24日20时", DateUtils.getDateString("20140624205903"));
        long time = DateUtils.extractOrignalTime("20140710165247");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        assertEquals(2014, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, calendar.get(Calendar.MONTH));
        assertEquals(10, calendar.get(Calendar.DAY_OF_MONTH));
        // 16:52:47 plus 30000 ms gives 16:53:17.
        assertEquals("16:53:17", DateUtils.extractNewTime(time, 30000));
        // Past midnight only the time of day is kept.
        assertEquals("00:00:10", DateUtils.extractNewTime(DateUtils.extractOrignalTime("20140710235950"), 20000));
        // The full timestamp does roll over: 23:59:50 plus 20 s falls on 20140711.
        assertEquals("20140711", DateUtils.getDateString(DateUtils.extractOrignalTime("20140710235950") + 20000, "yyyyMMdd"));
    }

    @Test
    public void currentDateIsTodayOnly() {
        assertTrue(DateUtils.isCurrentDate(DateUtils.getCurrentDate()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's date in the default DateFormat, unparsable text and empty text are all
        // reported as not today.
        assertFalse(DateUtils.isCurrentDate(java.text.DateFormat.getInstance().format(yesterday.getTime())));
        assertFalse(DateUtils.isCurrentDate("not a date"));
        assertFalse(DateUtils.isCurrentDate(""));
    }
}
