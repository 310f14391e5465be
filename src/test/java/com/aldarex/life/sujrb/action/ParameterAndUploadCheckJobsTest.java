package com.aldarex.life.sujrb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.file.LifeFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Parameters loaded at start (PUB_APPPAR, PUB_SYSPAR type 0) read by jobs, and the check that an
 * uploaded file (a path from "upload" on, as the upload controllers give it) can be made a PDF.
 */
public class ParameterAndUploadCheckJobsTest {

	private static String body(String actionId) throws Exception {
		return new String(WebTestSupport.post(actionId).getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void displayOfTheBankTypeAndTheCertificateFeeComeFromTheParameters() throws Exception {
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"appDisplay\":\"行外\"}}", body("getAppByCode"));
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"chargeFee\":\"20\"}}", body("payCertFee"));
	}

	/** The error code of the check posted in the session of a personal-banking logon. */
	private static String judge(String appKey, String filePath, String fileName) throws Exception {
		return PersonalLogonJobsTest.post("judgeFileNormal", "appKey", appKey, "filePath", filePath, "fileName", fileName).getString("ec");
	}

	@Test
	public void uploadedPictureIsReadableAndABrokenFileIsDropped() throws Exception {
		File folder = new File(LifeFile.getFileRootPath(), "jrbJudge");
		folder.mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
		String appKey = PersonalLogonJobsTest.logon("0", "rzuser");
		assertEquals("0", judge(appKey, "upload/jrbJudge", "a.png"));
		File broken = new File(folder, "b.pdf");
		Files.write(broken.toPath(), "not a pdf".getBytes());
		assertEquals("00000001", judge(appKey, "upload/jrbJudge", "b.pdf"));
		assertFalse(broken.exists());
		assertEquals("00000001", judge(appKey, "upload/../../jrbJudge", "a.png"));
	}
}
