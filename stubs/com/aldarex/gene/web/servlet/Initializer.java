/* Stand-in for the GENE framework (com.aldarex.gene): the application's start hook, handed the component factory. */
package com.aldarex.gene.web.servlet;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;

public interface Initializer {

	void initialize(GENEFlowComponentFactory factory) throws Exception;
}
