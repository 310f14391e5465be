/*
 * Renders a view by forwarding the request to a JSP. It resolves the configured url against a root
 * path, calls setModelToRequest with the model, forwards, and always passes the elapsed
 * milliseconds to GENETimerRecorder under "JSP".
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.timerecorder.GENETimerRecorder;
import com.aldarex.gene.web.servlet.view.AbstractView;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSPView extends AbstractView {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void render(Map model, HttpServletRequest request,
			HttpServletResponse lReponse, String jspRootPath) {

		long begin = System.currentTimeMillis();
		try {
			String url = this.url;

			// A path without a leading slash is joined to jspRootPath as is, so the root must end
			// with its own separator, e.g. "/jsp/" + "a.jsp".
			if (!(this.url.startsWith("/"))) {
				url = jspRootPath + this.url;
			}

			setModelToRequest(model, request);

			RequestDispatcher rd = request
					.getRequestDispatcher(url);
			rd.forward(request, lReponse);
		} catch (Exception ex) {
			// Errors, including a null url, are logged and not rethrown, so the caller sees a
			// normal return.
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, new StringBuilder().append(
					"Failed to render to ").append(this.url).toString(), ex);
		} finally {
			GENETimerRecorder.addThreadValue(
					"JSP",
					System.currentTimeMillis() - begin);
		}
	}

	public String toString() {
		return new StringBuilder().append("<jspView url=\"").append(this.url)
				.append("\"/>").toString();
	}
}
