/* Stand-in for the GENE framework (com.aldarex.gene): a message format that packs context data and unpacks a reply into it. */
package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;

import java.util.Map;

public abstract class FormatElement {

	public abstract Object format(Context context) throws GENEFormatException;

	/** Unpacks the message into the target, a Context or a KeyedCollection. */
	public abstract void unFormat(Object message, Map target) throws GENEFormatException;

	/** True when the message is bytes rather than text. */
	public boolean isBin() {
		return false;
	}
}
