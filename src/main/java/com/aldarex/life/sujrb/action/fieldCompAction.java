/*
 * Compares an integer input value from the context with a begin value, an end value or both, and
 * returns "0" when the condition holds and "1" when it does not. opType 0 tests only the begin
 * bound, 1 tests only the end bound and 2 tests both. beginOpt and endOpt pick the operator: 0 for
 * equality, 1 for strict, and anything else for inclusive. beginField, endField and inputField
 * name context elements, while opType and the two operator codes are parsed directly as integers.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

public class fieldCompAction extends LifeAction{
	
	String opType;//操作类型
	
	String beginField;//开始值变量
	String endField;//结束值变量
	
	String beginOpt;//开始值运算关系
	String endOpt;//结束值运算关系
	
	String inputField;//输入值变量
	public String execute(Context context) throws GENEException {
		int compBefore;
		int compEnd;
		int compEndOpt;
		int compInput;
		try{
			// Every branch of the nested switches returns, so no case falls through into the next.
			switch(Integer.parseInt(opType)){
				case(0)://input与开始值比较
					compBefore=Integer.parseInt((String)context.getDataValue(beginField));
					// Begin operators read as input == begin, input > begin, or input >= begin for
					// any code other than 0 or 1.
					switch(Integer.parseInt(beginOpt)){
						case(0):
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput==compBefore) return "0";//true
							else return "1";
						case(1):
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput>compBefore) return "0";
							else return "1";
						default:
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput>=compBefore) return "0";
							else return "1";
					}
				case(1)://input与结束值比较
					compEnd=Integer.parseInt((String)context.getDataValue(endField));
					// End operators mirror these: input == end, input < end, or input <= end.
					switch(Integer.parseInt(endOpt)){
						case(0):
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput==compEnd) return "0";//true
							else return "1";
						case(1):
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput<compEnd) return "0";
							else return "1";
						default:
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							if(compInput<=compEnd) return "0";
							else return "1";
					}
				// For opType 2 both tests must hold, and & on booleans evaluates both sides.
				// Example: with begin 1, end 10, beginOpt 1 and endOpt 1, input 5 gives 5>1 and
				// 5<10, so "0". Input 10 fails the strict end test and gives "1".
				case(2)://开始值<input<结束值
					compBefore=Integer.parseInt((String)context.getDataValue(beginField));
					switch(Integer.parseInt(beginOpt)){
						case(0):
							compEnd=Integer.parseInt((String)context.getDataValue(endField));
							compEndOpt=Integer.parseInt(endOpt);
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							switch(compEndOpt){
								case(0):
									if((compInput==compEnd)&(compInput==compBefore)){ 
										return "0";//true
									}
									else {
										return "1";
									}
								case(1):
									if((compInput<compEnd)&(compInput==compBefore)) return "0";
									else return "1";
								default:
									if((compInput<=compEnd)&(compInput==compBefore)) return "0";
									else return "1";
							}
						case(1):
							compEnd=Integer.parseInt((String)context.getDataValue(endField));
							compEndOpt=Integer.parseInt(endOpt);
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							switch(compEndOpt){
								case(0):
									if((compInput==compEnd)&(compInput>compBefore)) return "0";//true
									else return "1";
								case(1):
									if((compInput<compEnd)&(compInput>compBefore)) return "0";
									else return "1";
								default:
									if((compInput<=compEnd)&(compInput>compBefore)) return "0";
									else return "1";
							}
						default:
							compEnd=Integer.parseInt((String)context.getDataValue(endField));
							compEndOpt=Integer.parseInt(endOpt);
							compInput=Integer.parseInt((String)context.getDataValue(inputField));
							switch(compEndOpt){
								case(0):
									if((compInput==compEnd)&(compInput>=compBefore)) return "0";//true
									else return "1";
								case(1):
									if((compInput<compEnd)&(compInput>=compBefore)) return "0";
									else return "1";
								default:
									if((compInput<=compEnd)&(compInput>=compBefore)) return "0";
									else return "1";
							}
					}
			}
			// An opType other than 0, 1 or 2 skips the comparisons and counts as true.
			return "0";
		}catch(GENEException empe){
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
	}
	
	public void setBeginField(String beginField) {
		this.beginField = beginField;
	}

	public void setBeginOpt(String beginOpt) {
		this.beginOpt = beginOpt;
	}

	public void setEndField(String endField) {
		this.endField = endField;
	}

	public void setEndOpt(String endOpt) {
		this.endOpt = endOpt;
	}

	public void setInputField(String inputField) {
		this.inputField = inputField;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

}
