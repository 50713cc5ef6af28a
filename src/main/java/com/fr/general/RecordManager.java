/*
 * Declares the operations of a log writer: a readiness check and one method for each kind of log
 * entry. Every method takes the tname first, and each record method may throw any exception.
 */
package com.fr.general;

/**
 * Writes the server's logs.
 */
public interface RecordManager {
    boolean isOK();

    void recordErrorInfo(String tname, short type, String sinfo, String msg, String trace) throws Exception;

    void recordScheduleInfo(String tname, short type, String sinfo, String msg, String trace, String info)
            throws Exception;

    void recordFSInfo(String tname, String param, String info) throws Exception;

    void recordExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo info) throws Exception;

    /**
     * Takes the same arguments as recordExecuteInfo.
     */
    void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, ExecuteInfo info) throws Exception;

    /**
     * Unlike the execute methods, this one takes the SQL and time as separate values instead of an
     * ExecuteInfo.
     */
    void recordExportInfo(String tname, String sql, DeclareRecordType type, long executeTime,
            String parameterDescription) throws Exception;

    void recordPrintInfo(String tname, String param, DeclareRecordType type) throws Exception;
}
