/*
 * Turns Apache POI spreadsheet cells into report values and converts print column widths to
 * designer widths. Two parallel paths exist, one for the HSSFCell type and one for the generic
 * Cell interface. Both return an empty string for a null cell, replace non-breaking spaces in
 * text, and return dates for date-formatted numbers and trailing-zero-trimmed numbers otherwise.
 * Both also turn formulas into Formula objects whose cell references lose their "$" signs, while
 * the NoFormula variants return the value the formula produced instead. The static block registers
 * Formula under the key string2formula creates it by, and checkPOI lets callers stop early when
 * the xlsx workbook class cannot be loaded.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

public class ExcelUtils {

	public static final String XLS = "xls";
    public static final String XLSX = "xlsx";
    
    
    private static final char ASCII_NORMAL = 0x20;
    /**
     * The non-breaking space (0xA0) found in cell text is swapped for the ordinary space (0x20)
     * above.
     */
    private static final char ASCII_LATIN = 0xA0;
    /**
     * Scale applied to a print width before printWidth2Design subtracts its block correction.
     */
    private static final double RATE = 0.75;
    
    /**
     * printWidth2Design subtracts four blocks per full 70 units of the shifted width, plus up to
     * three more chosen by the 20, 40, 50 and 70 bounds on the remainder.
     */
    private static final int BLOCKS_PER_70 = 4;
    private static final int INCREASE_30 = 30;
    
    private static final int COL_WIDTH_20 = 20;
    private static final int COL_WIDTH_40 = 40;
    private static final int COL_WIDTH_50 = 50;
    private static final int COL_WIDTH_70 = 70;
    
    private static final String POI_2007_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";
    
    private static final int JDK_5 = 5;

    /**
     * Matches references with "$" before the column and optionally before the row, such as "$A$1"
     * or "$A1"; the row digits must start with 1-9.
     */
    private static final Pattern PATTERN_$_COLUMNROW_1 = Pattern.compile("[\\$]{1}[a-zA-Z]+[\\$]?[1-9][0-9]*");
    /**
     * Matches references whose only "$" is before the row, such as "A$1".
     */
    private static final Pattern PATTERN_$_COLUMNROW_2 = Pattern.compile("[a-zA-Z]+[\\$]{1}[1-9][0-9]*");
    private static final Pattern PATTERN_$ = Pattern.compile("\\$");

    static {
        // string2formula creates formulas through this "Formula" key; as a static initializer of
        // this class it runs before any of its methods can be called.
        StableFactory.registerXmlObject("Formula", Formula.class);
    }
	
	 /**
     * 打印宽度到设计器中的宽度
     * 
     * @param printWidth
     * @return 设计器宽度
     */
    public static short printWidth2Design(short printWidth) {
        if (printWidth <= 0) {
            return 0;
        }
        // Example: printWidth 100 gives width 75; 75+30=105, integer division 105/70=1 times 4
        // gives block 4; remainder 35 falls in [20,40) so block becomes 5, and 75-5=70 is
        // returned.
        short width = (short) (printWidth * RATE);
        short block = (short) ((width + INCREASE_30) / COL_WIDTH_70 * BLOCKS_PER_70);
        
        short rest = (short) ((width + INCREASE_30) % COL_WIDTH_70);
        // Each remainder band adds 0, 1, 2 or 3 blocks; a remainder of exactly 50 falls in the
        // band adding 2.
        if(rest < 0 || (rest >= 0 && rest < COL_WIDTH_20)) { // DO NOTHING
        	
        } else if (rest >= COL_WIDTH_20 && rest < COL_WIDTH_40) { // ADD 1
        	block ++;
        } else if (rest >= COL_WIDTH_40 && rest <= COL_WIDTH_50){ // ADD 2
        	block += 2;
        } else if (rest > COL_WIDTH_50 && rest < COL_WIDTH_70){ // ADD 3
        	block += 3;
        }
        width -= block;
        return width;
    }
    
    public static Object getHSSFCellValue(HSSFCell cell) {
        return getHSSFCellValue(cell, false);
    }
    
    public static Object getHSSFCellValueNoFormula(HSSFCell cell) {
        return getHSSFCellValue(cell, true);
    }
    
    /**
     * A cell type outside the six checked leaves the result null; calculated2stringMode decides
     * whether a formula cell yields its formula or its computed value.
     */
    private static Object getHSSFCellValue(HSSFCell cell, boolean calculated2stringMode) {
        Object cellObj = null;
        
        if(cell == null) {
            return "";
        }

        //StringCell
        if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
            //将不间断空格替换为普通空格
            char[] cellChar = cell.getRichStringCellValue().getString().toCharArray();
            // The swap works on the array from toCharArray, so the cell's rich string itself is
            // not changed.
            for (int i = 0, len = cellChar.length; i < len; i++) {
                if (cellChar[i] == ASCII_LATIN) {
                    cellChar[i] = ASCII_NORMAL;
                }
            }
            cellObj = String.valueOf(cellChar);
        }
        //DateCell
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                cellObj = cell.getDateCellValue();
            } else {
                //第二个参数为true,即为忽略掉尾数0
                String temp = StableUtils.convertNumberStringToString(
                        new Double(cell.getNumericCellValue()), true);
                cellObj = StableUtils.string2Number(temp);
            }
        }
        //Boolean Cell
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
            cellObj = cell.getBooleanCellValue() ? Boolean.TRUE:Boolean.FALSE;
        }
        //Formula Cell
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
            cellObj = getCellFormulaValue(cell, calculated2stringMode);
        }
        //Error Cell 
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
            // Error cells yield their error code, concatenated into a string.
            cellObj = cell.getErrorCellValue() + "";
        } 
        //Blank Cell
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
            cellObj = "";
        }
        
        return cellObj;
    }
    
    /**
     * Tries the result as a date or number, then as a string, then as a boolean, swallowing each
     * failure; only when all three throw does it fall back to the formula object, and passing
     * false there means it cannot loop back into this method.
     */
    private static Object getExecutedFormulaValue(HSSFCell cell) {
        try {
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                return cell.getDateCellValue();
            } else {
                String temp = StableUtils.convertNumberStringToString(
                        new Double(cell.getNumericCellValue()), true);     
                return StableUtils.string2Number(temp);
            }
        } catch (Exception e) {
            
        }
        try{
            return cell.getStringCellValue();
        }catch(Exception e){
            
        }
        try{
            return cell.getBooleanCellValue() ? Boolean.TRUE:Boolean.FALSE;
        }catch(Exception e){
            
        }
        
        return getCellFormulaValue(cell, false);
    }
    
    
    /**
     * Returns null when reading the formula throws, because the exception is swallowed.
     */
    private static Object getCellFormulaValue(HSSFCell cell, boolean calculated2stringMode) {

        Object cellObj = null;
        if (calculated2stringMode) {
            
            return getExecutedFormulaValue(cell); 
        }
        
        try {
            String value = cell.getCellFormula();
            if(value != null) {
            	// Formula text made only of "=" characters, for example "==", is kept as a plain
            	// string instead of being wrapped as a formula.
            	if (value.trim().matches("^[\\=]+$")) {
            		cellObj = value;
            	} else {
            		// Example: "SUM($A$1:B$2)" becomes the formula content "SUM(A1:B2)".
            		cellObj = string2formula(resolveDColumnRowFString(value));
            	}
            } else {
            	// A null formula text still yields a Formula object, with null content.
            	cellObj = string2formula(value);
            }
        } catch (Exception e) {
            //Do Nothing
        }
        
        return cellObj;
    }
    
    
    public static Object getCellValue(Cell cell) {
        return getCellValue(cell, false);
    }
    
    public static Object getCellValueNoFormula(Cell cell) {
        return getCellValue(cell, true);
    }
    
    /**
     * A null cell gives an empty string; otherwise the cell's declared type picks the conversion.
     */
    public static Object getCellValue(Cell cell, boolean calculated2stringMode) {
        if (cell == null) {
            return "";
        }
        return getTypedCellValue(cell, calculated2stringMode, cell.getCellType());
    }

    /**
     * @param cell
     * @param calculated2stringMode
     * @param cellType
     * @return
     */
    private static Object getTypedCellValue(Cell cell, boolean calculated2stringMode, int cellType) {
        // Unknown types and blank cells both give an empty string here, whereas the HSSF path
        // returns null for an unknown type.
        switch (cellType) {
            case Cell.CELL_TYPE_STRING: return getCellStringValue(cell);
            case Cell.CELL_TYPE_NUMERIC: return getCellDateValue(cell); 
            case Cell.CELL_TYPE_BOOLEAN: return getCellBooleanValue(cell);
            case Cell.CELL_TYPE_FORMULA: return getCellFormulaValue(cell, calculated2stringMode);
            case Cell.CELL_TYPE_ERROR: return getCellErrorValue(cell);
            case Cell.CELL_TYPE_BLANK: return "";
            default: 
        }
        return "";
    }

    private static Object getCellBooleanValue(Cell cell) {
        return cell.getBooleanCellValue() ? Boolean.TRUE:Boolean.FALSE;
    }

    private static Object getCellErrorValue(Cell cell) {
        return cell.getErrorCellValue() + "";
    }
    
    private static Object getCellDateValue(Cell cell) {
        if(DateUtil.isCellDateFormatted(cell)) {
            return cell.getDateCellValue();
        } else {
            String temp = StableUtils.convertNumberStringToString(
                    new Double(cell.getNumericCellValue()), true);
            return StableUtils.string2Number(temp);
        }
    }
    
    private static Object getCellStringValue(Cell cell) {
        char[] cellChar = cell.getRichStringCellValue().getString().toCharArray();
        for (int i = 0, lenchar = cellChar.length; i < lenchar; i++) {
            if (cellChar[i] == ASCII_LATIN) {
                cellChar[i] = ASCII_NORMAL;
            }
        }
        return String.valueOf(cellChar);
    }
    
    private static Object getCellFormulaValue(Cell cell, boolean calculated2stringMode) {
        Object cellObj = null;
        if (calculated2stringMode) {
            // In value mode the cached result type picks the conversion; false is passed, so a
            // cached type of formula would return the formula object rather than recurse.
            return getTypedCellValue(cell, false, cell.getCachedFormulaResultType());
        }
        // Unlike the HSSF variant, an exception from getCellFormula here is not caught and reaches
        // the caller.
        String value = cell.getCellFormula();
        if(value!=null) {
        	if (value.trim().matches("^[\\=]+$")) {
        		cellObj =  value;
        	} else {
        		cellObj = string2formula(resolveDColumnRowFString(value));
        	}
        } else {
        	cellObj = string2formula(value);
        }
        
        return cellObj;
    }
    
    private static FormulaProvider string2formula(String content) {
        // Depends on the registration in the static block; each call creates a new Formula object.
        FormulaProvider formula = (FormulaProvider)StableFactory.createXmlObject("Formula");
        formula.setContent(content);
        
        return formula;
    }
    
    //去掉公式中单元格引用里的"$"
    private static String resolveDColumnRowFString (String formula) {
    	// The first pass handles forms such as "$A$1" and "$A1", the second the row-only form
    	// "A$1".
    	String newformula = resolveDColumnRowFString(PATTERN_$_COLUMNROW_1, formula);
    	return resolveDColumnRowFString(PATTERN_$_COLUMNROW_2, newformula);	
    }

	private static String resolveDColumnRowFString (Pattern pattern, String formula) {
        Matcher matcher = pattern.matcher(formula);
        StringBuffer sb = new StringBuffer();
        while(matcher.find()) {
        	String matchString = matcher.group();
        	// Every "$" is removed before appendReplacement sees the text, so the replacement
        	// contains no group references.
        	matcher.appendReplacement(sb, PATTERN_$.matcher(matchString).replaceAll(""));
        }
        // Copies the text after the last match, or the whole formula when nothing matched.
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
	/**
	 * Returns true only when the Java major version is at least 5 and the xlsx workbook class
	 * loads; a missing class returns false quietly, any other failure is logged first.
	 */
	public static boolean checkPOIJarExist() {
		//JAVA 1.4没有对应的POI
		if(StableUtils.getMajorJavaVersion() < JDK_5){
			return false;
		}
		
		try {
			GeneralUtils.classForName(POI_2007_CLASS);
			return true;
		} catch (ClassNotFoundException e) {
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return false;
	}

	/**
	 * Throws a RuntimeException with a localized message whenever checkPOIJarExist is false, so
	 * callers stop before using xlsx classes.
	 */
	public static void checkPOI() {
		if (!ExcelUtils.checkPOIJarExist()) {
			throw new RuntimeException(Inter
					.getLocText("FR-Engine-Excel_poi_2007"));
		}
	}

}
