/*
 * Defines the loggers that the factory creates or holds. The factory calls only the three-argument
 * log method.
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;

public interface LifeActionLoggerInterface
{
	public void log(Context context,LifeActionLogInfo ldbi) throws TranFailException;
	public void log(Context context,LifeActionLogInfo ldbi,Throwable processThr) throws TranFailException;
}
