/*
 * Wraps JDBC access: a DataSource is looked up as a service on the root context, connections are
 * handed out with auto-commit off, and callers run string-parameter queries, updates, stored
 * procedures and sequence reads on them. A connection must go back through the overload that
 * matches how it was obtained: the no-argument pair uses DB_DATA_SOURCE or "ebank_ds", the String
 * pair takes the name, and the Context pair reads the dataSourceName field. The query and update
 * methods close only their statements and result sets, leaving commit and release to the caller.
 * Overloads without a Connection borrow one and release it in finally. JDBC failures are logged
 * under "LifeJDBC" and rethrown as TranFailException.
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.jdbc.ConnectionManager;
import com.aldarex.gene.jdbc.GENEJDBCException;
import com.aldarex.gene.jdbc.GetConnectionFailedException;
import com.aldarex.gene.jdbc.procedure.JDBCProcedureDefine;
import com.aldarex.gene.jdbc.procedure.ProcedureAccessService;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.jdbc.sybase.LifeDBAccessForSybase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

/**
 * LifeDB操作类，提供数据库连接管理、SQL操作和存储过程操作。
 * <p>
 * LifeDB操作类提供的接口能够完成以下操作：
 * <p>
 * <li>根据指定的数据源获得相应的数据库连接
 * <li>获取数据库连接
 * <li>关闭数据库连接
 * <li>执行单条记录查询SQL
 * <li>执行批量记录查询SQL
 * <li>执行SQL更新操作
 * <li>执行存储过程操作
 * <li>获取序列号
 */
public class LifeDBAccess {

    /**
     * 获取数据库连接使用的数据源名称，具体的名称由使用模块自己设定
     */
    public static String DB_DATA_SOURCE = null;

    /**
     * Class names handed to the procedure access service through setOpClass; the Oracle and DB2
     * branches of executeProcedure each select one just before running the call.
     */
    public static final String HELPER_NAME_ORACLE = "com.aldarex.gene.jdbc.procedure.ProcedureOpForOracle";
    public static final String HELPER_NAME_DB2 = "com.aldarex.gene.jdbc.procedure.ProcedureOpForDB2";

    /**
     * Data field read by getDataSourceName, so the Context overloads of getConnection,
     * releaseConnection and getSequenceNo all resolve their source from the same field of the same
     * context.
     */
    public final static String CONTEXT_DS_FIELD_NAME = "dataSourceName";

    /**
     * Every member is static, so the class is used without creating instances.
     */
    protected LifeDBAccess() {
    }

    /**
     * 从根环境下获取注册的数据源
     * @param name
     * @return DataSource
     * @throws TranFailException
     */
    protected static DataSource getDataSource(String name) throws TranFailException {

        // A registered service that is not a DataSource fails this cast with ClassCastException
        // instead of becoming a TranFailException.
        DataSource dataSource = (DataSource) LifeStandard.getRootContext().getService(name);

        if (dataSource == null) {
            Trace.logError("LifeJDBC", "DataSource [" + name + "] can not be found at rootContext");
            throw new TranFailException("EBLN0000", "DataSource [" + name
                    + "] can not be found at rootContext");
        }

        return dataSource;
    }

    /**
     * 获取数据库连接
     * @return Connection 数据库连接对象,且autoCommit属性设置为false
     */
    public static Connection getConnection() throws TranFailException {

        // The source is resolved the same way as in releaseConnection(Connection), so a connection
        // from here must go back through that overload; changing DB_DATA_SOURCE in between makes
        // the release look up a different source.
        DataSource dataSource;

        // 获取数据源，若未指定数据源，则获取默认的数据源
        if (DB_DATA_SOURCE != null) {
            dataSource = getDataSource(DB_DATA_SOURCE);
        } else {
            // "ebank_ds" is the service name used whenever DB_DATA_SOURCE is null, here and in
            // releaseConnection(Connection).
            dataSource = getDataSource("ebank_ds");
        }

        Connection connection = null;

        try {
            // 获取数据库连接，并设置其不自动提交事务
            connection = ConnectionManager.getConnection(dataSource);
            // Auto-commit is turned off so that the statements run on this connection form one
            // transaction, which the caller must commit or roll back.
            connection.setAutoCommit(false);
        } catch (GetConnectionFailedException gcfe) {
            // When the manager cannot supply a connection there is nothing to hand back, so the
            // error is only logged and wrapped.
            Trace.logError("LifeJDBC", gcfe.getMessage(), gcfe);
            throw new TranFailException("EBLN0000", gcfe);
        } catch (SQLException se) {
            Trace.logError("LifeJDBC", se.getMessage(), se);
            // setAutoCommit failed after a connection was obtained, so it is returned before
            // rethrowing; the caller receives no connection and could not release it.
            releaseConnection(connection);
            throw new TranFailException(se);
        }
        return connection;
    }

    /**
     * 从指定数据源获取数据库连接
     * @param dataSourceName 数据源名称
     * @return Connection 数据库连接，且autoCommit属性设置为false
     */
    public static Connection getConnection(String dataSourceName) throws TranFailException {

        // Same steps as getConnection(), but with the source named by the caller; an unknown name
        // fails in getDataSource before any connection is requested.
        DataSource dataSource = getDataSource(dataSourceName);
        Connection connection = null;

        try {
            // 获取数据连接，且不自动提交事务
            connection = ConnectionManager.getConnection(dataSource);
            connection.setAutoCommit(false);
        } catch (GetConnectionFailedException gcfe) {
            Trace.logError("LifeJDBC", gcfe.getMessage(), gcfe);
            throw new TranFailException("EBLN0000", gcfe);
        } catch (SQLException se) {
            Trace.logError("LifeJDBC", se.getMessage(), se);
            // Released under the same name it was taken from, as releaseConnection(String,
            // Connection) expects.
            releaseConnection(dataSourceName, connection);
            throw new TranFailException(se);
        }

        return connection;
    }

    /**
     * 释放数据库连接
     * @param connection 数据库连接
     */
    public static void releaseConnection(Connection connection) throws TranFailException {

        // Null returns before any data source lookup, so a finally block can release even when
        // getConnection threw and left the variable null.
        if (connection == null) {
            return;
        }

        DataSource dataSource;

        // 获取数据源，若未指定数据源，则获取默认的数据源
        if (DB_DATA_SOURCE != null) {
            dataSource = getDataSource(DB_DATA_SOURCE);
        } else {
            dataSource = getDataSource("ebank_ds");
        }

        try {
            ConnectionManager.releaseConnection(dataSource, connection);
        } catch (GENEJDBCException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        }
    }

    /**
     * 释放数据库连接
     * @param dbResourceName 数据源名称
     * @param connection 数据库连接
     */
    public static void releaseConnection(String dbResourceName,
                                         Connection connection) throws TranFailException {

        // Null is ignored before the name is resolved, as in the no-argument overload.
        if (connection == null) {
            return;
        }

        DataSource dataSource = getDataSource(dbResourceName);

        try {
            ConnectionManager.releaseConnection(dataSource, connection);
        } catch (GENEJDBCException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        }
    }

    /**
     * 执行单条记录查询操作,返回List。
     * @param connection 数据库连接
     * @param sql SQL语句
     * @param inputList 输入参数列表
     * @param outputSize 返回字段数量
     * @return List 如果有记录，返回该记录各字段值列表；如果为空记录，返回空列表。
     */
    public static List querySingleResult(Connection connection, String sql, List inputList,
                                         int outputSize) throws TranFailException {

        // 构造用于返回结果的List
        List result = new ArrayList(outputSize);

        // Only the first row is read and later rows are ignored. With outputSize 3 and the row (A,
        // B, C, D) the result is [A, B, C]; an outputSize larger than the column count makes
        // getString throw, which surfaces as TranFailException.
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            // 构造查询语句对象
            statement = connection.prepareStatement(sql);

            // 填充输入参数
            if (inputList != null && inputList.size() > 0) {
                // 构造可变长度参数
                fillStringInput(inputList, statement);
            }

            // 执行SQL，并获取结果集
            resultSet = statement.executeQuery();

            // 判断是否是空记录，并根据字段数量，构造返回List
            if (resultSet.next()) {
                // 根据输出长度获取各输出字段的值
                for (int ii = 1; ii <= outputSize; ii++) {
                    // Each column is read with getString, so numbers and dates come back in the
                    // driver's string form and SQL NULL becomes a null element.
                    result.add(resultSet.getString(ii));
                }
            }
        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        } finally {
            // Only the statement and result set are closed; the connection stays open for the
            // caller.
            cleanResources(statement, resultSet);
        }

        return result;
    }

    /**
     * 执行批量记录查询操作,返回List。
     * @param connection 数据库连接
     * @param sql SQL语句
     * @param inputList 输入参数列表
     * @param outputSize 返回字段数量
     * @return List 如果有记录，返回由每条记录各字段值列表组成的列表；如果为空记录，返回空列表。
     */
    public static List queryMultipleResult(Connection connection, String sql, List inputList,
                                           int outputSize) throws TranFailException {

        // 构造用于返回结果的List
        List result = new LinkedList();

        // Each row becomes its own list of outputSize strings, kept in the order the rows arrive;
        // two rows with outputSize 2 give [[a1, a2], [b1, b2]].
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
            // 构造查询语句对象
            statement = connection.prepareStatement(sql);

            // 填充输入参数
            if (inputList != null && inputList.size() > 0) {
                // Filling is skipped for a null or empty list, so a statement without placeholders
                // may pass either.
                fillStringInput(inputList, statement);
            }

            // 执行查询，获取结果集
            resultSet = statement.executeQuery();

            // 判断是否空记录，如果不是，将记录的各字段值存放List后，将该List
            // 存入返回值中
            while (resultSet.next()) {
                List innerList = new ArrayList(outputSize);

                // 根据输出长度获取各输出字段的值
                for (int ii = 1; ii <= outputSize; ii++) {
                    innerList.add(resultSet.getString(ii));
                }

                // 将内层List放到result中
                result.add(innerList);
            }
        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        } finally {
            cleanResources(statement, resultSet);
        }

        return result;
    }

    /**
     * 执行不带参数的SQl语句
     * @param connection 数据库连接
     * @param sql SQL语句
     * @return int 执行更新操作影响的记录数
     */
    public static int executeSQLUpdate(Connection connection, String sql)
            throws TranFailException {

        // The count from executeUpdate is returned before finally closes the statement; nothing is
        // committed here.
        PreparedStatement statement = null;

        try {
            // 新生成SQl语句对象并执行
            statement = connection.prepareStatement(sql);

            return statement.executeUpdate();
        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        } finally {
            cleanResources(statement);
        }
    }

    /**
     * 执行带参数的SQl语句
     * @param connection 数据库连接
     * @param sql SQL语句
     * @param inputList 参数列表
     * @return int 执行更新操作影响的记录数
     */
    public static int executeSQLUpdate(Connection connection, String sql,
                                       List inputList) throws TranFailException {

        PreparedStatement statement = null;

        try {
            // 新生成SQl语句对象、填充参数、执行
            statement = connection.prepareStatement(sql);
            // Unlike the query methods, there is no null check here: inputList must be non-null,
            // while an empty list simply sets no parameters.
            fillStringInput(inputList, statement);

            return statement.executeUpdate();
        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", ex.getMessage(), ex);
            throw new TranFailException("EBLN0000", ex);
        } finally {
            cleanResources(statement);
        }
    }

    /**
     * 运行JDBC存储过程，在程序内部获取，释放数据库连接
     * @param context 上下文环境
     * @param kColl 输入的KeyedCollection，与Context组合使用
     * @param procDefineName 过程定义ID
     * @return String 存储过程运行结果
     */
    public static String executeProcedure(Context context, KeyedCollection kColl,
                                          String procDefineName) throws TranFailException {

        // Borrows a connection from the default source, runs through the overload that takes a
        // Connection and releases it in finally; if getConnection throws, connection is still null
        // and the release returns at once.
        Connection connection = null;

        try {
            // 获取数据库连接
            connection = getConnection();
            return executeProcedure(context, connection, kColl, procDefineName);
        } finally {
            releaseConnection(connection);
        }
    }

    /**
     * 运行JDBC存储过程，调用者负责获取，释放数据库连接
     * @param context 上下文环境
     * @param connection 数据库连接
     * @param kColl 输入的KeyedCollection，与Context组合使用
     * @param procDefineName 过程定义ID
     * @return String 存储过程运行结果
     */
    public static String executeProcedure(Context context, Connection connection, KeyedCollection kColl,
                                          String procDefineName) throws TranFailException {

        // 创建一个新的Context，包含kColl的内容
        Context mockContext = new Context();
        // The overload below receives this wrapper as its context, so both the definition lookup
        // and the procedure call go through it.
        mockContext.setDataElement(kColl);
        mockContext.chainedTo(context);

        String retCode = null;
        try {
            retCode = executeProcedure(mockContext,
                    connection,
                    procDefineName);
        } finally {
            // kColl is detached before terminate, so terminate runs on a context that no longer
            // holds the caller's collection; being in finally, this also happens when the
            // procedure fails.
            mockContext.setDataElement(null);
            mockContext.terminate();
        }
        return retCode;
    }

    /**
     * 运行JDBC存储过程，在程序内部获取，释放数据库连接
     * @param context 上下文环境
     * @param procDefineName 过程定义ID
     * @return String 存储过程运行结果
     */
    public static String executeProcedure(Context context, String procDefineName)
            throws TranFailException {
        Connection connection = null;
        try {
            // 获取数据库连接
            connection = getConnection();
            // Same borrow-and-release pattern as the kColl overload, without a wrapper context.
            return executeProcedure(context, connection, procDefineName);
        } finally {
            releaseConnection(connection);
        }
    }

    /**
     * 运行JDBC存储过程，调用者负责获取，释放数据库连接
     * @param context 上下文环境
     * @param connection 数据库连接
     * @param procDefineName 过程定义ID
     * @return String 存储过程运行结果
     * @throws TranFailException 若未找到过程定义对象或者执行存储过程异常
     */
    public static String executeProcedure(Context context, Connection connection,
                                          String procDefineName) throws TranFailException {

        String result = null;

        // 获取Procedure接入服务
        Context rootContext = LifeStandard.getRootContext();
        // The access service always comes from the root context; setOpClass below swaps its helper
        // class before each Oracle or DB2 call, so the helper used depends on DB_TYPE at call
        // time.
        ProcedureAccessService procedureAccess = (ProcedureAccessService) rootContext
                .getService("JDBCProcedure");
        JDBCProcedureDefine procedureDef;

        // 获取过程定义对象
        procedureDef = (JDBCProcedureDefine) context.getService(procDefineName);

        // 如果未找到该服务，返回错误
        if (procedureDef == null) {
            // A missing definition fails before any database work is attempted.
            throw new TranFailException("EBLN0000", "无法找到存储过程定义：" + procDefineName);
        }

        try {

            // 根据不同的数据库型号，采用不同的存储过程操作类
            switch (LifeConstants.DB_TYPE) {

                case LifeConstants.DB_TYPE_ORACLE:
                    // Oracle数据库操做类
                    procedureAccess.setOpClass(HELPER_NAME_ORACLE);
                    // 执行存储过程
                    result = procedureAccess.executeProcedure(procedureDef, context, connection);
                    break;

                // For DB2 every '.' in the procedure name becomes '_', e.g. PKG.GET_RATE becomes
                // PKG_GET_RATE; the definition object is renamed in place before the call.
                case LifeConstants.DB_TYPE_DB2:
                    // 将存储过程的名称中包含的'.'换成'_'
                    procedureDef.setProcedureName(procedureDef.getProcedureName().replaceAll("\\.",
                            "_"));
                    // DB2数据库操作类
                    procedureAccess.setOpClass(HELPER_NAME_DB2);
                    // 执行存储过程
                    result = procedureAccess.executeProcedure(procedureDef, context, connection);
                    break;

                case LifeConstants.DB_TYPE_SYBASE:
                    // get convert procedure name, replace "." with "_"
                    String procedureName = procedureDef.getProcedureName()
                            .replaceAll("\\.", "_");
                    // After the dot conversion at most the first 30 characters are kept: a
                    // 35-character name is cut to characters 0 to 29, a 12-character name is kept
                    // whole.
                    procedureName = (procedureName.length() > 30) ? procedureName
                            .substring(0, 30) : procedureName;
                    procedureDef.setProcedureName(procedureName);
                    // Sybase操作类
                    result = LifeDBAccessForSybase
                            .executeProcedure(procedureDef, context, connection);
                    break;

                // MySQL goes through the Sybase helper with the same name conversion, not through
                // the procedure access service.
                case LifeConstants.DB_TYPE_MYSQL:
                    String nameAfterConvert = procedureDef.getProcedureName().replaceAll("\\.", "_");
                    String finalName = (nameAfterConvert.length() > 30) ? nameAfterConvert
                            .substring(0, 30) : nameAfterConvert;
                    procedureDef.setProcedureName(finalName);
                    // Sybase操作类
                    result = LifeDBAccessForSybase
                            .executeProcedure(procedureDef, context, connection);
                    break;
                // Any other DB_TYPE runs nothing, and the method returns null.
                default:
                    break;
            }

            return result;
        } catch (GENEJDBCException ex) {
            // Procedure failures are wrapped without the EBLN0000 code and are not logged here,
            // unlike the SQL methods.
            throw new TranFailException(ex);
        }
    }

    /**
     * 获取序列号
     * @param connection 数据库连接
     * @param sequenceName 序列名称
     * @return String 如果获取到序列值，返回序列值，否则返回null。
     */
    public static String getSequenceNo(Connection connection,
                                       String sequenceName) throws TranFailException {
        // The sequence query depends on DB_TYPE: for sequence SEQ_LOG, Oracle gets SELECT
        // SEQ_LOG.NEXTVAL FROM DUAL and DB2 gets SELECT NEXTVAL FOR SEQ_LOG FROM SYSIBM.SYSDUMMY1.
        PreparedStatement statement = null;
        String getSequenceSql = "";

        ResultSet resultSet = null;

        // 根据不同的数据库型号，采用不同的序列号查询SQL语句
        switch (LifeConstants.DB_TYPE) {
            case LifeConstants.DB_TYPE_ORACLE:
                getSequenceSql = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";
                break;
            case LifeConstants.DB_TYPE_DB2:
                getSequenceSql = "SELECT NEXTVAL FOR " + sequenceName
                        + " FROM SYSIBM.SYSDUMMY1";
                break;
            case LifeConstants.DB_TYPE_SYBASE:
                // Sybase returns straight from its helper, so the statement handling below is not
                // used for it.
                return LifeDBAccessForSybase.getSequenceNo(connection, sequenceName);
            case LifeConstants.DB_TYPE_MYSQL:
                // Type 4 calls the stored function nextval with the name as a quoted string; the
                // backquotes keep MariaDB from reading it as its own sequence NEXTVAL.
                getSequenceSql = "SELECT `nextval`('" + sequenceName + "')";

                break;
            default:
                break;
        }

        String sequenceNo = null;

        try {
            // 生成Statement对象，并执行
            statement = connection.prepareStatement(getSequenceSql);
            resultSet = statement.executeQuery();

            // 如果记录为空，则返回null，否则返回序列号
            if (resultSet.next()) {
                // The value is read as a string from the first column; when there is no row,
                // sequenceNo stays null.
                sequenceNo = resultSet.getString(1);
            }

        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", "序列号[" + sequenceName + "]获取失败", ex);
            // Unlike the other methods, the message names the sequence that failed.
            throw new TranFailException("EBLN0000", "序列号[" + sequenceName + "]获取失败", ex);
        } finally {
            cleanResources(statement, resultSet);
        }

        return sequenceNo;
    }

    /**
     * 获取序列号
     * @param sequenceName 序列名称
     * @return String 如果获取到序列值，返回序列值，否则返回null。
     */
    public static String getSequenceNo(String sequenceName) throws TranFailException {

        Connection connection = null;
        try {
            // Uses a default-source connection only for this one read and releases it in finally.
            connection = getConnection();
            return getSequenceNo(connection, sequenceName);
        } finally {
            releaseConnection(connection);
        }
    }

    /**
     * 填充不定长度String字段输入参数
     * @param inputList 输入参数列表
     * @param statement PreparedStatement对象
     */
    public static void fillStringInput(List inputList,
                                       PreparedStatement statement) throws SQLException {
        // Placeholders are filled from index 1 in list order, each element cast to String; a
        // non-String element throws ClassCastException, which the callers do not wrap in
        // TranFailException.
        int inputSize = inputList.size();

        // 设定参数值
        for (int ii = 1; ii <= inputSize; ii++) {
            statement.setString(ii, (String) inputList.get(ii - 1));
        }

    }

    /**
     * 关闭Statement对象
     * @param ps Statement对象
     */
    public static void cleanResources(PreparedStatement ps) {
        // Close failures are only logged as warnings, never thrown, so cleanup in a finally block
        // cannot replace the caller's result or exception.
        try {
            if (ps == null) {
                return;
            }

            ps.close();
        } catch (SQLException ex) {
            Trace.logWarning("LifeJDBC", "JDBC对象关闭异常", ex);
        }
    }

    /**
     * 关闭PreparedStatement和ResultSet对象
     * @param ps PreparedStatement对象
     * @param resultSet 执行PreparedStatement后获得的ResultSet对象
     */
    public static void cleanResources(PreparedStatement ps, ResultSet resultSet) {
        // The result set is closed before the statement that produced it; either may be null, for
        // example when prepareStatement or executeQuery threw.
        try {
            if (resultSet != null) {
                resultSet.close();
            }

            if (ps == null) {
                return;
            }

            ps.close();
        } catch (SQLException ex) {
            Trace.logWarning("LifeJDBC", "JDBC对象关闭异常", ex);
        }
    }

    /**
     * 日志记录数据库处理过程中的异常
     * @param ex 异常信息
     */
    public static void log(Exception ex) {
        // Logs under the same "LifeJDBC" category as the other methods and does not rethrow.
        Trace.logError("LifeJDBC", "数据库处理异常", ex);
    }

    /**
     * 从上下文环境中获取数据库连接
     * @param context 上下文环境
     * @exception GENEException 从上下文环境中获取"dataSourceName"域失败时抛出
     * @return Connection 数据库连接，且autoCommit属性设置为false
     */
    public static Connection getConnection(Context context) throws GENEException,
            TranFailException {
        // Pair this with releaseConnection(Context, Connection) on the same context so the
        // connection goes back to the source it came from.
        String dataSourceName = getDataSourceName(context);
        return getConnection(dataSourceName);
    }

    /**
     * 释放数据库连接
     * @param context 上下文环境
     * @param connection 数据库连接
     * @exception GENEException 从上下文环境中获取"dataSourceName"域失败时抛出
     */
    public static void releaseConnection(Context context, Connection connection) throws GENEException,
            TranFailException {

        // Because null is checked before the context is read, a finally block can call this after
        // getConnection(context) failed.
        if (connection == null) return; // 若连接为空，则直接返回

        // 获取数据源名称
        String dataSourceName = getDataSourceName(context);
        // 释放数据库连接
        releaseConnection(dataSourceName, connection);
    }

    /**
     * 获取序列号
     * @param context 上下文环境
     * @param sequenceName 序列名称
     * @exception GENEException 从上下文环境中获取"dataSourceName"域失败时抛出
     * @return String 如果获取到序列值，返回序列值，否则返回null。
     */
    public static String getSequenceNo(Context context,
                                       String sequenceName) throws GENEException,
            TranFailException {
        Connection connection = null;
        try {
            // If getConnection(context) throws, connection is null and the release in finally
            // returns without reading the context.
            connection = getConnection(context);
            return getSequenceNo(connection, sequenceName);
        } finally {
            releaseConnection(context, connection);
        }
    }

    /**
     * 从上下文环境中获取数据源名称
     * @param context 上下文环境
     * @exception GENEException 从上下文环境中获取"dataSourceName"域失败时抛出
     * @return String 数据源名称
     */
    private static String getDataSourceName(Context context) throws GENEException {
        // 从上下文环境中获取"dataSourceName"域
        return (String) context.getDataValue(CONTEXT_DS_FIELD_NAME);
    }

}
