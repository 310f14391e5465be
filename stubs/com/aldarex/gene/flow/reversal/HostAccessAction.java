/* Stand-in for the GENE framework (com.aldarex.gene): a flow step that talks to the host; execute runs doExecute. */
package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

public abstract class HostAccessAction extends GENEAction {

	public HostAccessAction() {
	}

	public String execute(Context context) throws GENEException {
		return doExecute(context);
	}

	public abstract String doExecute(Context context) throws GENEException;
}
