/*
 * Builds Oracle JDBC statements for the same three operations, expressing every row limit through
 * ROWNUM because no LIMIT clause is used. getCount wraps the base SQL in a subquery and runs it
 * itself. The non-paged method caps rows by wrapping the ordered query and putting the cap into
 * the SQL text. The page method nests the query twice so that a row-number window can be applied,
 * and binds both bounds after the caller's parameters. Both statement methods return an open
 * statement that the caller owns, and they close it themselves only when binding fails.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class LoafQueryOracle extends LoafQueryCommon {
	
    public LoafQueryOracle(String itsQueryFields, String itsQueryOrder, String itsQuerySql) {
		super(itsQueryFields, itsQueryOrder, itsQuerySql);
	}
    
	public LoafQueryOracle(Map context, TableConfig tableConfig,
			Map resultKColl, String sortParam) {
		super(context, tableConfig, resultKColl, sortParam);
	}

	/***************************************************************************
     * 获得总结果数量
     * @param myConnect 数据库连接对象
     * @param itsQueryParamSet 查询参数集合对象
     * @return 返回总结果数
     * @throws TranFailException 数据库查询失败出被抛出此异常
     **************************************************************************/
     @Override
     public int getCount(Connection myConnect, List itsQueryParamSet)
        throws TranFailException {

        PreparedStatement itsPreparedStatement = null;
        ResultSet itsResultSet = null;
        int count = 0;
        try {
            // No alias is added because Oracle accepts an unaliased subquery in FROM.
            StringBuilder sqlBuffer = new StringBuilder("SELECT COUNT(*) FROM ( ");
            sqlBuffer.append(itsQuerySql);
            sqlBuffer.append(")");            	
            itsPreparedStatement = myConnect.prepareStatement(sqlBuffer.toString());
            LifeDBAccess.fillStringInput(itsQueryParamSet, itsPreparedStatement);
            itsResultSet = itsPreparedStatement.executeQuery();
            
            // An empty result set leaves count at 0.
            if (itsResultSet.next()) {
                count = itsResultSet.getInt(1);//总条数
            }   

        } catch (java.sql.SQLException ex) {
            Trace.logError("LOAF", "翻页查询获取总结果数量出错", ex);
            throw new TranFailException("EBLN0000", "翻页查询获取总结果数量出错", ex);
        } finally {
            LifeDBAccess.cleanResources(itsPreparedStatement, itsResultSet);
        }
        return count;
     }

    /***************************************************************************
     * 按照非翻页方式进行数据库查询
     * @param myConnect 数据库连接对象
     * @param itsQueryParamSet 查询参数集合对象
     * @return 返回预处理对象
     * @throws SQLException SQL处理出错时被抛出的异常
     **************************************************************************/
     @Override
     public PreparedStatement getQueryStatement(Connection myConnect, List itsQueryParamSet)
        throws SQLException {
        String finalQuery = itsQuerySql;
        //WHERE 排序字段
        if(itsQueryOrder != null) {
        	// String.valueOf turns a null itsQuerySql into the text "null" instead of throwing, so
        	// the failure then surfaces at prepareStatement.
        	finalQuery = new StringBuilder(String.valueOf(finalQuery)).append(" ").append(itsQueryOrder).toString();
        }
        //WHERE 最多查询数量
        if(itsMaxNumber > 0) {
        	// The cap is wrapped around the already-ordered query, so ROWNUM counts sorted rows;
        	// with itsMaxNumber 100 the first 100 sorted rows are kept. The cap is written into
        	// the SQL as a literal, so only the base query's placeholders are bound.
        	finalQuery = new StringBuilder("SELECT TGENE_TABLE.* FROM (").append(finalQuery)
               .append(" ) TGENE_TABLE WHERE ROWNUM <= ").append(itsMaxNumber).toString(); 
        }

        PreparedStatement itsPreparedStatement
            = myConnect.prepareStatement(finalQuery);

        boolean filled = false;
        try {
            LifeDBAccess.fillStringInput(itsQueryParamSet, itsPreparedStatement);
            filled = true;
        } finally {
            if (!filled) {
                LifeDBAccess.cleanResources(itsPreparedStatement, null);
            }
        }

        Trace.logDebug("LOAF", "查询SQL--->"+finalQuery);
        Trace.logDebug("LOAF", "输入参数列表--->"+itsQueryParamSet);
        return itsPreparedStatement;
     }

    /***************************************************************************
     * 按照翻页方式进行数据库查询
     * @param myConnect 数据库连接对象
     * @param itsQueryParamSet 查询参数集合对象
     * @param beginPos 当前翻页位置
     * @param showNum 每页显示的数量
     * @return 返回预处理对象
     * @throws SQLException SQL处理出错时被抛出的异常
     **************************************************************************/
     @Override
     public PreparedStatement getQueryByPageStatement(Connection myConnect, List itsQueryParamSet, int beginPos, int showNum)
        throws SQLException {

        // The statement begins with itsQueryFields, so that text must supply the outer select list
        // including its SELECT keyword; ROWNUM_ exposes the inner row number to the outer filter.
        StringBuffer queryStatement = new StringBuffer(itsQueryFields);
        
        queryStatement.append(" FROM ( SELECT TGENE_TABLE.*, ROWNUM ROWNUM_ FROM ( ");
        // A single-table query is assembled from the field list, table and optional condition;
        // otherwise itsQuerySql is used, and it already contains its own WHERE.
        if(isSingleTableQuery) {
            //SELECT 字段
            queryStatement.append(itsQueryFields);
            queryStatement.append(" FROM ").append(itsQueryTable);
            
            if(itsQueryCondition != null && itsQueryCondition.length() > 0) {
                queryStatement.append(" WHERE ").append(itsQueryCondition);
            }
        } else {
            //WHERE sql中已包含
            queryStatement.append(itsQuerySql);
        }

        //WHERE 排序字段
        if(itsQueryOrder != null) {
            queryStatement.append(' ').append(itsQueryOrder);
        }
        
        // ROWNUM is assigned as rows pass the filter, so a direct ROWNUM >= n with n > 1 returns
        // nothing; the upper bound is therefore applied inside and the lower bound outside on the
        // saved ROWNUM_.
        queryStatement.append(")  TGENE_TABLE WHERE ROWNUM < ? ) WHERE ROWNUM_ >= ?");

        PreparedStatement itsPreparedStatement
            = myConnect.prepareStatement(queryStatement.toString());

        boolean filled = false;
        try {
            int index = 1;
            int listSize = itsQueryParamSet.size();
            for(int i = 1; i <= listSize; i++) {
                itsPreparedStatement.setString(index++, (String)itsQueryParamSet.get(i - 1));
            }
            // The window is [beginPos, beginPos+showNum) with 1-based positions: beginPos 21 with
            // showNum 10 binds ROWNUM < 31 and ROWNUM_ >= 21, which gives rows 21 to 30.
            itsPreparedStatement.setInt(index++, beginPos + showNum);
            itsPreparedStatement.setInt(index, beginPos);
            filled = true;
        } finally {
            // The statement is closed only if binding failed; on success it is returned open for
            // the caller to execute and close.
            if (!filled) {
                LifeDBAccess.cleanResources(itsPreparedStatement, null);
            }
        }
        Trace.logDebug("LOAF", "查询SQL--->"+queryStatement);
        Trace.logDebug("LOAF", "输入参数列表--->"+itsQueryParamSet);

        return itsPreparedStatement;
     }

}
