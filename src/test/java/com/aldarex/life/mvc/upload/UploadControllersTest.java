/*
 * Drives the upload controllers end to end by building raw multipart/form-data bodies by hand,
 * serving them through WebTestSupport, and cutting the JSON reply out of the textarea of the page
 * that comes back. upload assembles the body, reply serves a request and extracts the JSON, and
 * appKey logs on to get a session id that the actions take as appKey. value pulls one string field
 * out of a reply so a test can open the stored file on disk. Tests put System.nanoTime into names
 * and ids so one run does not see files left by another, and TODAY has to match the day folders
 * the replies name.
 */
package com.aldarex.life.mvc.upload;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.file.LifeFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** Multipart uploads: files stored by the upload controllers, then the flow of the action id; UploadView's reply. */
public class UploadControllersTest {

	/**
	 * The day as yyyyMMdd, taken once when the class loads; the tests expect it as the day folder
	 * names and as remoteFilePath and fileFolder in replies.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/** A multipart POST of the action with parts given as name, value...; a name "field@file" is a file part. */
	public static MockHttpServletRequest upload(String actionId, Object... parts) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Parts are read as name/value pairs; the i + 1 bound skips a trailing name that has no
		// value instead of reading past the end.
		for (int i = 0; i + 1 < parts.length; i += 2) {
			// Limit -1 keeps an empty trailing piece, so "uploadFile@" gives a file part with an
			// empty filename instead of a plain field, which the empty-upload check relies on.
			String[] name = ((String) parts[i]).split("@", -1);
			// Each part opens with boundary b; only a file part carries a filename and an
			// octet-stream content type, and a blank line separates the headers from the content.
			body.write(("--b\r\nContent-Disposition: form-data; name=\"" + name[0] + "\""
					+ (name.length > 1 ? "; filename=\"" + name[1] + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n").getBytes("UTF-8"));
			// A byte[] value is written as is, so binary content arrives exact; any other value
			// has to be a String, encoded as UTF-8, or the cast throws.
			body.write(parts[i + 1] instanceof byte[] ? (byte[]) parts[i + 1] : ((String) parts[i + 1]).getBytes("UTF-8"));
			// CRLF ends the part content before the next boundary line.
			body.write("\r\n".getBytes());
		}
		// The closing boundary with two trailing dashes is written even when there are no parts,
		// giving a multipart body with no parts at all.
		body.write("--b--\r\n".getBytes());
		// The boundary named here has to match the "b" written into the body above.
		request.setContentType("multipart/form-data; boundary=b");
		request.setContent(body.toByteArray());
		return request;
	}

	/** The JSON in the textarea of UploadView's page. */
	public static String reply(MockHttpServletRequest request) throws Exception {
		String page = text(WebTestSupport.serve(request));
		String start = "<textarea id=\"uploadResponse\">";
		// Assumes the page contains the opening tag; the reply is the text between it and the
		// first closing textarea tag.
		return page.substring(page.indexOf(start) + start.length(), page.indexOf("</textarea>"));
	}

	private static String appKey() throws Exception {
		// Logs on with a new session and returns that session's id, which the upload actions take
		// as the appKey part.
		return logon("jrbuser", "111111", new MockHttpSession()).getId();
	}

	private static String value(String json, String field) {
		// The greedy .* on both sides makes the last occurrence of the field win; if the field is
		// absent nothing matches and the whole JSON comes back unchanged, so a later file lookup
		// fails.
		return json.replaceAll(".*\"" + field + "\":\"([^\"]*)\".*", "$1");
	}

	@Test
	public void uploadRunsTheFlowWithTheStoredFile() throws Exception {
		// nanoTime gives a name unique to this run; the reply echoes the file name and the remark
		// unchanged.
		String name = "a" + System.nanoTime() + ".txt";
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"uploadFile\":\"" + name + "\",\"remark\":\"备注\"}}",
				reply(upload("webUpload", "appKey", appKey(), "remark", "备注", "uploadFile@" + name, "hello")));
	}

	@Test
	public void uploadRefusesOtherTypesLargeFilesPlainRequestsAndNoSession() throws Exception {
		// An .exe name is refused by its type whatever the content.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"文件上传类型有误\",\"cd\":{}}", reply(upload("webUpload", "appKey", appKey(), "uploadFile@a.exe", "MZ")));
		// 3000 characters is more than the 2 KB (2048 bytes) the message names.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"文件上传大小超过[2 KB]限制\",\"cd\":{}}",
				reply(upload("webUpload", "appKey", appKey(), "uploadFile@a.txt", new String(new char[3000]).replace('\0', 'x'))));
		// A plain request with no multipart body is refused with a permission message naming the
		// action.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"webUpload没有文件上传权限\",\"cd\":{}}", reply(WebTestSupport.request("webUpload")));
		// An appKey that is no session id is answered with EBLN1000.
		assertTrue(reply(upload("webUpload", "appKey", "none", "uploadFile@a.txt", "x")).startsWith("{\"ec\":\"EBLN1000\""));
		String name = "s" + System.nanoTime() + ".txt";
		assertTrue(reply(upload("webMultiUpload", "appKey", "none", "uploadFile@" + name, "x")).startsWith("{\"ec\":\"EBLN1000\""));
		// The refused upload leaves nothing in the day folder, so the session is checked before
		// the file is stored.
		assertTrue(!new File(LifeFile.getTempFileRootPath() + "webmulti/" + TODAY + "/" + TODAY, name).exists());
		// With no file part the flow still runs and answers 20000, with an empty uploadFile and
		// the remark echoed.
		assertEquals("{\"ec\":\"20000\",\"em\":\"Invalid input data\",\"cd\":{\"uploadFile\":\"\",\"remark\":\"no file\"}}",
				reply(upload("webUpload", "appKey", appKey(), "remark", "no file")));
	}

	@Test
	public void pictureIsKeptUnderItsOwnerAndTheTempFileDeleted() throws Exception {
		String id = "ID" + System.nanoTime();
		String key = appKey();
		// Files in the temp day folder are counted before and after, to show the temporary copy is
		// removed once the picture is kept.
		File temp = new File(LifeFile.getTempFileRootPath() + "webjrb/" + TODAY);
		int tempFiles = temp.exists() ? temp.list().length : 0;
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"idCard\":\"" + id + "\"}}",
				reply(upload("webPicSave", "appKey", key, "idCard", id, "cardType", "01", "fileFlag", "front", "uploadFile@p.png", "PNG")));
		// Pictures go under upload/pic/ and then folders named by the idCard, cardType and
		// fileFlag values; the unique id means the folder holds only this file.
		File[] kept = new File(LifeFile.getFileRootPath() + "/upload/pic/" + id + "/01/front").listFiles();
		assertEquals(1, kept.length);
		// The stored name is 18 to 20 digits plus the original extension.
		assertTrue(kept[0].getName().matches("\\d{18,20}\\.png"));
		assertArrayEquals("PNG".getBytes(), Files.readAllBytes(kept[0].toPath()));
		assertEquals(tempFiles, temp.exists() ? temp.list().length : 0);
	}

	@Test
	public void pictureNeedsAFileAndAnOwnerInsideTheUploadFolder() throws Exception {
		// Without an idCard the flow answers 20000 and echoes an empty idCard.
		assertEquals("{\"ec\":\"20000\",\"em\":\"Invalid input data\",\"cd\":{\"idCard\":\"\"}}",
				reply(upload("webPicSave", "appKey", appKey(), "cardType", "01", "fileFlag", "front", "uploadFile@p.png", "PNG")));
		// An owner but no file part is refused as an empty upload, with the idCard echoed.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"上传文件为空。\",\"cd\":{\"idCard\":\"1\"}}",
				reply(upload("webPicSave", "appKey", appKey(), "idCard", "1", "cardType", "01", "fileFlag", "front")));
		// An idCard of ../.. would climb out of the pic folder, so the path is refused and the
		// idCard is echoed.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"upload path outside upload directory\",\"cd\":{\"idCard\":\"../..\"}}",
				reply(upload("webPicSave", "appKey", appKey(), "idCard", "../..", "cardType", "01", "fileFlag", "x", "uploadFile@p.png", "PNG")));
	}

	@Test
	public void multiUploadKeepsNamesRenamesClashesAndRenewsTheList() throws Exception {
		String name = "m" + System.nanoTime();
		String key = appKey();
		// TempPathList.path carries a comma-separated list; the reply's TempPathList is x.txt
		// followed by the new file, with y.txt no longer in it.
		String first = reply(upload("webMultiUpload", "appKey", key, "TempPathList.path", "x.txt,y.txt", "uploadFile@" + name + ".txt", "one"));
		// Multi uploads go under webmulti/ and then two TODAY levels, which the reply gives as
		// remoteFilePath and fileFolder.
		String folder = LifeFile.getTempFileRootPath() + "webmulti/" + TODAY + "/" + TODAY;
		assertTrue(first, first.startsWith("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"uploadFile\":\"" + name + ".txt\",\"remoteFilePath\":\"" + TODAY
				+ "\",\"fileFolder\":\"" + TODAY + "\",\"filePath\":\"" + folder + "\""));
		assertTrue(first, first.contains("\"TempPathList\":[{\"path\":\"x.txt\"},{\"path\":\"" + name + ".txt\"}]"));
		// A second upload under the same name leaves the first file in place and stores this one
		// as the name, an underscore and five word characters.
		String second = value(reply(upload("webMultiUpload", "appKey", key, "uploadFile@" + name + ".txt", "two")), "uploadFile");
		assertTrue(second, second.matches(name + "_\\w{5}\\.txt"));
		assertArrayEquals("two".getBytes(), Files.readAllBytes(new File(folder, second).toPath()));
	}

	@Test
	public void noDeadUploadGoesToANewFolder() throws Exception {
		String json = reply(upload("webNoDeadUpload", "appKey", appKey(), "uploadFile@n.txt", "three"));
		String folder = value(json, "fileFolder");
		// The new folder is named by five word characters followed by fourteen digits.
		assertTrue(json, folder.matches("\\w{5}\\d{14}"));
		// filePath is the absolute folder, and the file keeps its own name in it.
		assertArrayEquals("three".getBytes(), Files.readAllBytes(new File(value(json, "filePath"), "n.txt").toPath()));
	}

	@Test
	public void viewUploadCapsPicturesAt2MegabytesOtherFilesAt10() throws Exception {
		// 2 MB plus one byte is over the picture cap for a .png name; the same size under a .txt
		// name is under the cap for other files and is stored.
		String json = reply(upload("webViewUpload", "appKey", appKey(), "uploadFile@v.png", new byte[2 * 1024 * 1024 + 1]));
		assertEquals("{\"ec\":\"fileError\",\"em\":\"v.png 过大，图片最大只能支持2M\",\"cd\":{}}", json);
		json = reply(upload("webViewUpload", "appKey", appKey(), "uploadFile@v.txt", new byte[2 * 1024 * 1024 + 1]));
		assertTrue(json, json.startsWith("{\"ec\":\"0\"") && json.contains("\"uploadFile\":\"v.txt\""));
	}

	@Test
	public void viewUploadKeepsBothFilesOfOneName() throws Exception {
		// Two file parts with one name: the first keeps w.txt, the second is stored under the
		// renamed uploadFile the reply gives.
		String json = reply(upload("webViewUpload", "appKey", appKey(), "uploadFile@w.txt", "one", "uploadFile@w.txt", "two"));
		assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(value(json, "filePath"), "w.txt").toPath()));
		assertArrayEquals("two".getBytes(), Files.readAllBytes(new File(value(json, "filePath"), value(json, "uploadFile")).toPath()));
	}

	@Test
	public void singleUploadChecksPictureContentAndGivesThePathFromUpload() throws Exception {
		// These png bytes pass the picture content check that the text content under a .png name,
		// further down, fails.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0 };
		String json = reply(upload("webSingleUpload", "appKey", appKey(), "uploadFile@s" + System.nanoTime() + ".png", png));
		// Here filePath is relative: upload/ and then two TODAY levels.
		assertTrue(json, json.contains("\"filePath\":\"upload/" + TODAY + "/" + TODAY + "\",\"fileName\":\"s"));
		assertEquals("{\"ec\":\"fileError\",\"em\":\"非法图片\",\"cd\":{}}", reply(upload("webSingleUpload", "appKey", appKey(), "uploadFile@s.png", "text")));
		// With no file part this action still answers 0.
		assertTrue(reply(upload("webSingleUpload", "appKey", appKey(), "remark", "no file")).startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void pictureViewUploadGivesTheStoredPathAndDataSource() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0 };
		String json = reply(upload("webPicViewUpload", "appKey", appKey(), "uploadFile@c.png", png));
		assertTrue(json, json.contains("\"dataSourceName\":\"ebank_ds\""));
		// picPath is the full path of the stored picture, and its bytes equal those sent.
		assertArrayEquals(png, Files.readAllBytes(new File(value(json, "picPath")).toPath()));
		// PDF content under a .png name is refused because the content does not match the type.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"上传文件类型与内容不一致\",\"cd\":{}}", reply(upload("webPicViewUpload", "appKey", appKey(), "uploadFile@c.png", "%PDF-1.4 x")));
	}

	/** The upload with the picture code of its HTTP session, or with that code and a character more. */
	private static String uploadWithCode(boolean right, String actionId, Object... parts) throws Exception {
		// A new session holds the picture code, and the request is given the same session so the
		// action can compare checkCode against it.
		MockHttpSession http = new MockHttpSession();
		Object[] all = new Object[parts.length + 2];
		all[0] = "checkCode";
		// Appending x gives a wrong code that differs only by its last character.
		all[1] = WebTestSupport.pictureCode(http) + (right ? "" : "x");
		// checkCode goes first, then the caller's parts in order.
		System.arraycopy(parts, 0, all, 2, parts.length);
		MockHttpServletRequest request = upload(actionId, all);
		request.setSession(http);
		return reply(request);
	}

	@Test
	public void uploadWithAPictureCodeNeedsTheCodeOfItsPicture() throws Exception {
		String refused = "{\"ec\":\"EBLN5006\",\"em\":\"验证码输入有误，请重新输入验证码\",\"cd\":{}}";
		// fcf_attpath is the full path of the stored file.
		String json = uploadWithCode(true, "webPictureUpload", "uploadFile@c.txt", "five");
		assertArrayEquals("five".getBytes(), Files.readAllBytes(new File(value(json, "fcf_attpath")).toPath()));
		assertEquals(refused, uploadWithCode(false, "webPictureUpload", "uploadFile@c.txt", "five"));
		String name = "c" + System.nanoTime() + ".txt";
		// webMultiUpload also checks checkCode: with the right code the file is stored under its
		// own name in filePath, and a wrong code gets the same EBLN5006 reply.
		json = uploadWithCode(true, "webMultiUpload", "appKey", appKey(), "uploadFile@" + name, "six");
		assertArrayEquals("six".getBytes(), Files.readAllBytes(new File(value(json, "filePath"), name).toPath()));
		assertEquals(refused, uploadWithCode(false, "webMultiUpload", "appKey", appKey(), "uploadFile@" + name, "six"));
	}

	@Test
	public void pictureUploadNeedsNoSessionAndForgetsEarlierErrors() throws Exception {
		// 1024001 bytes is over the 1M picture limit the message names.
		assertEquals("{\"ec\":\"fileError\",\"em\":\"q.png 过大，图片最大只能支持1M\",\"cd\":{}}", reply(upload("webPictureUpload", "uploadFile@q.png", new byte[1024001])));
		// No appKey is sent, since this action runs without a logged-on session.
		String json = reply(upload("webPictureUpload", "uploadFile@q.txt", "four"));
		assertTrue(json, json.startsWith("{\"ec\":\"0\""));
		assertArrayEquals("four".getBytes(), Files.readAllBytes(new File(value(json, "fcf_attpath")).toPath()));
		// a request without a file has no picture path, not the one of the request before
		json = reply(upload("webPictureUpload", "remark", "no file"));
		assertTrue(json, json.startsWith("{\"ec\":\"0\"") && !json.contains("q.txt"));
		// A file part with an empty filename and no content is refused as an empty upload.
		assertEquals("{\"ec\":\"EBLN0000\",\"em\":\"上传文件为空。\",\"cd\":{}}", reply(upload("webPictureUpload", "uploadFile@", "")));
	}
}
