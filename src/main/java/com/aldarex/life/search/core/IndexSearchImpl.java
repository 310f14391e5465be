/*
 * Turns a query string such as "+provinceCode:320 cityCode:3052" into a Lucene BooleanQuery and
 * runs it against a read-only searcher that the IndexSource opens at construction.
 * QueryStringParser splits the string into field, text and occur triples. Each triple becomes one
 * clause, built by IKQueryParser or, for comma lists, by a prefix QueryParser. doSearch applies
 * the optional filter and sort and then loads the stored documents of the top hits into a
 * SearchResult. The searcher is opened once per instance and must be released with close().
 */
package com.aldarex.life.search.core;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.wltea.analyzer.lucene.IKQueryParser;

/**
 * 检索内核：检索引擎查询检索器接口，执行具体搜索受理的检索引擎所有查询处理，目前是基于Lucene实现检索引擎的查找过滤
 * 
 * 
 */
public class IndexSearchImpl implements IndexSearch {

	private final Analyzer				analyzer;
	private final Searcher				indexSearcher;

	/**
	 * Optional; null means no filtering. It is set only through the constructor.
	 */
	private Filter						filter;

	/**
	 * Optional; null means results come back in relevance score order.
	 */
	private Sort						sorter;

	/**
	 * 构造函数
	 * @throws TranFailException 
	 */
	public IndexSearchImpl(IndexSource indexSource) throws TranFailException {
		this(indexSource, null, null);
	}
	
	/**
	 * 构造函数
	 * @throws TranFailException 
	 */
	public IndexSearchImpl(IndexSource indexSource, Filter filter, Sort sort) throws TranFailException {
		this.analyzer = indexSource.getAnalyzer();
		// Each instance opens its own searcher, which reflects the index as of the last commit.
		this.indexSearcher = indexSource.createIndexSearcher();
		this.filter = filter;
		this.sorter = sort;
	}	
	
	@Override
	public SearchResult search(String multiField, int maxTotal)
			throws TranFailException {
		QueryStringParser parser = new QueryStringParser();
		parser.parse(multiField);
		
		String[] fields = parser.getFields();
		String[] queries = parser.getQueries();
		BooleanClause.Occur[] clauses = parser.getOccurs();
		
		BooleanQuery boolQuery = new BooleanQuery();
		Query query;
        try {
			for (int i=0; i<fields.length; i++) {
				query = null;
				// 支持以","为特殊分隔符的切分拼接的关键字为多查询字符条件
				if ( -1 !=  queries[i].indexOf(",") ) {
					// A comma list becomes prefix terms ORed on one field: field name with text
					// "ab,cd" gives qs {"ab*","cd*"} and queryStr "ab* name:cd*". The first term
					// falls back to the parser's default field.
					String[] qs = queries[i].split(",");
					String[] fd = new String[qs.length];
					BooleanClause.Occur[] occurs = new BooleanClause.Occur[qs.length];
					String queryStr = "";
					for (int ii=0; ii<qs.length; ii++){
						qs[ii] = qs[ii]+"*";
						
						fd[ii] = fields[i];
						occurs[ii] = BooleanClause.Occur.SHOULD;
						if ( 0 == ii ) {
							queryStr = queryStr + qs[ii];
						} else {
							queryStr = queryStr + " " + fd[ii] + ":" + qs[ii];
						}
					}
					// QueryParser's default operator is OR, so the terms are alternatives.
					// StandardAnalyzer is passed here rather than the source's IK analyzer.
					QueryParser qp = new QueryParser(fd[0],new StandardAnalyzer());
					try {
						query = qp.parse(queryStr);
					} catch (ParseException e) {
						Trace.logError("LifeSearch", String.format("查询分析失败: '%s'", e.getMessage()), e);
						throw new TranFailException(e);
					}
				} else {
					// Text without a comma is handed to IKQueryParser for that single field.
					query = IKQueryParser.parse(fields[i], queries[i]);
				}
				// Each clause keeps the MUST, MUST_NOT or SHOULD that came from the +, - or bare
				// field prefix.
				boolQuery.add(query, clauses[i]);
			}
		} catch (IOException e) {
			String fmt = "查询分析失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
		}
		
		return doSearch(boolQuery, maxTotal);
	}

	/**
	 * 基于查询条件，调用Lucene的具体实现算法返回检索结果
	 * @param query
	 * @param max
	 * @return
	 * @throws TranFailException
	 */
	private SearchResult doSearch(Query query, int max)
			throws TranFailException {
        TopDocs topDocs;
        ScoreDoc[] scoreDocs;
        try {
        	// Without a filter and a sorter, results come back ordered by score.
        	if ( null == filter && null == sorter ) {
        		// max caps the hits returned, while topDocs.totalHits still counts every match.
        		topDocs = indexSearcher.search(query, max);
        	} else {
        		if ( null == sorter ) {
        			topDocs = indexSearcher.search(query, filter, max);
        		} else {
        			// When a sorter is given without a filter, the filter passed here is null,
        			// which means no filtering.
        			topDocs = indexSearcher.search(query, filter, max, sorter);
        		}
        	}	
    		scoreDocs = topDocs.scoreDocs;
        } catch (IOException e) {
			String fmt = "搜索时访问索引失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        }
		
		SearchResult result = new SearchResult();
		// length is the number of documents actually returned, at most max; for example, max 10
		// with 25 matches gives length 10 and totalHits 25.
		result.length = scoreDocs.length;
		result.totalHits = topDocs.totalHits;
		int docId;
		Document doc;
		for (int i = 0; i < scoreDocs.length; i++) {
			docId = scoreDocs[i].doc;
			try {
				// Loads the stored fields of each hit in hit order, so the result list keeps the
				// score or sort order.
				doc = indexSearcher.doc(docId);
				result.add(doc);
			} catch (CorruptIndexException e) {
				String fmt = "索引已损坏: '%s'";
				String msg = String.format(fmt, e.getMessage());
				Trace.logError("LifeSearch", msg, e);
				throw new TranFailException(e);
			} catch (IOException e) {
				String fmt = "搜索时访问索引失败: '%s'";
				String msg = String.format(fmt, e.getMessage());
				Trace.logError("LifeSearch", msg, e);
				throw new TranFailException(e);
			}
		}

		return result;
	}
	
	/**
	 * 关闭，检索处理完成一次，关闭IndexSearcher打开的索引文件
	 */
	@Override
	public void close() throws TranFailException {
		try {
			// Closes only this searcher and the reader it opened; the IndexSource and its writer
			// stay open.
			indexSearcher.close();
		} catch (IOException e) {
			String fmt = "关闭IndexSearcher失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
		}
	}

}
