package com.base.util;

public class StringUtil {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String str) {
        // trim drops every character up to U+0020, so text of only control characters also counts
        // as blank.
        return str == null || str.trim().length() == 0;
    }
}
