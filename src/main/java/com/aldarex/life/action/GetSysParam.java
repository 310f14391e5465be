/*
 * Looks up system or runtime parameters for the bank held in the bankId field and copies each
 * value into a context field. The three setters split their configuration strings into parallel
 * lists. execute walks these lists by index and picks the lookup for each entry from the matching
 * flag. GENEExceptions during lookup are reported as TranFailException NE0001.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 *         Action 说明：取系统参数的值
 * 
 */

public class GetSysParam extends LifeAction {

	private String bankId;

	private List codeList;

	private List reValueList;

	private List flagList;

	public String execute(Context context) throws GENEException {
		try {
			String bankidStr = (String) context.getDataValue(bankId);
			String reValueStr = "";
			// The lists are read by a shared index, so all three must have the same non-zero
			// length.
			if (codeList.size() == 0
					|| codeList.size() != reValueList.size()
					|| codeList.size() != flagList.size()) {
				Trace.logDebug("LifeAction",
						"参数代码、参数类型、返回参数，域不能为空，并且他们的个数要相同");
				throw new TranFailException("NE0001", "'获取系统参数出错'");
			}

			for (int i = 0; i < codeList.size(); i++) {
				String codeStr = (String) codeList.get(i);
				String flag = (String) flagList.get(i);
				reValueStr = "";
				// Flag "0" looks up a system parameter keyed by bank id plus code, so bank "01"
				// and code "RATE" give "01RATE". Flag "1" passes code and bank id separately. Any
				// other flag stores an empty string.
				if ("0".equals(flag)) {
					codeStr = bankidStr + codeStr;
					reValueStr = LifeStandard.getSystemParam(codeStr);
				} else if ("1".equals(flag)) {
					reValueStr = LifeStandard.getRuntimeParam(codeStr,
							bankidStr);
				}

				context.setDataValue((String) reValueList.get(i), reValueStr);
			}
		} catch (GENEException ex) {
			Trace.logDebug("LifeAction", "获取系统参数出错");
			Trace.logWarn("LifeAction", ex.getMessage(), ex);
			throw new TranFailException("NE0001", "'获取系统参数出错'");
		}

		return "0";
	}

	public List convertStringToList(String outputList, String delim) {
		List result = new ArrayList();
		// StringTokenizer treats the delimiter as a set of characters and skips empty tokens, so
		// "||" splits on each "|". Both "A||B" and "A|B" give [A, B], with each token trimmed.
		StringTokenizer toke = new StringTokenizer(outputList, delim);
		while (toke.hasMoreElements()) {
			String input = ((String) toke.nextElement()).trim();
			result.add(input);
		}
		return result;
	}

	public List getCodeList() {
		return codeList;
	}

	public void setCodeList(String codeList) {
		this.codeList = convertStringToList(codeList, "||");
	}

	public List getReValueList() {
		return reValueList;
	}

	public void setReValueList(String reValueList) {
		this.reValueList = convertStringToList(reValueList, "||");
	}

	public List getFlagList() {
		return flagList;
	}

	public void setFlagList(String flagList) {
		this.flagList = convertStringToList(flagList, "||");
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

}
