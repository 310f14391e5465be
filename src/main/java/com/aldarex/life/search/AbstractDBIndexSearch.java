/*
 * Runs a Lucene search lazily and caches the converted hits. `results()`, `results(int,int)` and
 * `resultCount()` call `executeQuery` when the cache is null, and `setQueryString` clears the
 * cache. `executeQuery` opens the index, searches with the subclass's `getFilter` and `getSort`,
 * converts each hit through `getResultSet`, and also fills the public `totalHits` and `length`
 * fields. Those two fields therefore hold meaningful values only after one of the result methods
 * has run.
 */
package com.aldarex.life.search;

import com.aldarex.life.base.Trace;
import com.aldarex.life.search.core.IndexSearch;
import com.aldarex.life.search.core.IndexSearchImpl;
import com.aldarex.life.search.core.IndexSource;
import com.aldarex.life.search.core.IndexSourceImpl;
import com.aldarex.life.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Sort;

public abstract class AbstractDBIndexSearch implements LifeIndexSearch {

    private String indexFolderFile;
    private String queryString;
    /**
     * Null means the current query has not been run yet. Once `executeQuery` runs, this is always
     * a list, possibly empty.
     */
    private List results = null;
    /**
     * Passed to the search as the maximum number of hits, which bounds `results.size()`.
     */
    private int howMany;               //搜索结果的数量

    public int totalHits;                //搜索结果总数
    public int length;                //搜索结果长度

    /**
     * 构造函数
     * @param indexFolderFile      索引存放文件
     * @param queryString          查询字符串
     * @param howMany              查询结果的数量
     */
    public AbstractDBIndexSearch(String indexFolderFile, String queryString, int howMany) {
        this.indexFolderFile = indexFolderFile;
        this.queryString = queryString;
        this.howMany = howMany;
    }

    /**
     * 设置所查询的字符串。
     * @param queryString
     */
    public void setQueryString(String queryString) {
        this.queryString = queryString;
        //改变查询字符串意味着结果重新生成，则设置results为null
        results = null;
    }

    public String getQueryString() {
        return queryString;
    }

    /**
     * @return           查询结果的数量
     */
    public int resultCount() {
        if (results == null) {
            executeQuery();
        }
        return results.size();
    }

    /**
     * 查询结果的总数
     */
    public int totalHits() {
        // Reading this does not run the query, so it returns 0 before the first results call and a
        // stale count after `setQueryString` until the query runs again.
        return totalHits;
    }

    public Iterator results() {
        if (results == null) {
            executeQuery();
        }
        return results.iterator();
    }

    /**
     * 返回从第startIndex条（从1开始）起最多numResults条结果的迭代器
     */
    public Iterator results(int startIndex, int numResults) {
        if (results == null) {
            executeQuery();
        }
        // `startIndex` is 1-based. With 25 results, `results(11,10)` returns items 11–20 and
        // `results(21,10)` is capped to items 21–25. `results(30,10)` gives a negative span and an
        // empty iterator. A `startIndex` of 0 becomes -1, and `subList` then throws.
        startIndex -= 1;
        int endIndex = startIndex + numResults;
        if (endIndex > results.size())
            endIndex = results.size();
        int span = endIndex - startIndex;
        if (span < 0)
            return new ArrayList().iterator();

        return results.subList(startIndex, endIndex).iterator();
    }

    //执行查询操作
    private void executeQuery() {
        // The list is kept even if the search fails partway, so whatever was converted before the
        // error is cached. The failed search is not retried until `setQueryString` clears the
        // cache.
        List recList = new ArrayList();

        IndexSource indexSource = null;
        IndexSearch indexSearch = null;
        SearchResult searchResult = null;

        try {
            indexSource = new IndexSourceImpl(indexFolderFile);
            indexSearch = new IndexSearchImpl(indexSource, getFilter(), getSort());

            //进行查询
            searchResult = indexSearch.search(queryString, howMany);
            length = searchResult.length;
            // If the search throws before this point, `totalHits` and `length` keep their values
            // from the previous run.
            totalHits = searchResult.totalHits;

            for (Iterator it = searchResult.getSearchResult().iterator();
                it.hasNext();
                ) {
                Document doc = (Document) it.next();
                recList.add(getResultSet(doc));
            }
            Trace.logDebug("LifeSearch", "检索数据");

        } catch (Exception e) {
            Trace.log(e);
        } finally {
            try {
                // The search is closed before the index source it reads from.
                if (indexSearch != null) {
                    indexSearch.close();
                }
                if (indexSource != null) {
                    indexSource.close();
                }
            } catch (Exception e) {
            }
        }
        this.results = recList;
    }

    /**
     * Turns one matched document into one result row. Each row is an element of the list that
     * `results` iterates.
     */
    protected abstract List getResultSet(Document doc);

    /**
     * 
     * @return 搜索过滤结果排序条件，默认为null
     */
    public Sort getSort() {
        return null;
    }

    /**
     * @return 搜索过滤过滤条件，默认为null
     */
    public Filter getFilter() {
        return null;
    }
}
