/*
 * Checks an uploaded file's content against its claimed extension with hutool's FileTypeUtil,
 * reading from the file item's own stream, which is closed afterwards.
 */
package com.aldarex.life.mvc.upload;

import cn.hutool.core.io.FileTypeUtil;

import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * 根据文件内容检查文件类型与后缀名是否一致
 */
public class VerifyFileType {

	private VerifyFileType() {
	}

	/**
	 * 文件头可识别时(如jpg、png、pdf、zip、exe)其类型须与后缀一致，docx/xlsx等按后缀区分；
	 * 文件头不可识别时(如txt、csv)以后缀为准。读取失败返回false。
	 * 
	 * @param item 上传的文件
	 * @param fileType 小写的后缀名
	 */
	public static boolean getFileType(FileItem item, String fileType) {
		try (InputStream in = item.getInputStream()) {
			String type = FileTypeUtil.getType(in, "file." + fileType);
			// Exact match only, with one alias: a claimed jpeg whose header is detected as jpg is
			// accepted.
			return fileType.equals(type) || ("jpeg".equals(fileType) && "jpg".equals(type));
		} catch (Exception e) {
			return false;
		}
	}
}
