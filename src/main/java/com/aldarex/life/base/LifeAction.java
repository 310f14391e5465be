/*
 * Abstract base for actions that adds error logging, access to the parent context, and recording
 * of transaction exceptions.
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.life.exception.TranFailException;

public abstract class LifeAction extends GENEAction {
	public static final String DEFAULT_RETURN_VALUE = "0";

	protected void log(Exception ex) {
		Trace.logError("LifeAction", "交易异常", ex);
	}

	protected Context getSessionCtx(Context ctx) {
		return ((Context) ctx.getParent());
	}

	protected void handleException(Context ctx, TranFailException ex,
			boolean isThrow) throws TranFailException {
		// The exception is stored under the same key as LifeConstants.FIELD_EXCEPTION in every
		// case; it is logged and rethrown only when isThrow is set.
		ctx.put("GENEException", ex);
		if (isThrow) {
			Trace.logError("LifeAction", ex.getShowMessage(), ex);
			throw ex;
		}
	}
}
