/*
 * Numbers the rows of a named collection in the context and appends a totals row to it. The
 * setters parse the configured field lists once. execute then clones the allFields template as the
 * totals row, sets each dealFields entry to 0, and walks the rows. For each row, addAllFields adds
 * that row's dealFields values into the totals and writes "0" back into blank cells. An empty
 * collection returns "1" and is left unchanged; otherwise the totals row is appended and "0" is
 * returned.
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
  *@description:解析合计
  *@gene.method  className="BankMonthReportDealAction" 
  *              methodDescription="解析合计行"
  *	 @gene.arg   name="iCollName"          argumentType="java.lang.String" argumentChineseName="集合名称" 
  *				defaultValue="copyFormCollection" mandatory="true" 
  *				argumentDescription="待处理的IndexeddCollection"
  *	 @gene.arg 	 name="allFields" argumentType="java.lang.String" argumentChineseName="一行数据最多字段" mandatory="true" defaultValue="ctotal_reprmb|
ctotal_pyfreprmb|notaxcredit_nbalamt|taxcredit_nbalamt|nqibotalot_itotal|nqibotalot_ncnyntotal"/>
 *	 @gene.arg 	 name="dealFields" argumentType="java.lang.String" argumentChineseName="待处理字段" mandatory="true" defaultValue="ctotal_reprmb|ctotal_pyfreprmb|notaxcredit_nbalamt|taxcredit_nbalamt|nqibotalot_itotal|nqibotalot_ncnyntotal"/>
  *				description="待处理的数据"
  */
public class BankMonthReportDealAction extends LifeAction {
	//分隔符
	private static final String FIELD_SEPERATOR = "||";
	//指定的字段放到keyedColleciton中
	private KeyedCollection allFields;
	//指定的字段放到后续处理中
	private List dealFields;
	
	/**
	 * Context name of the IndexedCollection whose rows are numbered and summed; it must be set
	 * before execute runs.
	 */
	private String iCollName;

	/**
	 * 增加合计行
	 */
	public String execute(Context context) throws GENEException {
		// The totals row is a copy of allFields made for this run, so runs do not share sums.
		// Each dealFields entry starts at 0.
		try {
			IndexedCollection icoll;
			KeyedCollection totals = (KeyedCollection) this.allFields.clone();
			//初始化字段值为0
			for (int j = 0; j < this.dealFields.size(); j++) {
				totals.setDataValue((String) dealFields.get(j),
																			new BigDecimal(0));
			}
			//获取集合
			if ((icoll = (IndexedCollection) context.getDataElement(this.iCollName)).size() == 0) {
				return "1";
			}else {
				for (int i = 0; i < icoll.size(); i++) {
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
					// A row that already holds rowNum gets it overwritten; when setting fails with
					// a GENEException the field is added instead, so the rows end up numbered
					// 1..n.
					try {
						((KeyedCollection) icoll.getElementAt(i)).setDataValue("rowNum", i+1);
					} catch (GENEException e) {
						((KeyedCollection) icoll.getElementAt(i)).addDataField("rowNum", i+1);
					}
					this.addAllFields(kcoll, totals);
				}
				// The totals row carries the text "合计" in rowNum instead of a number and is
				// appended last, so n rows become n+1.
				totals.setDataValue("rowNum", "合计");
				icoll.add(totals);
			}

			return "0";
		} catch (GENEException e) {
			// Any GENEException from the lookup or field access is logged and replaced by
			// TranFailException "EBLN0000", so callers see only that code.
			Trace.logError("LifeAction", e.getMessage(), e);
			throw new TranFailException("EBLN0000", "银行月报数据处理异常");
		}
	}
	
	/**
	 * 合计字段
	 * @param kcoll
	 * @throws GENEException
	 */
	private void addAllFields(KeyedCollection kcoll, KeyedCollection totals) throws GENEException {
		// Parses each dealFields value of the row with BigDecimal and adds it to the running total
		// in totals. A null, empty or whitespace value is first written back into the row as "0".
		// Example: values "10.5", "" and "3" give a total of 13.5 and leave the second row holding
		// "0". A non-numeric value throws NumberFormatException, which the GENEException handler
		// in execute does not catch.
		for (int k = 0; k < this.dealFields.size(); k++) {
			String field = (String) dealFields.get(k);
			BigDecimal total = (BigDecimal) totals.getDataValue(field);
			String rowValue;
			if (StringUtils.isBlank(rowValue = (String) kcoll.getDataValue(field)))
				kcoll.setDataValue(field, rowValue = "0");

			BigDecimal rowAmount = new BigDecimal(rowValue);
			totals.setDataValue(field, total.add(rowAmount));
		}
	}
	
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}
	
	/**
	 * StringTokenizer treats each character of FIELD_SEPERATOR as a delimiter, so a single '|'
	 * splits names just as "||" does, and empty pieces are dropped. Each name becomes a field with
	 * value "". A name rejected as invalid or duplicate only prints a stack trace and is skipped.
	 */
	public void setAllFields(String allFields) {
		KeyedCollection allKColl = new KeyedCollection();

		for (StringTokenizer toke = new StringTokenizer(allFields, FIELD_SEPERATOR); toke
				.hasMoreElements();) {
			String input = ((String) toke.nextElement()).trim();
			try {
				allKColl.addDataField(input, "");
			} catch (InvalidArgumentException invalidEx) {
				invalidEx.printStackTrace();
			} catch (DuplicatedDataNameException duplicateEx) {
				duplicateEx.printStackTrace();
			}
		}
		this.allFields = allKColl;
	}
	
	/**
	 * Splits names the same way as setAllFields but keeps duplicates, so a name listed twice is
	 * added twice into the same total.
	 */
	public void setDealFields(String dealFields) {
		List result = new ArrayList();

		for (StringTokenizer toke = new StringTokenizer(dealFields, FIELD_SEPERATOR); toke
				.hasMoreElements();) {
			String input = ((String) toke.nextElement()).trim();
			result.add(input);
		}
		this.dealFields = result;
	}

}
