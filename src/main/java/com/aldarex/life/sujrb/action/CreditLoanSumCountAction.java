/*
 * Appends a total row to classReportList. It sums creCount, creAmt, loaCount and loaAmt over every
 * existing row and adds one KeyedCollection holding the sums, with rowNum set to "合计" and
 * financeName empty.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CreditLoanSumCountAction extends LifeAction{

	@Override
	public String execute(Context context) throws GENEException {
		String cacheServiceFlag = LifeStandard
				.getSelfDefineSettingsValue("cacheServiceFlag");
		KeyedCollection totalKcoll = new KeyedCollection();
		NumberFormat fmt = NumberFormat.getPercentInstance();		
		IndexedCollection classReportList = (IndexedCollection) context
				.getDataElement("classReportList");
		BigDecimal creCountSum = new BigDecimal(0);
		BigDecimal creAmtSum = new BigDecimal(0);
		BigDecimal loaCountSum = new BigDecimal(0);
		BigDecimal loaAmtSum = new BigDecimal(0);

		// The sums are taken before the total row is added, so the total never counts itself. An
		// empty list still gets a total row of zeros.
		for (int i = 0; i < classReportList.size(); i++) {
			KeyedCollection curkcoll = (KeyedCollection) classReportList
					.getElementAt(i);
			// Each field is read as a String and parsed with new BigDecimal, so every row must
			// carry all four fields as plain decimal strings.
			BigDecimal creCount = new BigDecimal((String) curkcoll
					.getDataValue("creCount"));
			BigDecimal creAmt = new BigDecimal((String) curkcoll
					.getDataValue("creAmt"));
			BigDecimal loaCount = new BigDecimal((String) curkcoll
					.getDataValue("loaCount"));
			BigDecimal loaAmt = new BigDecimal((String) curkcoll
					.getDataValue("loaAmt"));
		
		creCountSum = creCountSum.add(creCount);
		creAmtSum = creAmtSum.add(creAmt);
		loaCountSum = loaCountSum.add(loaCount);
		loaAmtSum = loaAmtSum.add(loaAmt);
		}

		totalKcoll.addDataField("rowNum", "合计");
		totalKcoll.addDataField("financeName", "");
		// The sums are stored as BigDecimal objects, while the rows they came from hold strings.
		totalKcoll.addDataField("creCount", creCountSum);
		totalKcoll.addDataField("creAmt", creAmtSum);
		totalKcoll.addDataField("loaCount", loaCountSum);
		totalKcoll.addDataField("loaAmt", loaAmtSum);
			
		classReportList.addDataElement(totalKcoll);
		return "0";
	}

}
