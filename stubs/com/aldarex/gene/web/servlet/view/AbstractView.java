/* Stand-in for the GENE framework (com.aldarex.gene): base of the views. */
package com.aldarex.gene.web.servlet.view;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

	public AbstractView() {
	}

	/** Puts each model entry into the request attributes, where a page reads them. */
	protected void setModelToRequest(Map model, HttpServletRequest request) {
		if (model == null) {
			return;
		}
		for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			request.setAttribute(String.valueOf(entry.getKey()), entry.getValue());
		}
	}
}
