/*
 * Adds twenty count and amount fields to each row of the bankMonthReportDownList collection,
 * taking their values from bankMonthAreaList. For each download row, the whole area list is
 * scanned. Area rows with the same financeid supply their loanCountSum and loanAmtSum, and their
 * financeRegionId, from 10 to 19, picks which named pair receives them. Pairs with no matching
 * area row keep "0". It returns "1" and changes nothing when the download list is empty, "0"
 * otherwise, and turns any GENEException into a TranFailException.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/**
 * 担保月报下载数据处理
 */
public class GuaMonthReportDateDealAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection downIColl = (IndexedCollection)context.getDataElement("bankMonthReportDownList");
			IndexedCollection areaIColl = (IndexedCollection)context.getDataElement("bankMonthAreaList");
			
			// An empty download list ends early with "1". The area list has been fetched by then
			// but is never read.
			if(downIColl.size()==0){
				return "1";
			}
			
			
			KeyedCollection downKColl;
			String downFinanceId;
			for (int i = 0; i < downIColl.size(); i++) {
				downKColl = (KeyedCollection)downIColl.getElementAt(i);
				downFinanceId = (String)downKColl.getDataValue("financeid");
				// The defaults are reset for each download row, so values found for one row never
				// carry into the next.
				String guSuCountSum = "0";//未填写过的
				String guSuAmtSum = "0";//未填写过的
				String gongYeYuanCountSum = "0";//未填写过的
				String gongYeYuanAmtSum = "0";//未填写过的
				String gaoXinCountSum = "0";//未填写过的
				String gaoXinAmtSum = "0";//未填写过的
				String xiangChengCountSum = "0";//未填写过的
				String xiangChengAmtSum = "0";//未填写过的
				String wuZhongCountSum = "0";//未填写过的
				String wuZhongAmtSum = "0";//未填写过的
				String wuJiangCountSum = "0";//未填写过的
				String wuJiangAmtSum = "0";//未填写过的
				String kunShanCountSum = "0";//未填写过的
				String kunShanAmtSum = "0";//未填写过的
				String taiCangCountSum = "0";//未填写过的
				String taiCangAmtSum = "0";//未填写过的
				String changShuCountSum = "0";//未填写过的
				String changShuAmtSum = "0";//未填写过的
				String zhangJiaGangCountSum = "0";//未填写过的
				String zhangJiaGangAmtSum = "0";//未填写过的
				KeyedCollection areaKColl;
				String areaFinanceId;
				String areaId;
				String areaCountSum;
				String areaAmtSum;
				// Every area row is checked against each download row, so the work grows with the
				// product of the two list sizes.
				for (int j = 0; j < areaIColl.size(); j++) {
					areaKColl = (KeyedCollection)areaIColl.getElementAt(j);
					areaFinanceId = (String)areaKColl.getDataValue("financeid");
					areaId = (String)areaKColl.getDataValue("financeRegionId");
					areaCountSum = (String)areaKColl.getDataValue("loanCountSum");
					areaAmtSum = (String)areaKColl.getDataValue("loanAmtSum");
					// Values are assigned, not added, so if two matching area rows share a region
					// id, the later one replaces the earlier. Example: download financeid "A" with
					// area rows (A, 12, "3", "500") and (A, 10, "1", "20") gets gaoXin "3"/"500",
					// guSu "1"/"20" and "0" in the other sixteen fields.
					if(downFinanceId.equals(areaFinanceId)){
						// The region id is parsed only for rows whose financeid matches, so ids on
						// other rows are never checked.
						switch (Integer.parseInt(areaId)) {
							case 10:
								guSuCountSum = areaCountSum;
								guSuAmtSum = areaAmtSum;
								break;
							case 11:
								gongYeYuanCountSum = areaCountSum;
								gongYeYuanAmtSum = areaAmtSum;
								break;
							case 12:
								gaoXinCountSum = areaCountSum;
								gaoXinAmtSum = areaAmtSum;
								break;
							case 13:
								xiangChengCountSum = areaCountSum;
								xiangChengAmtSum = areaAmtSum;
								break;
							case 14:
								wuZhongCountSum = areaCountSum;
								wuZhongAmtSum = areaAmtSum;
								break;
							case 15:
								wuJiangCountSum = areaCountSum;
								wuJiangAmtSum = areaAmtSum;
								break;
							case 16:
								kunShanCountSum = areaCountSum;
								kunShanAmtSum = areaAmtSum;
								break;
							case 17:
								taiCangCountSum = areaCountSum;
								taiCangAmtSum = areaAmtSum;
								break;
							case 18:
								changShuCountSum = areaCountSum;
								changShuAmtSum = areaAmtSum;
								break;
							case 19:
								zhangJiaGangCountSum = areaCountSum;
								zhangJiaGangAmtSum = areaAmtSum;
								break;
	
							default:
								// A matching row with a region id outside 10 to 19 stops the whole
								// action. The catch below logs it and raises TranFailException,
								// and download rows handled before it keep their added fields.
								throw new GENEException();
						}
					}
				}
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("guSuCountSum", guSuCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("guSuAmtSum", guSuAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("gongYeYuanCountSum", gongYeYuanCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("gongYeYuanAmtSum", gongYeYuanAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("gaoXinCountSum", gaoXinCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("gaoXinAmtSum", gaoXinAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("xiangChengCountSum", xiangChengCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("xiangChengAmtSum", xiangChengAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("wuZhongCountSum", wuZhongCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("wuZhongAmtSum", wuZhongAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("wuJiangCountSum", wuJiangCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("wuJiangAmtSum", wuJiangAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("kunShanCountSum", kunShanCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("kunShanAmtSum", kunShanAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("taiCangCountSum", taiCangCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("taiCangAmtSum", taiCangAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("changShuCountSum", changShuCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("changShuAmtSum", changShuAmtSum);
				
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("zhangJiaGangCountSum", zhangJiaGangCountSum);
				((KeyedCollection)downIColl.getElementAt(i)).addDataField("zhangJiaGangAmtSum", zhangJiaGangAmtSum);
				
			}
			
			// Reached only after every download row has received all twenty fields.
			return "0";
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw new TranFailException("EBLN0000", "担保月报下载数据处理异常");
		}
	}
	
}
