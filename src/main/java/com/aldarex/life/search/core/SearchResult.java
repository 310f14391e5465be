/*
 * Holds the documents of one search in hit order, together with the hit counts that doSearch sets
 * directly on the public fields.
 */
package com.aldarex.life.search.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;

/**
 * 检索内核：检索引擎查询检索结果，返回终端的查找过滤结果，定义为List容器
 * 
 * 
 */
public class SearchResult {
	
	public int length = 0;
	// all found hits by searching
	public int totalHits = 0;
	
	private List searchResult = new ArrayList();
	
	public void add(Document doc) {
		searchResult.add(doc);
	}
	
	public List getSearchResult() {
		return searchResult;
	}

	public void setResult(List result) {
		this.searchResult = result;
	}
	
}
