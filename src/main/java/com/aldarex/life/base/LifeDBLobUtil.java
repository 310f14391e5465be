package com.aldarex.life.base;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.LoafTools;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 本类实现了对数据库中大字段的的存取操作
 * <p>
 * 本类实现的方法可完成以下操作：
 * <p>
 * <li>对Blob字段的存取
 */
public class LifeDBLobUtil {

    /**
     * sqlType codes for getPrepareSQL; any value other than 1 or 2 yields the SELECT ... FOR
     * UPDATE.
     */
    public static final int BLOB_INSERT = 1;
    public static final int BLOB_UPDATE = 2;
    public static final int BLOB_SELECT = 3;

    /**
     * 插入带有blob字段的记录
     * 本方法完成以下功能：
     * <p>
     * <li>生成插入操作SQL并写入blob字段
     * @param connection 数据库连接
     * @param tableName 数据库表名称，写常量，如"tb_sh_ele_log"
     * @param pryKey 有blob字段表的主键名，写常量，如"log_no"
     * @param pryKeyValue 主键值，如logNo
     * @param commField 一般字段名，格式为{"LOG_NO","LOG_DATE","EXCEPTION"},除去blob字段
     * @param commValue 一般字段的值，格式为{LOG_NO,LOG_DATE,EXCEPTION},与commField对应
     * @param blobField blob字段，格式为{"MSG_IN","MSG_OUT","MSG_SUCC","MSG_ERR"}
     * @param blobValue blob字段的值，与blobField对应
     */
    public static void insertBlob(Connection connection, String tableName, String pryKey,
                                  String pryKeyValue, String[] commField, String[] commValue,
                                  String[] blobField, String[] blobValue) throws TranFailException {
        // 准备sql语句
        String sqlInsert = getPrepareSQL(BLOB_INSERT, tableName, pryKey, pryKeyValue, commField,
                commValue, blobField, blobValue);
        String sqlSelect = getPrepareSQL(BLOB_SELECT, tableName, pryKey, pryKeyValue, commField,
                commValue, blobField, blobValue);

        Trace.logDebug("LifeJDBC", "执行Blob--->" + sqlInsert);
        Trace.logDebug("LifeJDBC", "执行Blob--->" + sqlSelect);
        // 对blob字段进行写操作
        writeBlob(connection, sqlInsert, sqlSelect, pryKeyValue, commValue, blobField, blobValue);

    }

    /**
     * 更新带有blob字段的记录
     * 本方法完成以下功能：
     * <p>
     * <li>生成更新操作SQL并写入blob字段
     * @param connection 数据库连接
     * @param tableName 数据库表名称，写常量，如"tb_sh_ele_log"
     * @param pryKey 有blob字段表的主键名，写常量，如"log_no"
     * @param pryKeyValue 主键值，如logNo
     * @param commField 一般字段名，格式为{"LOG_NO","LOG_DATE","EXCEPTION"},除去blob字段
     * @param commValue 一般字段的值，格式为{LOG_NO,LOG_DATE,EXCEPTION},与commField对应
     * @param blobField blob字段，格式为{"MSG_IN","MSG_OUT","MSG_SUCC","MSG_ERR"}
     * @param blobValue blob字段的值，与blobField对应
     */
    public static void updateBlob(Connection connection, String tableName, String pryKey,
                                  String pryKeyValue, String[] commField, String[] commValue,
                                  String[] blobField, String[] blobValue) throws TranFailException {

        // 准备sql语句
        String sqlUpdate = getPrepareSQL(BLOB_UPDATE, tableName, pryKey, pryKeyValue, commField,
                commValue, blobField, blobValue);
        String sqlSelect = getPrepareSQL(BLOB_SELECT, tableName, pryKey, pryKeyValue, commField,
                commValue, blobField, blobValue);

        Trace.logDebug("LifeJDBC", "执行Blob--->" + sqlUpdate);
        Trace.logDebug("LifeJDBC", "执行Blob--->" + sqlSelect);
        // 对blob字段进行写操作
        writeBlob(connection, sqlUpdate, sqlSelect, pryKeyValue, commValue, blobField, blobValue);
    }

    /**
     * 实现blob字段进行写操作
     * 本方法完成以下功能：
     * <p>
     * <li>对blob字段进行写操作
     * @param connection 数据库连接
     * @param sqlUpdate insert或update应用sql语句
     * @param sqlSelect select更新sql语句
     * @param pryKeyValue 主键值，如logNo
     * @param commValue 一般字段的值，格式为{LOG_NO,LOG_DATE,EXCEPTION},与commField对应
     * @param blobField blob字段，格式为{"MSG_IN","MSG_OUT","MSG_SUCC","MSG_ERR"}
     * @param blobValue blob字段的值，与blobField对应
     */
    public static void writeBlob(Connection connection, String sqlUpdate, String sqlSelect,
                                 String pryKeyValue, String[] commValue, String[] blobField,
                                 String[] blobValue) throws TranFailException {

        // Writing takes two steps: the insert or update sets each blob column to GENETY_BLOB(),
        // then the row is selected FOR UPDATE, the data is streamed into the Blob objects read
        // from it and they are written back with the row (a driver's Blob may be a copy).
        // The row lock lasts until the caller ends the transaction; nothing is committed here.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            // 准备插入或更新日志
            pstmt = getPrepareStatement(connection, sqlUpdate, pryKeyValue,
                    commValue);
            pstmt.executeUpdate();
            pstmt.close();

            // 准备更新日志
            pstmt = getPrepareStatement(connection, sqlSelect, pryKeyValue, commValue);
            rset = pstmt.executeQuery();
            // If no row matches pryKeyValue, no blob is written and no error is raised.
            if (rset.next()) {
                // blobField and blobValue pair by position, so blobValue needs at least as many
                // entries as blobField.
                for (int ii = 0; ii < blobField.length; ii++) {
                    Blob blob = rset.getBlob(blobField[ii]);
                    // Blob positions start at 1, so writing begins at the first byte.
                    OutputStream out = blob.setBinaryStream(1);
                    // Text is stored as UTF-8 bytes; "中" takes 3 bytes, "A" takes one.
                    out.write(blobValue[ii].getBytes("UTF-8"));
                    out.close();
                    rset.updateBlob(blobField[ii], blob);
                }
                rset.updateRow();
            }
        } catch (Exception ex) {
            Trace.logError("LifeAction", "更新Blob字段失败", ex);
            // Any failure, including I/O from the stream or a null value, surfaces as EBLN0000.
            throw new TranFailException("EBLN0000", "更新Blob字段失败", ex, false);
        } finally {
            LifeDBAccess.cleanResources(pstmt, rset);
        }
    }

    /**
     * 生成用于更新、插入或查询blob字段的SQL语句
     * 本方法完成以下功能：
     * <p>
     * <li>生成用于更新、插入或查询blob字段的SQL语句
     * @param sqlType 应用sql语句的类别：1为INSERT,2为UPDATE,其他为SELECT ... FOR UPDATE
     * @param tableName 数据库表名称，写常量，如"tb_sh_ele_log"
     * @param pryKey 有blob字段表的主键名，写常量，如"log_no"
     * @param pryKeyValue 主键值，如logNo
     * @param commField 一般字段名，格式为{"LOG_NO","LOG_DATE","EXCEPTION"},除去blob字段
     * @param commValue 一般字段的值，格式为{LOG_NO,LOG_DATE,EXCEPTION},与commField对应
     * @param blobField blob字段，格式为{"MSG_IN","MSG_OUT","MSG_SUCC","MSG_ERR"}
     * @param blobValue blob字段的值，与blobField对应
     * @return String
     */
    public static String getPrepareSQL(int sqlType, String tableName, String pryKey,
                                       String pryKeyValue, String[] commField, String[] commValue,
                                       String[] blobField, String[] blobValue) {

        StringBuffer sqlBuffer = new StringBuffer();

        if (sqlType == BLOB_INSERT) {
            sqlBuffer.append("INSERT INTO ");
            sqlBuffer.append(tableName);
            sqlBuffer.append("(");

            // The column list is the common fields then the blob fields, matched by one "?" per
            // commValue and one GENETY_BLOB() per blobValue, so each name array must be as long as
            // its value array. With commField {"LOG_NO","LOG_DATE"} and blobField {"MSG_IN"} this
            // gives INSERT INTO t(LOG_NO,LOG_DATE,MSG_IN) VALUES (?,?,GENETY_BLOB()).
            for (int ii = 0; ii < commField.length; ii++) {
                sqlBuffer.append(commField[ii]).append(',');
            }

            for (int ii = 0; ii < blobField.length; ii++) {
                sqlBuffer.append(blobField[ii]).append(',');
            }

            // pryKey is not used for INSERT; for the follow-up SELECT to find the row, the key
            // column and its value must be among commField and commValue.
            LoafTools.removeLastComma(sqlBuffer);
            sqlBuffer.append(") VALUES (");
            for (int ii = 0; ii < commValue.length; ii++) {
                sqlBuffer.append("?,");
            }

            for (int ii = 0; ii < blobValue.length; ii++) {
                sqlBuffer.append("GENETY_BLOB(),");
            }
            LoafTools.removeLastComma(sqlBuffer);

            sqlBuffer.append(")");

        } else if (sqlType == BLOB_UPDATE) {
            sqlBuffer.append("UPDATE ");
            sqlBuffer.append(tableName);
            sqlBuffer.append(" SET ");

            for (int ii = 0; ii < commField.length; ii++) {
                sqlBuffer.append(commField[ii]).append("=").append("?,");
            }

            for (int ii = 0; ii < blobField.length; ii++) {
                sqlBuffer.append(blobField[ii]).append("=").append("GENETY_BLOB(),");
            }

            LoafTools.removeLastComma(sqlBuffer);
            sqlBuffer.append(" WHERE ");
            // The key placeholder comes last; with three common fields it is parameter 4.
            sqlBuffer.append(pryKey).append("=?");

        } else {
            // The key column makes the result updatable where a Blob is a copy, not a locator
            // (MariaDB), so that writeBlob can write it back.
            sqlBuffer.append("SELECT ").append(pryKey).append(" ,");
            for (int ii = 0; ii < blobField.length; ii++) {
                sqlBuffer.append(blobField[ii]).append(" ,");
            }
            LoafTools.removeLastComma(sqlBuffer);
            sqlBuffer.append(" FROM ");
            sqlBuffer.append(tableName);
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append(pryKey).append("=?");
            // FOR UPDATE locks the row so its Blob objects can be written.
            sqlBuffer.append(" FOR UPDATE");
        }

        return sqlBuffer.toString();
    }

    /**
     * 生成用于更新、插入或查询的prepareStatement，并按语句类型填充参数
     * @param connection 数据库连接
     * @param sql 应用sql语句
     * @param pryKeyValue 主键值，如logNo值
     * @param commValue 一般字段的值，格式为{LOG_NO,LOG_DATE,EXCEPTION},与commField对应
     * @return PreparedStatement
     * @throws SQLException
     */
    public static PreparedStatement getPrepareStatement(Connection connection, String sql,
                                                        String pryKeyValue, String[] commValue)
            throws SQLException {

        PreparedStatement pstmt = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_UPDATABLE);
        // Parameters are bound according to the SQL prefix, which matches exactly what
        // getPrepareSQL produces; the check is case-sensitive.
        if (sql.startsWith("INSERT INTO")) {
            for (int ii = 0; ii < commValue.length; ii++) {
                pstmt.setString(ii + 1, commValue[ii]);
            }
        } else if (sql.startsWith("UPDATE")) {
            for (int ii = 0; ii < commValue.length; ii++) {
                pstmt.setString(ii + 1, commValue[ii]);
            }
            pstmt.setString(commValue.length + 1, pryKeyValue);
        } else {
            // The SELECT has a single placeholder, the key.
            pstmt.setString(1, pryKeyValue);
        }
        return pstmt;
    }

}
