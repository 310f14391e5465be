/*
 * Runs a configured query without paging and joins all rows into one delimited string stored in
 * the context under dataName. LoafTools.parseQuerySql builds the final SQL and parameter list, and
 * the factory query is given an empty query-field string, the sort and a maximum row count. Within
 * a row, the columns counted by outputFields are joined with eleSep, and the rows are joined with
 * objSep. A normal call returns "0" whatever the number of rows.
 */
package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * 功能描述：查询数据并按指定分隔符格式化为字符串
 * 
 */
public class QueryDataListRtFormat extends LifeJDBCAction {

    /**
     * 外部输入数据域之间默认的分隔符
     */
    private static final String FIELD_SEPERATOR = "||";
    
    /* 输出格式规定：输出为一行以某标记分割的字符串，多组数据间以另一标记间隔 */
    
    /**
     * 定义查询用的SQL语句
     */
    private String querySql;

    /**
     * 定义输入参数域的字段名(定义过滤条件中含有的数据域,可以多个)
     */
    private List inputFields;
    
    /**
     * 定义输出数据的名称
     */
    private List outputFields;

    /**
     * 定义查询的排序参数
     */
    private String sortParam;


    /**
     * 定义数据结果的存放名字
     */
    private String dataName;
    
    /**
     * 各组数据间间隔符
     */
    private String objSep;
    
    /**
     * 组内各个数据间间隔符
     */
    private String eleSep;
    
    /**
     * 设置到查询对象中的最大数量
     */
    private int maxNumber;
    
    
    private boolean appendFlag = true;

    /**
     * 错误代码池
     */
    private static final String ERROR_CODE_POOL = "EBLN0011";

    /**
     * Each of the checks here throws TranFailException before a connection is taken; queryFields
     * is not used by this action.
     */
    public String execute(Context context) throws GENEException {

        if (dataName == null || "".equals(dataName)) {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域集合名称不能为空");
        }
        if (querySql == null || "".equals(querySql)) {
            throw new TranFailException(ERROR_CODE_POOL, "查询sql语句不能为空");
        }
        if (outputFields == null || "".equals(outputFields)) {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域名称不能为空");
        }
        
        Connection connection = null;
        try {
            // 获得sql语句jdbc参数列表
            List input = new LinkedList();
            String finalSQL = LoafTools.parseQuerySql(context, this.querySql, input);
            // 获得jdbc查询类
            
            LoafQueryInterface query = LoafQueryFactory.getNewQuery("", sortParam, finalSQL);
            // The limit is passed to the query object as configured; it stays 0 unless
            // setMaxNumber is called.
            query.setMaxNumber(maxNumber);
            
            PreparedStatement ps = null;
            ResultSet resultSet = null;
                    
            try {
                // The connection is taken inside the inner try, so the outer finally releases it
                // even when getting the statement fails.
                connection = LifeDBAccess.getConnection(getDataSource());
                ps = query.getQueryStatement(connection, input);
                resultSet = ps.executeQuery();
                String resultstr = joinResultRows(resultSet);
                System.out.print("=========================================================================" + resultstr);
                // When the query returns no rows, the stored value is an empty string.
                context.put(dataName, resultstr);
            } catch (SQLException ex) {
                throw new TranFailException("EBLN0000", ex);
            } finally {
                // The statement and result set are cleaned before the outer finally releases the
                // connection.
                LifeDBAccess.cleanResources(ps, resultSet);
            }
            
        } catch (GENEException empe) {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw empe;
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        
        return "0";
    }

    /**
     * 将查询结果按分隔符拼接为字符串
     * 
     * @param resultSet
     * @throws SQLException
     */
    private String joinResultRows(ResultSet resultSet) throws SQLException,GENEException{
        // 循环处理结果
        int dateSize = outputFields.size();
        // With no output fields configured, the method returns "" without reading the result set.
        if(dateSize <= 0){
        	return "";
        }
        
        StringBuilder resultStr = new StringBuilder();
        while (resultSet.next()) {
            // 拼接一条结果
        	for (int i = 1; i < dateSize; i++) {
                String dataFieldValue = resultSet.getString(i);
                resultStr.append(dataFieldValue);
                resultStr.append(this.eleSep);
            }
        	resultStr.append(resultSet.getString(dateSize));
        	
        	// The row separator is added only between rows: with objSep ";", two rows give
        	// "1,2,3;4,5,6" with no trailing separator.
        	if(resultSet.isLast() == false){
        		resultStr.append(this.objSep);
        	}
        	
        }
        
        return resultStr.toString();
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    /**
     * @param sortParam The sortParam to set.
     */
    public void setSortParam(String sortParam) {
        this.sortParam = sortParam;
    }
    
    public void setObjSep(String objSep) {
		this.objSep = objSep;
	}

	public void setEleSep(String eleSep) {
		this.eleSep = eleSep;
	}

	/**
     * @param outputFields The outputFields to set.
     */
    public void setOutputFields(String outputFields) {
        List result = new ArrayList();
        // "||" acts as a set of delimiter characters, so a single "|" also splits the text; only
        // the size of the list is used, to set how many columns to read.
        StringTokenizer toke = new StringTokenizer(outputFields,
                FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }
    
    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public boolean isAppendFlag() {
		return appendFlag;
	}

	public void setAppendFlag(boolean appendFlag) {
		this.appendFlag = appendFlag;
	}
}
