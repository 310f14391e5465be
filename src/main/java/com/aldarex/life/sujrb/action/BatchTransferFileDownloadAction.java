/*
 * Writes a collection from the context to a downloadable file and records the file's path. execute
 * builds a BatchPaySummary from the collection named by iCollName and reads the file type from the
 * context field named by fileTypeField. It gets a writer for that type from BatchPayParserFactory
 * and writes the summary, in the configured encoding, to a path made by getFileName. The path is
 * stored in the context as "downloadFile" for a later download step.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchPaySummary;
import com.aldarex.life.sujrb.file.parser.BatchFileParserInterface;
import com.aldarex.life.sujrb.file.parser.BatchPayParserFactory;

import java.util.Random;

/**
 * @description: 代发/下载文件方法
 * @gene.method className="BatchTransferFileDownloadAction"
 *              methodDescription="代发/下载文件方法"
 * @gene.arg name="iCollName" argumentType="java.lang.String"
 *           defaultValue="payList" argumentChineseName="集合名称" mandatory="true"
 *           argumentDescription="要下载的数据放置的集合名称(集合内元素顺序与文件中一致)"
 * @gene.variable name="downloadFile" variableType="java.lang.String"
 *                variableChineseName="待下载文件名"
 *                description="下载的文件路径名,之后可以直接调用下载到客户端"
 * @gene.arg name="type" argumentType="java.lang.String" argumentChineseName="文件格式"
 *           mandatory="true" defaultValue="txt"
 *           argumentDescription="网银代发,默认格式:信用社格式" />
 * @gene.arg name="encoding" argumentType="java.lang.String"
 *           argumentChineseName="文件下载字符编码" defaultValue="GBK" mandatory="true"
 *           argumentDescription="如GBK,UTF-8" />
 */
public class BatchTransferFileDownloadAction extends LifeAction {

	/**
	 * 集合名称
	 */
	private String iCollName;

	/**
	 * 文件格式
	 */
	private String type;
	
	/**
	 * 输出的文件类型所在的字段名
	 */
	private String fileTypeField;
	
	/**
	 * 输出文件的字符编码
	 */
	private String encoding;
	
	public String execute(Context context) throws GENEException {
		try {
			// 根据集合建立summary
			BatchFileSummary summary = new BatchPaySummary();
			summary.initFromContext(context, this.iCollName);
			// The value under fileTypeField serves both to choose the writer and, in getFileName,
			// as the file extension.
			String fileType = (String) context.get(this.fileTypeField);
			BatchFileParserInterface parser = BatchPayParserFactory.createParser(fileType);
			String filePathName = getFileName(fileType);
			parser.writeToFile(summary, filePathName, this.encoding);


			// 设置返回值
			context.put("downloadFile", filePathName);

		} catch (GENEException e) {
			// A GENEException from building the summary, creating the path or writing the file is
			// logged and rethrown unchanged.
			Trace.logError("LifeAction", "解析代发文件异常", e);
			throw e;
		}
		return "0";
	}

	/**
	 * 获取文件所在路径名 文件在日期目录下，文件名为时分秒毫秒（9位:HHmmssSSS）+1000以内随机数 文件存在tempDownloadDir的配置路径下
	 * 
	 * @return 文件所在路径名 (路径名+文件名)
	 * @exception TranFailException
	 */
	public String getFileName(String fileType) throws TranFailException {
		// 存放文件目录
		String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
		// 文件在日期目录下，文件名为时分秒毫秒（9位:HHmmssSSS）+1000以内随机数
		String folder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
		// The yyyyMMdd folder is created under rootPath before the name is built, so the writer
		// has a directory to write into. No separator is added between rootPath and folder, so any
		// separator there has to come from the configured value.
		LifeFile.makeMultiDirectory(rootPath, folder);
		// The random part is 0 to 999 with no zero padding, so names vary in length; for example
		// time 140305123, random 42 and type "txt" give "14030512342.txt".
		String fileName = LifeStandard.getServerTime("HHmmssSSS") + new Random().nextInt(1000) + "." + fileType;
		return rootPath + folder + fileName;
	}

	/**
	 * 设置集合名称
	 * 
	 * @param collName
	 */
	public void setICollName(String collName) {
		this.iCollName = collName;
	}

	/**
	 * 设置文件格式类型
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * 设置文件类型存储的field
	 * 
	 * @param fileTypeField
	 */
	public void setFileTypeField(String fileTypeField) {
		this.fileTypeField = fileTypeField;
	}
	
	/**
	 * 设置字符编码
	 * 
	 * @param encoding
	 */

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
