/*
 * Concatenates the values of the configured context fields in order and stores the result in
 * joinedField. divisionName is inserted between adjacent values but not after the last.
 * setJoinList builds the field list from a |-separated string, so it must run before execute. A
 * GENEException from any lookup or from the final store is logged and rethrown.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 拼接字符串
 * 将变化的值前后加上去掉的参数,支持多层
 * 示例①：多层配置
 * joinList = statusValue1|statusValue2statusValue3...
 * joinedField = status
 * divisionName = ,
 * ②单层配置
 * joinList = Forshoufei1|Fsum1
 * joinField = Forshoufei1
 * divisionName = ，
 * 后台会循环取出joinList的值，并取出这些字段的值拼接在一起，注意各个字段之间会加上divisionName的值
 * 同时要注意的是在Context里面的joinedField字段会取到拼接的字段值，如果不需要请注意新建一个字段来接听。
 * 
 *
 */
public class StringContnetByCharAction extends LifeAction {
	/**
	 * 拼接字符名
	 * 循环取出这些字段，注意字段存在的意义，即上下两个字段即为要拼接的字段
	 */
	private List joinList;
	/**
	 * 需要拼接在其中的字段名称
	 */
	private String joinedField;
	/**
	 * 分割字符名
	 */
	private String divisionName;

	public String execute(Context context) throws GENEException {
		try{
			StringBuffer result = new StringBuffer();
			for(int i=0;i<joinList.size();i++){
				if(i == joinList.size()-1){
					// StringBuffer.append receives the value as an Object, so a null value appears
					// as the text null.
					result.append(context.getDataValue(joinList.get(i).toString()));
				}else{
					result.append(context.getDataValue(joinList.get(i).toString()));
					if(divisionName != null && !"".equals(divisionName)){
						result.append(divisionName);
					}
				}
			}
			context.setDataValue(joinedField, result.toString());
			return "0";
		}catch(GENEException empe){
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
	}
	
	/////////////////////////////Set方法///////////////////////////////////////////
	public void setJoinedField(String joinedField) {
		this.joinedField = joinedField;
	}
	public void setJoinList(String joinString) {
		joinList = new LinkedList<String>();
		//这里注意一定要加上“|”符号
		StringTokenizer toke = new StringTokenizer(joinString, "|");
		while (toke.hasMoreElements()) {
			// StringTokenizer skips empty tokens, so "a||b" yields two names, each trimmed. With
			// names a|b|c, values 1, 2, 3 and divisionName ",", execute gives "1,2,3".
			String fieldName = ((String) toke.nextElement()).trim();
			joinList.add(fieldName);
		}
	}
	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}
}
