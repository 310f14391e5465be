/* Stand-in for the GENE framework (com.aldarex.gene): copies request data into a context (GENEModelUpdater does it). */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ModelUpdater {

	void updateModel(HttpServletRequest request, Context context, GENEFlow flow, String opId, Map dataTypeDefs) throws GENEException;

	void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs) throws GENEException;
}
