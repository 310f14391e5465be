/*
 * Stand-in for the GENE framework (com.aldarex.gene): tells the component factory that reads a
 * task file which class to build for each element; subclasses map the element names.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.component.factory.ComponentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TaskInfoParser {

	private ComponentFactory componentFactory;

	public TaskInfoParser() {
	}

	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}

	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}

	/** The class to build for the node; null to skip it. */
	public String getClassName(Document doc, Node node) {
		return null;
	}
}
