/*
 * Posts webTransferCheck and compares the whole JSON answer. Fields that pass their data types
 * come back in cd; one failing field turns the answer into EBLN0000 Invalid input data with an
 * empty cd.
 */
package com.aldarex.life.datatype;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;

import com.aldarex.life.WebTestSupport;

import org.junit.Test;

/** Request fields converted by the data types their context fields name (services of the root context). */
public class DataTypesTest {

	private static String check(String accountNo, String amount) throws Exception {
		return text(WebTestSupport.post("webTransferCheck", "accountNo", accountNo, "amount", amount));
	}

	@Test
	public void accountAndAmountOfTheRightFormPass() throws Exception {
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"accountNo\":\"6222000011112222\",\"amount\":\"10.50\"}}", check("6222000011112222", "10.50"));
	}

	@Test
	public void accountOfOtherCharactersOrLengthAndAmountOfOtherFormFail() throws Exception {
		String invalid = "{\"ec\":\"EBLN0000\",\"em\":\"Invalid input data\",\"cd\":\"\"}";
		// Each call breaks one rule: a dash in the account, a 12-digit account, or an amount with
		// three decimals.
		assertEquals(invalid, check("6222-0000", "1"));
		assertEquals(invalid, check("622200001111", "1"));
		assertEquals(invalid, check("6222000011112222", "1.234"));
	}
}
