/*
 * Turns an uploaded batch file into records in the context. The configured context entry gives the
 * upload's temporary path, and the file type chooses a parser from the factory. The parser returns
 * a summary, which writes its records into the context under the configured collection name.
 */
package com.aldarex.life.sujrb.file.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.parser.BatchFileParserInterface;
import com.aldarex.life.sujrb.file.parser.BatchPayParserFactory;

/**
 * <p>
 * 解析文件为List放入context的Action
 * </p>
 */
public class BatchFileParseAction extends LifeAction {

  /** 上传文件的填充值 */
  private String uploadFile;

  /** 批量填充值到context的队列名 */
  private String iCollName;

  /** 保存在session中的批量业务类型 */
  private String batchType;

  /**
   * Returns "0" once the records are in the context. uploadFile and iCollName must be set first,
   * since they name the context entries that are read and written.
   */
  public String execute(Context context) throws TranFailException {

    try {
      //获取解析的文件名
      String filePathName = ((GENEMultipartFile) context.get(uploadFile)).getTempFileName();
      //获取批量文件的格式
      String fileType = LifeFile.getFileType(filePathName);
      //根据文件格式取得合适的解析类
      BatchFileParserInterface parser = BatchPayParserFactory.createParser(fileType, context);
      //解析批量文件
      BatchFileSummary summary = parser.parseFromFile(filePathName);
      //将解析后的文件记录放入context
      summary.fillIntoContext(context, iCollName);

      return "0";
    } catch (TranFailException tran) {
      // Only TranFailException is translated here. The rethrown exception keeps the error code but
      // replaces the message with that code's display text for the language stored under
      // TEntity.language.
      Trace.logError("LifeAction", "解析代发文件异常", tran);
      throw new TranFailException(tran.getErrorCode(), LifeStandard
          .getErrorInfo(tran.getErrorCode(), (String) context.get(TEntity.language)).getShowMsg());
    }
  }

  /**
   * 设置上传文件的填充值
   * 
   * @param uploadFile
   *          上传文件的填充值
   */
  public void setUploadFile(String uploadFile) {

    this.uploadFile = uploadFile;
  }

  /**
   * 设置批量填充值到context的队列名
   * 
   * @param iCollName
   *          批量填充值到context的队列名
   */
  public void setICollName(String iCollName) {

    this.iCollName = iCollName;
  }

  /**
   * 设置 保存在session中的批量业务类型
   * 
   * @param batchType
   *          保存在session中的批量业务类型
   */
  public void setBatchType(String batchType) {

    this.batchType = batchType;
  }

}
