/*
 * Runs a configurable paged database query and stores the rows in a context collection, after
 * first expanding an IN-list value into separate bound parameters. A "|"-separated value from the
 * context field INfield is split into numbered fields, and the placeholder "(?INfield)" in the SQL
 * is rewritten to list them. LoafTools.parseQuerySql then turns the rewritten SQL into the final
 * SQL and fills the parameter list that the factory-built query uses to count rows and fetch one
 * page. Rows become KeyedCollections added to the IndexedCollection named by iCollName, and the
 * total count is stored in the context and returned. The setters must set the configuration before
 * execute runs.
 */
package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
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
 * 功能描述：分页查询(支持IN条件)
 *
 */
public class QueryDataListByPageForIn extends LifeJDBCAction {

    /**
     * 外部输入数据域之间默认的分隔符
     */
    private static final String FIELD_SEPERATOR = "||";

    /**
     * 定义查询结果中出现的数据项名字
     */
    private String queryFields;

    /**
     * 定义查询用的SQL语句
     */
    protected String querySql;

    /**
     * 定义输入参数域的字段名(定义过滤条件中含有的数据域,可以多个)
     */
    protected List inputFields;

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
    private String iCollName;

    /**
     * 定义数据开始位置
     */
    private String beginPosFieldName;

    /**
     * 定义每页的数据条数
     */
    private String showNumFieldName;

    /**
     * 定义属性变量,用于获得查询的数据数量
     */
    private String totalNumFieldName;

    /**
     * IN条件参数所在的数据域名称,其值以|分隔
     */
    private String INfield;

    /**
     * 错误代码池
     */
    private static final String ERROR_CODE_POOL = "EBLN0011";

    /**
     * Each configuration check throws TranFailException before any database work, so a
     * misconfigured action fails without taking a connection.
     */
    public String execute(Context context) throws GENEException {

        if (iCollName == null || "".equals(iCollName)) {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域集合名称不能为空");
        }
        if (querySql == null || "".equals(querySql)) {
            throw new TranFailException(ERROR_CODE_POOL, "查询sql语句不能为空");
        }
        if (outputFields == null || "".equals(outputFields)) {
            throw new TranFailException(ERROR_CODE_POOL, "存储输出结果的数据域名称不能为空");
        }
        if (queryFields == null || "".equals(queryFields)) {
            throw new TranFailException(ERROR_CODE_POOL, "出现在查询结果中的列不能为空");
        }
        // The rewrite goes into a local copy so that querySql keeps its placeholder and each call
        // expands it again from the configured text.
        String querySQLforIn = querySql;
        Connection connection = null;
        // Assigned only inside the try block; the final return is reached only when that block
        // completes, so it always holds the counted value there.
        int totalNum;
        try {
            // 获得存放输出的结构数据
            IndexedCollection outputIColl = (IndexedCollection) context.get(iCollName);
            // 将IN条件参数拆分为多个数据域,并替换sql语句中的占位符
            String inString;
            // When INfield is unset, or its context value is null or empty, no fields are added
            // and the SQL keeps its "(?INfield)" placeholder unchanged.
            if (INfield != null && !"".equals(INfield)) {
        		inString = (String)context.getDataValue(INfield);
        		if (inString != null && !"".equals(inString)) {
        			// Tokens are trimmed and empty pieces are dropped, so with INfield "codes" the
        			// value "A| B|C" gives fields codes_0="A", codes_1="B", codes_2="C" and the
        			// condition ",?codes_0,?codes_1,?codes_2".
        			List stringList = convertStringToList(inString, "|");
        			String conditon = "";
        			for(int i = 0; i < stringList.size(); i ++){
        				inString = (String)stringList.get(i);
        				String inStringName = INfield +"_"+ i;
        				// Each token is added to the context as its own data field, so the SQL
        				// refers to it by name in the same "?name" form as any other parameter.
        				context.addDataField(inStringName, inString);
        				conditon = conditon + ",?" + inStringName;
        			}
        			// Drops the leading comma. A value made only of "|" gives no tokens, and
        			// then the SQL is used as configured.
        			if (conditon.length() > 0) {
        				conditon = conditon.substring(1);
        				// String.replace is literal and replaces every occurrence, but only text
        				// written exactly as "(?codes)" matches; in the example it becomes
        				// "(?codes_0,?codes_1,?codes_2)".
        				querySQLforIn = querySQLforIn.replace("(?" + INfield + ")", "(" + conditon + ")");
        			}
        		}
        	}
            // 获得sql语句jdbc参数列表
            List input = new LinkedList();
            String finalSQL = LoafTools.parseQuerySql(context, querySQLforIn, input);
            // 获得jdbc查询类

            LoafQueryInterface query = LoafQueryFactory.getNewQuery(queryFields, sortParam, finalSQL);
            connection = LifeDBAccess.getConnection(context);
            // The count runs first, and the page query below runs only when it is positive, so an
            // empty result costs a single query.
            totalNum = query.getCount(connection, input);

            Trace.logDebug("LOAF", "查询条件--->" + query);
            Trace.logDebug("LOAF", "输入参数--->" + input);
            // 判断是否存在结果
            if (totalNum > 0) {
                PreparedStatement ps = null;
                ResultSet resultSet = null;
                try {
                    // The begin position and page size are read as strings from the context and
                    // parsed here; a non-numeric value raises NumberFormatException, which the
                    // GENEException handler below does not catch.
                    int beginPos = Integer.parseInt((String) context.get(beginPosFieldName));
                    int showNum = Integer.parseInt((String) context.get(showNumFieldName));
                    ps = query.getQueryByPageStatement(connection, input, beginPos, showNum);
                    resultSet = ps.executeQuery();
                    fillResultIntoIcoll(resultSet, outputIColl);
                } catch (SQLException ex) {
                    // A JDBC failure on the page query is wrapped with the code EBLN0000, so it
                    // reaches the outer handler as a GENEException and is logged.
                    throw new TranFailException("EBLN0000", ex);
                } finally {
                    // The statement and result set are cleaned here, before the outer finally
                    // releases the connection they were created on.
                    LifeDBAccess.cleanResources(ps, resultSet);
                }
            }
            // 存入输出数据的大小
            context.put(this.totalNumFieldName, String.valueOf(totalNum));
            Trace.logDebug("LOAF", "查询结果--->\n" + outputIColl);
        } catch (GENEException empe) {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw empe;
        } finally {
            // The connection is released through the context it came from, on both success and
            // failure.
            LifeDBAccess.releaseConnection(context, connection);
        }
        return String.valueOf(totalNum);
    }

    /**
     * 将查询结果填充到指定的IndexedCollection结构中
     *
     * @param resultSet
     * @param input
     * @throws SQLException
     */
    private void fillResultIntoIcoll(ResultSet resultSet, IndexedCollection input) throws SQLException {
        // 循环处理结果
        KeyedCollection singleRecord = null;
        // Columns are read by position 1..dateSize, so the order of outputFields must match the
        // select order; with outputFields "id||name", column 1 goes to id and column 2 goes to
        // name.
        int dateSize = outputFields.size();
        while (resultSet.next()) {
            // 填充一条结果到数据请求参数表中
            singleRecord = (KeyedCollection)input.getDataElement();
            if (singleRecord != null) {
                singleRecord = (KeyedCollection)singleRecord.clone();
            } else {
                singleRecord = new KeyedCollection();
            }
            for (int i = 1; i <= dateSize; i++) {
                String dataFieldValue = resultSet.getString(i);
                singleRecord.put(outputFields.get(i - 1), dataFieldValue);
            }
            input.addDataElement(singleRecord);
        }
    }

    /**
     * @param collName
     */
    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    /**
     * @param beginPosFieldName
     *            The beginPosFieldName to set.
     */
    public void setBeginPosFieldName(String beginPosFieldName) {
        this.beginPosFieldName = beginPosFieldName;
    }

    /**
     * @param showNumFieldName
     *            The showNumFieldName to set.
     */
    public void setShowNumFieldName(String showNumFieldName) {
        this.showNumFieldName = showNumFieldName;
    }

    /**
     * @param totalNumFieldName
     *            The totalNumFieldName to set.
     */
    public void setTotalNumFieldName(String totalNumFieldName) {
        this.totalNumFieldName = totalNumFieldName;
    }

    /**
     * @param queryFields
     *            The queryFields to set.
     */
    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    /**
     * @param querySql
     *            The querySql to set.
     */
    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }

    /**
     * @param sortParam
     *            The sortParam to set.
     */
    public void setSortParam(String sortParam) {
        this.sortParam = sortParam;
    }

    /**
     * @param inputFields
     *            The inputFields to set.
     */
    public void setInputFields(String inputFields) {
        // StringTokenizer treats "||" as a set of delimiter characters, so a single "|" also
        // splits the text and empty pieces are skipped: "a||b|c" gives [a, b, c].
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(inputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.inputFields = result;
    }

    /**
     * @param outputFields
     *            The outputFields to set.
     */
    public void setOutputFields(String outputFields) {
        // Splits the same way as setInputFields; the resulting list sets both the number and the
        // names of the columns fillResultIntoIcoll reads.
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }

    /**
     * Splits on any character in delim, trims each token and skips empty ones; execute calls it
     * only with a non-empty value and "|".
     */
    public List convertStringToList(String outputList, String delim) {
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(outputList, delim);
		while (toke.hasMoreElements()) {
			String input = ((String) toke.nextElement()).trim();
			result.add(input);
		}
		return result;
	}

	public String getINfield() {
		return INfield;
	}

	public void setINfield(String field) {
		INfield = field;
	}

}
