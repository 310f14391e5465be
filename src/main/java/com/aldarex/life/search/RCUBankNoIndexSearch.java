/*
 * Reads the index written by RCUBankNoIndexBuilder. Each hit becomes a fixed-order list, and hits
 * are limited to documents whose state field is "0".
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

public class RCUBankNoIndexSearch extends AbstractDBIndexSearch{

	public RCUBankNoIndexSearch(String indexFolderFile, String queryString,
			int maxResultSize) {
		super(indexFolderFile, queryString, maxResultSize);
	}

	@Override
	protected List getResultSet(Document document) {
		// Callers read by position: 0 number, 1 bank name, 2 city code, 3 city name, 4 province
		// code, 5 province name, 6 state.
		List record = new ArrayList();
		
		record.add(document.getField("unionBankNo").stringValue());
		record.add(document.getField("bankName").stringValue());
		
		record.add(document.getField("cityCode").stringValue());
		record.add(document.getField("cityName").stringValue());
		
		record.add(document.getField("provinceCode").stringValue());
		record.add(document.getField("provinceName").stringValue());
		
		record.add(document.getField("state").stringValue());
		
		return record;
	}

	/**
	 * Built on first use and then reused by this instance.
	 */
	private Filter filter = null;
	
	@Override
	public Filter getFilter() {
		
		if(filter == null) {
			// Matches the exact term "0", which works because the builder indexes state
			// untokenized; an AND chain of this single filter gives the same hits as the filter
			// alone.
			QueryWrapperFilter ifilter = new QueryWrapperFilter(new TermQuery(new Term("state", "0")));
			filter = new ChainedFilter(new Filter[] { ifilter }, ChainedFilter.AND);
		}
		
		return filter;
	}
}
