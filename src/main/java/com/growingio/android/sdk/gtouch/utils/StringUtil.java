/*
 * Two static helpers: a regex search that returns the first match, and a numeric comparison of
 * dotted version strings.
 */
package com.growingio.android.sdk.gtouch.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

    /**
     * Returns the first part of input that matches regex, or null when nothing matches.
     */
    public static String getMatcher(String regex, String input) {
        if (input == null) {
            return null;
        }
        // The pattern is compiled on every call; an invalid regex throws PatternSyntaxException.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Compares dot-separated numbers part by part, a missing part counting as 0: "2.10.0" is above
     * "2.6.9". Returns a negative number, zero or a positive number as a is below, equal to or
     * above b.
     */
    public static int compareVersion(String a, String b) {
        // Splits on literal dots. "1.2" against "1.2.0" gives 2 and 3 parts; the missing third
        // part counts as 0, so the two compare equal.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            // A part that isn't a plain int, such as "0-beta", makes parseInt throw
            // NumberFormatException.
            int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (numberA != numberB) {
                // Only -1, 0 or 1 is ever returned, never the difference between the parts.
                return numberA < numberB ? -1 : 1;
            }
        }
        return 0;
    }
}
