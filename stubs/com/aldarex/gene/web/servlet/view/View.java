/* Stand-in for the GENE framework (com.aldarex.gene): renders a controller's model into the response. */
package com.aldarex.gene.web.servlet.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface View {

	/** rootPath is the controller's JSP root path. */
	void render(Map model, HttpServletRequest request, HttpServletResponse response, String rootPath);
}
