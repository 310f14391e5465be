/*
 * Generates a numeric id from the shared IdWorker instance and puts its decimal string into the
 * context under the field named by flowNoField, returning "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import org.apache.commons.lang.StringUtils;

/**
 * 通过IdWorker获取long型流水号
 * 
 * 
 */
public class GetLocalFlowNoAction extends LifeAction {

	public String flowNoField;

	/**
	 * 获取流水号，使用IdWorker生成流水号并放入流水号作用域
	 * 
	 */
	public String execute(Context context) throws GENEException {
		// This check runs before nextId is called, so a missing field name draws no id.
		if (StringUtils.isEmpty(flowNoField)) {
			throw new TranFailException("PUB00001", "流水号作用域不能为空");
		}
		// 通过IdWorker获取流水号
		IdWorker worker = IdWorker.getInstance();
		context.put(flowNoField, String.valueOf(worker.nextId()));
		return "0";
	}

	public String getFlowNoField() {
		return flowNoField;
	}

	public void setFlowNoField(String flowNoField) {
		this.flowNoField = flowNoField;
	}

}
