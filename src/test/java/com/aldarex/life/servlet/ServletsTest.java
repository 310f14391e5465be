/*
 * get() resolves a URL to a servlet the way the container would. It reads web.xml's
 * servlet-mapping and servlet elements, creates the named class by reflection, initialises it and
 * serves one GET. Each test then checks the response and the attributes the servlet left in the
 * mock request's HTTP session. That session is created on first use and is shared between the
 * servlet and the assertions.
 */
package com.aldarex.life.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.file.LifeFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The servlets of web.xml, each taken by its URL. */
public class ServletsTest {

	/**
	 * web.xml is parsed twice, once for each element list. When several mappings have an equal
	 * url-pattern, the last one wins. A URL with no exact mapping leaves servlet null, and the
	 * call then fails at init.
	 */
	private static MockHttpServletResponse get(String url, MockHttpServletRequest request) throws Exception {
		NodeList mappings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet-mapping");
		String name = null;
		for (int i = 0; i < mappings.getLength(); i++) {
			Element m = (Element) mappings.item(i);
			// Only exact string equality is checked, so a wildcard pattern in web.xml never
			// matches here.
			if (url.equals(m.getElementsByTagName("url-pattern").item(0).getTextContent())) {
				name = m.getElementsByTagName("servlet-name").item(0).getTextContent();
			}
		}
		NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet");
		HttpServlet servlet = null;
		for (int i = 0; i < servlets.getLength(); i++) {
			Element s = (Element) servlets.item(i);
			if (s.getElementsByTagName("servlet-name").item(0).getTextContent().equals(name)) {
				servlet = (HttpServlet) Class.forName(s.getElementsByTagName("servlet-class").item(0).getTextContent())
						.getDeclaredConstructor().newInstance();
			}
		}
		// The MockServletConfig carries only the servlet name, without init parameters.
		servlet.init(new MockServletConfig(name));
		request.setMethod("GET");
		request.setRequestURI(url);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void logonKeyIsKeptInHttpSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCharacterEncoding("UTF-8");
		MockHttpServletResponse response = get("/CreateLoginSessionKey.srv", request);
		assertTrue(response.getContentAsString().matches("\\w{32}"));
		// The same text the body returns must be stored in the session under sessionKey.
		assertEquals(response.getContentAsString(), request.getSession().getAttribute("sessionKey"));
		// Spaces are stripped, so both text/xml;charset=UTF-8 and text/xml; charset=UTF-8 pass.
		assertEquals("text/xml;charset=UTF-8", response.getContentType().replace(" ", ""));
	}

	@Test
	public void captchaImageHoldsTheCodeOfTheSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// dat is a millisecond timestamp, and the servlet is expected to copy it unchanged to
		// session_verifyTime.
		request.setParameter("dat", "1700000000000");
		MockHttpServletResponse response = get("/InsideVerifyImage.srv", request);
		assertEquals("image/jpeg", response.getContentType());
		// The body must decode as an image 90 pixels wide, and the session must hold the
		// four-character code drawn on it.
		assertEquals(90, ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray())).getWidth());
		String code = (String) request.getSession().getAttribute("verifyObj");
		assertEquals(4, code.length());
		assertEquals("1700000000000", request.getSession().getAttribute("session_verifyTime"));
		assertTrue(request.getSession().getAttribute("session_verifyObjTime") instanceof Long);
	}

	@Test
	public void captchaInNonLatinFontsHoldsTheCodeOfTheSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = get("/VerifyImageTwo.srv", request);
		// This servlet draws a 60-pixel-wide image, and its code is four digits or capital
		// letters.
		assertEquals(60, ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray())).getWidth());
		assertTrue(((String) request.getSession().getAttribute("verifyObj")).matches("[0-9A-Z]{4}"));
	}

	@Test
	public void zdCodeIsAnsweredAndKept() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = get("/VerifyImageZd.srv", request);
		// The body is expected to echo exactly the code kept under verifyObj, inside the braces
		// and after certifyPin=.
		assertEquals("{certifyPin=" + request.getSession().getAttribute("verifyObj") + "}", response.getContentAsString());
	}

	@Test
	public void storedPictureIsStreamedButNoFileOutsideTheFileRoots() throws Exception {
		// The web setup is started before LifeFile is asked for the file root.
		WebTestSupport.servlet();
		File folder = new File(LifeFile.getFileRootPath());
		folder.mkdirs();
		File picture = File.createTempFile("web", ".jpg", folder);
		// The servlet must stream these four bytes unchanged and still report image/jpeg.
		Files.write(picture.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("filePath", picture.getPath());
		MockHttpServletResponse response = get("/personalImage.srv", request);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 }, response.getContentAsByteArray());
		assertEquals("image/jpeg", response.getContentType());
		picture.delete();
		File outside = File.createTempFile("web", ".jpg");
		// The path starts inside the file root, then climbs out through the .. segments that
		// relativize produces for a temp file outside it. The servlet must answer 404 even though
		// that file exists.
		request.setParameter("filePath", folder.getPath() + File.separator + folder.toPath().relativize(outside.toPath()));
		assertEquals(404, get("/personalImage.srv", request).getStatus());
		outside.delete();
	}
}
