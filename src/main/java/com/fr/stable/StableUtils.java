package com.fr.stable;

import java.math.BigDecimal;

public class StableUtils {
    /**
     * The major Java version: 8 for "1.8", 17 for "17".
     */
    public static int getMajorJavaVersion() {
        // Older runtimes report "1.8", newer ones "9" or "17". Dropping "1." gives the major
        // number.
        String version = System.getProperty("java.specification.version");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        return Integer.parseInt(version);
    }

    /**
     * The number as plain decimal text, without exponent; its trailing zeros are dropped when
     * ignoreTrailingZeros is true, so 3.0 gives "3".
     */
    public static String convertNumberStringToString(Number number, boolean ignoreTrailingZeros) {
        // Going through toString keeps 0.1 as "0.1", not its binary expansion. NaN and Infinity
        // throw NumberFormatException.
        BigDecimal value = new BigDecimal(number.toString());
        return (ignoreTrailingZeros ? value.stripTrailingZeros() : value).toPlainString();
    }

    /**
     * Whole numbers as Integer, or Long past the int range; all others as Double.
     */
    public static Number string2Number(String text) {
        try {
            long value = Long.parseLong(text);
            // The int cast keeps the value only within int range. 10000000000 fails this check and
            // becomes a Long.
            if (value == (int) value) {
                return Integer.valueOf((int) value);
            }
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            // Decimal or exponent text such as "2.5" or "1e20" lands here. Non-numeric text still
            // throws.
            return Double.valueOf(text);
        }
    }
}
