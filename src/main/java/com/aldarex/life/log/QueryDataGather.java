/*
 * Implements every DataGather hook and execute by returning null, so this gatherer supplies no
 * before or after data, no primary key and no result.
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;

public class QueryDataGather extends DataGather {

	@Override
	public DataElement getDataBeforeChange(Context context) {
		return null;
	}

	@Override
	public DataElement getDataAfterChange(Context context) {
		return null;
	}

	@Override
	public String getPrimaryKeyOfIColl(String iCollId) {
		return null;
	}

	public String execute(Context context) throws GENEException {
		return null;
	}

}
