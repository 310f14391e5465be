package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;

import java.util.Map;

import org.junit.Test;

/** The context and collection actions in the flow actionColl of flows/action.xml. */
public class CollectionActionsTest {

	/** A list of rows, each given as name, amt pairs. */
	private static IndexedCollection rows(String id, String... nameAmt) {
		IndexedCollection list = new IndexedCollection(id);
		KeyedCollection template = new KeyedCollection("row");
		template.put("name", null);
		template.put("amt", null);
		list.setDataElement(template);
		for (int i = 0; i + 1 < nameAmt.length; i += 2) {
			KeyedCollection row = (KeyedCollection) template.clone();
			row.put("name", nameAmt[i]);
			row.put("amt", nameAmt[i + 1]);
			list.add(row);
		}
		return list;
	}

	private static Context run(String opId, Object... fields) throws Exception {
		return WebTestSupport.runFlow("actionColl", opId, fields);
	}

	private static String names(Context ctx, String list) {
		StringBuilder sb = new StringBuilder();
		for (Object row : (IndexedCollection) ctx.get(list)) {
			sb.append(((Map) row).get("name")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void appendRows() throws Exception {
		assertEquals("a b c", names(run("addBicollToAicoll", "listA", rows("listA", "a", "1"), "listB", rows("listB", "b", "2", "c", "3")), "listA"));
		assertEquals("a n", names(run("addContextDataToIColl", "listA", rows("listA", "a", "1"), "name", "n", "amt", "9"), "listA"));
		assertEquals("n", names(run("addContextFieldsToIColl", "name", "n"), "listA"));
		Context ctx = run("extractContextDataToIcoll", "name", "n", "amt", "9");
		assertEquals("9", ((Map) ((IndexedCollection) ctx.get("listA")).get(0)).get("amt"));
	}

	@Test
	public void popAndClearRows() throws Exception {
		Context ctx = run("extractICollDataToContext", "listA", rows("listA", "a", "1", "b", "2"));
		assertEquals("a", ctx.get("name"));
		assertEquals("b", names(ctx, "listA"));
		assertEquals("", names(run("cleanICollContents", "listA", rows("listA", "a", "1")), "listA"));
		assertEquals("1", WebTestSupport.factory().getGENEFlow("actionColl").execute(
				(Context) WebTestSupport.factory().getGENEFlow("actionColl").getContext().clone(), "extractICollDataToContext"));
	}

	@Test
	public void copyCollections() throws Exception {
		KeyedCollection kA = new KeyedCollection("kA");
		kA.put("name", "x");
		kA.put("amt", "5");
		assertEquals("x", ((Map) run("copyKColl", "kA", kA).get("kB")).get("name"));
		assertEquals("a b", names(run("copyIColl", "listA", rows("listA", "a", "1", "b", "2")), "listB"));
	}

	@Test
	public void amountsByDebitCreditFlag() throws Exception {
		IndexedCollection list = rows("listA", "a", "1", "b", "2");
		for (Object row : list) {
			((Map) row).put("inputAmt", null);
			((Map) row).put("outputAmt", null);
		}
		((Map) list.get(0)).put("DCFlag", "2");
		((Map) list.get(0)).put("Amount", "10.00");
		((Map) list.get(1)).put("DCFlag", "1");
		((Map) list.get(1)).put("Amount", "20.00");
		Context ctx = run("dcFlagSetAmount", "listA", list);
		assertEquals("10.00", ((Map) list.get(0)).get("inputAmt"));
		assertEquals("20.00", ((Map) list.get(1)).get("outputAmt"));
		assertNull(((Map) list.get(1)).get("inputAmt"));
		assertEquals("2", run("getICollSize", "listA", list).get("size"));
		assertTrue(ctx != null);
	}

	@Test
	public void ordering() throws Exception {
		assertEquals("c a b", names(run("orderCollection", "listA", rows("listA", "a", "2", "b", "1.5", "c", "10")), "listA"));
		IndexedCollection types = rows("reqCorTypeList", "x", "1", "y", "2", "z", "3");
		((Map) types.get(0)).put("fcf_type", "00");
		assertEquals("y z x", names(run("orderList", "reqCorTypeList", types), "reqCorTypeList"));
	}

	@Test
	public void removeAndFilterRows() throws Exception {
		assertEquals("b", names(run("removeFromIColl", "listA", rows("listA", "a", "1", "b", "2", "a", "3"), "name", "a"), "listA"));
		assertEquals("b", names(run("removeNullElement", "listA", rows("listA", "a", "000", "b", "12", "c", "00000000")), "listB"));
		Context ctx = run("iCollProcess", "listA", rows("listA", "a", "5", "b", "50", "c", "500"), "amt", "10",
				"sortKey", "amt", "sortDirection", "DESC");
		assertEquals("c b", names(ctx, "listA"));
		assertEquals(Integer.valueOf(2), ctx.get("turnPageTotalNum"));
	}

	@Test
	public void pushRowsAndGroups() throws Exception {
		Context ctx = run("setElementIntoIColl", "listA", rows("listA", "a", "1"), "name", "n", "amt", "7", "popIndex", "0");
		assertEquals("a n", names(ctx, "listA"));
		assertEquals("1", ctx.get("popIndex"));
		ctx = run("threeLevelsData", "listA", rows("listA", "a", "1", "b", "2"), "title", "T");
		KeyedCollection group = (KeyedCollection) ((IndexedCollection) ctx.get("groupList")).get(0);
		assertEquals("T", group.get("title"));
		assertEquals(2, ((IndexedCollection) group.get("rows")).size());
	}

	@Test
	public void businessDataMapKeepsAndLoadsFields() throws Exception {
		Context ctx = run("opBsnDataMap", "name", "n", "amt", "7");
		assertEquals("n", ctx.get("name"));
		assertNull(ctx.get("amt"));
		assertEquals("false", ctx.get("modifyCacheOrSessionFlag"));
	}
}
