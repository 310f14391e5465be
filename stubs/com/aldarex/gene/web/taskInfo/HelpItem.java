/* Stand-in for the GENE framework (com.aldarex.gene): a help link of a menu entry. */
package com.aldarex.gene.web.taskInfo;

public class HelpItem {

	private String label;

	private String href;

	private String webContext;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}
}
