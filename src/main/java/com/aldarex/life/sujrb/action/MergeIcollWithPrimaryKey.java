/*
 * Merges fields from the rows of collection B into the rows of collection A that share the same
 * primary-key value, then rebuilds A from the merged rows and puts it back in the context. execute
 * indexes A by key, looks up each B row in that index and hands each matching pair to the two
 * mergeKcoll overloads. The list form chooses the field names and the single-field form copies one
 * value. A value from B only fills a field that is absent or null in A, and the key field itself
 * is never copied.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class MergeIcollWithPrimaryKey extends LifeAction {
	/**
	 * 主键名称
	 */
	private String primaryKey;

	/**
	 * 全部数据
	 */
	private String icollNameForA;

	/**
	 * 主要数据
	 */
	private String icollNameForB;

	/**
	 * 将IcollB中的mergeField(以||分隔)的字段合并到集合A中
	 * 
	 * mergeField以||分隔;如果mergeField为空，则将IcollB合并到A中
	 */
	private String mergeField;

	private static final String FIELD_SEQARATOR = "||";


	public String execute(Context context) throws GENEException {
		IndexedCollection icollA = (IndexedCollection) context.getDataElement(icollNameForA);
		IndexedCollection icollB = (IndexedCollection) context.getDataElement(icollNameForB);
		KeyedCollection kcollA;
		KeyedCollection kcollB;
		String primaryKeyValueA;
		String primaryKeyValueB;

		//将集合A的所有元素都按主键存放到map中
		HashMap<String,KeyedCollection> primaryMap = new HashMap<String,KeyedCollection>();
		// If two rows of A share a key, the later one replaces the earlier in the map, so only the
		// last one survives the rebuild below.
		for(int i = 0 ;i < icollA.size();i ++){
			kcollA = (KeyedCollection)icollA.get(i);
			primaryKeyValueA = (String)kcollA.getDataValue(primaryKey);
			primaryMap.put(primaryKeyValueA, kcollA);
		}

		//第二次遍历集合B,比较primaryKey,相同的主键，合并到HashMap中
		for(int i = 0;i < icollB.size();i++){
			kcollB = (KeyedCollection)icollB.get(i);
			primaryKeyValueB = (String)kcollB.getDataValue(primaryKey);
			// B rows whose key has no match in A are dropped, so B never adds new rows to A.
			kcollA = primaryMap.get(primaryKeyValueB);
			if(kcollA == null){
				//不存在的元素不做合并
				continue;
			}
			mergeKcoll(kcollA, kcollB);
		}

		// A is refilled in HashMap key order, so the row order afterwards need not match the
		// original order of A.
		icollA.removeAll();
		Set<String> set = primaryMap.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			icollA.addDataElement(primaryMap.get(iter.next()));
		}

		context.put(icollNameForA, icollA);
		return "0";
	}


	/**
	 * 将kcollB中,与kcollA键值相同的属性分别对应的值合并到kcollA中
	 * @param kcollA KeyedCollection
	 * @param kcollB KeyedCollection
	 * @throws GENEException
	 */
	private void mergeKcoll(KeyedCollection kcollA,KeyedCollection kcollB)
	throws GENEException{
		if(mergeField != null){
			// StringTokenizer treats each character of the delimiter string as a separator and
			// skips empty tokens, so "a||b" and "a|b" both yield a and b.
			StringTokenizer token = new StringTokenizer(mergeField,"||");
			String field;
			while(token.hasMoreTokens()){
				field = token.nextToken();
				mergeKcoll(field,kcollA,kcollB);
			}
			return;
		}
		// With no mergeField, every key of the B row is a candidate field.
		Set<String> set = kcollB.keySet();
		Iterator<String> iter = set.iterator();
		String field;
		while(iter.hasNext()){
			field = iter.next();
			mergeKcoll(field,kcollA,kcollB);
		}
	}

	/**
	 * 将kcollB中属性名称为field的值合并到kcollA对应的field
	 * @param field String
	 * @param kcollA KeyedCollection
	 * @param kcollB KeyedCollection
	 * @throws GENEException
	 */
	private void mergeKcoll(String field,KeyedCollection kcollA,KeyedCollection kcollB)
	throws GENEException{
		if(field.equals(primaryKey)){
			return;
		}
		// Example: if A has name=null and B has name="X", A gets "X"; if A had name="Y", it would
		// stay "Y".
		if(kcollA.containsKey(field) && kcollA.getDataValue(field) != null){
			//如果原关键字存在,且对应的值不为空,则不将kcollB中的值取出来,直接后续的代码
			return;
		}
		String fieldValueB = (String)kcollB.getDataValue(field);
		kcollA.put(field,fieldValueB);
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setIcollNameForA(String icollNameForA) {
		this.icollNameForA = icollNameForA;
	}


	public void setIcollNameForB(String icollNameForB) {
		this.icollNameForB = icollNameForB;
	}

	public void setMergeField(String mergeField) {
		this.mergeField = mergeField;
	}
}
