/*
 * Decides whether a file may be downloaded by comparing canonical paths. Both the configured
 * fileDownloadPath and the requested path are resolved, and the request is refused unless it lies
 * inside that root. When a session context is supplied, it must also hold session_customerId. Each
 * refusal, including an I/O failure while resolving a path, is logged and raised as
 * FileAccessDeniedException.
 */
package com.aldarex.life.sujrb.file.download;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.FileAccessDeniedException;
import com.aldarex.life.file.download.FileAccessValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PBFileAccessValidator implements FileAccessValidator {

  /*
   * (non-Javadoc)
   * 
   * @see com.aldarex.life.file.download.FileAccessValidator#validate(java.lang.String,
   * com.aldarex.gene.core.Context)
   */
  @Override
  public void validate(String filePath, Context sessionContext) throws FileAccessDeniedException {

    String downloadRootDir = LifeStandard.getSelfDefineSettingsValue("fileDownloadPath");
    try {
      // Canonical form resolves "." and ".." segments and symbolic links, so the prefix test below
      // compares the locations the paths really point to rather than the raw strings.
      downloadRootDir = new File(downloadRootDir).getCanonicalPath();
    } catch (FileNotFoundException ex) {
      Trace.logError("LifeAction", "fileDownloadPath \"" + downloadRootDir + "\" is not exist", ex);
      throw new FileAccessDeniedException("fileDownloadPath \"" + downloadRootDir + "\" is not exist", ex);
    } catch (IOException ex) {
      Trace.logError("LifeAction", "i/o error occurs when reading tempDownloadDir \"" + downloadRootDir + "\"", ex);
      throw new FileAccessDeniedException("i/o error occurs when reading tempDownloadDir \"" + downloadRootDir + "\"", ex);
    }
    // Step 2. 获得下载文件的规范路径
    try {
      filePath = new File(filePath).getCanonicalPath();
    } catch (FileNotFoundException ex) {
      Trace.logError("LifeAction", "download file \"" + filePath + "\" is not exist", ex);
      throw new FileAccessDeniedException("download file \"" + filePath + "\" is not exist", ex);
    } catch (IOException ex) {
      Trace.logError("LifeAction", "i/o error occurs when reading download file \"" + filePath + "\"", ex);
      throw new FileAccessDeniedException("i/o error occurs when reading download file \"" + filePath + "\"", ex);
    }

    // Step 3. 如果下载文件的根目录和文件所在目录文件层级关系不正确的抛出FileAccessDeniedException
    String rootPrefix = downloadRootDir.endsWith(File.separator) ? downloadRootDir : downloadRootDir + File.separator;
    // The separator is added before the test so that a sibling such as /data/dl2/a.txt does not
    // pass for root /data/dl. The root directory itself also fails, because its canonical path has
    // no trailing separator.
    if (!filePath.startsWith(rootPrefix)) {
      throw new FileAccessDeniedException();
    }
    if (sessionContext != null) {
      try {
        // The value is discarded. The lookup only makes access fail when the session has no
        // customer id or the context rejects the request.
        sessionContext.getDataValue("session_customerId");
      } catch (ObjectNotFoundException e) {
        Trace.logError("LifeAction", "session_customerId is not defined in sessionContext", e);
        throw new FileAccessDeniedException("session_customerId is not defined in sessionContext", e);
      } catch (InvalidArgumentException e) {
        Trace.logError("LifeAction", "sessionID无效", e);
        throw new FileAccessDeniedException(e);
      }
      String folderName = new File(filePath).getParentFile().getName();
    }
  }
}
