/*
 * Fetches the data model for a named dataset during a calculation, caching it in a map held as a
 * calculator attribute so each name is built once per calculation. A miss resolves the table data
 * from the calculation's source and then the global DatasourceManager, and builds its model. When
 * that model comes back empty, the name is treated as a stored-procedure result, and every result
 * set of the procedure is stored in the same map. Ordinary models are timed and their row and
 * column counts sent to the performance recorder. A thread-local slot holds a DataModelCreator
 * that callers set with put and read with getSheetExecutor.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * 从计算器中缓存的DataModels里取数据集，没有时创建并放入缓存。
 */
public class SynchronizedLiveDataModelUtils {
    
    
    /** 缓存当前一系列的DataModels **/
    public static final Object CUR_LIVE_RS = new Object();
    
    /**
     * Holds whatever creator was last put on the current thread, and null before any put; nothing
     * in this class clears it.
     */
    private static ThreadLocal<DataModelCreator>  tlOfSheetExecutor = new ThreadLocal<DataModelCreator>();
    
    static Logger log = Logger.getLogger(SynchronizedLiveDataModelUtils.class);
    
	public static DataModelCreator getSheetExecutor() {
		return tlOfSheetExecutor.get();
	}

	public static void put(DataModelCreator sheetExecutor) {
		SynchronizedLiveDataModelUtils.tlOfSheetExecutor.set(sheetExecutor);
	}
    
    //data only for refresh, not share here
    public static DataModel getSELiveDataModel4Share (Calculator calculator, String tableDataName){
        // Returns null unless the calculator carries both the cache map under CUR_LIVE_RS and a
        // TableDataSource attribute.
        if(calculator == null){
            return null;
        }
        Map liveDMap = (Map)calculator.getAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS);
        if(liveDMap != null) {
            TableDataSource td = (TableDataSource)calculator.getAttribute(TableDataSource.class);
            if(td != null) {
                return getLiveDataModel(liveDMap, calculator, td, tableDataName);
            }
        }
        return null;
    }

   public static DataModel getLiveDataModel(Map<String, DataModel> dataMap, Calculator calculator, TableDataSource td, 
				String tableDataName)
	{
		// A cached entry is returned as is, whether an index wrapper or a raw procedure result
		// stored by getStoreProcedureDataModel.
		if(dataMap.containsKey(tableDataName)){
            return dataMap.get(tableDataName);
        }
        boolean isNewProcedure = false;
        // getSourceTableData never returns null, so createDataModel can be called without a check.
        TableData tableData = getSourceTableData(td, tableDataName);
		DataModel dataModel = tableData.createDataModel(calculator);
		// The recording starts after createDataModel, so it spans the procedure fallback and
		// recordDataModel but not model creation itself.
		PerformanceManager.getRecorder().beginDataSourceRecord(tableDataName);
		// An empty model is taken as a possible stored-procedure dataset; for it the row, column
		// and timing metrics are skipped.
		if(dataModel == DataModel.EMPTY_DATAMODEL){
		    dataModel = getProcedureDataModel(dataMap, calculator, td, tableDataName);
		    isNewProcedure = true;
		}
		DefaultIndexDataModel idm = new DefaultIndexDataModel(dataModel);
		if(!isNewProcedure){
		    recordDataModel(tableDataName, dataModel);
		}
		PerformanceManager.getRecorder().endDataSourceRecord(tableDataName);
		// The wrapper replaces any entry the procedure path put under the same name, so later
		// lookups get the wrapper.
		dataMap.put(tableDataName, idm);
		return idm;
	}
    
    private static DataModel getProcedureDataModel (Map<String, DataModel> dataMap, Calculator calculator, TableDataSource td, 
    		String tableDataName){
        DatasourceManager da = DatasourceManager.getInstance();
        List procedureNames = da.getProcedureNames();
        boolean isNewProcedure = da.isProcedureName(tableDataName);
        boolean oldSingleProcedure = false;
        StoreProcedure procedure = null;
        String procedureName = null;
        // oldSingleProcedure is true only when the name has no "_", which makes
        // getStoreProcedureDataModel return the first result set.
        if(!isNewProcedure){
            //old Store Procedure can only contain simple parameter
            String[] parts = tableDataName.split("_");
            // Old names look like "<procedure>_<dataset>". Prefixes grow one segment at a time
            // until one names a known procedure or procedure table data. For example "proc_a_b" tries
            // "proc", then "proc_a", then "proc_a_b".
            oldSingleProcedure = parts.length == 1;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < parts.length; i++) {                   
                if(i == 0){
                    buffer.append(parts[i]);
                }else{
                    buffer.append("_" + parts[i]);
                }
                // The manager's procedure list is checked before table data, so it wins when both
                // know the same prefix.
                if(procedureNames.contains(buffer.toString())){
                    procedureName = buffer.toString();
                    procedure = da.getProcedure(buffer.toString());
                    break;
                }else if(getSourceTableData(td, buffer.toString()) instanceof StoreProcedure){
                    procedureName = buffer.toString();
                    // Only a StoreProcedure prefix matches; ordinary table data is passed over.
                    procedure = (StoreProcedure)getSourceTableData(td, buffer.toString());
                    break;
                }
            }
        }else{
            procedureName = tableDataName;
            procedure = da.getProcedure(tableDataName);
        }
        // Example: "proc_a" matched at prefix "proc" stores the results as "proc_<result name>"
        // and returns the one stored under "proc_a"; a registered or underscore-free name returns
        // the first result set instead.
        return getStoreProcedureDataModel(procedure, tableDataName, calculator, dataMap, 
        		procedureName, isNewProcedure || oldSingleProcedure);
    }

  /**
   * Times getColumnCount and records that duration as SQL execution time together with the column
   * and row counts; a TableDataException from either count leaves all three unrecorded.
   */
  private static void recordDataModel (String tableDataName,DataModel dataModel){
      try {
	      long startTime = System.nanoTime();
	      int colCount = 0;
	      // Example: "测试(pageasda_report123)" is cut to "pageasda_report123", which also becomes
	      // the name the metrics use, and its split gives pageId "pageasda" and reportId
	      // "report123".
	      if (tableDataName.contains("(") && tableDataName.contains(")")) {
	    	  
	    	  tableDataName = tableDataName.substring(tableDataName
					.indexOf("(") + 1, tableDataName.indexOf(")"));
	    	  log.info("get param by programe name : " + tableDataName);
			  FRContext.getLogger().log(Level.INFO, "get param by programe name : " + tableDataName);
			  
			  String[] ids=tableDataName.split("[_]");
			
			  // Text in parentheses without "_" sets no MDC values.
			  if (ids.length > 1) {
			    // These MDC values tag log lines emitted while the column count is read, and are
			    // removed right after, even when that read fails.
			    MDC.put("pageId", ids[0]);
			    MDC.put("reportId", ids[1]);
		    	log.info("Set params pageId:"+ids[0]+",reportId:"+ids[1]);
		    	FRContext.getLogger().log(Level.INFO,"Set params pageId:"+ids[0]+",reportId:"+ids[1]);
			  }
	    	
	    	  try {
	    	      colCount = dataModel.getColumnCount();
	    	  } finally {
	    	      MDC.remove("pageId");
	    	      MDC.remove("reportId");
	    	  }
	    	  } else {
	    		  
	    		  colCount = dataModel.getColumnCount();
	    	  }
		      long endTime = System.nanoTime();
		      // The row count is read after the end timestamp, so it is not part of the recorded
		      // time.
		      int rowCount = dataModel.getRowCount();
		      PerformanceManager.getRecorder().recordSqlExecuteTime(tableDataName, endTime-startTime);
		      PerformanceManager.getRecorder().recordDataModelColCount(tableDataName, colCount);
		      PerformanceManager.getRecorder().recordDataModelRowCount(tableDataName, rowCount);
        } catch (TableDataException e) {
            //
        }
  }

    /**
     * Stores every result set of the procedure in dataMap under preName + "_" + its name,
     * overwriting earlier entries. With onlyDataSet the first result set is returned, otherwise
     * the one stored under tableDataName or EMPTY_DATAMODEL if none matches. A null procedure is
     * first looked up by dataset name; if still null, or it yields no result sets, EMPTY_DATAMODEL
     * is returned.
     */
    protected static DataModel getStoreProcedureDataModel(StoreProcedure procedure, String tableDataName,
    		Calculator calculator, Map<String, DataModel> dataMap, String preName, boolean onlyDataSet) {
    	DataModel dataModel = DataModel.EMPTY_DATAMODEL;
        DatasourceManager da = DatasourceManager.getInstance();
        if(procedure == null){
            procedure = da.getProcedureBy_dsName(tableDataName);
        }
        if(procedure == null){
            return dataModel;
        }
        ProcedureDataModel[] procedureDataModels = procedure.creatDataModel(calculator);
        int len = procedureDataModels.length;
        if(len > 0){
            for (int i = 0; i<len; i++) {
                ProcedureDataModel model = procedureDataModels[i];
                dataMap.put(preName + "_" + model.getName(), model);
            }
            if(onlyDataSet){
                return procedureDataModels[0];
            }else{
                 dataModel = dataMap.get(tableDataName);
                 return dataModel == null ? DataModel.EMPTY_DATAMODEL : dataModel;
            }
        }

        return dataModel;
    }
    
    /**
     * Looks in the given source first, then the global DatasourceManager, and returns
     * EMPTY_TABLEDATA rather than null when neither has the name.
     */
    public static TableData getSourceTableData(TableDataSource td, String tableDataName) {
        TableData tableData = td.getTableData(tableDataName);
        if(tableData == null){
            DatasourceManager da = DatasourceManager.getInstance();
            tableData = da.getTableData(tableDataName);
            if(tableData == null){
                tableData = TableData.EMPTY_TABLEDATA;
            }
        }
        return tableData;
    }
    
    /**
     * Returns null for null table data. Shared table data takes a model from the cache provider,
     * keyed by database, SQL and row limit, and wraps it in a SharedDBDataModel registered with
     * it; only the non-shared path logs the SQL, at CONFIG level, before building a cacheable
     * result set.
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String sql){


        if(tableData == null) {
            return null;
        }
        if(tableData.isShareTableData()){
            AbstractDBDataModel ada = (AbstractDBDataModel)ManagerFactory.getCacheProvider().get(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
            SharedDBDataModel sdb = new SharedDBDataModel(ada);
            ada.register(sdb);
            return sdb;
        }
        if(FRLogger.getLogger().isLoggable(Level.CONFIG)) {
            FRLogger.getLogger().info("SQL: " + sql);
        }


        return DBTableData.createCacheableDBResultSet(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
    }
    
   /**
    * Prints "pageasda_report123", showing the parenthesis extraction that recordDataModel applies.
    */
   public static void main(String[] args){
	   String tableDataName = "测试(pageasda_report123)";
       if (tableDataName.contains("(") && tableDataName.contains(")")) {
           tableDataName = tableDataName.substring(tableDataName
				.indexOf("(") + 1, tableDataName.indexOf(")"));
       }
       System.out.println(tableDataName);
   }
}
