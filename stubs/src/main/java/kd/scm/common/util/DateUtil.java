// Replacement for the SCM common library's kd.scm.common.util.DateUtil.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static String date2str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date string2date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期" + text + "不是" + pattern + "格式", e);
        }
    }

    /**
     * 上一个自然月的第 day 日（该月没有这天时取月末）的 23:59:59
     */
    public static Date getPreviousNatureMonthDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return timeOfDay(calendar, 23, 59, 59);
    }

    /**
     * 以 date 为截止日的一个月期间的开始：上月同日的次日 00:00:00
     */
    public static Date getDefaultPreviousMonthDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(addMonth(date, -1));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return timeOfDay(calendar, 0, 0, 0);
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    private static Date timeOfDay(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
