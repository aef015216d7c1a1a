/*
 * Static date helpers: current date and time strings, a same-day check, conversion of compact
 * digit timestamps such as "20140710165247" to a Chinese label or to epoch milliseconds, and
 * pattern formatting of milliseconds or Dates. Formatting and parsing use the default locale and
 * time zone.
 */
package com.quameren.icdr.core.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用日期格式工具类
 */
public class DateUtils {
    /**
     * 获取当前年月日
     * @return
     */
    public static String getCurrentDate() {
        Date now = new Date();
        // DateFormat.getInstance uses the SHORT style for date and time, so the result holds the
        // time as well as the date, in the default locale's layout.
        DateFormat dateFormat = DateFormat.getInstance();
        String date = dateFormat.format(now);
        LogUtils.d(date);
        return date;
    }

    /**
     * 获取当前时分秒
     * @return
     */
    public static String getCurrentTime() {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");//设置日期格式
        String time = df.format(now);
        LogUtils.d(time);
        return time;
    }

    /**
     * 判断是否为当前时间
     * @param dateStr 要对比的时间
     * @return
     */
    public static boolean isCurrentDate(String dateStr) {
        if (dateStr == null || "".equals(dateStr)) {
            return false;
        }

        boolean flag = true;
        try {
            Date now = new Date();

            // Parses with the same default formatter getCurrentDate uses, so its strings are
            // accepted; text in another layout raises ParseException and returns false.
            Date cmpDate = DateFormat.getInstance().parse(dateStr);
            Calendar cal = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            cal.setTime(cmpDate);
            // Same day means equal year, month and day of month; the time of day is ignored.
            if (nowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && nowCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && nowCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }

            flag = false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return flag;
    }

    /**
     * 把字符串时间格式转换中文时间形式
     * @param sourcestr 要转换的字符串时间
     * @return
     */
    public static String getDateString(String sourcestr) {
        //20140624205903
        //2014年06月24日20时
        String year = sourcestr.substring(0, 4)+"年";
        String month = sourcestr.substring(4, 6)+"月";
        String day = sourcestr.substring(6, 8)+"日";
        // Stops at the hour, so minutes and seconds are dropped; input shorter than 10 characters
        // throws StringIndexOutOfBoundsException.
        String hour = sourcestr.substring(8, 10)+"时";
        return year+month+day+hour;
    }

    /**
     * 将毫秒转成指定格式字符串
     * @param millSec   毫秒数
     * @param pattern   模式
     * @return
     */
    public static String getDateString(long millSec,String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date(millSec));
    }

    /**
     * 将时间转成指定格式字符串
     * @param time       时间
     * @param pattern    模式
     * @return
     */
    public static String getDateString(Date time,String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(time);
    }

    /**
     * 获取 时间分秒字符串
     * @param orignalTime     原始时间
     * @param addTime         和原时间相加的时间
     * @return
     */
    public static String extractNewTime(long orignalTime, long addTime) {
        // Adds the offset in milliseconds and keeps only the clock time:
        // extractOrignalTime("20140710165247") plus 5000 gives "16:52:52".
        return getDateString(new Date(orignalTime+addTime),"HH:mm:ss");
    }

    /**
     * 时间文件名提取毫秒数
     * @param oldFileName    时间格式字符串(如：20140710165247)
     * @return
     */
    public static long extractOrignalTime(String oldFileName) {
        // The deprecated Date fields count years from 1900 and months from 0, so "20140710165247"
        // gives year 114, month 6 (July), day 10, 16:52:47.
        int wyear = Integer.parseInt(oldFileName.substring(0, 4)) - 1900;
        int wmonth = Integer.parseInt(oldFileName.substring(4, 6)) - 1;
        int wday = Integer.parseInt(oldFileName.substring(6, 8));
        int whour = Integer.parseInt(oldFileName.substring(8, 10));
        int wminute = Integer.parseInt(oldFileName.substring(10, 12));
        int wsecond = Integer.parseInt(oldFileName.substring(12, 14));

        // These fields are read in the default time zone, so the same string yields different
        // milliseconds in different zones; input under 14 characters throws.
        Date newDate = new Date(wyear, wmonth, wday, whour, wminute, wsecond);
        return newDate.getTime();
    }
}
