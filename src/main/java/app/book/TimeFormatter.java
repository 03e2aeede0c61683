/*
 * Formats timestamps and second counts as short zero-padded strings. Dates and times come from the
 * deprecated java.util.Date getters, so they use the default time zone. The language and
 * date-format settings choose the separator and the day/month order.
 */
package app.book;

import app.settings.Settings;

import java.util.Date;

public abstract class TimeFormatter {

    /**
     * Shared by every formatDuration call; the method returns a new String through toString.
     */
    private static StringBuilder str_buf = new StringBuilder();

    public static String formatDate(long elapsed) {
        Date date = new Date(elapsed);
        StringBuilder buffer = new StringBuilder();
        appendDate(date, buffer);
        return buffer.toString();
    }

    /**
     * German uses '.', other languages '/'. Month comes first only for "en" with dateFormat 1;
     * otherwise day comes first.
     */
    private static void appendDate(Date date, StringBuilder buffer) {
        char separator;
        int first;
        int second;
        String language = Settings.language;
        if (language.equals("de")) {
            separator = '.';
        } else {
            separator = '/';
        }
        if (!language.equals("en") || Settings.dateFormat != 1) {
            first = date.getDate();
            second = date.getMonth() + 1;
        } else {
            first = date.getMonth() + 1;
            second = date.getDate();
        }
        if (first < 10) {
            buffer.append('0');
        }
        buffer.append(first);
        buffer.append(separator);
        if (second < 10) {
            buffer.append('0');
        }
        buffer.append(second);
        buffer.append(separator);
        // getYear counts from 1900, so subtracting 100 gives the year within the 2000s; a getYear
        // of 107 prints "07".
        int year = date.getYear() - 100;
        if (year < 10) {
            buffer.append('0');
        }
        buffer.append(year);
    }

    public static String formatDateTime(long elapsed) {
        Date date = new Date(elapsed);
        StringBuilder buffer = new StringBuilder();
        appendDate(date, buffer);
        buffer.append(' ');
        appendTime(date, buffer);
        return buffer.toString();
    }

    /**
     * Uses the 24-hour getHours, with each field padded to two digits.
     */
    private static void appendTime(Date date, StringBuilder buffer) {
        int hours = date.getHours();
        if (hours < 10) {
            buffer.append('0');
        }
        buffer.append(hours);
        buffer.append(':');
        int minutes = date.getMinutes();
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append(':');
        int seconds = date.getSeconds();
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "2:05", or " 2:05" with pad, and 3700 gives
     * "61:40". Padding only adds a leading space for minutes under 10.
     */
    public static String formatDuration(int seconds, boolean pad) {
        str_buf.setLength(0);
        int remainder = seconds % 60;
        int total_mins = seconds / 60;
        if (pad) {
            str_buf.append(total_mins < 10 ? " " : "");
        }
        str_buf.append(total_mins);
        str_buf.append(remainder < 10 ? ":0" : ":");
        str_buf.append(remainder);
        return str_buf.toString();
    }
}
