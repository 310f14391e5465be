/*
 * JSP tag that, at its end tag, writes what LifeStandard.getResouceDisplayAt returns for its name
 * attribute and the language read from the request's Context, then lets the rest of the page run.
 */
package com.aldarex.life.i18n;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.io.IOException;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * ===========================================================
 *  Resource多语言tag处理类
 */
public class ResourceDisplayTag extends TagSupport {

	private static final long serialVersionUID = 20101205133522L;
	private String name;

	@Override
	public int doEndTag() {
		try {
			String language = getLanguage();
			pageContext.getOut().write(LifeStandard
					.getResouceDisplayAt(name, language));
		} catch (IOException e) {
			// A write failure is only logged; the page still continues.
			Trace.log(e);
		}

		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String getLanguage() {
		// With no Context in the request, or when reading "session_language" throws GENEException,
		// the language is null.
		Context context = (Context) pageContext.getRequest().getAttribute(GENEConstance.ATTR_CONTEXT);
		if (context == null)
			return null;

		String language = null;
		try {
			language = (String) context.getDataValue("session_language");
		} catch (GENEException e) {
		}
		return language;
	}
}
