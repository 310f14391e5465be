/*
 * Runs a configured SQL query and copies selected columns into matching entries of a context
 * IndexedCollection of KeyedCollections, then moves the matched entries to the front in the order
 * they were first matched. The setters split the key and output field names on '|' characters.
 * execute fills the query parameters from the context through LoafTools, counts the rows first,
 * and returns without changes when there are none. Each row must return the key columns first,
 * then the output columns, in the order the setters gave them.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 查询数据库数据放入上下文的类型为keymap的IColl中
 * 
 */
public class QueryValueToKeymap extends LifeJDBCAction{
	private static final String FIELD_SEPERATOR = "||";
	
	private String iCollName;
	protected String sql;
	private List key;
	private List outputFields;

	// 以下方法为Action执行的方法
	public String execute(Context context) throws GENEException {

		// 获取上下文IColl
		IndexedCollection outputIColl = (IndexedCollection) context.getDataElement(iCollName);
		// 输入参数列表
		List input = new LinkedList();
        // Placeholders in sql are resolved against the context, and their values are appended to
        // input for binding.
        String finalSQL = LoafTools.parseQuerySql(context, sql, input);
		try {
			LoafQueryInterface query = LoafQueryFactory.getNewQuery("", "",finalSQL);

			Connection connection = LifeDBAccess.getConnection(getDataSource());

			int totalNum;
			try {
				// The count runs before the main query; the connection is released here on failure
				// or on zero rows, and otherwise in the finally block.
				totalNum = query.getCount(connection, input);
			} catch (Exception e) {
				LifeDBAccess.releaseConnection(getDataSource(), connection);
				throw e;
			}
			Trace.logDebug("LOAF", "查询条件--->" + query);
			Trace.logDebug("LOAF", "输入参数--->" + input);
			if (totalNum == 0) {
				LifeDBAccess.releaseConnection(getDataSource(), connection);
				return null;
			}
			PreparedStatement ps = null;
			ResultSet resultSet = null;
			List<KeyedCollection> orderedMaps = null;
			LinkedList<Integer> rmList = new LinkedList<Integer>();
			try {
				ps = query.getQueryStatement(connection, input);
				resultSet = ps.executeQuery();
				orderedMaps = new ArrayList<KeyedCollection>();
				while (resultSet.next()) {
					for (int i = 0; i < outputIColl.size(); i++) {
						boolean sameFlag = false;
						KeyedCollection map = (KeyedCollection) outputIColl.get(i);
						for(int cc=0;cc<key.size();cc++){
							// Column cc+1 holds the value of key cc. A row matches an entry when
							// any single key column equals the entry's value for that key.
							if(map.get(key.get(cc)).equals(resultSet.getString(cc+1))){
								// rmList records each matched index only once, so an entry matched
								// by several rows appears once in orderedMaps.
								if (!rmList.contains(i)) {
									rmList.add(i);
									orderedMaps.add(map);
								}
								sameFlag = true;
								break;
							}
						}
						if (sameFlag) {
							// Output columns follow the key columns. Example: with 2 keys and 3
							// output fields, columns 3, 4 and 5 are read.
							AtomicInteger resultCount = new AtomicInteger(key.size() + 1);
							for (int j = 0; j < outputFields.size(); j++) {
								System.out.println(resultSet.getString(resultCount.get()) + "===");
								map.put(outputFields.get(j), resultSet.getString(resultCount.get()));
								resultCount.getAndIncrement();
							}
							// Only the first matching entry in the collection receives a row's
							// values.
							break;
						}
					}
				}
				// 按下标倒序删除，避免删除后下标错位
				Collections.sort(rmList, new Comparator<Integer>() {
					@Override
					public int compare(Integer o1, Integer o2) {
						return -o1 + o2;
					}
				});
				// rmList is in descending order here, so each removal leaves the lower indexes
				// still valid.
				for (int i = 0; i < rmList.size(); i++) {
					int index = rmList.get(i).intValue();
					outputIColl.remove(index);
				}
				// Matched entries come first, then the unmatched ones in their original order.
				// Example: entries [A,B,C] with rows matching C and then A give [C,A,B].
				orderedMaps.addAll(outputIColl);
				outputIColl.removeAll();
				outputIColl.addAll(orderedMaps);
			} catch (SQLException ex) {
				ex.printStackTrace();
				Trace.logError("LifeAction", ex.getMessage());
				throw new TranFailException("EBLN0000", ex);
			} finally {
				LifeDBAccess.cleanResources(ps, resultSet);
				LifeDBAccess.releaseConnection(getDataSource(), connection);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.logError("LifeAction", e.getMessage());
			// A GENEException is rethrown unchanged, and any other exception is wrapped in a
			// RuntimeException.
			if (e instanceof GENEException) {
				throw (GENEException) e;
			}
			throw new RuntimeException(e);
		}
		return null;
	}

	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setOutputFields(String outputFields) {
		List result = new ArrayList();
		// StringTokenizer treats each '|' as a separate delimiter and drops empty tokens, so
		// "a||b" and "a|b" both give [a, b].
		StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = (String) toke.nextElement();
			input = input.trim();
			result.add(input);
		}
		this.outputFields = result;
	}
	
	public void setKey(String key){
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(key, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = (String) toke.nextElement();
			input = input.trim();
			result.add(input);
		}
		this.key = result;
	}
	
	
	public static void main(String[] args){
		LinkedList<Integer> list = new LinkedList<>();
		list.add(1);
		list.add(11);
		list.add(111);
		list.add(11);
		list.add(111);
		list.add(122);
		Collections.sort(list, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1-o2;
			}
		});
		for (Integer integer : list) {
			System.out.println(integer);
		}
	}
}
