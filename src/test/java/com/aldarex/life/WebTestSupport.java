package com.aldarex.life;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.web.servlet.GENEServlet;
import com.aldarex.life.servlet.VerifyImageDisplayServlet;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The program as it runs: the request servlet started once from web.xml's parameters and the real
 * settings under src/main/webapp, against the database that scripts/db.sh made.
 */
public final class WebTestSupport {

	private static MockServletContext servletContext;

	private static GENEServlet servlet;

	private static GENEFlowComponentFactory factory;

	private WebTestSupport() {
	}

	public static synchronized GENEServlet servlet() throws Exception {
		if (servlet == null) {
			servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			MockServletConfig config = new MockServletConfig(servletContext, "GENEServlet");
			Element webApp = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/webapp/WEB-INF/web.xml")).getDocumentElement();
			NodeList params = ((Element) webApp.getElementsByTagName("servlet").item(0)).getElementsByTagName("init-param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				config.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent(),
						param.getElementsByTagName("param-value").item(0).getTextContent());
			}
			GENEServlet started = new GENEServlet();
			started.init(config);
			factory = GENEFlowComponentFactory.getComponentFactory("perbank");
			servlet = started;
		}
		return servlet;
	}

	public static GENEFlowComponentFactory factory() throws Exception {
		servlet();
		return factory;
	}

	/** A POST of the action, under the context path /perbank, with the parameters given as name, value, name, value... */
	public static MockHttpServletRequest request(String actionId, String... params) throws Exception {
		servlet();
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/perbank/" + actionId + ".do");
		request.setContextPath("/perbank");
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	public static MockHttpServletResponse serve(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet().service(request, response);
		return response;
	}

	public static MockHttpServletResponse post(String actionId, String... params) throws Exception {
		return serve(request(actionId, params));
	}

	/** The picture code as a user reads it: a GET of /InsideVerifyImage.srv in the HTTP session, then the code the servlet kept there. */
	public static String pictureCode(MockHttpSession http) throws Exception {
		servlet();
		MockHttpServletRequest get = new MockHttpServletRequest(servletContext, "GET", "/perbank/InsideVerifyImage.srv");
		get.setContextPath("/perbank");
		get.setSession(http);
		new VerifyImageDisplayServlet().service(get, new MockHttpServletResponse());
		return (String) http.getAttribute("verifyObj");
	}
}
