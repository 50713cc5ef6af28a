/*
 * Stand-in for the repackaged POI date utility, which cannot be had: Apache POI answers for the
 * wrapped cell.
 */
package com.fr.third.org.apache.poi.hssf.usermodel;

import org.apache.poi.ss.usermodel.DateUtil;

public class HSSFDateUtil {
    public static boolean isCellDateFormatted(HSSFCell cell) {
        // A null cell throws here, unlike POI, which returns false.
        return DateUtil.isCellDateFormatted(cell.cell);
    }
}
