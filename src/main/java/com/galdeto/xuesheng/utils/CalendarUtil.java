/*
 * Steps dates back or forward and formats them as zero-padded year-month-day strings, on a
 * Calendar fixed to the GMT+08:00 zone. Every method works on the one shared time field: the step
 * methods overwrite it with the parsed date, and getCurrentDate replaces it with a fresh Calendar.
 */
package com.galdeto.xuesheng.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {
    private Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    public static CalendarUtil instance;

    public CalendarUtil(){
    }

    /**
     * Lazily creates one shared instance; the public constructor and public field still let
     * callers make or swap in others.
     */
    public static CalendarUtil getCalendarUtil(){
        if(instance == null){
            instance = new CalendarUtil();
        }
        return instance;
    }

    /** 上{天，月}
     * */
    public String getPreviousDate(String date, String dateFlag){
        Log.i("DATE-in" , date);
        String[] dates = date.split("-");
        // Expects "year-month-day" with numeric parts; the month is shifted to Calendar's 0-based
        // month, and a missing or non-numeric part throws.
        time.set(Integer.parseInt(dates[0]) , Integer.parseInt(dates[1]) - 1 , Integer.parseInt(dates[2]));

        // Flag "2" steps one day and any other flag steps one month; Calendar clamps the day, so
        // 2020-03-31 minus one month gives 2020-02-29.
        time.add(dateFlag.equals("2")?Calendar.DAY_OF_MONTH:Calendar.MONTH , -1);
        return outputDate(time);
    }

    /** 下{天，月}
     * */
    public String getNextDate(String date, String dateFlag){
        Log.i("DATE-in" , date);
        String[] dates = date.split("-");
        time.set(Integer.parseInt(dates[0]) , Integer.parseInt(dates[1]) - 1 , Integer.parseInt(dates[2]));

        time.add(dateFlag.equals("2")?Calendar.DAY_OF_MONTH:Calendar.MONTH , 1);
        return outputDate(time);
    }

    /** 当天
     * */
    public String getCurrentDate(){
        time = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        return outputDate(time);
    }

    private String outputDate(Calendar time){
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        // Months and days below 10 get a leading zero, so year 2021, month 3, day 5 prints as
        // 2021-03-05.
        String date = year + "-" +
                (month > 0 && month < 10? "0" + month : month) + "-" +
                (day > 0 && day < 10? "0" + day : day);
        Log.i("DATE-out" , date);
        return date;
    }
}
