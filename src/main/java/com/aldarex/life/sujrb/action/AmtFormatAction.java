/*
 * Converts the money fields named in amtFieldName between an integer count of hundredths (分) and a
 * decimal amount in units (元), writing each result back into the same field. A blank amtFieldName
 * throws TranFailException before any field is touched. amtType chooses the direction: true turns
 * hundredths into units, false turns units into hundredths.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 主要是转换交易金额的格式
 */
public class AmtFormatAction extends LifeAction {
	
	/**
	 * Field names separated by '#', such as "amt#fee"; each token is trimmed before lookup.
	 */
	private String amtFieldName;
	
	/**
	 * true为由分转成元，false为由元转成分
	 */
	private boolean amtType=true;
	
	public String execute(Context context) throws GENEException {
		
		if(StringUtils.isBlank(amtFieldName)){
			throw new TranFailException("EBLN0000","\u914d\u7f6e\u7684\u9a8c\u8bc1\u6570\u636e\u57df\u3001\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
		}
			StringTokenizer stField = new StringTokenizer(amtFieldName, "#");
			while(stField.hasMoreTokens()){
				String field = stField.nextToken().trim();
				// 每个域单独计算，元值超过两位小数时置空，不沿用上一域的结果
				String s = "";
				// A null value is treated as an empty string.
				String strAmt = context.getDataValue(field)==null?"":(String)context.getDataValue(field);
				// Examples: "12345" becomes "123.45", "5" becomes "0.05", and "0" or empty becomes
				// "0". A value with non-digits throws TranFailException.
				if(amtType){//由分转成元
					if(!strAmt.equals("")){
						Pattern p = Pattern.compile("^[0-9]+$");
						Matcher match = p.matcher(strAmt);
						if(!match.matches()){
							throw new TranFailException("EBLN0000","\u914d\u7f6e\u7684\u9a8c\u8bc1\u6570\u636e\u57df\u542b\u6709\u975e\u6570\u5b57\u5b57\u7b26");
						}else{
							// A digit string too long for a long makes parseLong throw
							// NumberFormatException.
							long money = Long.parseLong(strAmt);
							if(money!=0){
								long intAmt = money/100;
								String decAmt = money%100<10?("0"+money%100):""+money%100;
								s = intAmt+"."+decAmt;
							}else{
								s = "0";
							}
						}
					}else{
						s = "0";
					}
				}else{//由元转成分
					// Examples: "12.5" becomes "1250", "12." and "12" become "1200", "12.34"
					// becomes "1234", and an empty value becomes "00". More than two decimals
					// leaves s as "", so the field is blanked.
					int dotPostion = strAmt.indexOf('.');
					if(dotPostion>=0){
						// If the part after the dot is all digits, this branch is taken. Otherwise
						// Integer.parseInt decides, and text it cannot parse throws
						// NumberFormatException.
						if((strAmt.substring(dotPostion+1).matches("[0-9]*")||Integer.parseInt(strAmt.substring(dotPostion+1))>=0)&&dotPostion>=0){
							String decimalPart = strAmt.substring(dotPostion+1);
							String integerPart = strAmt.substring(0,dotPostion);
							if(decimalPart.length()<=2){
								if(decimalPart.length()==0){
									s=integerPart+"00";
								}
								if(decimalPart.length()==1){
									s=integerPart+decimalPart+"0";
								}
								if(decimalPart.length()==2){
									s=integerPart+decimalPart;
								}
							}
						}else{
							s = strAmt+"00";
						}
					}else{
						s = strAmt+"00";
					}
					
				}
				context.setDataValue(field, s);
			}
		return "0";
	}

	public String getAmtFieldName() {
		return amtFieldName;
	}

	public void setAmtFieldName(String amtFieldName) {
		this.amtFieldName = amtFieldName;
	}

	public boolean isAmtType() {
		return amtType;
	}

	public void setAmtType(boolean amtType) {
		this.amtType = amtType;
	}
	
}
