/*
 * Contract for a batch-file record: filled from a map, exported as KeyedCollection, asked for its
 * amount.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;

import java.math.BigDecimal;
import java.util.Map;

public interface RecordInterface {

	public void initFromMap(Map map);

	public KeyedCollection toKeyedCollection();

	public BigDecimal getAmount();

}
