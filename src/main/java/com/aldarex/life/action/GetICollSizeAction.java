/*
 * Reads an indexed collection from the context by the configured name and writes its element
 * count, as a decimal string, into the configured size field, returning "0". Any exception on the
 * way, such as a ClassCastException when the element is not an IndexedCollection, becomes an error
 * result instead of being thrown.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

/**
 * 取得IColl的大小的action
 * 
 */
public class GetICollSizeAction extends LifeAction {

	private String iCollName;

	private String iCollSizeField;

	private static String ICOLL_ERROR_CODE = "MB0014";

	@Override
	public String execute(Context context) throws GENEException {
		try {

			IndexedCollection iColl = (IndexedCollection) context
					.getDataElement(iCollName);
			context.setDataValue(iCollSizeField, String.valueOf(iColl.size()));

			return "0";

		} catch (Exception e) {
			// If no error definition exists for the code, the built-in message is used. In both
			// cases errorCode and errorMessage are set in the context and "-1" is returned instead
			// of rethrowing.
			LifeErrorInfo errorInfo = LifeStandard
					.getErrorInfo(ICOLL_ERROR_CODE);
			String errorMessage = (errorInfo != null) ? errorInfo.getShowMsg()
					: "获取IColl错误";
			Trace.logError("LifeAction", errorMessage);
			context.setDataValue("errorCode", ICOLL_ERROR_CODE);
			context.setDataValue("errorMessage", errorMessage);
			return "-1";
		}
	}

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String name) {
		iCollName = name;
	}

	public String getICollSizeField() {
		return iCollSizeField;
	}

	public void setICollSizeField(String sizeField) {
		iCollSizeField = sizeField;
	}

}
