/*
 * Filters, sorts and pages the indexed collection named iCollName that lives in the context,
 * replacing it there with the result. The filter step keeps only the rows for which the formula in
 * expression is true, then records the match count in turnPageTotalNum. The sort step reorders
 * that collection using sortKey and the numeric or string types from queryFields. The paging step
 * cuts out one page using turnPageBeginPos and turnPageShowNum, read from the end when
 * sortDirection is not "ASC". The steps pass data only through the context entry, so they must run
 * in the order execute uses.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;
import com.aldarex.util.formula.function.Function;
import com.aldarex.util.formula.function.FunctionManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ICollProcessAction extends LifeAction {

	/**
	 * Name of the context entry that each step reads and that the filter and paging steps replace.
	 */
	private String iCollName;

	/**
	 * Names of the context entries that hold, as strings, the 1-based first position of the page
	 * and the page size.
	 */
	private String beginPosFieldName = "turnPageBeginPos";

	private String showNumFieldName = "turnPageShowNum";

	private String queryFields;

	/**
	 * Filled by setQueryFields from "name,type" pairs; the comparator uses it to decide whether a
	 * sort key is compared as a number.
	 */
	private Map fieldMap;

	/**
	 * Formula that every row must satisfy to survive filtering; when it is null, every row is
	 * kept.
	 */
	private String expression;

	public ICollProcessAction() {
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getQueryFields() {
		return queryFields;
	}

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String string) {
		iCollName = string;
	}

	/**
	 * Each "|"-separated token must contain a comma, e.g. "age,Number|name,String" gives
	 * {age=Number, name=String}; the map is filled only while it is still null, so a second call
	 * changes queryFields but keeps the first mapping.
	 */
	public void setQueryFields(String queryFields) {
		this.queryFields = queryFields;
		if (fieldMap == null) {
			fieldMap = new HashMap();
			StringTokenizer st = new StringTokenizer(queryFields, "|");
			while (st.hasMoreTokens()) {
				String temp = st.nextToken();
				String[] field = temp.split(",");
				fieldMap.put(field[0], field[1]);
			}
		}
	}

	/**
	 * The sort reads the entry the filter stored, and the paging step slices the entry the sort
	 * reordered, so reordering these calls changes the result.
	 */
	public String execute(Context context) throws GENEException {
		filterIcol(context);
		sortIcol(context);
		retrievePageIcol(context);
		return "0";
	}

	private void filterIcol(Context context) throws GENEException {
		IndexedCollection icol = (IndexedCollection) context
				.getDataElement(iCollName);
		IndexedCollection ictmp;
		// A new collection gets a clone of the row template and only the KeyedCollection rows
		// whose formula is true; elements of any other type are dropped.
		if (expression != null) {
			ictmp = new IndexedCollection(iCollName);
			ictmp.setDataElement((DataElement) icol.getDataElement().clone());

			Iterator it = icol.iterator();
			while (it.hasNext()) {
				Object tmpIcolObj = it.next();
				if (tmpIcolObj instanceof KeyedCollection) {
					KeyedCollection kcol = (KeyedCollection) tmpIcolObj;
					if (getFormulaValue(kcol, context) == true)
						ictmp.add(tmpIcolObj);
				}
			}
		} else {
			ictmp = (IndexedCollection) icol.clone();
		}
		// 把原来的集合删除，然后重新添加筛选的集合。
		context.removeDataElement(iCollName);
		// The total is taken after filtering but before paging, so it counts every matching row,
		// not only the rows on the shown page.
		context.setDataValue("turnPageTotalNum", ictmp.size());

		// 添加集合
		context.addDataElement(ictmp);
	}

	private boolean getFormulaValue(final KeyedCollection kcol,
			final Context context) {
		// An empty expression yields false, so a filter whose expression is "" keeps no rows.
		if (expression == null || expression.length() == 0)
			return false;

		// The expression is parsed again for every row being tested.
		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula valueFormula = new CFormula();

		try {
			lexical.parseTheFormula(expression);
			// "$#name" reads the field name from the current row and "$name" reads it from the
			// context; a DataField supplies its value (Strings through sStringValue), any other
			// element is passed as itself, and names without "$" get an empty value.
			valueFormula.setVariableController(new VariableController() {
				public FormulaValue getVariableValue(String variableName)
						throws Exception {
					// 获取公式动态变量：$#name 从kcol取值，$name 从context取值
					String varName = variableName;
					char firstChar = variableName.charAt(0);
					String variableVal = varName.substring(1);
					FormulaValue val = null;

					if (firstChar == '$') {
						val = new FormulaValue();
						val.nDataType = 6;

						firstChar = variableVal.charAt(0);
						if (firstChar == '#') {
							// 从kcol取值
							varName = variableVal.substring(1);
							try {
								DataElement de = kcol.getDataElement(varName);
								if (de instanceof DataField) {
									Object obj = kcol.getDataValue(varName);
									if (obj instanceof String)
										val.sStringValue((String) obj);
									else
										val.setValue(obj);
								} else {
									val.setValue(de);
								}

							} catch (Exception ex) {
								// A failed lookup is only logged, and the variable keeps its empty
								// value, so the formula is still evaluated.
								GENELog.log(GENEConstance.GENE_FORMULA,
										GENELog.ERROR, 0,
										"Formula Error in Do transition formula for "
												+ this.toString(), ex);
							}
						} else {
							// 从context取值
							varName = variableVal;
							try {
								DataElement de = context
										.getDataElement(varName);
								if (de instanceof DataField) {
									Object obj = context.getDataValue(varName);
									if (obj instanceof String)
										val.sStringValue((String) obj);
									else
										val.setValue(obj);
								} else {
									val.setValue(de);
								}

							} catch (Exception ex) {
								GENELog.log(GENEConstance.GENE_FORMULA,
										GENELog.ERROR, 0,
										"Formula Error in Do transition formula for "
												+ this.toString(), ex);
							}
						}
					} else {
						val = new FormulaValue();
						val.nDataType = 6;
					}

					return val;
				}
			});
			valueFormula.setContent(lexical);
			FormulaValue value = valueFormula.getValue();
			return value.bBooleanValue();
		} catch (Exception e) {
			// Any parse or evaluation error is logged and counts as false, so that row is dropped.
			GENELog.log(GENEConstance.GENE_FORMULA, GENELog.ERROR, 0,
					"Formula Error in Do transition formula for "
							+ this.toString(), e);
			return false;
		}
	}

	private void sortIcol(Context context) throws ObjectNotFoundException,
			InvalidArgumentException {
		Object newOrderObj = context.getDataValue("sortKey"); // 获取排序字段;
		Object orderDirection = context.getDataValue("sortDirection"); // 获取排序升降标志
		// 进入排序程序
		if (newOrderObj != null) {
			IndexedCollection icoll = (IndexedCollection) context
					.getDataElement(this.iCollName); // 获取目前IndexedCollection
			IcolComparator comparator = new IcolComparator((String) newOrderObj,
					fieldMap);
			// The sort is always ascending and works in place on the collection held in the
			// context.
			Collections.sort(icoll, comparator); // 进行排序
			// 记录排序后的结果
			Trace.logDebug("LOAF", "排序结果--->\n" + icoll);
		}
	}

	private void retrievePageIcol(Context context) {
		try {
			/*
			 * 获取IndexedCollection
			 */
			IndexedCollection icoll = (IndexedCollection) context
					.getDataElement(iCollName);

			Object orderDirection = context.getDataValue("sortDirection"); // 获取排序升降标志
			String odSt = "ASC"; // 默认是升序
			// Any value other than exactly "ASC", including "asc", selects descending paging.
			if (orderDirection != null && !orderDirection.equals("ASC")) {
				odSt = "DESC"; // 取降序
			}
			/*
			 * 设置默认的翻页开始位置和每页显示个数；
			 */
			int beginPos = 1;
			// With no paging entries the page is the whole collection, starting at position 1.
			int showNum = icoll.size();

			Object tmpBegin = context.get(beginPosFieldName);
			if (tmpBegin != null) {
				// The entries are cast to String and parsed; a non-numeric value throws, and the
				// catch below leaves the unpaged collection in the context.
				beginPos = Integer.parseInt((String) tmpBegin);
			}
			Object tmpPageShowNumber = context.get(showNumFieldName);
			if (tmpPageShowNumber != null) {
				showNum = Integer.parseInt((String) tmpPageShowNumber);
			}
			int i;

			/*
			 * 分两种情况：排序是升序和降序
			 */
			int total = icoll.size();
			IndexedCollection pageIcoll = new IndexedCollection(iCollName);
			// 增加元素属性
			pageIcoll.setDataElement((DataElement) icoll.getDataElement()
					.clone());

			int endPos;
			if (odSt.equalsIgnoreCase("ASC")) { // 是升序
				// Takes positions beginPos through beginPos+showNum-1, clipped at the end: with 10
				// rows, begin 9 and size 3, endPos 12 becomes 11 and indices 8 and 9 are copied.
				endPos = beginPos + showNum;
				if (endPos > total) {
					endPos = total + 1;
				}

				/*
				 * 向集合中添加从beginPos到endPos索引处的元素
				 */
				for (i = beginPos - 1; i < endPos - 1; i++) {
					pageIcoll.addDataElement(icoll.getElementAt(i));
				}
			} else {
				// Walks the ascending order backwards from the end: with 10 rows, begin 1 and size
				// 3, indices 9, 8 and 7 are copied; clipping endPos to -1 stops the loop at index
				// 0.
				int startIndex = total - beginPos;
				endPos = startIndex - showNum;
				if (endPos < -1)
					endPos = -1;

				/*
				 * 向集合中添加从beginPos到endPos索引处的元素
				 */
				for (i = startIndex; i > endPos; i--) {
					pageIcoll.addDataElement(icoll.getElementAt(i));
				}
			}
			// 把原来的集合删除，然后重新添加筛选的集合。
			context.removeDataElement(iCollName);
			// 添加集合
			context.addDataElement(pageIcoll);
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so execute still returns "0".
			ex.printStackTrace();
		}
	}

	/**
	 * 需要根据type来确定当前的类型,然后转换为TypeObject
	 */
	private static class IcolComparator implements Comparator {
		private String col;

		private String type = "String";
		
		private Map fieldMap = null;

		public IcolComparator(String col, Map fieldMap) {
			this.col = col;
			this.fieldMap = fieldMap;
		}

		/**
		 * Compares the col value of two rows: when fieldMap types col as "Number" in any case,
		 * both are parsed as Long with null or "" taken as 0, so "10" follows "9"; otherwise
		 * strings compare lexically and a null value sorts after every non-null one.
		 */
		@Override
		public int compare(Object arg0, Object arg1) {
			String st0 = "";
			String st1 = "";
			Object st0Obj = null;
			Object st1Obj = null;
			try {
				st0Obj = ((KeyedCollection) arg0).getDataValue(col);
				st1Obj = ((KeyedCollection) arg1).getDataValue(col);
			} catch (ObjectNotFoundException e) {
				// A missing field is only printed, and its value stays null.
				e.printStackTrace();
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
			String type = "string";
			try {
				// A value that is not a String throws here, leaving this string and any not yet
				// assigned as "".
				st0 = (String) st0Obj;
				st1 = (String) st1Obj;
			} catch (Exception ex) {

			}
			
			Object tmpType = fieldMap == null ? null : fieldMap.get(col);
			if (tmpType != null)
				type = (String) tmpType;
			
			if ("Number".equalsIgnoreCase(type)) {
				if (st0 == null || st0.equals(""))
					st0 = "0";
				if (st1 == null || st1.equals(""))
					st1 = "0";
				Long num0 = Long.valueOf(st0);
				Long num1 = Long.valueOf(st1);
				return num0.compareTo(num1);
			}
			if (st0Obj == null)
				return st1Obj == null ? 0 : 1;
			else if (st1Obj == null)
				return -1;
			else
				return st0.compareTo(st1);
		}

	}

	/**
	 * 增加自定义运算like(,)的运算
	 *
	 */
	private static class Like extends Function {
		/**
		 * Needs exactly two arguments and returns true when the second argument's text occurs
		 * anywhere in the first, case-sensitive; for example Like("abcdef","cd") is true.
		 */
		public FormulaValue getValue(List argList) throws FormulaException {
			FormulaValue stResult = new FormulaValue();
			stResult.nDataType = 6;
			if (argList.size() != 2)
				throw new FormulaException("Invalid Paramater function Like(object)!");
			
			FormulaValue left = ((CFormula)argList.get(0)).getValue();
			FormulaValue right = ((CFormula)argList.get(1)).getValue();
			String leftSt = left.getValue().toString();
			String rightSt = right.getValue().toString();
			stResult.nDataType = 3;
			if(leftSt.indexOf(rightSt) == -1)
				stResult.bBooleanValue(false);
			else
				stResult.bBooleanValue(true);
			return stResult;
		}
	}
	
	static {
		// Runs when the class is loaded, so "@Like" is registered before any expression is
		// evaluated.
		FunctionManager.registFunction("@Like", new Like());
	}
}
