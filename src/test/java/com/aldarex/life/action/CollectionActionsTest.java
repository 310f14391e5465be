/*
 * Posts each collection job with its list rows sent as repeated listName.field parameters and
 * reads back the JSON reply. reply and post are package-visible, and the other action tests here
 * reuse them to post any action. rows builds the parameters for one list from name/amt pairs, join
 * appends further parameters, and names flattens a returned list into its names joined by spaces,
 * so a whole list can be compared as one string.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.WebTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The context and collection jobs of the flow actionColl (flows/action.xml), posted to their URLs
 * with their rows as listName.field=v1&listName.field=v2.
 */
public class CollectionActionsTest {

	/** The JSON reply of the job posted with the parameters given as name, value... */
	static JSONObject reply(String actionId, String... params) throws Exception {
		// format=JSON goes after the caller's pairs, so the action always answers in JSON.
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = "format";
		all[params.length + 1] = "JSON";
		return new JSONObject(new String(WebTestSupport.post(actionId, all).getContentAsByteArray(), "UTF-8"));
	}

	/** The cd of a reply that the job answered with ec 0. */
	static JSONObject post(String actionId, String... params) throws Exception {
		JSONObject reply = reply(actionId, params);
		// The whole reply is the failure message, so a failing test shows the action's own ec and
		// em.
		assertEquals(reply.toString(), "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	/** listName.name and listName.amt of each row given as name, amt pairs. */
	private static String[] rows(String list, String... nameAmt) {
		// Each name/amt pair becomes four entries, so rows("listA", "a", "1") gives listA.name, a,
		// listA.amt, 1.
		String[] params = new String[nameAmt.length * 2];
		// i moves two at a time, so the pair starting at i fills entries 2*i to 2*i+3. For
		// example, i = 2 fills entries 4 to 7.
		for (int i = 0; i + 1 < nameAmt.length; i += 2) {
			params[2 * i] = list + ".name";
			params[2 * i + 1] = nameAmt[i];
			params[2 * i + 2] = list + ".amt";
			params[2 * i + 3] = nameAmt[i + 1];
		}
		return params;
	}

	private static String[] join(String[] a, String... b) {
		// Copies a into a longer array and then puts b after it, keeping the order of both.
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static String names(JSONObject cd, String list) {
		StringBuilder sb = new StringBuilder();
		JSONArray rows = cd.getJSONArray(list);
		for (int i = 0; i < rows.length(); i++) {
			// Each name is followed by a space, and trim drops the last one. An empty list gives
			// "".
			sb.append(rows.getJSONObject(i).get("name")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void appendRows() throws Exception {
		// listB's two rows are appended after listA's row.
		assertEquals("a b c", names(post("actionAddBicollToAicoll", join(rows("listA", "a", "1"), rows("listB", "b", "2", "c", "3"))), "listA"));
		// The context fields name and amt become a third row.
		assertEquals("a b n", names(post("actionAddContextDataToIColl", join(rows("listA", "a", "1", "b", "2"), "name", "n", "amt", "9")), "listA"));
		assertEquals("a b n", names(post("actionAddContextFieldsToIColl", join(rows("listA", "a", "1", "b", "2"), "name", "n")), "listA"));
		// The appended third row carries the context amt of 9.
		JSONArray list = post("actionExtractContextDataToIcoll", join(rows("listA", "a", "1", "b", "2"), "name", "n", "amt", "9")).getJSONArray("listA");
		assertEquals("9", list.getJSONObject(2).get("amt"));
	}

	@Test
	public void popAndClearRows() throws Exception {
		// The first row is moved into the context, and only b stays in the list.
		JSONObject cd = post("actionExtractICollDataToContext", rows("listA", "a", "1", "b", "2"));
		assertEquals("a", cd.get("name"));
		assertEquals("b", names(cd, "listA"));
		// Clearing leaves the list empty, so names returns "".
		assertEquals("", names(post("actionCleanICollContents", rows("listA", "a", "1", "b", "2")), "listA"));
	}

	@Test
	public void copyCollections() throws Exception {
		assertEquals("x", post("actionCopyKColl", "kA.name", "x", "kA.amt", "5").getJSONObject("kB").get("name"));
		assertEquals("a b", names(post("actionCopyIColl", rows("listA", "a", "1", "b", "2")), "listB"));
	}

	@Test
	public void amountsByDebitCreditFlag() throws Exception {
		// DCFlag 2 puts Amount into inputAmt and flag 1 puts it into outputAmt. The other amount
		// field is left as "".
		JSONArray list = post("actionDcFlagSetAmount", "listA.name", "a", "listA.DCFlag", "2", "listA.Amount", "10.00",
				"listA.name", "b", "listA.DCFlag", "1", "listA.Amount", "20.00").getJSONArray("listA");
		assertEquals("10.00", list.getJSONObject(0).get("inputAmt"));
		assertEquals("", list.getJSONObject(0).get("outputAmt"));
		assertEquals("20.00", list.getJSONObject(1).get("outputAmt"));
		assertEquals("", list.getJSONObject(1).get("inputAmt"));
		assertEquals("2", post("actionGetICollSize", rows("listA", "a", "1", "b", "2")).get("size"));
	}

	@Test
	public void ordering() throws Exception {
		// The order is numeric and descending: 10 comes before 2, and 2 before 1.5. Compared as
		// text, "2" would come before "10".
		assertEquals("c a b", names(post("actionOrderCollection", rows("listA", "a", "2", "b", "1.5", "c", "10")), "listA"));
		// The type-00 row x moves behind the 01 and 02 rows.
		assertEquals("y z x", names(post("actionOrderList", "reqCorTypeList.name", "x", "reqCorTypeList.fcf_type", "00",
				"reqCorTypeList.name", "y", "reqCorTypeList.fcf_type", "01", "reqCorTypeList.name", "z", "reqCorTypeList.fcf_type", "02"),
				"reqCorTypeList"));
		// without a row of type 00 the rows stay as they are, none added
		assertEquals("y z", names(post("actionOrderList", "reqCorTypeList.name", "y", "reqCorTypeList.fcf_type", "01",
				"reqCorTypeList.name", "z", "reqCorTypeList.fcf_type", "02"), "reqCorTypeList"));
	}

	@Test
	public void orderListMovesEveryRowOfType00ToTheEnd() throws Exception {
		// Both type-00 rows move to the end and keep their order, x before w.
		assertEquals("y x w", names(post("actionOrderList", "reqCorTypeList.name", "x", "reqCorTypeList.fcf_type", "00",
				"reqCorTypeList.name", "w", "reqCorTypeList.fcf_type", "00", "reqCorTypeList.name", "y", "reqCorTypeList.fcf_type", "01"),
				"reqCorTypeList"));
	}

	@Test
	public void removeAndFilterRows() throws Exception {
		// Every row whose name matches the context name a is removed, not only the first.
		assertEquals("b", names(post("actionRemoveFromIColl", join(rows("listA", "a", "1", "b", "2", "a", "3"), "name", "a")), "listA"));
		// Rows whose amt is all zeros are dropped from the copy in listB.
		assertEquals("b", names(post("actionRemoveNullElement", rows("listA", "a", "000", "b", "12", "c", "00000000")), "listB"));
		// a (amt 5) is dropped against amt 10. The remaining rows are sorted by amt in descending
		// order, and turnPageTotalNum counts the 2 left.
		JSONObject cd = post("actionICollProcess", join(rows("listA", "a", "5", "b", "50", "c", "500"), "amt", "10", "sortKey", "amt",
				"sortDirection", "DESC"));
		assertEquals("c b", names(cd, "listA"));
		assertEquals(2, cd.getInt("turnPageTotalNum"));
	}

	@Test
	public void pushRowsAndGroups() throws Exception {
		// The context row is pushed at the end, and popIndex then holds its index, 2.
		JSONObject cd = post("actionSetElementIntoIColl", join(rows("listA", "a", "1", "b", "2"), "name", "n", "amt", "7", "popIndex", "0"));
		assertEquals("a b n", names(cd, "listA"));
		assertEquals("2", cd.get("popIndex"));
		// The context title becomes the first group's title, and listA's rows become that group's
		// rows.
		JSONObject group = post("actionThreeLevelsData", join(rows("listA", "a", "1", "b", "2"), "title", "T"))
				.getJSONArray("groupList").getJSONObject(0);
		assertEquals("T", group.get("title"));
		assertEquals("a b", names(group, "rows"));
	}

	@Test
	public void businessDataMapKeepsAndLoadsFields() throws Exception {
		// name is kept while amt comes back as "".
		JSONObject cd = post("actionOpBsnDataMap", "name", "n", "amt", "7");
		assertEquals("n", cd.get("name"));
		assertEquals("", cd.get("amt"));
	}
}
