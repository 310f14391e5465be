/* Stand-in for the GENE framework (com.aldarex.gene): base of the services a context offers by name. */
package com.aldarex.gene.service;

public class GENEService {

	private String name;

	public GENEService() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
