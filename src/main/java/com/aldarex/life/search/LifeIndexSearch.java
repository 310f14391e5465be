package com.aldarex.life.search;

import java.util.Iterator;

/**
 * 全文检索接口
 * 
 */
public interface LifeIndexSearch {
    /**
     * 设置所查询的字符串。
     * 
     * @param queryString
     */
    public void setQueryString(String queryString);

    /**
     * 取得查询字符串
     * 
     * @return 查询字符串
     */
    public String getQueryString();

    /**
     * 获取搜索结果数量
     * 
     * @return 查询结果数量
     */
    public int resultCount();

    /**
     * 返回查询结果总数
     */
    public int totalHits();

    /**
     * Result是一个查询到的整个结果集的迭代器
     * 
     * @return result
     */
    public Iterator results();

    /**
     * Result是一个部分查询到的结果集的迭代器
     * 
     * @return result
     */
    public Iterator results(int startIndex, int numResults);
}
