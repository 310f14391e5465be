/*
 * Wraps one Lucene IndexWriter, taken from an IndexSource at construction, and forwards adds, term
 * deletes, commits and optimizes to it. Every IOException is logged under "LifeSearch" and
 * rethrown as TranFailException, so callers see a single checked failure type. Added and deleted
 * documents reach the index files that new searchers open only once commit() or close() runs.
 */
package com.aldarex.life.search.core;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

/**
 * 检索内核：检索引擎控制器与接口实现，目前是基于Lucene实现索引管理
 * 
 * 
 */
public class IndexBuilderImpl implements IndexBuilder {

	/**
	 * Shared with the IndexSource that created it; that source closes the writer, and this class
	 * never does.
	 */
	private final IndexWriter indexWriter;
	
    /**
     * 构造函数，从索引资源获取IndexWriter
     */
    public IndexBuilderImpl(IndexSource indexSource) {
    	indexWriter = indexSource.getIndexWriter();
    }
	
	/**
	 * 实现：索引文档增加定义的内部方法
	 */
    @Override
    public void addDocument(Document doc) throws TranFailException {
    	addDocument(indexWriter, doc);
    }
    
	/**
	 * 实现：索引文档删除定义的内部方法
	 */
    @Override
    public void delDocuments(String field, String value) throws TranFailException {
		try {
			// Removes every document whose field holds exactly this term; the value is not
			// analyzed, so it must equal the indexed token, as with an untokenized id field.
			indexWriter.deleteDocuments(new Term(field, value));
		} catch (IOException e) {
			String fmt = "删除文档时访问索引失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
		} 
    }

    /**
     * 新增一条索引文档 
     *
     * @param doc
     * @throws TranFailException
     */
    private void addDocument(IndexWriter indexWriter, Document doc)
            throws TranFailException {
        try {
            indexWriter.addDocument(doc);
        } catch (IOException e) {
			String fmt = "更新文档时访问索引失败: '%s', 原因是: '%s'";
			String msg = String.format(fmt, doc.toString(), e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        }
    }
	
    /**
     * 获取索引中文档总数
     * 
     * @return
     */
    @Override
    public int getDocCount() {
        // maxDoc() is one more than the highest document number and still counts documents deleted
        // but not yet merged away, so after deleting 2 of 10 documents it can still return 10.
        return indexWriter.maxDoc();
    }

	/**
	 * 实现：更新索引文档数据的内部方法
	 */
    @Override
    public void commit() throws TranFailException {
        try {
            // Makes buffered adds and deletes durable and visible to searchers opened afterwards.
            indexWriter.commit();
        } catch (CorruptIndexException e) {
			String fmt = "索引已损坏: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        } catch (IOException e) {
			String fmt = "提交修改时访问索引失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        }
    }

    /**
     * 优化索引文件（OptimizeIndex）
     * 
     * @throws TranFailException
     */
    @Override
    public void optimize() throws TranFailException {
        try {
            // Merges all segments into one, which can be slow and heavy on disk for a large index.
            indexWriter.optimize();
        } catch (CorruptIndexException e) {
			String fmt = "索引已损坏: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        } catch (IOException e) {
			String fmt = "优化时访问索引失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        }
    }

    /**
     * 关闭索引文件open（提交更新的索引文档）
     * 
     * @throws TranFailException
     */
    @Override
    public void close() throws TranFailException {
        try {
            // Only commits, exactly like commit(); the writer stays usable and is closed by
            // IndexSourceImpl.close.
            indexWriter.commit();
        } catch (CorruptIndexException e) {
			String fmt = "索引已损坏: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        } catch (IOException e) {
			String fmt = "提交修改时访问索引失败: '%s'";
			String msg = String.format(fmt, e.getMessage());
			Trace.logError("LifeSearch", msg, e);
			throw new TranFailException(e);
        }
    }
    
}
