package com.aldarex.life.mvc;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** webFileView: the platform's JSON reply of the flow (platReturnMes) as a download file. */
public class FileViewRequestControllerTest {

	private static MockHttpServletResponse download(String fileType) throws Exception {
		return WebTestSupport.post("webFileView", "appKey", logon("jrbuser", "111111", new MockHttpSession()).getId(), "fileType", fileType);
	}

	@Test
	public void replyRowsBecomeACsvFileUnderTheirTitles() throws Exception {
		MockHttpServletResponse response = download("csv");
		String name = response.getHeader("Content-Disposition").replace("attachment;filename=", "");
		assertTrue(name, name.matches("\\d{10,12}\\.csv"));
		new File(name).delete();
		assertEquals("application/vnd.ms-excel;charset=GBK", response.getContentType());
		String nl = System.getProperty("line.separator");
		assertEquals("交易日期,金额,摘要" + nl + "2024-01-05\t,\"1,234.50\",工资, 1月: 全额\t" + nl + "2024-01-06\t,\"-30.00\",餐费\t" + nl,
				new String(response.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void otherFileTypesAndRequestsWithoutSessionAreRefused() throws Exception {
		MockHttpServletResponse response = download("doc");
		new File(response.getHeader("Content-Disposition").replace("attachment;filename=", "")).delete();
		assertTrue(text(response), text(response).startsWith("{\"ec\":\"EBCB0501\""));
		assertTrue(text(WebTestSupport.post("webFileView", "appKey", "none", "fileType", "csv")).startsWith("{\"ec\":\"EBLN1000\""));
	}
}
