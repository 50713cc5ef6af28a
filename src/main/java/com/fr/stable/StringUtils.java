package com.fr.stable;

public class StringUtils {
    /**
     * True for null, empty or white space only.
     */
    public static boolean isBlank(String text) {
        // trim drops only characters up to U+0020, so a no-break space alone is not blank.
        return text == null || text.trim().length() == 0;
    }
}
