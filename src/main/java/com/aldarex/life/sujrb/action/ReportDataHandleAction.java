/*
 * Turns source rows from the context into display rows plus a closing "合计" total row, appending
 * both to a second context collection. Three layouts are chosen by reportType: "1" per area, "2"
 * per financial institution, "3" per financial institution with guarantee amounts. For each row,
 * amount fields are summed into running totals through addData and then scaled for display through
 * getComputeData (divide by 100000000) or, for layout "3", getComputeDataByW (divide by 10000).
 * Count fields are summed but never scaled. Totals stay unscaled until the total row is built.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class ReportDataHandleAction  extends LifeAction{
	
	/**
	 * Context name of the source collection; each element is read as a KeyedCollection.
	 */
	private String inICollName;
	/**
	 * Context name of the output collection. It must already exist in the context whenever the
	 * source exists, because rows are appended to it and it is not created here.
	 */
	private String returnIcollName;
	/**
	 * Layout selector: "1", "2" or "3"; any other value leaves the output untouched. It must be
	 * set before execute, since equals is called on it.
	 */
	private String reportType;

	public String execute(Context context) throws GENEException {
		
		IndexedCollection dataIcoll = (IndexedCollection)context.getDataElement(inICollName);
		IndexedCollection returnIcoll = (IndexedCollection)context.getDataElement(returnIcollName);
		
		// Created once and shared by all three branches; only the branch matching reportType fills
		// and appends it.
		KeyedCollection retTotKcoll = new KeyedCollection();
		if(reportType.equals("1")&&dataIcoll!=null){
			// Totals are kept as unscaled decimal strings and rounded once in the total row, so a
			// total can differ from the sum of shown rows. For example, two rows of 1500000 each
			// show 0.02 (0.015 rounded half up), yet their total 3000000 shows 0.03.
			String regCorNumT = "0"; //所有注册企业数合计
			String reqNumT = "0";	 //累计申请企业数合计
			String reqAmtSumT = "0"; //累计申请退息总额合计
			String creCorNumT = "0"; //目前获授信企业数合计
			String creAmtsumT = "0"; //目前业务余额合计
			String XYCreCorNumT = "0"; //其中：贷款 授信企业数合计
			String XYCreAmtsumT = "0";//其中：授信 余额合计
			String XBDCreCorNumT = "0";//其中：信保贷 授信企业数合计
			String XBDCreAmtsumT = "0";//其中：授信 余额合计
			String QTCreAmtsumT = "0";//其中：其他 余额合计
			
			for(int i=0;i<dataIcoll.size();i++ ){						
				KeyedCollection keyColl = (KeyedCollection)dataIcoll.get(i);
				KeyedCollection retKcoll = new KeyedCollection();	
				String areaId = (String)keyColl.getDataValue("areaId");       //地市代码			
				String areaName = (String)keyColl.getDataValue("areaName");       //地市名称			
				String regCorNum = (String)keyColl.getDataValue("regCorNum");       //所有注册企业数		
				// Count fields go through addData with no blank check, so each must hold a
				// parsable number; a missing or blank count makes the BigDecimal constructor throw
				// and aborts the whole report.
				regCorNumT = addData(regCorNumT,regCorNum);
				String reqNum = (String)keyColl.getDataValue("reqNum");      //累计申请企业数	
				reqNumT = addData(reqNumT,reqNum);
				String reqAmtSum = (String)keyColl.getDataValue("reqAmtSum");		       //累计申请退息总额
				
				// A blank amount shows as "0.00" and adds nothing to the total. Otherwise the raw
				// value is added first and only then replaced by its scaled form, so the total
				// always receives the unscaled figure.
				if(StringUtils.isBlank(reqAmtSum)){
					reqAmtSum ="0.00";
				}else{
					reqAmtSumT = addData(reqAmtSumT,reqAmtSum);
					reqAmtSum = getComputeData(reqAmtSum,2);
				}
				
				String creCorNum = (String)keyColl.getDataValue("creCorNum");              //目前获授信企业数
				creCorNumT = addData(creCorNumT,creCorNum);				
				String creAmtsum = (String)keyColl.getDataValue("creAmtsum");              //目前业务余额							
				if(StringUtils.isBlank(creAmtsum)){
					creAmtsum ="0.00";
				}else{
					creAmtsumT = addData(creAmtsumT,creAmtsum);
					creAmtsum = getComputeData(creAmtsum,2);
				}
				String XYCreCorNum = (String)keyColl.getDataValue("XYCreCorNum");              //其中：贷款  授信企业数			
				XYCreCorNumT = addData(XYCreCorNumT,XYCreCorNum);
				String XYCreAmtsum = (String)keyColl.getDataValue("XYCreAmtsum");              //其中：授信  余额				
				if(StringUtils.isBlank(XYCreAmtsum)){
					XYCreAmtsum ="0.00";
				}else{
					XYCreAmtsumT = addData(XYCreAmtsumT,XYCreAmtsum);
					XYCreAmtsum = getComputeData(XYCreAmtsum,2);
				}
				
				String XBDCreCorNum = (String)keyColl.getDataValue("XBDCreCorNum");             //其中：信保贷  授信企业数	
				XBDCreCorNumT = addData(XBDCreCorNumT,XBDCreCorNum);
				String XBDCreAmtsum = (String)keyColl.getDataValue("XBDCreAmtsum");              //其中：授信  余额									
				if(StringUtils.isBlank(XBDCreAmtsum)){
					XBDCreAmtsum ="0.00";
				}else{
					XBDCreAmtsumT = addData(XBDCreAmtsumT,XBDCreAmtsum);
					XBDCreAmtsum = getComputeData(XBDCreAmtsum,2);
				}
				
				String QTCreAmtsum = (String)keyColl.getDataValue("QTCreAmtsum");              //其中：其他  余额											
				if(StringUtils.isBlank(QTCreAmtsum)){
					QTCreAmtsum ="0.00";
				}else{
					QTCreAmtsumT = addData(QTCreAmtsumT,QTCreAmtsum);
					QTCreAmtsum = getComputeData(QTCreAmtsum,2);
				}
				
				// Data rows store their 1-based position as an Integer, while the total row puts
				// the text "合计" under the same key.
				retKcoll.put("rowNum",i+1); //序号
				retKcoll.put("areaId",areaId); //地市代码
				retKcoll.put("areaName",areaName); //地市名称
				retKcoll.put("regCorNum",regCorNum);	
				retKcoll.put("reqNum",reqNum);		
				retKcoll.put("reqAmtSum",reqAmtSum);		
				retKcoll.put("creCorNum",creCorNum);		
				retKcoll.put("creAmtsum",creAmtsum);		
				retKcoll.put("XYCreCorNum",XYCreCorNum);
				retKcoll.put("XYCreAmtsum",XYCreAmtsum);			
				retKcoll.put("XBDCreCorNum",XBDCreCorNum);			
				retKcoll.put("XBDCreAmtsum",XBDCreAmtsum);			
				retKcoll.put("QTCreAmtsum",QTCreAmtsum);
				// Rows are appended in source order; the total row is appended after the loop, so
				// it is always last.
				returnIcoll.addDataElement(retKcoll);
			}						
			retTotKcoll.put("rowNum","合计"); //序号
			retTotKcoll.put("areaId",""); //地市代码
			retTotKcoll.put("areaName",""); //地市名称
			retTotKcoll.put("regCorNum",regCorNumT);	
			retTotKcoll.put("reqNum",reqNumT);		
			retTotKcoll.put("reqAmtSum",getComputeData(reqAmtSumT,2));		
			retTotKcoll.put("creCorNum",creCorNumT);		
			retTotKcoll.put("creAmtsum",getComputeData(creAmtsumT,2));		
			retTotKcoll.put("XYCreCorNum",XYCreCorNumT);
			retTotKcoll.put("XYCreAmtsum",getComputeData(XYCreAmtsumT,2));			
			retTotKcoll.put("XBDCreCorNum",XBDCreCorNumT);			
			retTotKcoll.put("XBDCreAmtsum",getComputeData(XBDCreAmtsumT,2));			
			retTotKcoll.put("QTCreAmtsum",getComputeData(QTCreAmtsumT,2));
			returnIcoll.addDataElement(retTotKcoll);
		}
		
		// Same pattern as layout "1", keyed by financial institution instead of area.
		if(reportType.equals("2")&&dataIcoll!=null){
			String creCorNumT = "0"; //目前获授信企业数
			String creAmtsumT = "0"; //目前业务余额
			String XYCreAmtsumT = "0"; //其中：授信 余额
			String XBDCreAmtsumT = "0";//其中：信保贷 余额
			String QTCreAmtsumT = "0";//其中：其他 余额
			String monthCorNumT = "0";
			String monthCreditAmtT = "0";
			for(int i=0;i<dataIcoll.size();i++ ){
				KeyedCollection keyColl = (KeyedCollection)dataIcoll.get(i);
				KeyedCollection retKcoll = new KeyedCollection();	
 				String finaceId = (String)keyColl.getDataValue("finaceId");       //金融机构代码			
				String finaceName = (String)keyColl.getDataValue("finaceName");       //金融机构名称
				// Read from key "corNum" and written back under "corNum". A blank value becomes
				// "0" rather than "0.00" and is never scaled, because it is a count.
				String monthCorNum = (String)keyColl.getDataValue("corNum");  //本月折算企业数	
				if(StringUtils.isBlank(monthCorNum)){
					monthCorNum ="0";
				}else{
					monthCorNumT = addData(monthCorNumT,monthCorNum);					
				}
				String monthCreditAmt = (String)keyColl.getDataValue("creditAmtSum");		       		
				if(StringUtils.isBlank(monthCreditAmt)){
					monthCreditAmt ="0.00";
				}else{
					monthCreditAmtT = addData(monthCreditAmtT,monthCreditAmt);
					monthCreditAmt = getComputeData(monthCreditAmt,2);
				}				 
				String creCorNum = (String)keyColl.getDataValue("creCorNum");              //目前获授信企业数
				creCorNumT = addData(creCorNumT,creCorNum);					
				String creAmtsum = (String)keyColl.getDataValue("creAmtsum");              //目前业务余额							
				if(StringUtils.isBlank(creAmtsum)){
					creAmtsum ="0.00";
				}else{
					creAmtsumT = addData(creAmtsumT,creAmtsum);
					creAmtsum = getComputeData(creAmtsum,2);
				}				
				String XYCreAmtsum = (String)keyColl.getDataValue("XYCreAmtsum");              //其中：授信  余额				
				if(StringUtils.isBlank(XYCreAmtsum)){
					XYCreAmtsum ="0.00";
				}else{
					XYCreAmtsumT = addData(XYCreAmtsumT,XYCreAmtsum);
					XYCreAmtsum = getComputeData(XYCreAmtsum,2);
				}				
				String XBDCreAmtsum = (String)keyColl.getDataValue("XBDCreAmtsum");              //其中：授信  余额									
				if(StringUtils.isBlank(XBDCreAmtsum)){
					XBDCreAmtsum ="0.00";
				}else{
					XBDCreAmtsumT = addData(XBDCreAmtsumT,XBDCreAmtsum);
					XBDCreAmtsum = getComputeData(XBDCreAmtsum,2);
				}
				
				String QTCreAmtsum = (String)keyColl.getDataValue("QTCreAmtsum");              //其中：其他  余额											
				if(StringUtils.isBlank(QTCreAmtsum)){
					QTCreAmtsum ="0.00";
				}else{
					QTCreAmtsumT = addData(QTCreAmtsumT,QTCreAmtsum);
					QTCreAmtsum = getComputeData(QTCreAmtsum,2);
				}									
				retKcoll.put("rowNum",i+1);
				retKcoll.put("finaceId",finaceId);			
				retKcoll.put("finaceName",finaceName);			
				retKcoll.put("corNum",monthCorNum);	
				retKcoll.put("creditAmtSum",monthCreditAmt);						
				retKcoll.put("creCorNum",creCorNum);
				retKcoll.put("creAmtsum",creAmtsum);
				retKcoll.put("XYCreAmtsum",XYCreAmtsum);			
				retKcoll.put("XBDCreAmtsum",XBDCreAmtsum);			
				retKcoll.put("QTCreAmtsum",QTCreAmtsum);									
				returnIcoll.addDataElement(retKcoll);
			}
			retTotKcoll.put("rowNum","合计");
			retTotKcoll.put("finaceId","");			
			retTotKcoll.put("finaceName","");			
			retTotKcoll.put("corNum",monthCorNumT);	
			retTotKcoll.put("creditAmtSum",getComputeData(monthCreditAmtT,2));						
			retTotKcoll.put("creCorNum",creCorNumT);
			retTotKcoll.put("creAmtsum",getComputeData(creAmtsumT,2));
			retTotKcoll.put("XYCreAmtsum",getComputeData(XYCreAmtsumT,2));			
			retTotKcoll.put("XBDCreAmtsum",getComputeData(XBDCreAmtsumT,2));			
			retTotKcoll.put("QTCreAmtsum",getComputeData(QTCreAmtsumT,2));									
			returnIcoll.addDataElement(retTotKcoll);
		}
		
		
		// Amounts here are divided by 10000 instead of 100000000; for example, a guaAmt of
		// "125000" becomes "12.50".
		if(reportType.equals("3")&&dataIcoll!=null){
			
			String creCorNumT = "0";
			String guaAmtSumT = "0";
			String creAmtsumT = "0";
			for(int i=0;i<dataIcoll.size();i++ ){
				KeyedCollection keyColl = (KeyedCollection)dataIcoll.get(i);
				KeyedCollection retKcoll = new KeyedCollection();
				String financeId = (String)keyColl.getDataValue("financeId");       //金融机构代码			
				String financeName = (String)keyColl.getDataValue("financeName");       //金融机构名称							
				String corNum = (String)keyColl.getDataValue("corNum");              //企业数
				creCorNumT = addData(creCorNumT,corNum);	
				String guaAmtSum = (String)keyColl.getDataValue("guaAmt");              //担保总金额
				if(StringUtils.isBlank(guaAmtSum)){
					guaAmtSum ="0.00";
				}else{
					guaAmtSumT = addData(guaAmtSumT,guaAmtSum);
					guaAmtSum = getComputeDataByW(guaAmtSum,2);
				}	
				String creAmtsum = (String)keyColl.getDataValue("creAmtsum");              //融资总额
				if(StringUtils.isBlank(creAmtsum)){
					creAmtsum ="0.00";
				}else{
					creAmtsumT = addData(creAmtsumT,creAmtsum);				
					creAmtsum = getComputeDataByW(creAmtsum,2);
				}
				retKcoll.put("rowNum",i+1);
				retKcoll.put("financeId",financeId);			
				retKcoll.put("financeName",financeName);			
				retKcoll.put("corNum",corNum);								
				retKcoll.put("guaAmt",guaAmtSum);		
				retKcoll.put("creAmtsum",creAmtsum);		
				returnIcoll.addDataElement(retKcoll);
			}
			retTotKcoll.put("rowNum","合计");
			retTotKcoll.put("financeId","");			
			retTotKcoll.put("financeName","");
			retTotKcoll.put("corNum",creCorNumT);	
			retTotKcoll.put("guaAmt",getComputeDataByW(guaAmtSumT,2));	
			retTotKcoll.put("creAmtsum",getComputeDataByW(creAmtsumT,2));
			returnIcoll.addDataElement(retTotKcoll);
			return "0";
		}				
		// The result is "0" for every reportType, including when the source collection is missing
		// and nothing is written.
		return "0";
	}

	public String getInICollName() {
		return inICollName;
	}

	public void setInICollName(String inICollName) {
		this.inICollName = inICollName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReturnIcollName() {
		return returnIcollName;
	}

	public void setReturnIcollName(String returnIcollName) {
		this.returnIcollName = returnIcollName;
	}	
	
	/**
	 * Divides by 100000000, rounding half up to len decimal places, so the result always has
	 * exactly len digits after the point: "150000000" gives "1.50" and "123456789" gives "1.23". A
	 * non-numeric input makes the BigDecimal constructor throw.
	 */
	public String getComputeData(String data,int len){
		BigDecimal dataB = new BigDecimal(data);
		BigDecimal cell = new BigDecimal("100000000");
		return ""+dataB.divide(cell,len,BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Same as getComputeData but divides by 10000: "125000" with len 2 gives "12.50".
	 */
	public String getComputeDataByW(String data,int len){
		BigDecimal dataB = new BigDecimal(data);
		BigDecimal cell = new BigDecimal("10000");
		return ""+dataB.divide(cell,len,BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Exact decimal sum with no rounding or scaling: "0" plus "12.345" gives "12.345". A null or
	 * non-numeric operand makes the BigDecimal constructor throw.
	 */
	public String addData(String data1,String data2){
		BigDecimal data1B = new BigDecimal(data1);
		BigDecimal data2B = new BigDecimal(data2);
		return ""+data1B.add(data2B);
	}

}
