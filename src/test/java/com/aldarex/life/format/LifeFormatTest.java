package com.aldarex.life.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Amounts in Chinese capitals, as pages show them (LifeJspContextServices.getChineseCurrency). */
public class LifeFormatTest {

	@Test
	public void fractionOfOneDigitIsJiao() {
		assertEquals("壹拾贰圆伍角", LifeFormat.formatChineseCurrency("12.5"));
		assertEquals("壹拾贰圆伍分", LifeFormat.formatChineseCurrency("12.05"));
	}
}
