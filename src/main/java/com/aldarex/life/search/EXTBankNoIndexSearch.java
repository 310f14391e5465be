/*
 * Searches the external bank-number index and keeps only documents whose state term is exactly
 * "0". Each hit becomes a three-item row: bank number, bank name and state.
 */
package com.aldarex.life.search;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.misc.ChainedFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;

public class EXTBankNoIndexSearch extends AbstractDBIndexSearch {

    /**
     * Built on the first `getFilter` call and reused for every later query on this instance.
     */
    private Filter filter;

    /**
     * @param indexFolderFile 索引存放文件
     * @param queryString 查询字符串
     * @param howMany 查询结果的数量
     */
    public EXTBankNoIndexSearch(String indexFolderFile, String queryString, int howMany) {
        super(indexFolderFile, queryString, howMany);
    }

    protected List getResultSet(Document doc) {
        List rec = new ArrayList();

        // The row order is fixed at number, name, state. Each field must exist in every hit, or
        // `stringValue` is called on null.
        rec.add(doc.getField("unionBankNo").stringValue());
        rec.add(doc.getField("bankName").stringValue());
        rec.add(doc.getField("state").stringValue());

        return rec;
    }

    /**
     * @return 搜索过滤条件，只检索state为0的记录
     */
    public Filter getFilter() {
        if (filter == null) {
            QueryWrapperFilter filterWrapper =
                new QueryWrapperFilter(new TermQuery(new Term("state", "0")));
            // A `ChainedFilter` with a single AND member filters the same documents as the wrapped
            // term filter alone.
            filter = new ChainedFilter(new Filter[] { filterWrapper }, ChainedFilter.AND);
        }
        return filter;
    }
}
