/*
 * Sends multipart posts through the servlet's own multipart resolver, reusing the body builder of
 * the upload controller tests, and checks what webImageResize stores and refuses. The image test
 * writes a 200 by 100 PNG, then opens the stored file under ROOT by the filePath in the reply to
 * check its new size. The refusal test covers an action not allowed to upload, a wrong type,
 * content that does not match its name, and an oversize file.
 */
package com.aldarex.life.net.upload;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.mvc.upload.UploadControllersTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Multipart requests of a plain JSON controller, taken by the servlet's multipart resolver (controllers/web.xml). */
public class LifeMultipartResolverTest {

	/**
	 * Fixed store root that filePath in the reply is relative to.
	 */
	private static final String ROOT = "/tmp/perbank/files/multipart/upload/";

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A black 200 by 100 RGB image encoded as real PNG bytes, so the content checks pass.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static String post(Object... parts) throws Exception {
		return text(WebTestSupport.serve(upload("webImageResize", parts)));
	}

	@Test
	public void imageIsStoredUnderTheDayFolderAndResized() throws Exception {
		String json = post("uploadFile@me.png", png());
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// filePath is the day folder, a slash, 9 to 12 digits and .png.
		assertTrue(json, json.matches("\\{\"ec\":\"0\",\"em\":\"\",\"cd\":\\{\"filePath\":\"" + today + "/\\d{9,12}\\.png\"\\}\\}"));
		BufferedImage image = ImageIO.read(new File(ROOT + json.replaceAll(".*\"filePath\":\"([^\"]*)\".*", "$1")));
		// The stored image is 65 by 69, which is not in proportion to the 200 by 100 original.
		assertEquals(65, image.getWidth());
		assertEquals(69, image.getHeight());
	}

	@Test
	public void onlyListedActionsMayUploadFilesOfTheirTypesAndSize() throws Exception {
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"webAccountUp.do没有文件上传权限\",\"cd\":\"\"}",
				text(WebTestSupport.serve(upload("webAccountUp", "uploadFile@me.png", png()))));
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"文件上传类型有误\",\"cd\":\"\"}", post("uploadFile@me.txt", "text"));
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"上传文件类型与内容不一致\",\"cd\":\"\"}", post("uploadFile@me.png", "GIF89a image"));
		// 70000 bytes is over the 65536-byte cap.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"文件上传大小超过[65536 Bytes]限制\",\"cd\":\"\"}", post("uploadFile@me.png", new byte[70000]));
	}
}
