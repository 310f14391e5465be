/*
 * Runs a configurable paged database query into a context collection, first turning a
 * comma-separated value from the context into an IN condition with one bound parameter per item.
 * The SQL holds a marker "%"+inCondName, which execute replaces with "in (?p_0,?p_1,...)", "in
 * (null)" or "= null", depending on the value found under inCondParams. LoafTools.parseQuerySql
 * then fills the parameter list that the factory-built query uses, first to count rows and then,
 * if any exist, to fetch the page given by the begin-position and page-size fields. The sort may
 * be taken from the context, the connection comes from getDataSource(), and the total count is
 * stored in the context and returned.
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
import java.util.regex.Matcher;

/**
 *
 * 功能描述：分页查询使用指定的sql语句
 *
 */
public class QueryDataListByPageUsingSQLAction extends LifeJDBCAction {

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
     * 错误代码池
     */
    private static final String ERROR_CODE_POOL = "EBLN0011";

    /**
     * sql语句中IN条件的占位标记(前缀为%)
     */
    private String inCondName;

    /**
     * IN条件取值所在的数据域名称
     */
    private String inCondParams;

    /**
     * @param inCondName the inCondName to set
     */
    public void setInCondName(String inCondName) {
        // The "%" prefix is added here, so setInCondName("CODES") makes execute look for "%CODES";
        // because execute uses replaceAll, the marker is treated as a regular expression.
        this.inCondName = "%" + inCondName;
    }

    /**
     * @param inCondParams the inCondParams to set
     */
    public void setInCondParams(String inCondParams) {
        this.inCondParams = inCondParams;
    }

    /**
     * Apart from the IN-marker handling, the sort lookup and the data-source connection, this
     * follows the same count-then-page flow as QueryDataListByPageForIn.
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

        // The marker is replaced in a local copy so that querySql keeps it for the next call.
        String sqlTmp = querySql;
        // When inCondParams is unset, no replacement happens and the marker text stays in the SQL
        // as configured.
        if (inCondParams != null && !"".equals(inCondParams)) {
            String condiVal = (String)context.getDataValue(inCondParams);
            // A missing context value becomes the literal text "in (null)", with no parameters
            // bound.
            if (condiVal == null) {
                sqlTmp = sqlTmp.replaceAll(inCondName, "in (null)");
            } else if (!"".equals(condiVal)) {
                String condition = bindInCondition(context, condiVal);
                if (condition.length() > 0) {
                    // quoteReplacement keeps any "$" or "\" in the built text from being read as a
                    // group reference; with inCondParams "ids" and the value "'a', 'b'", the
                    // marker becomes "in (?ids_0,?ids_1)".
                    sqlTmp = sqlTmp.replaceAll(inCondName, Matcher.quoteReplacement("in (" + condition + ")"));
                } else {
                    // This branch is reached when the value contains only commas, so the tokenizer
                    // yields no items.
                    sqlTmp = sqlTmp.replaceAll(inCondName, "= null");
                }
            } else {
                // An empty value gets the same "= null" text as a value made only of commas.
                sqlTmp = sqlTmp.replaceAll(inCondName, "= null");
            }
        }

        Connection connection = null;
        int totalNum;
        try {
            // 获得存放输出的结构数据
            IndexedCollection outputIColl = (IndexedCollection) context.get(iCollName);

            // 获得sql语句jdbc参数列表
            List input = new LinkedList();
            String finalSQL = LoafTools.parseQuerySql(context, sqlTmp, input);
            // 获得jdbc查询类
            LoafQueryInterface query;
            // Only when sortParam is configured as the literal "sortParam" is the sort text read
            // from the context field of that name; any other value is passed to the factory as
            // given.
            if (sortParam != null && sortParam.equals("sortParam")) {
				query = LoafQueryFactory.getNewQuery(queryFields, (String)context.get(sortParam), finalSQL);
			} else {
				query = LoafQueryFactory.getNewQuery(queryFields, sortParam, finalSQL);
			}
            // The connection comes from the configured data source, and the finally block releases
            // it to that same source.
            connection = LifeDBAccess.getConnection(getDataSource());
            totalNum = query.getCount(connection, input);

            Trace.logDebug("LOAF", "查询条件--->" + query);
            Trace.logDebug("LOAF", "输入参数--->" + input);
            // 判断是否存在结果
            if (totalNum > 0) {
                PreparedStatement ps = null;
                ResultSet resultSet = null;
                try {
                    // As in the other paged action, these strings come from the context and are
                    // parsed without a guard, so a non-numeric value raises NumberFormatException.
                    int beginPos = Integer.parseInt((String) context.get(beginPosFieldName));
                    int showNum = Integer.parseInt((String) context.get(showNumFieldName));
                    ps = query.getQueryByPageStatement(connection, input, beginPos, showNum);
                    resultSet = ps.executeQuery();
                    fillResultIntoIcoll(resultSet, outputIColl);
                } catch (SQLException ex) {
                    // JDBC failures are wrapped with the code EBLN0000, so the outer handler logs
                    // them before rethrowing.
                    throw new TranFailException("EBLN0000", ex);
                } finally {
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
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return String.valueOf(totalNum);
    }

    /**
     * 将IN条件取值拆分为多个数据域,返回以jdbc参数占位符表示的条件列表
     */
    private String bindInCondition(Context context, String condiVal) throws GENEException {
        // Splits on commas, trims each item, removes one pair of enclosing single quotes and turns
        // doubled quotes into single ones, so "'O''Brien'" is bound as O'Brien. Each item becomes
        // a context field inCondParams_i, numbered by position, and the method returns a list such
        // as "?ids_0,?ids_1".
        StringBuilder condition = new StringBuilder();
        StringTokenizer toke = new StringTokenizer(condiVal, ",");
        int i = 0;
        while (toke.hasMoreElements()) {
            String value = ((String) toke.nextElement()).trim();
            // The length check keeps a lone "'" from being stripped, since it both starts and ends
            // with a quote but has nothing between them.
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            String fieldName = inCondParams + "_" + i;
            context.addDataField(fieldName, value);
            // A comma goes only between entries, so the returned text needs no trimming, unlike
            // the leading-comma approach in the other IN action.
            if (i > 0) {
                condition.append(",");
            }
            condition.append("?").append(fieldName);
            i++;
        }
        return condition.toString();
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
        // Column positions 1..dateSize map in order onto outputFields, so the select list and the
        // configured names must line up.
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
        System.out.print("11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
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
        List result = new ArrayList();
        // "||" acts as a set of delimiter characters, so a single "|" also splits the text and
        // empty pieces are dropped.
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
        List result = new ArrayList();
        // Parsed the same way as setInputFields; the resulting list sets how many columns are read
        // from each row.
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }
}
