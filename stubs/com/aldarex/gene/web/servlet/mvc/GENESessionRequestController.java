/*
 * Stand-in for the GENE framework (com.aldarex.gene): base of the controllers that establish a
 * session. The view is the page shown before the session (e.g. the logon page); outputViews are
 * the views after it, by name ("default", "output").
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.web.servlet.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class GENESessionRequestController extends GENERequestController {

	protected Map outputViews = new LinkedHashMap();

	private View view;

	public GENESessionRequestController() {
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void addOutputView(String name, View view) {
		outputViews.put(name, view);
	}
}
