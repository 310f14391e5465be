/* Stand-in for the GENE framework (com.aldarex.gene): the advert link of a menu entry. */
package com.aldarex.gene.web.taskInfo;

public class AdvertInfo {

	private String href;

	private String webContext;

	private String appendParam;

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

	/** Names of the parameters appended to the link, separated by ';'. */
	public String getAppendParam() {
		return appendParam;
	}

	public void setAppendParam(String appendParam) {
		this.appendParam = appendParam;
	}
}
