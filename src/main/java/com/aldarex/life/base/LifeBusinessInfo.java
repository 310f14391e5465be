/*
 * Holds a business entry's code, name, url and optional alias, with getters for all of them except
 * the url.
 */
package com.aldarex.life.base;

public class LifeBusinessInfo {
	private String code;
	private String name;
	private String url;
	private String itsAlias;

	public LifeBusinessInfo(String paramCode, String paramName, String paramURL) {
		code = paramCode;
		name = paramName;
		url = paramURL;
	}

	public LifeBusinessInfo(String paramCode, String paramName, String paramURL, String paramAlias) {
		code = paramCode;
		name = paramName;
		url = paramURL;
		itsAlias = paramAlias;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		// With no alias given, for example after the three-argument constructor, the name is
		// returned in its place.
		if (itsAlias == null) {
			return getName();
		}

		return itsAlias;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The alias is not included in this output, even when it is set.
		sb.append("LifeBusinessInfo ( ").append(super.toString()).append("    code = ").append(code).append("    name = ").append(name).append("    url = ").append(url).append("     )");
		return sb.toString();
	}
}
