/* Stand-in for the GENE framework (com.aldarex.gene): a controller that serves several action ids besides its own. */
package com.aldarex.gene.web.servlet.newmvc;

import javax.servlet.http.HttpServletRequest;

public interface InChargeOfMoreActions {

	/** Whether the action id of the request (attribute ATTR_ACTIONID) is one this controller serves. */
	boolean isInCharge(HttpServletRequest request);
}
