/*
 * Builds a Lucene index from database rows in a fixed sequence. `buildIndex` opens an index source
 * on the folder and wraps it in an index builder. It then counts the rows with a query built from
 * the field list and the SQL, and reads the rows in pages of `BLOCK_SIZE`. Each row goes to the
 * subclass's `getDocument`, and the resulting document is added to the index. The database
 * connection, the builder and the source are released in `finally`, whatever the outcome.
 */
package com.aldarex.life.search;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;
import com.aldarex.life.search.core.IndexBuilder;
import com.aldarex.life.search.core.IndexBuilderImpl;
import com.aldarex.life.search.core.IndexSource;
import com.aldarex.life.search.core.IndexSourceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.document.Document;

/**
 * 从数据库中构建索引基类
 * 
 */
public abstract class AbstractDBIndexBuilder implements LifeIndexBuilder {

    private String querySql;
    /**
     * Select-field text that `LoafQueryFactory` combines with `querySql`; the subclasses pass a
     * "SELECT ..." column list here.
     */
    private String queryField;
    private String indexFolderFile;
    private static final int BLOCK_SIZE = 1000;

    /**
     * 构造函数
     * 
     * @param indexFolderFile
     *                    索引存放文件夹
     * @param querySql
     *                    查询语句
     * @param queryField
     *                    查询字段
     */
    public AbstractDBIndexBuilder(String indexFolderFile, String querySql,
            String queryField) {

        this.indexFolderFile = indexFolderFile;
        this.querySql = querySql;
        this.queryField = queryField;
    }

    /**
     * 构建索引
     * 
     * @exception TranFailException
     */
    public void buildIndex() throws TranFailException {
        Trace.logInfo("LifeSearch", "开始构建索引");

        IndexSource indexSource = new IndexSourceImpl(indexFolderFile, true);
        IndexBuilder indexbuilder = new IndexBuilderImpl(indexSource);

        Connection connection = null;
        try {
            // `iCount` is the row count reported up front, and `iSet` is the number of documents
            // actually added. The two can differ if the table changes between counting and paging.
            int iCount = 0;
            int iSet = 0;
            List objs = new LinkedList<>();
            LoafQueryInterface query = LoafQueryFactory.getNewQuery(queryField, null, querySql);
            connection = LifeDBAccess.getConnection();
            // The same `objs` list filled or used by `getCount` is passed again to every page
            // request.
            iCount = query.getCount(connection, objs);

            if (iCount > 0) {
                // Integer division plus the inclusive loop gives `iCount/1000 + 1` pages with
                // 1-based start rows. For example, 2500 rows gives `addCount` 2 and pages starting
                // at 1, 1001 and 2001. An exact multiple such as 2000 also makes three requests,
                // and the last one, starting at 2001, returns no rows.
                long addCount = iCount / BLOCK_SIZE;
                int rowNum = 1;
                for (int i = 0; i <= addCount; i++) {
                    PreparedStatement statement = null;
                    ResultSet resultSet = null;
                    try {
                        statement = query.getQueryByPageStatement(connection,
                                objs, rowNum, BLOCK_SIZE);
                        resultSet = statement.executeQuery();

                        // 遍历数据库表信息，加入相应字段
                        while (resultSet.next()) {
                            iSet++;
                            Document doc = getDocument(resultSet);
                            indexbuilder.addDocument(doc);
                        }
                    } catch (SQLException ex) {
                        // This wrapped error is caught again by the outer `catch (Exception)`,
                        // logged and rethrown as `TranFailException("构建索引失败")`. Every failure
                        // therefore reaches the caller with that message.
                        throw new TranFailException("EBLN0000", ex);
                    } finally {
                        // Runs for each page, including a failing one, so statements and result
                        // sets never outlive their page.
                        LifeDBAccess.cleanResources(statement, resultSet);
                    }
                    rowNum += BLOCK_SIZE;
                }
            }

            Trace.logInfo("LifeSearch", "完成构建索引，需要构建数量：" + iCount + "， 实际构建数量："
                    + iSet);
        } catch (Exception e) {
            Trace.logError("LifeSearch", "构建索引失败", e);
            throw new TranFailException("构建索引失败", e);
        } finally {
            // Cleanup failures are swallowed so they cannot replace the exception already
            // propagating. The builder is closed before the source it wraps.
            try {
                LifeDBAccess.releaseConnection(connection);
                // 关闭数据库连接
            } catch (Exception e) {
            }
            try {
                // 释放IndexBuilder
                indexbuilder.close();
                indexSource.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Subclasses map only the current row to a document and must not move the cursor, because the
     * loop in `buildIndex` calls `next()` itself.
     */
    protected abstract Document getDocument(ResultSet resultSet)
            throws SQLException;
}
