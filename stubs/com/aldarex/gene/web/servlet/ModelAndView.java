/* Stand-in for the GENE framework (com.aldarex.gene): what a controller answers, the model and the view that renders it. */
package com.aldarex.gene.web.servlet;

import com.aldarex.gene.web.servlet.view.View;

import java.util.Map;

public class ModelAndView {

	private Map model;

	private View view;

	public ModelAndView(Map model, View view) {
		this.model = model;
		this.view = view;
	}

	public Map getModel() {
		return model;
	}

	public View getView() {
		return view;
	}
}
