/*
 * Formats a count of seconds as minutes and zero-padded seconds; for example, 125 becomes "2:05".
 */
package com.dravavel.book.util;

public class Helper {
	// Formats seconds as m:ss
    public static String secondsToString(int seconds) {
        return (seconds / 60) + ":"
                + ((seconds % 60) < 10 ? "0" + (seconds % 60) : (seconds % 60));
    }
}
