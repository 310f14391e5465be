/*
 * Keeps the larger of the numeric statuses financeStt and reqmentStt in financeStt; e.g. 30
 * against 20 keeps 30, and 10 against 20 writes 20.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

public class GetNextStatusAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {
		// 获取当前状态和请求状态,并转为数字
		String currStatus = (String) context.getDataValue("financeStt");
		int currStatusInt = Integer.parseInt(currStatus);
		String reqmentStatus = (String) context.getDataValue("reqmentStt");
		int reqmentStatusInt = Integer.parseInt(reqmentStatus);

		// 如果当前状态大于计算中的状态，则当前状态传值
		if (currStatusInt > reqmentStatusInt) {
			// The kept current status is rebuilt from its int, so leading zeros are lost: 03
			// against 02 writes 3, while a winning reqmentStt keeps its text as given.
			reqmentStatus = String.valueOf(currStatusInt);
		}
		context.setDataValue("financeStt", reqmentStatus);
		return "0";
	}

}
