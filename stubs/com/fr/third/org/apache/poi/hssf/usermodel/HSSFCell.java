/*
 * Stand-in for the repackaged POI cell, which cannot be had: every call is handed on to the
 * Apache POI cell given to the constructor.
 */
package com.fr.third.org.apache.poi.hssf.usermodel;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ss.usermodel.Cell;

import java.util.Date;

public class HSSFCell {
    public static final int CELL_TYPE_NUMERIC = Cell.CELL_TYPE_NUMERIC;
    public static final int CELL_TYPE_STRING = Cell.CELL_TYPE_STRING;
    public static final int CELL_TYPE_FORMULA = Cell.CELL_TYPE_FORMULA;
    public static final int CELL_TYPE_BLANK = Cell.CELL_TYPE_BLANK;
    public static final int CELL_TYPE_BOOLEAN = Cell.CELL_TYPE_BOOLEAN;
    public static final int CELL_TYPE_ERROR = Cell.CELL_TYPE_ERROR;

    final org.apache.poi.hssf.usermodel.HSSFCell cell;

    /**
     * Public and taking a ready Apache POI cell, unlike the POI cell class, whose constructors are
     * not public and build the cell from a workbook, sheet, row and column.
     */
    public HSSFCell(org.apache.poi.hssf.usermodel.HSSFCell cell) {
        this.cell = cell;
    }

    public int getCellType() {
        return cell.getCellType();
    }

    public HSSFRichTextString getRichStringCellValue() {
        return cell.getRichStringCellValue();
    }

    public Date getDateCellValue() {
        return cell.getDateCellValue();
    }

    public double getNumericCellValue() {
        return cell.getNumericCellValue();
    }

    public boolean getBooleanCellValue() {
        return cell.getBooleanCellValue();
    }

    public String getCellFormula() {
        return cell.getCellFormula();
    }

    public byte getErrorCellValue() {
        return cell.getErrorCellValue();
    }

    public String getStringCellValue() {
        return cell.getStringCellValue();
    }
}
