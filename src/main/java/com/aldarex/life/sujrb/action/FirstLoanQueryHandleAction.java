/*
 * Builds report rows from the loan list named by inICollName and appends them, followed by a 合计
 * total row, to the list named by returnIcollName. reportType chooses the layout: "1" gives loan
 * count, bank, balance and pledge amount, and "risk" adds four exposure and quota amounts. Any
 * other value adds nothing. Each amount is divided by 10000 and rounded to two places with
 * getComputeData. The totals are summed with addData from those rounded figures, so a total equals
 * the sum of the rows shown.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class FirstLoanQueryHandleAction extends LifeAction {
	
	/**
	 * These three fields are set through the setters below, and execute reads all of them.
	 * reportType must be non-null before execute runs.
	 */
	private String inICollName;//内部iColl名称
	private String returnIcollName;//返回iColl名称
	private String reportType;//报表类型

	public String execute(Context context) throws GENEException {	
		IndexedCollection inIcoll = (IndexedCollection)context.getDataElement(inICollName);
		IndexedCollection returnIcoll = (IndexedCollection)context.getDataElement(returnIcollName);
		// The return list is appended to, not cleared, so any rows it already holds stay in front
		// of the new ones.
		KeyedCollection retTotKcoll =new KeyedCollection();
		
		if(reportType.equals("1")){
			if(inIcoll !=null){
				String corTotalNum = "0";//贷款笔数合计
				String creTotalAmt = "0";//贷款余额合计
				String loanTotalAmt = "0"; //质押金额合计
				
				for (int i=0; i<inIcoll.size(); i++) {
					
					KeyedCollection keyColl = (KeyedCollection) inIcoll.get(i);
					KeyedCollection retKcoll = new KeyedCollection();
					
					String corNum = (String)keyColl.getDataValue("corNum");//贷款笔数
					String creAmt = (String)keyColl.getDataValue("creAmtsum");//贷款余额
					String loanAmt = (String)keyColl.getDataValue("loaAmt");//质押金额
					String bankName = (String)keyColl.getDataValue("bankName");//贷款银行
										
					// Loan counts are summed without scaling, so each corNum must parse as a
					// decimal number.
					corTotalNum = this.addData(corTotalNum, corNum);
					//金额处理
					if(StringUtils.isBlank(creAmt)) {
						creAmt = "0.00";
					} else {
						// A non-blank value is scaled: creAmtsum "123456" gives 12.3456, shown as
						// "12.35". A blank one is shown as 0.00 and adds nothing to the total.
						creAmt =this.getComputeData(creAmt, 2);
					}
					creTotalAmt = this.addData(creTotalAmt, creAmt);
					
					if(StringUtils.isBlank(loanAmt)) {
						loanAmt = "0.00";
					} else {
						loanAmt =this.getComputeData(loanAmt, 2);
					}
					loanTotalAmt = this.addData(loanTotalAmt, loanAmt);
					
					// rowNum holds the 1-based position as an Integer, while the total row puts
					// the text 合计 under the same key.
					retKcoll.put("rowNum", i+1);
					retKcoll.put("corNum", corNum);
					retKcoll.put("bankName", bankName);
					retKcoll.put("creAmtsum", creAmt);
					retKcoll.put("loaAmt", loanAmt);
					
					returnIcoll.addDataElement(retKcoll);
					
				}
				
				retTotKcoll.put("rowNum", "合计");
				retTotKcoll.put("corNum", corTotalNum);
				retTotKcoll.put("bankName", "");
				retTotKcoll.put("creAmtsum", creTotalAmt);
				retTotKcoll.put("loaAmt", loanTotalAmt);
				returnIcoll.addDataElement(retTotKcoll);
				
			}
		} else if(reportType.equals("risk")){
			if(inIcoll !=null){
				String corTotalNum = "0";//贷款笔数合计
				String creTotalAmt = "0";//贷款余额合计
				String loanTotalAmt = "0"; //质押金额合计
				String duiTotalRiskDu = "0";//对应风险敞口余额合计
				String alUseDuTotal = "0";//已用额度余额合计
				String lastYearDuTotal = "0";//上年末风险敞口余额合计
				String restDuTotal = "0";//风险敞口余额合计
				
				for (int i=0; i<inIcoll.size(); i++) {
					
					KeyedCollection keyColl = (KeyedCollection) inIcoll.get(i);
					KeyedCollection retKcoll = new KeyedCollection();
					
					String corNum = (String)keyColl.getDataValue("corNum");//贷款笔数
					String creAmt = (String)keyColl.getDataValue("creAmtsum");//贷款余额
					String loanAmt = (String)keyColl.getDataValue("loaAmt");//质押金额
					String bankName = (String)keyColl.getDataValue("bankName");//贷款银行
					String duiRiskDu = (String)keyColl.getDataValue("duiRiskDu");//对应风险敞口余额
					String alUseDu = (String)keyColl.getDataValue("alUseDu");//已用额度
					String lastYearRestDu = (String)keyColl.getDataValue("lastYearRestDu");//上年末风险敞口余额
					String restDu = (String)keyColl.getDataValue("restDu");//风险敞口余额
										
					corTotalNum = this.addData(corTotalNum, corNum);
					
					// Unlike the four exposure amounts below, balance and pledge amount are scaled
					// with no blank check. In this layout every row must therefore carry them as
					// decimal strings.
					creAmt =this.getComputeData(creAmt, 2);
					creTotalAmt = this.addData(creTotalAmt, creAmt);
					
					loanAmt =this.getComputeData(loanAmt, 2);
					loanTotalAmt = this.addData(loanTotalAmt, loanAmt);
					
					//金额处理
					if(StringUtils.isBlank(duiRiskDu)) {
						duiRiskDu = "0.00";
					} else {
						duiRiskDu =this.getComputeData(duiRiskDu, 2);
					}
					duiTotalRiskDu = this.addData(duiTotalRiskDu, duiRiskDu);
					
					//金额处理
					if(StringUtils.isBlank(alUseDu)) {
						alUseDu = "0.00";
					} else {
						alUseDu =this.getComputeData(alUseDu, 2);
					}
					alUseDuTotal = this.addData(alUseDuTotal, alUseDu);
					
					//金额处理
					if(StringUtils.isBlank(lastYearRestDu)) {
						lastYearRestDu = "0.00";
					} else {
						lastYearRestDu =this.getComputeData(lastYearRestDu, 2);
					}
					lastYearDuTotal = this.addData(lastYearDuTotal, lastYearRestDu);
					
					//金额处理
					if(StringUtils.isBlank(restDu)) {
						restDu = "0.00";
					} else {
						restDu =this.getComputeData(restDu, 2);
					}
					restDuTotal = this.addData(restDuTotal, restDu);
					
					retKcoll.put("rowNum", i+1);
					retKcoll.put("corNum", corNum);
					retKcoll.put("bankName", bankName);
					retKcoll.put("creAmtsum", creAmt);
					retKcoll.put("loaAmt", loanAmt);
					retKcoll.put("duiRiskDu", duiRiskDu);
					retKcoll.put("lastYearRestDu", lastYearRestDu);
					retKcoll.put("alUseDu", alUseDu);
					retKcoll.put("restDu", restDu);
					
					returnIcoll.addDataElement(retKcoll);
					
				}
				
				// The total row leaves bankName empty and carries the seven sums under the same
				// keys as the data rows.
				retTotKcoll.put("rowNum", "合计");
				retTotKcoll.put("corNum", corTotalNum);
				retTotKcoll.put("bankName", "");
				retTotKcoll.put("creAmtsum", creTotalAmt);
				retTotKcoll.put("loaAmt", loanTotalAmt);
				retTotKcoll.put("duiRiskDu", duiTotalRiskDu);
				retTotKcoll.put("lastYearRestDu", lastYearDuTotal);
				retTotKcoll.put("alUseDu", alUseDuTotal);
				retTotKcoll.put("restDu", restDuTotal);
				returnIcoll.addDataElement(retTotKcoll);
				
			}
		}
		
		return "0";
	}
	
	/**
	 * @return the inICollName
	 */
	public String getInICollName() {
		return inICollName;
	}

	/**
	 * @param inICollName the inICollName to set
	 */
	public void setInICollName(String inICollName) {
		this.inICollName = inICollName;
	}
	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return reportType;
	}
	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	/**
	 * @return the returnIcollName
	 */
	public String getReturnIcollName() {
		return returnIcollName;
	}
	/**
	 * @param returnIcollName the returnIcollName to set
	 */
	public void setReturnIcollName(String returnIcollName) {
		this.returnIcollName = returnIcollName;
	}
	
	
	/**
	 * 数据处理：除以10000，保留len位小数（四舍五入）
	 */
	public String getComputeData(String data, int len) {
		BigDecimal dataB;
		BigDecimal cell;
		
		dataB = new BigDecimal(data);
		cell = new BigDecimal("10000");
		
		// ROUND_HALF_UP rounds a trailing 5 away from zero, and the scale len fixes the digits
		// kept. With len 2, 5/10000 gives 0.00 and 50/10000 gives 0.01.
		return (dataB.divide(cell, len, BigDecimal.ROUND_HALF_UP)+"");
		
	}
	
	//数据相加
	public String addData(String data1, String data2) {
		BigDecimal data1B;
		BigDecimal data2B;
		
		data1B =new BigDecimal(data1);
		data2B =new BigDecimal(data2);
		
		// The sum keeps the larger scale of its two inputs. Adding 12.35 to the starting "0" gives
		// "12.35", and integer counts stay whole, so 3 plus 2 gives 5.
		return (data1B.add(data2B) +"");
	}

}
