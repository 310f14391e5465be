/*
 * Regex-based checks for single input values. Each returns true when the value passes and logs
 * errorMsg when it fails. A bad pattern is turned into InvalidDataException.
 */
package com.aldarex.life.formValidation;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FormValidationExtend {

	public boolean validateStringValue(String inputValue, String PatternString, String verifyType, String errorCode, String errorMsg) 
			throws InvalidDataException {
	    try{
	    	// The pattern is compiled on each call.
	    	Pattern  PATTERN_STRING = Pattern.compile(PatternString);
		    // Verify type "01" passes only when the whole value matches the pattern; any other
		    // type, null included, passes only when it does not match.
		    if("01".equals(verifyType)){
		    	// 匹配时校验通过
		    	Matcher  patternMatcher = PATTERN_STRING.matcher(inputValue);
		    	if(!patternMatcher.matches() ){    		
					Trace.logError("LifeAction", errorMsg);
					return false;		    		
		    	}else{
		    		return true;
				}
		    }else{
		    	// 不匹配时校验通过
		    	Matcher  patternMatcher = PATTERN_STRING.matcher(inputValue);
		    	if(!patternMatcher.matches() ){  
		    		return true;		    		
		    	}else{
					Trace.logError("LifeAction", errorMsg);
					return false;
				}
		    }
	    }catch (PatternSyntaxException ex) {  
	    	// 正则表达式语法错误
	    	String error = "正则表达式有误";
			Trace.logError("LifeAction", error);
	        throw new InvalidDataException(error);  
		}
	}

	public boolean validateSmsConfig(String inputValue, String errorCode, String errorMsg) 
			throws InvalidDataException {
	    try{
	    	String[] smsConfig = inputValue.split("\\|");
	    	String ip = smsConfig[0]; 	
	    	String ipStr = "^(([1-9]|([1-9]\\d)|(1\\d\\d)|(2([0-4]\\d|5[0-5])))\\.)"
	    				+ "((\\d|([1-9]\\d)|(1\\d\\d)|(2([0-4]\\d|5[0-5])))\\.){2}"
	    				+ "(\\d|([1-9]\\d)|(1\\d\\d)|(2([0-4]\\d|5[0-5])))$";
	    	Pattern  PATTERN_STRING = Pattern.compile(ipStr);
	    	Matcher  patternMatcher = PATTERN_STRING.matcher(ip);
	    	if(!patternMatcher.matches() ){    		
				Trace.logError("LifeAction", errorMsg);
				return false;		    		
	    	}else{
	    		return true;
			}
	    }catch (PatternSyntaxException ex) {  
	    	// 正则表达式语法错误
	    	String error = "正则表达式有误";
			Trace.logError("LifeAction", error);
	        throw new InvalidDataException(error);  
		}
	}
	


}
