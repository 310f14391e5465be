/*
 * Picks distinct random positions by shuffling every candidate index with SecureRandom and keeping
 * the first count.
 */
package com.aldarex.life.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 随机位置生成
 */
public class RandomGenerator {

	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomGenerator() {
	}

	/**
	 * 从source的第start位(含)到末尾之间随机取count个互不相同的位置，按从小到大返回；
	 * 可选位置不足count个时全部返回
	 */
	public static Integer[] getCodePositions(String source, int start, int count) {
		List positions = new ArrayList();
		for (int i = start; i < source.length(); i++) {
			positions.add(Integer.valueOf(i));
		}
		Collections.shuffle(positions, RANDOM);
		// For source "abcdef", start 2 and count 2, indices 2 to 5 are shuffled and two are kept,
		// for example [5, 3], which is returned as [3, 5]. A start at or past the end gives an
		// empty array.
		List result = positions.subList(0, Math.min(count, positions.size()));
		Collections.sort(result);
		return (Integer[]) result.toArray(new Integer[result.size()]);
	}
}
