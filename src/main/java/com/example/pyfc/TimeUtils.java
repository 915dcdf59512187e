/*
 * Formats milliseconds as zero-padded minutes and seconds; for example 75500 ms is 75 s, shown as
 * 01:15.
 */
package com.example.pyfc;

import java.util.Locale;

public class TimeUtils {
    //录音时长 mm:ss
    public static String getDateCoverString(long millis) {
        // Integer division drops the leftover milliseconds, so 1999 ms shows as 00:01.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
