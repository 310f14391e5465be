/*
 * Hands every caller the one report engine held in a static field. The method is synchronized, so
 * concurrent first calls cannot start the platform twice.
 */
package com.aldarex.life.util;

import javax.servlet.ServletContext;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;

/**
 * BIRT报表引擎，整个应用共用一个，第一次使用时启动
 */
public class BirtEngine {

	private static IReportEngine birtEngine = null;

	private BirtEngine() {
	}

	public static synchronized IReportEngine getBirtEngine(ServletContext servletContext) throws BirtException {
		if (birtEngine == null) {
			EngineConfig config = new EngineConfig();
			// The platform must be started before its factory lookup. If either step throws, the
			// field stays null and the next call tries again.
			Platform.startup(config);
			IReportEngineFactory factory = (IReportEngineFactory) Platform
					.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
			birtEngine = factory.createReportEngine(config);
		}
		return birtEngine;
	}
}
