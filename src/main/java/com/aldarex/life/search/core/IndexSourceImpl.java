/*
 * Opens an index folder with NIOFSDirectory and an IK analyzer at construction. It then hands out
 * one lazily created IndexWriter and a fresh read-only IndexSearcher on each request. Builders
 * share the writer, while each searcher belongs to its caller. close() shuts the writer, if one
 * was made, and then the directory.
 */
package com.aldarex.life.search.core;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;
import org.wltea.analyzer.lucene.IKAnalyzer;
import org.wltea.analyzer.lucene.IKSimilarity;

/**
 * 检索内核：检索引擎方法来源接口，执行具体搜索受理的检索引擎所有资源定义
 * 
 * 
 */
public class IndexSourceImpl implements IndexSource {
	
	private final Directory directory;
	private final Analyzer analyzer;
	
	private IndexWriter indexWriter;
	
	private String indexFolderFile;
	/**
	 * Passed to the IndexWriter: true creates a new index and replaces any existing one in the
	 * folder, while false opens the existing index and fails if there is none.
	 */
	private boolean createFolder;
	
	public IndexSourceImpl(String indexFolderFile) throws TranFailException {
		this(indexFolderFile, false);
	}
	
	/**
	 * The folder is opened but not checked for an index here, so a missing index surfaces on the
	 * first searcher or writer.
	 */
	public IndexSourceImpl(String indexFolderFile, boolean create) throws TranFailException {
		this.indexFolderFile = indexFolderFile;
		this.createFolder = create;
		try {
			directory = NIOFSDirectory.open(new File(indexFolderFile));
			analyzer = new IKAnalyzer();
		} catch (IOException e) {
			String fmt = "搜索资源定义IndexSource对象失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
		}
	}
	
	@Override
	public IndexSearcher createIndexSearcher() throws TranFailException {
		IndexSearcher indexSearcher;
		try {
			// true opens the reader read-only, so it cannot delete documents; it sees the index as
			// of the last commit.
			indexSearcher = new IndexSearcher(directory, true);
			// Scores with the IK similarity instead of Lucene's default.
			indexSearcher.setSimilarity(new IKSimilarity());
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
		
		return indexSearcher;
	}

	@Override
	public Analyzer getAnalyzer() {
		return analyzer;
	}

	@Override
	public IndexWriter getIndexWriter() {
		// Created on the first call and reused afterwards, so every IndexBuilder from this source
		// shares one writer, which holds the index write lock.
		if (indexWriter == null) {
			try {
				// LIMITED truncates each field to Lucene's default maximum token count during
				// indexing.
				indexWriter = new IndexWriter(directory, analyzer, createFolder, IndexWriter.MaxFieldLength.LIMITED);
			} catch (IOException e) {
				String fmt = "获取IndexWriter对象失败: '%s'";
				String msg = String.format(fmt, e.getMessage());
				Trace.logError("LifeSearch", msg, e);
				// Unchecked, because this method declares no checked exception.
				throw new IllegalStateException(msg, e);
			}
		}
		return indexWriter;
	}

	/**
	 * 关闭IndexWriter和Directory
	 */
	@Override
	public void close() throws TranFailException {
		try {
			if (indexWriter != null) {
				// The writer is closed first, which commits its pending changes, before the
				// directory beneath it is closed.
				indexWriter.close();
			}
			if (directory == null) {
				return;
			}
			directory.close();
		} catch (IOException e) {
			String fmt = "关闭IndexWriter、Directory失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
		}
	}

}
