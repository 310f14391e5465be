/*
 * Paged SQL query action that sets the SQL by writing the inherited protected field directly,
 * rather than through the parent's setter.
 */
package com.aldarex.life.loaf.action;

/**
 *
 * 功能描述：针对特定的sql语句进行分页查询,只重新定义sql语句的设置
 *
 */
public class QueryDataListByPageUsingSpecialSQLAction extends
        QueryDataListByPageUsingSQLAction {

    /**
     * 定义查询用的SQL语句
     */
    @Override
    public void setQuerySql(String querySql) {
        super.querySql = querySql;
    }

}
