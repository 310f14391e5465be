/*
 * Unpacks the session's dynamic operation data with a named format. The fields go either straight
 * into the context or into a keyed collection kept in the context. Both failure paths log and then
 * throw one of the two static exception instances below, so every failure of a kind throws the
 * same object.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/**
 * 本Action将操作数据进行解包。主要实现这么几个功能。<br>
 * 1、将操作数据根据定义格式，进行解包运算。<br>
 * 2、如果数据放入其他Context域，使用kcollName确定该KeyedColection的name。<br>
 * 默认放在Context中。动态数据取自Context中的session_dynamicData域。
 */
public class LoadOpDataAction extends LifeAction {
	public static final TranFailException EXCEPTION_INVALID_DYNOPDATA = new TranFailException(
			"EBLN0006", "载入动态数据失败");

	public static final TranFailException EXCEPTION_INVALID_UNFORMATDATA = new TranFailException(
			"EBLN0004", "动态数据解包失败");

	private String opDataFmtName;

	private String kcollName;
	/**
	 * 载入操作数据。
	 */
	public String execute(Context context) throws GENEException {
		// opDataFmtName must be set, and the format is looked up before the data is checked for
		// null.
		FormatElement fmtElmt = context.getFormat(opDataFmtName);
		Object dynOpData = context.get("session_dynamicData");
		if (dynOpData == null) {
			Trace.logError("LifeAction", EXCEPTION_INVALID_DYNOPDATA
					.getShowMessage());
			throw EXCEPTION_INVALID_DYNOPDATA;
		}
		try {
			if (null == kcollName) {// 放在Conetxt中。
				fmtElmt.unFormat(dynOpData, context);
			} else {// 放在一个KeyedCollection中。
				// An existing element under kcollName is reused. One that is not a KeyedCollection
				// fails the cast here, and the catch reports that as an unpacking failure.
				KeyedCollection kcoll = (KeyedCollection) context
						.get(kcollName);
				if (kcoll == null) {
					// A new collection is created in append mode and put into the context before
					// unpacking, so the context holds the same object that unFormat fills.
					kcoll = new KeyedCollection();
					kcoll.setAppend(true);
					context.put(kcollName, kcoll);
				}
				fmtElmt.unFormat(dynOpData, kcoll);
			}
			return "0";
		} catch (Exception ex) {
			Trace.logError("LifeAction",
					EXCEPTION_INVALID_UNFORMATDATA.getShowMessage(), ex);
			throw EXCEPTION_INVALID_UNFORMATDATA;
		}
	}
	/**
	 * 设置存放动态变量解包后到kcoll的名字。默认放在context中。
	 * @param kcollName The kcollName to set.
	 */
	public void setKcollName(String kcollName) {
		this.kcollName = kcollName;
	}
	/**
	 * 设置动态数据格式定义。
	 * @param opDataFmtName The opDataFmtName to set.
	 */
	public void setOpDataFmtName(String opDataFmtName) {
		this.opDataFmtName = opDataFmtName;
	}
}
