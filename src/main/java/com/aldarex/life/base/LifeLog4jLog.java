/*
 * Log4j-backed logger that demotes expected business failures before handing off to GENELog4jLog:
 * for those exceptions it drops the stack trace and logs at warning level.
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.log.GENELog4jLog;
import com.aldarex.gene.session.SessionException;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.life.exception.TranFailException;

public class LifeLog4jLog extends GENELog4jLog{
	/**
	 * The checks run in order and the first matching type decides. A TranFailException whose
	 * isPrintTraceMessage is false loses its throwable and fills an empty message from the
	 * exception, whether it is thrown directly or is the immediate cause of a GENEException.
	 * BizLogicException and SessionException always lose the throwable, with no message
	 * substitution. Everything else passes through unchanged.
	 */
	@Override
	public void log(String sign, int sybNum, int levelNum, String message, Throwable throwable)
    {
		// if throwable is TranFailException, we need to determine if it needed to print
		if (throwable != null)
		{
			if (throwable instanceof TranFailException)
			{
				TranFailException tfe = (TranFailException)throwable;
				if (!tfe.isPrintTraceMessage())
				{
					throwable = null;
					sybNum = GENELog.WARNING;
					if (message == null || message.length() == 0)
					{
						message = tfe.getMessage();
					}
				}
			}
			else if (throwable instanceof BizLogicException)
			{
				throwable = null;
				sybNum = GENELog.WARNING;
			}
			else if (throwable instanceof SessionException)
			{
				throwable = null;
				sybNum = GENELog.WARNING;
			}
			else if (throwable instanceof GENEException)
			{
				GENEException gtfe = (GENEException)throwable;
				if (gtfe.getCause () instanceof TranFailException)
				{
					TranFailException tfe = (TranFailException)gtfe.getCause();
					if (!tfe.isPrintTraceMessage())
					{
						throwable = null;
						sybNum = GENELog.WARNING;
						if (message == null || message.length() == 0)
						{
							message = tfe.getMessage();
						}
					}
				}
			}
		}
		super.log(sign, sybNum, levelNum, message, throwable);
	}
}
