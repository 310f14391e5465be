/*
 * Serializable mutable holder for one string name, with plain get and set.
 */
package com.test;

import java.io.Serializable;

final class NameHolder implements Serializable {
	private String name;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
