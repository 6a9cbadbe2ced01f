/*
 * Converts between Date, Calendar, Timestamp and text, and does calendar arithmetic on year, month
 * and day fields. The current-time getters build zero-padded strings field by field from one
 * Calendar.getInstance() snapshot. The format helpers all funnel into formatCalendar, which builds
 * a new SimpleDateFormat on each call. Parsing goes through TimeSplit, which turns a string into
 * an int array that str2Date, getBeforeMonths and getBeforeDays index as year, month, day, hour,
 * minute, second. getBeforeMonths and getBeforeDays rely on getLastDateOfMonth to clamp days, and
 * getDateTime pairs formatDate with ridZeroFromDate to build display text.
 */
package com.calravel.vguo.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期工具类 所有由于日期格式原因导致的转换都放在这
 */
public class DateUtil {

    /**
     * Pattern that getDateTime uses to compare a date with today by day; getCurDate builds the
     * same shape by hand, so the two strings compare equal on the same day.
     */
    public static final String defaultDateFormatStr = "yyyy-MM-dd";
    /**
     * Month-day pattern whose tens digits sit at index 0 and 3, the positions ridZeroFromDate
     * strips, e.g. "03月05日" becomes "3月5日".
     */
    public static final String NoYearDateFormatStr = "MM月dd日";

    /**
     * 当前系统时间
     *
     * @return
     */
    public static String getCurTime() {
        // Each field has at most two digits, so prefixing "0" to one-digit values gives a fixed
        // HH:mm:ss width, e.g. hour 9, minute 5, second 7 becomes "09:05:07".
        Calendar cal = Calendar.getInstance();
        String now_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String now_minute = String.valueOf(cal.get(Calendar.MINUTE));
        String now_second = String.valueOf(cal.get(Calendar.SECOND));
        if (now_hour.length() == 1) {
            now_hour = "0" + now_hour;
        }
        if (now_minute.length() == 1) {
            now_minute = "0" + now_minute;
        }
        if (now_second.length() == 1) {
            now_second = "0" + now_second;
        }
        return now_hour + ":" + now_minute + ":" + now_second;
    }

    /**
     * Returns local time as "yyyy-MM-dd HH:mm:ss", with every field read from one Calendar
     * instance so all parts belong to the same instant.
     */
    public static String getCurDateTime() {
        Calendar cal = Calendar.getInstance();
        String now_year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so one is added; January reads as 0, becomes "1", then is
        // padded to "01".
        String now_month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String now_date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String now_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String now_minute = String.valueOf(cal.get(Calendar.MINUTE));
        String now_second = String.valueOf(cal.get(Calendar.SECOND));
        if (now_month.length() == 1) {
            now_month = "0" + now_month;
        }
        if (now_date.length() == 1) {
            now_date = "0" + now_date;
        }
        if (now_hour.length() == 1) {
            now_hour = "0" + now_hour;
        }
        if (now_minute.length() == 1) {
            now_minute = "0" + now_minute;
        }
        if (now_second.length() == 1) {
            now_second = "0" + now_second;
        }
        return now_year + "-" + now_month + "-" + now_date + " " + now_hour + ":" + now_minute + ":" + now_second;
    }

    /**
     * Same fields and padding as getCurDateTime, but the date part has no separators, giving
     * "yyyyMMdd HH:mm:ss".
     */
    public static String getCurDateTime2() {
        Calendar cal = Calendar.getInstance();
        String now_year = String.valueOf(cal.get(Calendar.YEAR));
        String now_month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String now_date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String now_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        String now_minute = String.valueOf(cal.get(Calendar.MINUTE));
        String now_second = String.valueOf(cal.get(Calendar.SECOND));
        if (now_month.length() == 1) {
            now_month = "0" + now_month;
        }
        if (now_date.length() == 1) {
            now_date = "0" + now_date;
        }
        if (now_hour.length() == 1) {
            now_hour = "0" + now_hour;
        }
        if (now_minute.length() == 1) {
            now_minute = "0" + now_minute;
        }
        if (now_second.length() == 1) {
            now_second = "0" + now_second;
        }
        return now_year + now_month + now_date + " " + now_hour + ":" + now_minute + ":" + now_second;
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCurDate() {
        // Builds "yyyy-MM-dd" by hand; getDateTime compares this text directly with formatDate
        // output in defaultDateFormatStr.
        Calendar cal = Calendar.getInstance();
        String now_year = String.valueOf(cal.get(Calendar.YEAR));
        String now_month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String now_date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (now_month.length() == 1) {
            now_month = "0" + now_month;
        }
        if (now_date.length() == 1) {
            now_date = "0" + now_date;
        }
        return now_year + "-" + now_month + "-" + now_date;
    }

    /**
     * 通过Calendar对象和格式定义，返回相应格式的日期字符串
     *
     * @return
     */
    public static String formatCalendar(Calendar objCal, String strFormat) {
        // Null in gives null out; formatTimestamp and formatDate also return null early for null
        // input, so the whole format chain is null-tolerant.
        if (objCal == null)
            return null;
        // A fresh formatter per call means no SimpleDateFormat state is shared between callers; an
        // invalid pattern throws IllegalArgumentException here.
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
        return formatter.format(objCal.getTime());
    }

    /**
     * 通过Timestamp对象和格式定义，返回相应格式的日期字符串
     *
     * @return
     */
    public static String formatTimestamp(Timestamp objTS, String strFormat) {
        if (objTS == null)
            return null;
        Calendar objCal = Calendar.getInstance();
        Date d = new Date(objTS.getTime());
        objCal.setTime(d);
        return formatCalendar(objCal, strFormat);
    }

    /**
     * date to formatted String
     *
     * @param dt
     * @param format
     * @return
     */
    public static String formatDate(Date dt, String format) {
        if (dt == null)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return formatCalendar(cal, format);
    }

    /**
     * 得到某个月的最后一天
     *
     * @param nYear　　　　年
     * @param nMonth　　　 月
     * @return
     */
    public static int getLastDateOfMonth(int nYear, int nMonth) {
        // nMonth is 1-based but Calendar.set takes a 0-based month, so set(nYear, nMonth, 1) lands
        // on the first day of the following month, and stepping back one day gives the last day of
        // nMonth. For month 2 of a leap year, set gives the 1st of March and the day before is the
        // 29th.
        Calendar rightnow = Calendar.getInstance();
        // December is mapped to January (index 0) of the next year, so the step back still lands
        // on the 31st of December.
        if (nMonth == 12) {
            nYear++;
            nMonth = 0;
        }
        rightnow.set(nYear, nMonth, 1);
        // Subtracts exactly 24 hours in milliseconds; set only changes year, month and day, so the
        // time of day still comes from Calendar.getInstance().
        long lTime = rightnow.getTime().getTime() - 24 * 60 * 60 * 1000;
        Date d = new Date(lTime);
        rightnow.setTime(d);
        return (rightnow.get(Calendar.DATE));
    }

    /**
     * 对时分秒数据进行数字化析取。
     *
     * @param DateTimeStr
     * @return
     */
    public static int[] TimeSplit(String DateTimeStr) {
        // Null or empty input returns null. Slashes, spaces and colons all become dashes before
        // splitting, so text shaped like "Y/M/D h:m:s" yields six ints in that order.
        int[] timeArr = null;
        if (DateTimeStr != null && DateTimeStr.length() != 0) {
            DateTimeStr = DateTimeStr.trim();
            DateTimeStr = DateTimeStr.replaceAll("/", "-");
            DateTimeStr = DateTimeStr.replaceAll(" ", "-");
            DateTimeStr = DateTimeStr.replaceAll(":", "-");
            String[] values = DateTimeStr.split("-");
            timeArr = new int[values.length];
            for (int i = 0; i < timeArr.length; i++) {
                try {
                    // Any piece that is not a plain integer becomes 0, including an empty piece
                    // left by two adjacent separators.
                    timeArr[i] = Integer.parseInt(values[i]);
                } catch (NumberFormatException nfe) {
                    timeArr[i] = 0;
                }
            }
        }
        return timeArr;
    }

    /**
     * 将时间格式化为指定格式格式
     *
     * @param time
     * @param format
     * @return
     */
    public static String formatStr(String time, String format) {
        if (time == null)
            return null;
        // getTime normalizes the text first; the fixed substring offsets below then assume
        // "yyyy-MM-dd HH:mm:ss" with two-digit hour, minute and second.
        String time1 = getTime(time);
        int year = Integer.parseInt(time1.substring(0, 4));
        int month = Integer.parseInt(time1.substring(5, 7));
        int day = Integer.parseInt(time1.substring(8, 10));
        int hour = Integer.parseInt(time1.substring(11, 13));
        int min = Integer.parseInt(time1.substring(14, 16));
        int sec = Integer.parseInt(time1.substring(17, 19));
        Calendar cal = Calendar.getInstance();
        // month - 1 converts the 1-based month from the text to Calendar's 0-based field;
        // milliseconds stay at those of the current time.
        cal.set(year, month - 1, day, hour, min, sec);
        return formatCalendar(cal, format);
    }

    /**
     * Splits on the first and last '-' and ':' and the first space. A part is filled only when
     * every separator before it is present; otherwise it keeps its zero default, so text without a
     * space keeps day, hour, minute and second at "00".
     */
    public static String getTime(String time) {
        int index;
        int index1;
        int lastindex1;
        int index2;
        int lastindex2;
        String year = "0000";
        String month = "00";
        String day = "00";
        String hour = "00";
        String min = "00";
        String sec = "00";
        index = time.indexOf(" ");
        index1 = time.indexOf("-");
        lastindex1 = time.lastIndexOf("-");
        index2 = time.indexOf(":");
        lastindex2 = time.lastIndexOf(":");

        if (index1 != -1) {
            year = time.substring(0, index1);
            if (lastindex1 != -1) {
                month = time.substring(index1 + 1, lastindex1);
                // Month and day are padded to two digits through parseInt, so a non-numeric month
                // or day throws NumberFormatException; hour, minute and second are copied as
                // written.
                if (Integer.parseInt(month) < 10) {
                    month = "0" + Integer.parseInt(month);
                }
                if (index != -1) {
                    day = time.substring(lastindex1 + 1, index);
                    if (Integer.parseInt(day) < 10) {
                        day = "0" + Integer.parseInt(day);
                    }
                    if (index2 != -1) {
                        hour = time.substring(index + 1, index2);
                        if (lastindex2 != -1) {
                            min = time.substring(index2 + 1, lastindex2);
                            sec = time.substring(lastindex2 + 1, time.length());
                        }
                    }
                }
            }
        }

        return year + "-" + month + "-" + day + " " + hour + ":" + min + ":"
                + sec;
    }

    /**
     * 返回当前时间的指定月份的前个月的时间对象
     *
     * @param dt
     * @return
     */
    public static Date getBeforeMonths(Date dt, int months) {
        // Dashes in the time part let TimeSplit yield year, month and day at indexes 0 to 2.
        int[] dts = TimeSplit(formatDate(dt, "yyyy-MM-dd HH-mm-ss"));
        int years = dts[0]; // 当前年
        int month = dts[1]; // 当前月
        // Counting months from year zero turns borrowing across years into plain subtraction.
        // Example: month 3 of year Y minus 3 gives all_new = Y*12, so years_new is Y and month_new
        // is 0.
        int all = years * 12 + month;
        int all_new = all - months;
        int years_new = all_new / 12; // 得到新年
        int month_new = all_new % 12; // 得到新月
        int day_new = dts[2]; // 当前日期
        // A day that is the last of its month, or past the end of the target month, maps to the
        // last day of the target month, so the 31st or the 30th moved into February becomes the
        // 28th or 29th.
        if (day_new == getLastDateOfMonth(years, month) || day_new > getLastDateOfMonth(years_new, month_new))
            day_new = getLastDateOfMonth(years_new, month_new);
        // getInstance starts from now and set only replaces year, month and day, so the returned
        // Date carries the current clock time, not dt's.
        Calendar dt_new = Calendar.getInstance();
        // A month_new of 0 becomes index -1, which the lenient Calendar rolls to December of the
        // previous year; getLastDateOfMonth(years_new, 0) likewise returns 31 for that December.
        dt_new.set(years_new, month_new - 1, day_new);
        return dt_new.getTime();
    }

    /**
     * 返回当前对象的指定天数的前个天的时间对象
     *
     * @param dt 日期时间类型
     * @return
     */
    public static Date getBeforeDays(Date dt, int days) {
        // Walks back month by month. Each step that would pass the 1st jumps to the last day of
        // the previous month and recurses with the days still owed. Example in a leap year: the
        // 5th of March minus 10 leaves 5 owed at 29 February, then 29 - 5 gives the 24th.
        int[] dts = TimeSplit(formatDate(dt, "yyyy-MM-dd HH-mm-ss"));
        int years = dts[0];
        int month = dts[1];
        int day = dts[2];
        int years_new = years;
        int month_new = month;
        int day_new;
        Date time;
        // A days value of 0 or less also takes this branch, so 0 returns the same day and a
        // negative count moves forward through the lenient Calendar.
        if (day > days) { // 天数充足
            day_new = day - days;
            Calendar dt_new = Calendar.getInstance();
            dt_new.set(years_new, month_new - 1, day_new);
            time = dt_new.getTime();
        }
        // 天数刚刚好，就天数来看月就要减一
        else if (day == days) {
            if (month_new == 1) {
                years_new--;
                month_new = 12;
            } else
                month_new--;
            day_new = getLastDateOfMonth(years_new, month_new);
            Calendar dt_new = Calendar.getInstance();
            dt_new.set(years_new, month_new - 1, day_new);
            time = dt_new.getTime();
        } else {
            // 递归
            int tmpDays = days - day; // 不足天数
            if (month_new == 1) {
                years_new--;
                month_new = 12;
            } else
                month_new--;
            day_new = getLastDateOfMonth(years_new, month_new);
            Calendar dt_new = Calendar.getInstance();
            dt_new.set(years_new, month_new - 1, day_new);
            Date tmpDt = dt_new.getTime();
            // Recursion depth grows with the number of months crossed.
            time = getBeforeDays(tmpDt, tmpDays);
        }

        return time;
    }

    /**
     * 将string转化为data
     *
     * @param str
     * @return
     */
    public static Date str2Date(String str) {
        // Accepts only 3, 5 or 6 numeric parts: a date, a date with hour and minute, or a full
        // date-time; any other count gives null. TimeSplit returns null for null or empty text, so
        // such input throws NullPointerException at the length check.
        Date date = new Date();
        int[] iDate = TimeSplit(str);
        if (iDate.length != 3 && iDate.length != 5 && iDate.length != 6) {
            date = null;
        } else {
            Calendar cal = Calendar.getInstance();
            if (iDate.length == 3)
                cal.set(iDate[0], iDate[1] - 1, iDate[2], 0, 0, 0);
            if (iDate.length == 5)
                cal.set(iDate[0], iDate[1] - 1, iDate[2], iDate[3], iDate[4], 0);
            if (iDate.length == 6)
                cal.set(iDate[0], iDate[1] - 1, iDate[2], iDate[3], iDate[4], iDate[5]);
            // Overwrites the Date created from the current time; set does not reset milliseconds,
            // so those come from the current time.
            date.setTime(cal.getTimeInMillis());
        }
        return date;
    }

    /**
     * 根据传入的格式化日期字符串返回指定格式的日期对象
     *
     * @param dateStr
     * @param format
     * @return
     */
    public static Date str2DateFromFormat(String dateStr, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            // A ParseException is printed and swallowed, so callers get null for text that does
            // not match format.
            date = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 取得两个日期之间的相差的天数,结果可正可负
     */
    public static int getDayBetween2Date(Date dtA, Date dtB) {
        Calendar calA = Calendar.getInstance();
        calA.setTime(dtA);
        Calendar calB = Calendar.getInstance();
        calB.setTime(dtB);

        // Integer division truncates toward zero, so 36 hours apart gives 1 and -36 hours gives
        // -1.
        return ((int) ((calB.getTimeInMillis() - calA.getTimeInMillis()) / (1000 * 60    * 60    * 24)));
    }

    /**
     * 取得两个日期之间的相差的时间差,结果可正可负
     */
    public static long getQtyBetween2Date(Date dtA, Date dtB) {
        Calendar calA = Calendar.getInstance();
        calA.setTime(dtA);
        Calendar calB = Calendar.getInstance();
        calB.setTime(dtB);
        // Milliseconds from dtA to dtB, positive when dtB is later.
        return calB.getTimeInMillis() - calA.getTimeInMillis();
    }

    /**
     * 将Date拆分成[year,month,day,hour,minute,second]
     *
     * @param dt
     * @return
     */
    public static int[] splitTime(Date dt) {
        int[] array = new int[6]; // 0-5
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        array[0] = cal.get(Calendar.YEAR); // 年
        // Month is shifted to 1-based, matching the layout TimeSplit produces.
        array[1] = cal.get(Calendar.MONTH) + 1; // 月
        array[2] = cal.get(Calendar.DATE); // 日
        array[3] = cal.get(Calendar.HOUR_OF_DAY); // 时
        array[4] = cal.get(Calendar.MINUTE); // 分
        array[5] = cal.get(Calendar.SECOND); // 秒
        return array;
    }

    /**
     * 根据当前日期和时间返回相应的前端显示格式
     *
     * @param date
     * @return
     */
    public static String getDateTime(Date date) {
        String formatTime = "HH:mm:ss";
        // 时间是否等于当天日期 若相等则返回当前时间
        String dateStr = formatDate(date, defaultDateFormatStr);
        String todayStr = getCurDate();
        // The year is the first dash-separated field of today's string, compared as text with the
        // date's own year field.
        String year = getCurDate().split("-")[0];
        String returnDateStr = "";
        // 是当天 返回时间：如：10:30:00
        if (dateStr.equals(todayStr)) {
            returnDateStr = formatDate(date, formatTime);
        } else {
            // 判断是否是同年 如果是同年则显示 如：10月10日
            if (dateStr.split("-")[0].equals(year)) {
                returnDateStr = formatDate(date, NoYearDateFormatStr);
                returnDateStr = ridZeroFromDate(returnDateStr, NoYearDateFormatStr);
            } else {
                returnDateStr = formatDate(date, "yyyy年MM月dd日");
                returnDateStr = ridZeroFromDate(returnDateStr, "yyyy年MM月dd日");
            }
        }
        return returnDateStr;
    }

    /**
     * Drops a '0' only where the pattern puts a tens digit. For "MM月dd日" that is index 0 and 3,
     * and for "yyyy年MM月dd日" index 5 and 8, so "03月05日" becomes "3月5日". For "HH:mm:ss" it drops a
     * '0' at the start or right after ':', so "08:05:30" becomes "8:5:30".
     */
    private static String ridZeroFromDate(String dateStr, String formatStr) {
        String returnDateStr = "";
        if (formatStr.equals("HH:mm:ss")) {
            char[] chars = dateStr.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '0' && (i == 0 || chars[i - 1] == ':')) {

                } else {
                    returnDateStr = returnDateStr + chars[i];
                }
            }
        } else if (formatStr.equals(NoYearDateFormatStr)) {
            char[] chars = dateStr.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '0' && (i == 0 || i == 3)) {

                } else {
                    returnDateStr = returnDateStr + chars[i];
                }
            }
        } else if (formatStr.equals("yyyy年MM月dd日")) {
            char[] chars = dateStr.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '0' && (i == 5 || i == 8)) {

                } else {
                    returnDateStr = returnDateStr + chars[i];
                }
            }
        }
        // An unrecognized pattern leaves the result empty, so the input comes back unchanged.
        if (returnDateStr.length() < 1) {
            returnDateStr = dateStr;
        }
        return returnDateStr;
    }

    /*
     * 根据传入的秒数，返回想要的格式
     */
    public static String getTimeFromSeconds(long seconds) {
        // Zero gives an empty string. Zero-valued trailing units are left out, but a middle zero
        // is kept: 3720 gives "1小时2分", 3605 gives "1小时0分5秒" and 3725 gives "1小时2分5秒".
        String returnStr = "";
        if (seconds != 0) {
            if (seconds < 60) {
                returnStr = seconds + "秒";
            } else if (seconds < 60 * 60) {
                if (seconds % 60 == 0) {
                    returnStr = seconds / 60 + "分";
                } else {
                    returnStr = seconds / 60 + "分" + seconds % 60 + "秒";
                }
            } else {
                if (seconds % (60 * 60) == 0) {
                    returnStr = seconds / (60 * 60) + "小时";
                } else if (seconds % 60 == 0) {
                    returnStr = seconds / (60 * 60) + "小时" + ((seconds % (60 * 60)) / 60) + "分";
                } else {
                    returnStr = seconds / (60 * 60) + "小时" + ((seconds % (60 * 60)) / 60) + "分" + seconds % 60 + "秒";
                }
            }
        }
        return returnStr;
    }

    /**
     * 获取指定日期的后一天
     *
     * @param date
     * @return
     */
    public static Date getTomorrow(Date date) {
        // Calendar.add rolls over month and year ends and keeps the time of day.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public static void main(String[] args) {
        System.out.println(getCurDate());
    }
}
