package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEFlow;

import java.text.SimpleDateFormat;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs TestGettime in the flow "serverTime" of WEB-INF/settings.xml. */
public class TestGettimeTest {

	private static GENEFlowComponentFactory factory;

	@BeforeClass
	public static void createFactory() throws Exception {
		factory = GENEFlowComponentFactory.createComponentFactory("perbank", "src/main/webapp");
	}

	@Test
	public void factoryHoldsTheSettings() throws Exception {
		assertSame(factory, GENEFlowComponentFactory.getComponentFactory("perbank"));
		assertTrue(factory.getService(null, "ebank_ds") instanceof DataSource);
		assertEquals("mysql", ((KeyedCollection) factory.getSettingElement("LifeSettings")).getDataValue("DBType"));
	}

	@Test
	public void putsTheServerTimeInTheConfiguredFormat() throws Exception {
		GENEFlow flow = factory.getGENEFlow("serverTime");
		Context context = (Context) flow.getContext().clone();
		long before = System.currentTimeMillis() / 1000 * 1000;

		assertEquals("0", flow.execute(context, "getTime"));

		String time = (String) context.getDataValue("serverTime");
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		assertTrue(time, at >= before && at <= System.currentTimeMillis());
		assertTrue(((KeyedCollection) flow.getOutput("getTime")).containsKey("serverTime"));
		assertNull("the flow's own context is left alone", flow.getContext().get("serverTime"));
	}

	@Test
	public void aFailedActionGoesToItsTransition() throws Exception {
		GENEFlow flow = factory.getGENEFlow("serverTime");
		Context context = (Context) flow.getContext().clone();

		assertEquals("0", flow.execute(context, "getTimeOrDefault"));

		String time = (String) context.getDataValue("serverTime");
		assertTrue(time, time.matches("\\d{14}"));
	}
}
