/*
 * Validates one input string against a "|"-separated list of rule names. singleValidator walks the
 * list in order and dispatches to a private check for the required, account, currency and pattern
 * rules. Each check either returns true or logs and throws TranFailException with a VALID error
 * code, so the first rule that fails ends the call with its exception. Only the required rule
 * rejects blank input; the account and currency checks let null or blank values through.
 */
package com.aldarex.life.util;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 类型合法性校验
 *
 */
public class DataTypeValidator {
	
	public final static String TYPE_REQIRED = "reqired";
	public final static String TYPE_ACCOUNT = "account";
	public final static String TYPE_CURRENCY = "currency";
	/**
	 * A rule that starts with this prefix carries its regex directly after it.
	 */
	public final static String TYPE_PATTERN = "pattern";
	
	private static final String ERROR_CODE_NULL = "VALID0001";
	private static final String ERROR_CODE_WRONG_LENGTH = "VALID0002";
	private static final String ERROR_CODE_ACCOUNT_FORMAT = "VALID0003";
	private static final String ERROR_CODE_CURRENCY_FORMAT = "VALID0004";
	private static final String ERROR_CODE_PATTERN_FORMAT = "VALID0005";
	private static final String ERROR_CODE_WRONG_PATTERN = "VALID0006";

    /**
     * Both patterns require one or more ASCII digits, with no sign, decimal point or spaces
     * allowed.
     */
    private static final Pattern PATTERN_INTEGER = Pattern.compile("^[0-9]+$");
    private static final Pattern PATTERN_CURRENCY = Pattern.compile("^[0-9]+$");
    
    /**
     * The length limits are kept as strings and parsed on every check.
     */
    private static final String accountMinLength = "12";
    private static final String currencyLength = "19";
    
    /**
     * 对输入进行单次合法性校验
     * @param value 输入值
     * @param type 需要校验的合法性类型 e.g. DataTypeValidator.TYPE_CURRENCY
     * @return 如果输入合法，返回true
     * @throws TranFailException 如果输入非法，抛交易异常
     */
	public static boolean singleValidator(String value, String type)  throws TranFailException {
		
		// Example: "reqired|account" checks for a non-blank value first, then for the account
		// format. Unrecognised names are ignored, and a null type throws NullPointerException.
		String[] typeArray = type.split("\\|");
		for (int i=0, length = typeArray.length; i<length; i++) {
			if (TYPE_REQIRED.equalsIgnoreCase(typeArray[i]) && !reqiredValidator(value)) {
				return false;
			} else if (TYPE_ACCOUNT.equalsIgnoreCase(typeArray[i]) && !accountValidator(value)) {
				return false;
			} else if (TYPE_CURRENCY.equalsIgnoreCase(typeArray[i]) && !currencyValidator(value)) {
				return false;
			} else if (typeArray[i] != null && typeArray[i].startsWith(TYPE_PATTERN)) {
				String pattern = typeArray[i].substring(DataTypeValidator.TYPE_PATTERN.length());

				if (!patternValidator(value, pattern)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 账号检查
	 * @param inputValue 输入值
	 * @return true代表输入合法
	 * @throws TranFailException
	 */
	private static boolean accountValidator(String inputValue)
			throws TranFailException {
		String error;
		String inputDesc = "账号";
		if (inputValue != null && !"".equals(inputValue.trim())) {
			try {
				if (!PATTERN_INTEGER.matcher(inputValue).matches()) {
					error = inputDesc + "格式有误，只能为数字";
					Trace.logError("LifeAction", error);
					throw new TranFailException(ERROR_CODE_ACCOUNT_FORMAT, error);
				}
				// An account needs at least 12 digits, so an 11-digit value fails with VALID0002.
				if (Integer.parseInt(DataTypeValidator.accountMinLength) > 0 && Integer.parseInt(DataTypeValidator.accountMinLength) > inputValue.length() ) {
					error = inputDesc + "格式有误，账号最小长度为"
							+ DataTypeValidator.accountMinLength + "位数字";
					Trace.logError("LifeAction", error);
					throw new TranFailException(ERROR_CODE_WRONG_LENGTH, error);
				}				
			} catch (NumberFormatException e) {
				
				error = inputDesc + "长度有误";
				Trace.logError("LifeAction", error);
				throw new TranFailException(ERROR_CODE_NULL, error);
			}

		}
		return true;
	}

	/**
	 * 金额检查
	 * @param inputValue 输入值
	 * @return true代表输入合法
	 * @throws TranFailException
	 */
	private static boolean currencyValidator(String inputValue)
			throws TranFailException {
		String error;
		String inputDesc = "金额";
		if (inputValue != null && !"".equals(inputValue.trim())) {
			try {
				
				if (!PATTERN_CURRENCY.matcher(inputValue).matches()) {
					error = inputDesc + "格式有误，只能为数字";
					Trace.logError("LifeAction", error);
					throw new TranFailException(ERROR_CODE_CURRENCY_FORMAT, error);
				}
				// An amount may have at most 19 digits: 19 digits pass, and 20 fail with
				// VALID0002.
				if (Integer.parseInt(DataTypeValidator.currencyLength) > 0 && Integer.parseInt(DataTypeValidator.currencyLength) < inputValue.length() ) {
					error = inputDesc + "长度有误，最长为"
							+ DataTypeValidator.currencyLength + "位数字";
					Trace.logError("LifeAction", error);
					throw new TranFailException(ERROR_CODE_WRONG_LENGTH, error);
				}				
			} catch (NumberFormatException e) {
				
				error = inputDesc + "最大长度有误";
				Trace.logError("LifeAction", error);
				throw new TranFailException(ERROR_CODE_WRONG_LENGTH, error);
			}
		}
		return true;
	}
	/**
	 * 判断是否为null
	 * @param inputValue 输入值
	 * @return 输入值是否合法
	 * @throws TranFailException
	 */
	private static boolean reqiredValidator(String inputValue) throws TranFailException {
		String inputDesc = "非空字段";
		String error;
		// Besides null and whitespace-only input, the literal text "null" also counts as empty.
		if (inputValue != null && inputValue.trim().length() != 0 && !"null".equals(inputValue)) {
			return true;
		}
		error = inputDesc + "不能为空";
		Trace.logError("LifeAction", error);
		throw new TranFailException(ERROR_CODE_NULL, error);
	}

	private static boolean patternValidator(String inputValue, String PatternString) throws TranFailException
	{
		String inputDesc = "";
		String error;
		try {		
			// The regex is compiled on every call. matches() requires the whole input to match, a
			// null input passes, and a malformed regex gives VALID0006.
			Pattern pattern = Pattern.compile(PatternString);
			if (inputValue != null && !pattern.matcher(inputValue).matches()) {
				error = inputDesc + "格式有误";
				Trace.logError("LifeAction", error);
				throw new TranFailException(ERROR_CODE_PATTERN_FORMAT, error);
			}
		} catch (PatternSyntaxException e) {
			
			error = "正则表达式有误";
			Trace.logError("LifeAction", error);
			throw new TranFailException(ERROR_CODE_WRONG_PATTERN, error);
		}
		return true;
	}
	public static void main(String[] args) throws TranFailException {
		// With the type exactly "pattern", the regex is empty and matches only an empty string, so
		// this value throws VALID0005.
		String account = "1231231234312346567";
		System.out.println(DataTypeValidator.singleValidator(account, DataTypeValidator.TYPE_PATTERN));
	}
	
}
