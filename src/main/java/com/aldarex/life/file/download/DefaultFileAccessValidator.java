/*
 * Decides whether a requested file may be downloaded by resolving both the configured
 * fileDownloadPath setting and the requested path to canonical form, then requiring the file to be
 * the root itself or to lie beneath it. A failure to resolve either path is logged and reported as
 * FileAccessDeniedException, the same as a path outside the root.
 */
package com.aldarex.life.file.download;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.FileAccessDeniedException;

import java.io.File;
import java.io.IOException;

/**
 * 默认文件访问校验：文件须位于下载根目录下
 */
public class DefaultFileAccessValidator implements FileAccessValidator {
	
	public void validate(String filePath, Context sessionContext) throws FileAccessDeniedException {
		String downloadRootDir = LifeStandard.getSelfDefineSettingsValue("fileDownloadPath");
		try {
			downloadRootDir = new File(downloadRootDir).getCanonicalPath();
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件访问权限不足", e);
			throw new FileAccessDeniedException(e);
		}
		
		String canonicalPath;
		try {
			canonicalPath = new File(filePath).getCanonicalPath();
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件访问权限不足", e);
			throw new FileAccessDeniedException(e);
		}
		
		// Appending the separator stops sibling directories from matching: with root /data/dl, the
		// path /data/dl2/a.csv fails the prefix /data/dl/, while /data/dl/x/a.csv passes.
		String rootPrefix = downloadRootDir.endsWith(File.separator) ? downloadRootDir : downloadRootDir + File.separator;
		if (!canonicalPath.equals(downloadRootDir) && !canonicalPath.startsWith(rootPrefix)) {
			throw new FileAccessDeniedException();
		}
	}

}
