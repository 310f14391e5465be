/*
 * Stand-in for the GENE framework (com.aldarex.gene): renders the exception of the model
 * (ATTR_EXCEPTION) as plain text with status 500. Subclasses render it their own way.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionView extends AbstractView {

	public ExceptionView() {
	}

	public void render(Map model, HttpServletRequest request, HttpServletResponse response, String rootPath) {
		Exception e = (Exception) model.get(GENEConstance.ATTR_EXCEPTION);
		String text;
		if (e instanceof GENEException) {
			GENEException ge = (GENEException) e;
			text = (ge.getErrorCode() == null ? "" : ge.getErrorCode() + ": ") + ge.getShowMessage();
		} else {
			text = e == null ? "" : String.valueOf(e.getMessage());
		}
		try {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain; charset=UTF-8");
			response.getOutputStream().write(text.getBytes("UTF-8"));
		} catch (Exception ex) {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to render the exception " + text, ex);
		}
	}
}
