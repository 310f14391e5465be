package com.aldarex.life.search.core;

import com.aldarex.life.exception.TranFailException;

import org.apache.lucene.document.Document;

/**
 * 检索内核：检索引擎控制器接口，完成检索引擎的实时索引控制操作，包括增加、修改、删除等功能
 * 
 * 
 */
public interface IndexBuilder {
	
    /**
     * 新增一条索引文档
     * 
     * @param doc
     * @throws TranFailException
     */
	public void addDocument(Document doc) throws TranFailException;
	
	/**
	 * 删除索引文档
	 * @param field 字段
	 * @param value 字段值
	 * @throws TranFailException 
	 */
	public void delDocuments(String field, String value) throws TranFailException;
    
    /**
     * 获取索引中文档总数
     * @return
     */
    public int getDocCount();
    
    /**
     * 更新索引文档数据（先提交添加或删除的内容进行索引更新，刷新到索引文件中）
     * @throws TranFailException
     */
    public void commit() throws TranFailException;
    
    /**
     * 优化索引文件（OptimizeIndex）
     * @throws TranFailException
     */
    public void optimize() throws TranFailException;

    /**
     * 关闭索引文件的Open（提交更新的索引文档）
     * @throws TranFailException
     */
    public void close() throws TranFailException;

}
