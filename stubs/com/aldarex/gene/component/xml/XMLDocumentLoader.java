/* Stand-in for the GENE framework (com.aldarex.gene): reads an XML file into a DOM document. */
package com.aldarex.gene.component.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLDocumentLoader {

	public XMLDocumentLoader() {
	}

	public Document loadXMLDocument(String fileName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new File(fileName));
	}
}
