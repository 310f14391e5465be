/*
 * Static file helpers. The download and upload root paths are read from self-defined settings on
 * each call, and directories are created on demand. Text files are written or read whole with an
 * optional encoding, and any IOException is logged and rethrown as TranFailException EBLN0000.
 */
package com.aldarex.life.file;

import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件处理公共方法：文件根目录、建目录、文本文件读写、文件类型
 */
public class LifeFile {

	/** 目录分隔符 */
	public static final String DIR_SEPARATOR = File.separator;

	/** 换行符 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private LifeFile() {
	}

	/**
	 * 临时文件(下载)根目录，取自定义设置tempDownloadDir，以目录分隔符结尾
	 */
	public static String getTempFileRootPath() {
		return LifeStandard.getSelfDefineSettingsValue(LifeConstants.SETTINGS_DOWNLOAD_ROOT);
	}

	/**
	 * 文件(上传)根目录，取自定义设置fileRootPath，以目录分隔符结尾
	 */
	public static String getFileRootPath() {
		return LifeStandard.getSelfDefineSettingsValue(LifeConstants.SETTINGS_FILE_ROOT);
	}

	/**
	 * 创建多级目录，已存在时不做处理
	 */
	public static void makeMultiDirectory(String path) {
		File folder = new File(path);
		// mkdirs runs only when the path is missing; a failure is logged as a warning, not thrown,
		// so a later write into the folder is where the error surfaces.
		if (!folder.exists() && !folder.mkdirs()) {
			Trace.logWarning("LifeFile", "目录[" + path + "]创建失败");
		}
	}

	/**
	 * 在rootPath下创建多级目录folder
	 */
	public static void makeMultiDirectory(String rootPath, String folder) {
		// Plain concatenation, so rootPath needs its trailing separator: "/data/" with "a/b" gives
		// "/data/a/b", while "/data" would give "/dataa/b".
		makeMultiDirectory(rootPath + folder);
	}

	/**
	 * 将字符串写入文件，encoding为null时用系统默认编码
	 */
	public static void writeStringToFile(String fileName, String text, String encoding, boolean append) throws TranFailException {
		// append false truncates an existing file; try-with-resources closes the stream even when
		// the write fails.
		try (FileOutputStream out = new FileOutputStream(fileName, append)) {
			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException, so it ends in the same TranFailException.
			out.write(encoding == null ? text.getBytes() : text.getBytes(encoding));
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件[" + fileName + "]写入失败", e);
			throw new TranFailException("EBLN0000", "文件写入失败", e);
		}
	}

	/**
	 * 按系统默认编码读取文本文件
	 */
	public static String readTextFileToString(String fileName) throws TranFailException {
		return readTextFileToString(fileName, null);
	}

	/**
	 * 按指定编码读取文本文件，encoding为null时用系统默认编码
	 */
	public static String readTextFileToString(String fileName, String encoding) throws TranFailException {
		try {
			byte[] content = Files.readAllBytes(new File(fileName).toPath());
			return encoding == null ? new String(content) : new String(content, encoding);
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件[" + fileName + "]读取失败", e);
			throw new TranFailException("EBLN0000", "文件读取失败", e);
		}
	}

	/**
	 * 文件类型，即最后一个"."之后的扩展名，如"a.b.csv"为"csv"；没有扩展名时为""
	 */
	public static String getFileType(String fileName) {
		int pos = fileName.lastIndexOf('.');
		// A name without a dot, such as "README", gives "", and a trailing dot as in "a." also
		// gives "".
		return pos < 0 ? "" : fileName.substring(pos + 1);
	}
}
