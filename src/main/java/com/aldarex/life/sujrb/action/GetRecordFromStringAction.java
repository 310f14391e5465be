/*
 * Consumes one record at a time from a |-terminated string held in a context field, so the action
 * is run repeatedly until it returns 1. Each call takes the text before the first |, stores its
 * #-separated values under the names listed in dataNameField, or stores the whole record in a
 * field named indirectly, and writes the remainder back.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.StringTokenizer;

/**
 * 从拼接的字符串中取值赋予指定域
 * @desc 参数:recordStringName:拼接的字符串名 dataNameField:指定域名 
 * 获取拼接字符串中字段值
 */
public class GetRecordFromStringAction extends LifeAction {
	//拼接的字符串名
	private String recordStringName;
	//指定域名
	private String dataNameField;

	private static final String TOKEN_RECORD = "|"; // 记录标识符

	private static final String TOKEN_DATA = "#"; // 数据项标识符

	public String execute(Context context) throws GENEException {
		try {
			// 拼接的字符串
			String recordString = (String) context.getDataValue(this.recordStringName);
			
			int recordPos = recordString.indexOf(TOKEN_RECORD);
			
			// Returning 1 means no complete record is left; trailing text without a closing | is
			// never read.
			if (recordPos == -1) {
				return "1";
			}
			// 获取字符串片段
			String record = recordString.substring(0, recordPos);
			StringTokenizer tokeValue;

			int dataPos = record.indexOf(TOKEN_DATA);
			if (dataPos != -1) {
				tokeValue = new StringTokenizer(record, TOKEN_DATA);
				StringTokenizer tokeName = new StringTokenizer(this.dataNameField,TOKEN_DATA);
				// Values and names pair up in order, e.g. record a#b with dataNameField x#y sets
				// x=a and y=b. StringTokenizer drops empty pieces, so a##b yields two values, and
				// more values than names throws NoSuchElementException, which is not a
				// GENEException and so bypasses the log below.
				while (tokeValue.hasMoreElements()) {
					String value = ((String) tokeValue.nextElement()).trim();
					String name = ((String) tokeName.nextElement()).trim();
					context.setDataValue(name, value);
				}
			} else {
				// Without a #, the value of dataNameField is itself looked up in the context to
				// get the target field name.
				String dataName = (String) context.getDataValue(this.dataNameField);
				context.setDataValue(dataName, record);
			}
			//删除取过值的字符串节点
			recordString = recordString.substring(recordPos + 1);
			context.setDataValue(this.recordStringName, recordString);
			return "0";
		} catch (GENEException ge) {
			Trace.logError("LifeAction", "循环获取拼后字符串中的记录异常", ge);
			throw ge;
		}
	}
	public void setRecordStringName(String recordStringName) {
		this.recordStringName = recordStringName;
	}
	public void setDataNameField(String dataNameField) {
		this.dataNameField = dataNameField;
	}
}
