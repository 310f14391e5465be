/* Stand-in for the GENE framework (com.aldarex.gene): a page field written into a context field of another name. */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.data.DataField;

public class ViewField extends DataField {

	private String dstDataName;

	public ViewField(String name, String dstDataName) {
		super(name);
		this.dstDataName = dstDataName;
	}

	public String getDstDataName() {
		return dstDataName;
	}
}
