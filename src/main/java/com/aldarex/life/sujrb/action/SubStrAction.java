/*
 * Stores in destField the part of the source value from the first occurrence of subStr to the end,
 * e.g. "abc-123" with subStr "-" gives "-123". If subStr is absent, indexOf returns -1 and
 * substring throws; that case and a null source both end in TranFailException EBLN0000.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/**
 * <p>@description:字符串截取交易。该交易用于截取串中从子串开始到串尾的部分。
 *
 */
public class SubStrAction extends LifeAction
{
	private String sourceField;
	private String subStr;
	private String destField;
	
	@Override
	public String execute(Context context) throws GENEException
	{
		try 
		{
			String sourceStr = (String)context.getDataValue(sourceField);
			String destStr = sourceStr.substring(sourceStr.indexOf(subStr));
			context.put(destField, destStr);
		}
		catch (Exception ex)
		{
			Trace.logError("LifeAction", "EBLN0000:字符串截取异常" , ex);
			throw new TranFailException("EBLN0000","字符串截取异常",false);
		}
		
		return "0";
	}
	
	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}
	public void setSubStr(String subStr) {
		this.subStr = subStr;
	}
	public void setDestField(String destField) {
		this.destField = destField;
	}
}
