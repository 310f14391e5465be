/*
 * Contract for dialect-specific query builders: a plain statement, a page from a 1-based start
 * index and page size, a total row count, and a row cap. Each fills the query's placeholders from
 * the caller's input list.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * <pre>
 * 程序名称 : LoafQueryInterface.java
 * 程序内容描述 : 查询及翻页查询接口
 * </pre>
 */
public interface LoafQueryInterface {
	
	public PreparedStatement getQueryStatement(Connection conn, List input) throws SQLException;

	public PreparedStatement getQueryByPageStatement(Connection conn, List input, int startIndex, int pageSize) throws SQLException;
	
	public int getCount(Connection conn, List input) throws TranFailException;

	public void setMaxNumber(int maxNumber);
}
