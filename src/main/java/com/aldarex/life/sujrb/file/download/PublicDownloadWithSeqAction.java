/*
 * Writes a list of records from the context to a new download file and stores the file's path in
 * the context under downloadFile. The setters split "||"-separated configuration strings into the
 * field, format and title lists. execute reads the records and the file type, gets a writer of
 * that type from the factory, translates the titles, and passes everything to the writer.
 */
package com.aldarex.life.sujrb.file.download;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.CommonParserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * 针对context中的记录列表,输出到指定文件的通用文件转换类.
 * <p>
 * 相关参数:<br>
 * iCollName 业务数据队列名<br>
 * titles 输出的标题<br>
 * outputFields 输出的字段<br>
 * outputFormats 输出的格式<br>
 * fileTypeField标识当前文件的输出类型
 * <p>
 * Context参数：<br>
 * downloadFile 生成文件的路径
 */
public class PublicDownloadWithSeqAction extends LifeAction {

  /**
   * StringTokenizer treats each character of this string as a delimiter. A single "|" therefore
   * also splits a value, and empty pieces between separators are dropped.
   */
  private static final String FIELD_SEPERATOR = "||";

  // 输出的Fields,格式为"customerId||myName..."
  private List outputFields;

  // 输出的Formats,格式为"C||S..."
  private List outputFormats;

  // 输出的标题
  private List titles;

  // 业务数据队列名
  private String iCollName;

  // 文件格式的Field
  protected String fileTypeField;

  // 字符编码
  protected String encoding;

  // 是否流水号标识
  private String seqFlag;

  public String execute(Context ctx) throws GENEException {

    ctx.terminate();
    List recordList = initFromContext(ctx, iCollName);

    // The file type is read from the context entry named by fileTypeField. It both chooses the
    // writer and becomes the file extension.
    String fileType = (String) ctx.get(fileTypeField);

    CommonFileParserInterface parser = CommonParserFactory.createParser(fileType);

    String fileName = getFileName(fileType);

    String language = getLanguage(ctx); // 当前会话语言

    List titlesI18N = new ArrayList();
    // Titles are resource keys, and each is replaced by its display text for the session language.
    // With no titles configured, an empty list is passed.
    if (titles != null) {
      for (int i = 0; i < titles.size(); i++) {
        titlesI18N.add(LifeStandard.getResouceDisplayAt((String) titles.get(i), language));
      }
    }

    // 流水号标识 使用
    boolean seqNoFlag;
    // Only the exact string "1" turns on the sequence column; null or any other value leaves it
    // off.
    if (StringUtils.equals(seqFlag, "1")) {
      seqNoFlag = true;
    } else {
      seqNoFlag = false;
    }

    parser.writeToFile(titlesI18N, recordList, outputFields, outputFormats, fileName, encoding, seqNoFlag);

    ctx.put("downloadFile", fileName);

    return "0";
  }

  private String getLanguage(Context context) {

    if (context == null) {
      return null;
    }

    String language = null;
    try {
      // Any GENEException here is swallowed, so the titles are then looked up with a null
      // language.
      language = (String) context.getDataValue("session_language");
    } catch (GENEException e) {
      // 如果取不到值，把语言设置为null。
      language = null;
    }

    return language;
  }

  /**
   * 得到文件名
   */
  protected String getFileName(String fileType) throws TranFailException {

    String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");

    // rootPath and folder are joined without adding a separator, so tempDownloadDir must end with
    // one. The day folder is created before the name is returned.
    String folder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;

    LifeFile.makeMultiDirectory(rootPath, folder);

    // Example: a server time of 143005123, a random 42 and type xls give 14300512342.xls. The
    // random part runs from 0 to 999 without padding, so name lengths vary.
    String fileName = LifeStandard.getServerTime("HHmmssSSS") + new Random().nextInt(1000) + '.' + fileType;

    return rootPath + folder + fileName;
  }

  public List initFromContext(Map context, String iCollName) throws TranFailException {

    List recordList = new ArrayList();

    // The entry must exist and hold a List of Maps. The result is a new list that refers to the
    // same record maps.
    List list = (List) context.get(iCollName);
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      Map kcoll = (Map) iterator.next();
      recordList.add(kcoll);
    }

    return recordList;
  }

  /**
   * 原来的Fields 格式为：“customerId||myName||....”
   */
  @SuppressWarnings("unchecked")
  public void setOutputFields(String outputFields) {

    List result = new ArrayList();

    // For example " customerId || myName " yields [customerId, myName], with each token trimmed.
    StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
    while (toke.hasMoreElements()) {
      String input = ((String) toke.nextElement()).trim();
      result.add(input);
    }
    this.outputFields = result;
  }

  /**
   * 原来的outputFormats 格式为：“C||S||....”
   */
  @SuppressWarnings("unchecked")
  public void setOutputFormats(String outputFormats) {

    List result = new ArrayList();

    StringTokenizer toke = new StringTokenizer(outputFormats, FIELD_SEPERATOR);
    while (toke.hasMoreElements()) {
      String input = ((String) toke.nextElement()).trim();
      result.add(input);
    }
    this.outputFormats = result;
  }

  /**
   * 导出文件的标题<br>
   */
  @SuppressWarnings("unchecked")
  public void setTitles(String titles) {

    List title = new ArrayList();

    StringTokenizer toke = new StringTokenizer(titles, FIELD_SEPERATOR);
    while (toke.hasMoreElements()) {
      String input = ((String) toke.nextElement()).trim();
      title.add(input);
    }
    this.titles = title;
  }

  /**
   * 业务数据队列名
   */
  public void setICollName(String collName) {

    this.iCollName = collName;
  }

  /**
   * 文件格式的Field
   */
  public void setFileTypeField(String fileTypeField) {

    this.fileTypeField = fileTypeField;
  }

  /**
   * 字符编码
   */
  public void setEncoding(String encoding) {

    this.encoding = encoding;
  }

  /**
   * 是否流水号标识
   */
  public void setSeqFlag(String seqFlag) {

    this.seqFlag = seqFlag;
  }

}
