/* Stand-in for the GENE framework (com.aldarex.gene): checks and records an access (a request or a flow run). */
package com.aldarex.gene.accesscontrol;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public interface AccessController {

	/** Checks the access to the item; the result is the access information handed to beginAccess and endAccess. */
	Object checkAccess(Context context, Object request, String accessItemId) throws GENEException;

	void beginAccess(Object accessInfo);

	void endAccess(Object accessInfo, long beginTimeStamp);
}
