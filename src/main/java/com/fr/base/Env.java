package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.UserBaseEnv;
import com.fr.file.filetree.FileNode;
import com.fr.general.EnvProvider;
import com.fr.plugin.Plugin;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 一个Env实现了访问某个用户资源的一种途径。
 */
public interface Env extends EnvProvider,XMLReadable,XMLWriter,Cloneable {

    /**
     *  得到绝对路径下的所有文件及目录，绝对路径可以通过打开远程服务器连接的方式获得（对
     *  目录选择控件而言），因为不同的环境是得不一样的。
     *@param path
     *@return         返回所有子节点
     *@exception Exception
     */
    public FileNode[] listFile(String path) throws Exception ;

    /**
     *  获取报表服务器上绝对路径下的所有文件及目录，主要用于参数选择。
     *@param path
     *@return         返回所有子节点
     */
    public FileNode[] listReportPathFile(String path) throws Exception ;

    /**
     * 得到绝对路径下的所有CPT文件
     */
    public FileNode[] listCpt(String path) throws Exception ;


    /**
     * 存储过程列举.
     */
    public FileNode[] listCpt(String path, boolean isStoreProcedure) throws Exception;


    /**
     * 获取Procedure
     */
    public TableProcedure[] getTableProcedure(Connection ds, String webReportPath, String dsName) throws Exception ;

    /**
     *  得到参数Provider。
     *@param data
     *@return         参数Provider数组
     *@exception Exception  ，如读取过程发生错误,如Web下找不到相应的类等。
     */
    public ParameterProvider[] getTableDataParameters(TableData data) throws Exception ;
    
    /**
     * 得到存储过程参数Provider
     */
    public ParameterProvider[] getStoreProcedureParameters(StoreProcedure procedure) throws Exception;

    /**
     *  产生数据预览的表格数据
     *@param tableData
     *@param parameters 参数
     *@param count     多少个数据
     *@return          数据
     *@exception Exception
     */
    public EmbeddedTableData previewTableData(Object tableData, Map parameters, int count)
            throws Exception ;
    /**
     *  产生数据预览的表格数据
     *@param connection
     *@param parameters 参数
     *@param count     多少个数据
     *@param colCount  列数
     *@param colNames  列名
     *@param colType  列类型
     *@return          数据
     *@exception Exception
     */
    public Object previewTableData(Object connection,Map parameters,int count,
                int colCount,String[] colNames,int[] colType) throws Exception;

    /**
     * 获取列名称
     *@param dbcName 数据连接名字
     *@param tableName 表名字
     *@return          列名
     *@exception Exception
     */
    public String[] getColumns(String  dbcName, String tableName,String owner) throws Exception ;

    /**
     * 获取存储过程定义。
     */
    public String getProcedureText(String procedureName,String dataConnectionName) throws Exception;

    /**
     * 获取存储过程声明的参数
     */
    public StoreProcedureParameter [] getStoreProcedureDeclarationParameters(String procedureName, String datasourceName, String linkName) throws Exception;
    
    /**
     * 存储过程预览数据
     */
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure procedure, Map parameters, int count);

    /**
     * 是否与Oracle Driver兼容，在系统初始化时需要做此判断
     *
     * @param dbcName 数据连接名字
     * @return boolean  是否与Oracle兼容
     * @throws Exception
     */
    public boolean isOracle(Connection dbcName) throws Exception;

    /**
     * Web工程下需要注意！！！
     * 默认支持CPT/CPTX。
     */
    public String[] getSupportedTypes();


    /**
     *  可否支持加载本地的内容, 在Web中多数都不能,而本地是可以的。
     *@return         可否支持加载本地的内容
     */
    public boolean isSupportLocalFileOperate();

    /**
     * 获取除匿名及管理员外的所有角色,注意这个是所有用户在所有部门下的角色的并集
     * @param generateFileFolderPrivilegeLibrary  true:生成文件夹权限的权限库,false:不用生成
     * @return 角色
     */
    public ArrayList getAllRole4Privilege(boolean generateFileFolderPrivilegeLibrary);
    
    
    /**
     * 判断文件或文件夹是否允许
     * @param path
     * @return 允许:true; 不允许: false
     */
    public boolean hasFileFolderAllow(String path);

    /**
     * 当前登录用户是否为root
     * @return
     */
    public boolean isRoot();

    /**
     * 删除文件及文件夹
     * @param path
     * @return
     */
    public boolean deleteFile(String path);
    
    /**
     * Both outcomes must be handled by callers: a boolean result and a thrown Exception. The name
     * states that no message pane is shown while testing.
     */
    public boolean testServerConnectionWithOutShowMessagePane() throws Exception;

    /**
     * 注册UserEnvChange事件.
     */
    public void registerUserEnv(UserBaseEnv env);
    
    /**
     * 开启User数据校验Timer
     * 当登陆用户信息发生变化时及时写入本地数据库
     */
    public void startUserCheckTimer();

    /**
     * 获取修改过的每个数据库的所有表, 如果没有修改, 就为null
     */
    public ModifiedTable getDataSourceModifiedTables(String dataconnName);
    
    /**
     * 将内存中的数据源表结构写入本地数据库
     */
    public boolean writeDataSourceModifiedTables(ModifiedTable mt, String dataconnName);
    
    
    /**
     * 打印文件名并通过远程服务器把日志写到服务器上.
     */
    public void printLogMessage() throws Exception;
    
    /**
     * 获得用户的用户名, 为设计器记录日志
     */
    public String getUserID();

	/**
	 * 获得Frlic库中的用户名
	 * @return licName
	 */
	public String getLicName();

	/**
	 *	设置Frlic库中的用户名
	 * @param licName 用户名
	 */
	public void setLicName(String licName);

    /**
     * 把Plugin中新添加的Jar包,分别按照不同的目录下copy到Web应用程序和客户端上
     * @param tempFolder
     * @param plugin
     * @throws Exception
     */
    public void copyFilesToPluginAndLibFolder(File tempFolder, Plugin plugin)throws Exception;

    /**
     * 从插件目录和lib目录中删除Plugin对应的文件
     * @param plugin
     * @return
     * @throws Exception
     */
    public String[] deleteFileFromPluginAndLibFolder(Plugin plugin)throws Exception;

    /**
     * 向Plugin.xml中写入插件
     * @param curPlugin
     * @throws Exception
     */
    public void writePlugin(Plugin curPlugin)throws Exception;
}
