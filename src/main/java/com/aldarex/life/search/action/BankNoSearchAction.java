/*
 * Runs a paged search over one of the three bank-number indexes and writes its counts and rows
 * into the context. The context keys for the query, paging and counts come from configured field
 * names. bankNoType picks both the search class and how each result list is read. Each row is
 * appended to the indexed collection "iBankInfo" as a keyed collection with five fixed fields, and
 * any field a type lacks is left empty. A null or empty query returns "0" without writing
 * anything.
 */
package com.aldarex.life.search.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.search.EXTBankNoIndexSearch;
import com.aldarex.life.search.LifeIndexSearch;
import com.aldarex.life.search.PMSBankNoIndexSearch;
import com.aldarex.life.search.RCUBankNoIndexSearch;

import java.util.Iterator;
import java.util.List;

public class BankNoSearchAction extends LifeAction {
	
	/**
	 * These fields hold the context keys to read or write, not the values themselves.
	 */
	private String beginPosFieldName;
	private String showNumFieldName;
	private String totalNumFieldName;
	private String totalHitsFieldName;
	private String queryStringFieldName;
	/**
	 * Kept as text and parsed on every execute; a value that is not a number fails the action.
	 */
	private String maxResultSize;
	private String bankNoType;

	public String execute(Context context) throws GENEException {

		String queryString = (String) context.get(queryStringFieldName);
		
		if (queryString != null && !queryString.equals("")) {

			int beginPos;
			try {
				// A missing or non-numeric value falls back to 1, since Integer.parseInt throws
				// NumberFormatException for null as well.
				beginPos = Integer.parseInt((String) context.get(beginPosFieldName));
			} catch (NumberFormatException _e) {
				beginPos = 1;
			}

			int showNum;
			try {
				// Uses the same fallback, here to 10 rows.
				showNum = Integer.parseInt((String) context.get(showNumFieldName));
			} catch (NumberFormatException _e) {
				showNum = 10;
			}

			int maxSize;
			try {
				maxSize = Integer.parseInt(maxResultSize);
			} catch (Exception e) {
				Trace.logError("LifeAction", "联行号搜索异常", e);
				// A bad configured maximum is thrown out, unlike the paging values, which fall
				// back to defaults.
				throw new GENEException(e);
			}
			
			LifeIndexSearch search = null;
			
			String indexPath = "";
			// Only "1", "2" and "3" pick an index; "0", which is valid for building, or any other
			// value fails the action here.
			if("1".equals(bankNoType)) {
				indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("pmsBanknoIndexPath");
				search = new PMSBankNoIndexSearch(indexPath, queryString,maxSize);
			}else if("2".equals(bankNoType)) {
				indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("extBanknoIndexPath");
				search = new EXTBankNoIndexSearch(indexPath, queryString,maxSize);
			}else if("3".equals(bankNoType)) {
				indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("rcuBanknoIndexPath");
				search = new RCUBankNoIndexSearch(indexPath, queryString,maxSize);
			}else {
				IllegalArgumentException e = new IllegalArgumentException("Unsupported bankNoType for search: " + bankNoType);
				Trace.logError("LifeAction", "联行号搜索异常", e);
				throw new GENEException(e);
			}

			Iterator it = search.results(beginPos, showNum);
			try {
				// A failure here raises TranFailException, while a failure in the hit count below
				// raises GENEException.
				context.setDataValue(totalNumFieldName, search.resultCount());
				Trace.logDebug("LifeSearch", "搜索结果总数：" + search.resultCount());
			} catch (Exception e) {
				Trace.logError("LifeAction", "输出结果数据异常", e);
				throw new TranFailException(e);
			}
			
			try {
				context.setDataValue(totalHitsFieldName, search.totalHits());
				Trace.logDebug("LifeSearch", "搜索结果命中：" + search.totalHits());
			} catch (Exception e) {
				Trace.logError("LifeAction", "搜索结果异常", e);
				throw new GENEException(e);
			}
		
			try {
				// Rows are appended after whatever iBankInfo already holds.
				IndexedCollection ic = (IndexedCollection) context.get("iBankInfo");
				while (it.hasNext()) {
					List record = (List) it.next();
					String unionBankNo = "";//联行号
					String bankName = "";//银行名称
					String cityName = "";//地区名称
					String provinceName = "";//省份名称
					String bankHeadName = "";//总行名称
					
					// Index positions follow each search class's list order; for "3" they match
					// RCUBankNoIndexSearch, where 3 is city name and 5 is province name. Only "1"
					// supplies a head-office name, and "2" gives just the number and name.
					if("1".equals(bankNoType)) {
						unionBankNo = (String) record.get(0);
						bankName = (String) record.get(1);
						cityName = (String) record.get(4);
						provinceName = (String) record.get(6);
						bankHeadName = (String) record.get(8);
					}else if("2".equals(bankNoType)) {
						unionBankNo = (String) record.get(0);
						bankName = (String) record.get(1);
					}else if("3".equals(bankNoType)) {
						unionBankNo = (String) record.get(0);
						bankName = (String) record.get(1);
						
						cityName = (String) record.get(3);
						provinceName = (String) record.get(5);
					}
					// Every row gets all five keys, so a reader sees empty strings rather than
					// absent fields.
					KeyedCollection kc = new KeyedCollection();
					kc.addDataField("unionBankNo", unionBankNo);
					kc.addDataField("bankName", bankName);
					kc.addDataField("cityName", cityName);
					
					kc.addDataField("provinceName", provinceName);
					kc.addDataField("bankHeadName", bankHeadName);
					
					ic.addDataElement(kc);
				}

			} catch (Exception e) {
				Trace.logError("LifeAction", "搜索结果异常", e);
				throw new GENEException(e);
			}
		}
		// 返回不需处理
		return "0";
	}

	public String getBeginPosFieldName() {
		return beginPosFieldName;
	}

	public void setBeginPosFieldName(String beginPosFieldName) {
		this.beginPosFieldName = beginPosFieldName;
	}

	public String getShowNumFieldName() {
		return showNumFieldName;
	}

	public void setShowNumFieldName(String showNumFieldName) {
		this.showNumFieldName = showNumFieldName;
	}

	public String getTotalNumFieldName() {
		return totalNumFieldName;
	}

	public void setTotalNumFieldName(String totalNumFieldName) {
		this.totalNumFieldName = totalNumFieldName;
	}

	public String getTotalHitsFieldName() {
		return totalHitsFieldName;
	}

	public void setTotalHitsFieldName(String totalHitsFieldName) {
		this.totalHitsFieldName = totalHitsFieldName;
	}

	public String getQueryStringFieldName() {
		return queryStringFieldName;
	}

	public void setQueryStringFieldName(String queryStringFieldName) {
		this.queryStringFieldName = queryStringFieldName;
	}

	public String getMaxResultSize() {
		return maxResultSize;
	}

	public void setMaxResultSize(String maxResultSize) {
		this.maxResultSize = maxResultSize;
	}

	public String getBankNoType() {
		return bankNoType;
	}

	public void setBankNoType(String bankNoType) {
		this.bankNoType = bankNoType;
	}
}
