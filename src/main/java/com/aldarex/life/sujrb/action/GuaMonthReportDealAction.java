/*
 * Sums configured columns of a named row collection into an appended totals row. All three setters
 * must run before execute. setICollName names the collection in the context, setAllFields lists
 * every column the totals row carries, and setDealFields lists the columns to add up. Both field
 * lists are split on "||". Blank deal values in the rows are rewritten to "0" as they are summed.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DuplicatedDataNameException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * 担保月报数据处理
 */
public class GuaMonthReportDealAction extends LifeAction {
	
	/**集合名字**/
	private String iCollName;
	
	private KeyedCollection allFields;
	
	/**
	 * Holds the names in input order. A name whose addDataField call throws, caught below, is left
	 * out of this list.
	 */
	private List allFieldNames;
	
	private List dealFields;
	
	/**字段分隔符**/
	private final static String FIELD_SEPERATOR = "||";
	

	/**
	 * Numbers the rows from 1, sums each deal field over all rows, and appends the totals as one
	 * extra row. The totals row is built afresh on each call from the field names given to
	 * allFields, so calls do not share it.
	 */
	public String execute(Context context) throws GENEException {
		try {
			int i, j;
			String field;
			KeyedCollection totals = new KeyedCollection();
			for (j = 0; j < this.allFieldNames.size(); j++) {
				totals.addDataField((String)this.allFieldNames.get(j), "");
			}
			for (j = 0; j < this.dealFields.size(); j++) {
				// Deal fields start at BigDecimal zero in the totals row, while every other column
				// stays "" there.
				totals.setDataValue(((String)this.dealFields.get(j)),new BigDecimal(0));
			}
			
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			// An empty collection returns "1" without appending a totals row.
			if(icoll.size()==0){
				return "1";
			}
			for (i=0; i<icoll.size(); i++) {
				KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
				// setDataValue is tried first. When it throws, rowNum is added instead, so
				// numbering works whether or not the rows already carry the field.
				try {
					KeyedCollection tempKColl = (KeyedCollection) icoll.getElementAt(i);
					tempKColl.setDataValue("rowNum", i+1);
				} catch (GENEException e) {
					KeyedCollection tempKColl = (KeyedCollection) icoll.getElementAt(i);
					tempKColl.addDataField("rowNum", i+1);
				}
				for (j = 0; j < this.dealFields.size(); j++) {
					field = (String)this.dealFields.get(j);
					BigDecimal fieldTotal = (BigDecimal)totals.getDataValue(field);
					String fieldValue = (String)kcoll.getDataValue(field);
					// Blank values count as zero and are written back as "0". Example: values
					// "100", " " and "2.5" leave the middle row holding "0" and give a total of
					// 102.5.
					if(StringUtils.isBlank(fieldValue)){
						fieldValue = "0";
						kcoll.setDataValue(field, fieldValue);
					}
					BigDecimal fieldAmount = new BigDecimal(fieldValue);
					totals.setDataValue(field, fieldTotal.add(fieldAmount));
				}
			}
			totals.setDataValue("rowNum", "合计");
			// The totals row is appended last, so it follows every numbered row.
			icoll.add(totals);
			return "0";
		} catch (GENEException e) {
			com.aldarex.life.base.Trace.logError("LifeAction", e.getMessage(), e);
			throw new TranFailException("EBLN0000", "担保月报数据处理异常");
		}
	}
	
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}
	
	/**
	 * 设置总汇总字段
	 * @param allFields 全部字段名，用“||”分隔
	 */
	public void setAllFields(String allFields) {
		KeyedCollection allKColl = new KeyedCollection();
		List names = new ArrayList();
		// StringTokenizer treats each "|" as a delimiter and skips empty tokens, so "a||b", "a|b"
		// and "|a||b|" all give a and b.
		StringTokenizer toke = new StringTokenizer(allFields, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = ((String)toke.nextElement()).trim();
			try {
				allKColl.addDataField(input, "");
				names.add(input);
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			} catch (DuplicatedDataNameException e) {
				e.printStackTrace();
			}
		}
		this.allFields = allKColl;
		this.allFieldNames = names;
	}
	
	/**
	 * 设置需要处理的字段
	 * @param dealFields  所有需要汇总处理的字段，用“||”分隔
	 */
	public void setDealFields(String dealFields) {
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(dealFields, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = ((String)toke.nextElement()).trim();
			result.add(input);
		}
		this.dealFields = result;
	}
	
}
