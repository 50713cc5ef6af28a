/*
 * Tests ExcelUtils reading cells from .xls and .xlsx workbooks, converting print widths, and
 * checking for the XLSX classes. One shared helper fills a row with text, numbers, a date, a
 * boolean, an error code, a blank and formulas, and evaluates the formulas. It then asserts what
 * both the formula-keeping reader and the no-formula reader return. The .xls path wraps each POI
 * cell in the project's own HSSFCell first. The support check is tested by swapping the thread's
 * context class loader for one that hides the xssf classes, and the real loader is restored in
 * finally.
 */
package com.fr.base;

import com.fr.general.Inter;
import com.fr.stable.FormulaProvider;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;

import java.util.Date;
import java.util.function.Function;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.*;

public class ExcelUtilsTest {

    @Test
    public void readsXlsCellsThroughTheStub() {
        // The cast picks out the real POI cell, which the com.fr.third HSSFCell wrapper then
        // takes.
        assertCellValues(new HSSFWorkbook(),
                c -> ExcelUtils.getHSSFCellValue(new HSSFCell((org.apache.poi.hssf.usermodel.HSSFCell) c)),
                c -> ExcelUtils.getHSSFCellValueNoFormula(new HSSFCell((org.apache.poi.hssf.usermodel.HSSFCell) c)));
        assertEquals("", ExcelUtils.getHSSFCellValue(null));
    }

    @Test
    public void readsXlsxCells() {
        assertCellValues(new XSSFWorkbook(), ExcelUtils::getCellValue, ExcelUtils::getCellValueNoFormula);
        assertEquals("", ExcelUtils.getCellValue(null));
    }

    private static void assertCellValues(Workbook wb, Function<Cell, Object> value, Function<Cell, Object> noFormula) {
        Row row = wb.createSheet().createRow(0);
        row.createCell(0).setCellValue("a\u00A0b");
        row.createCell(1).setCellValue(3.0);
        row.createCell(2).setCellValue(2.5);
        Cell date = row.createCell(3);
        date.setCellValue(new Date(0));
        // POI tells a date from a plain number by the cell's data format, so the style gets a date
        // format. Without it, the instanceof Date check would see a number.
        date.setCellStyle(wb.createCellStyle());
        date.getCellStyle().setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        row.createCell(4).setCellValue(true);
        row.createCell(5).setCellErrorValue(FormulaError.DIV0.getCode());
        row.createCell(6);
        row.createCell(7).setCellFormula("$A$1+B$2");
        row.createCell(8).setCellFormula("SUM($A1:AB$12)+$C$3");
        row.createCell(9).setCellFormula("1+2");
        row.createCell(10).setCellFormula("\"x\"&\"y\"");
        row.createCell(11).setCellFormula("1=1");
        row.createCell(12).setCellValue(1e10);
        row.createCell(13).setCellValue(1e20);
        // Evaluating caches each formula's result, which the no-formula reader should return: 3,
        // "xy" and TRUE.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();

        assertEquals("a b", value.apply(row.getCell(0)));
        // Whole numbers come back as integers: 3.0 as Integer 3, and 1e10 as Long because it is
        // past the int range. 1e20 is past the long range too, so it stays a Double.
        assertEquals(3, value.apply(row.getCell(1)));
        assertEquals(2.5, value.apply(row.getCell(2)));
        assertTrue(value.apply(row.getCell(3)) instanceof Date);
        assertEquals(Boolean.TRUE, value.apply(row.getCell(4)));
        assertEquals(String.valueOf(FormulaError.DIV0.getCode()), value.apply(row.getCell(5)));
        assertEquals("", value.apply(row.getCell(6)));
        // Formula cells come back as a FormulaProvider whose content has the $ markers removed.
        // For example, SUM($A1:AB$12)+$C$3 becomes SUM(A1:AB12)+C3.
        assertEquals("A1+B2", ((FormulaProvider) value.apply(row.getCell(7))).getContent());
        assertEquals("SUM(A1:AB12)+C3", ((FormulaProvider) value.apply(row.getCell(8))).getContent());
        assertEquals(10000000000L, value.apply(row.getCell(12)));
        assertEquals(1e20, value.apply(row.getCell(13)));

        assertEquals(3, noFormula.apply(row.getCell(9)));
        assertEquals("xy", noFormula.apply(row.getCell(10)));
        assertEquals(Boolean.TRUE, noFormula.apply(row.getCell(11)));
        assertEquals("a b", noFormula.apply(row.getCell(0)));
    }

    @Test
    public void convertsPrintWidths() {
        // Each expected pair scales by 0.7: 100 gives 70 and 200 gives 140. Zero and negative
        // widths give 0.
        assertEquals(70, ExcelUtils.printWidth2Design((short) 100));
        assertEquals(140, ExcelUtils.printWidth2Design((short) 200));
        assertEquals(0, ExcelUtils.printWidth2Design((short) 0));
        assertEquals(0, ExcelUtils.printWidth2Design((short) -5));
    }

    @Test
    public void checksForXlsxSupport() {
        assertTrue(ExcelUtils.checkPOIJarExist());
        ExcelUtils.checkPOI();
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // The child loader refuses only classes under org.apache.poi.xssf. and passes the rest to
        // its parent, so only the XLSX support appears to be missing.
        thread.setContextClassLoader(new ClassLoader(loader) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("org.apache.poi.xssf.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        });
        try {
            assertFalse(ExcelUtils.checkPOIJarExist());
            ExcelUtils.checkPOI();
            // fail() throws an AssertionError, which the RuntimeException catch below does not
            // swallow. So checkPOI must throw, and its message must be the localized XLSX text.
            fail();
        } catch (RuntimeException e) {
            assertEquals(Inter.getLocText("FR-Engine-Excel_poi_2007"), e.getMessage());
        } finally {
            // Restored in finally so that later code on this thread loads classes normally.
            thread.setContextClassLoader(loader);
        }
    }
}
