/*
 * Contract for download access checks: return normally to allow the file, throw
 * FileAccessDeniedException to refuse it.
 */
package com.aldarex.life.file.download;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.FileAccessDeniedException;

/**
 * 文件下载权限验证接口
 */
public interface FileAccessValidator {
	public void validate(String filePath, Context sessionContext) throws FileAccessDeniedException;
}
