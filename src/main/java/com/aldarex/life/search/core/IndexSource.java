/*
 * Supplies the shared analyzer and index writer and opens new searchers over one index;
 * implementations own the writer and release it in close().
 */
package com.aldarex.life.search.core;

import com.aldarex.life.exception.TranFailException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;

/**
 * 检索内核：检索引擎方法来源接口，执行具体搜索受理的检索引擎所有资源定义
 * 
 * 
 */
public interface IndexSource {
	
	public Analyzer getAnalyzer();
	
	public IndexSearcher createIndexSearcher() throws TranFailException;
	
	public IndexWriter getIndexWriter();
	
	public void close() throws TranFailException;
	
}
