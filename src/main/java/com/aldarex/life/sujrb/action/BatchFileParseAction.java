/*
 * Chooses a parser for an uploaded batch file and loads the parsed records into the context.
 * execute reads the file path from the context entry named by uploadFile, then reads the entry
 * named by batchType. The values "5" through "16" each select one fixed parser class; any other
 * value falls back to BatchPayParserFactory, which is given the file type taken from the path. The
 * chosen parser's parseFromFile returns a BatchFileSummary, which fills the collection named by
 * iCollName.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.parser.BankOrganizationDataDetailImport;
import com.aldarex.life.sujrb.file.parser.BatchCompanyBaseInfoDetail;
import com.aldarex.life.sujrb.file.parser.BatchCompanyInfo;
import com.aldarex.life.sujrb.file.parser.BatchCompanyInfoDetail;
import com.aldarex.life.sujrb.file.parser.BatchCompanyQualificationDetailImport;
import com.aldarex.life.sujrb.file.parser.BatchFileParserInterface;
import com.aldarex.life.sujrb.file.parser.BatchFinancialDataDetailImport;
import com.aldarex.life.sujrb.file.parser.BatchPayParserFactory;
import com.aldarex.life.sujrb.file.parser.BatchRFKDDataDetailImport;
import com.aldarex.life.sujrb.file.parser.BatchReqInfoForDebts;
import com.aldarex.life.sujrb.file.parser.BatchReqInfoForEquity;
import com.aldarex.life.sujrb.file.parser.BatchSKDDataDetailImport;
import com.aldarex.life.sujrb.file.parser.BatchSkdInfo;
import com.aldarex.life.sujrb.file.parser.NotBankOrganizationDataDetailImport;

/**
 * @description: 上传文件识别类型并解析
 * @gene.method className="BatchFileParseAction" methodDescription="上传批量文件识别类型并解析"
 *  @gene.arg name="uploadFile" argumentType="java.lang.String"
 *    argumentChineseName="上传文件名" mandatory="true" defaultValue="uploadFile"
 *    argumentDescription="需要解析的文件"
 *  @gene.arg name="iCollName" argumentType="java.lang.String"
 *    argumentChineseName="集合名称" mandatory="true" defaultValue="processData"
 *    argumentDescription="解析后获取集合数据存放的集合"
 *    @gene.arg name="batchType" argumentType="java.lang.String" argumentChineseName="批量类型" mandatory="true" defaultValue="1"
 *    argumentDescription="1代发,2代收,3代发(无账号)"
 */
public class BatchFileParseAction extends LifeAction {
	/**
	 * 上传文件名
	 */
	private String uploadFile;
	
	/**
	 * 集合名称
	 */
	private String iCollName;
	
	/**
	 * Holds a context key, not the type itself; execute looks up the batch type value under this
	 * key.
	 */
	private String batchType;

	public String execute(Context context) throws TranFailException {
		BatchFileParserInterface parser = null;
		BatchFileSummary summary = null;
		try {
			String filePathName = (String) context.get(uploadFile);
			String fileType = LifeFile.getFileType(filePathName); 
			// The value under batchType is fetched again for each comparison; a null value throws
			// NullPointerException on this first equals, before any parser is chosen.
			if (context.get(batchType).equals("5")) {
				parser = new BatchSkdInfo();
			} else if (context.get(batchType).equals("6")) {
				//企业信息上传
				parser = new BatchCompanyInfo();
			} else if (context.get(batchType).equals("7")) {
				//企业明细信息解析
				parser = new BatchCompanyInfoDetail();
			} else if (context.get(batchType).equals("8")) {
				//企业债务融资解析
				parser = new BatchReqInfoForDebts();
			} else if (context.get(batchType).equals("9")) {
				//企业股权融资解析
				parser = new BatchReqInfoForEquity();
			} else if (context.get(batchType).equals("10")) {
				//企业基本信息解析
				parser = new BatchCompanyBaseInfoDetail();
			} else if (context.get(batchType).equals("11")) {
				//商业银行数据明细导入解析
				parser = new BankOrganizationDataDetailImport();
			} else if (context.get(batchType).equals("12")) {
				//非商业银行数据明细导入解析
				parser = new NotBankOrganizationDataDetailImport();
			} else if (context.get(batchType).equals("13")) {
				parser = new BatchRFKDDataDetailImport();
			} else if (context.get(batchType).equals("14")) {
				parser = new BatchSKDDataDetailImport();
			} else if (context.get(batchType).equals("15")) {
				//企业资质信息明细导入解析
				parser = new BatchCompanyQualificationDetailImport();
			}else if (context.get(batchType).equals("16")) {
				//企业财务信息明细导入解析
				parser = new BatchFinancialDataDetailImport();
			}else {
				// Reached for every batchType value outside "5" to "16", including the "1", "2"
				// and "3" listed for this argument; the factory receives the file type and the
				// whole context.
				parser = BatchPayParserFactory.createParser(fileType,context);
			}
			// The summary writes its records into the context under iCollName only after parsing
			// has finished.
			summary = parser.parseFromFile(filePathName);
			summary.fillIntoContext(context, this.iCollName);
		} catch (TranFailException e) {
			// Only TranFailException is caught, logged and rethrown; unchecked exceptions pass
			// through without this log entry.
			Trace.logError("LifeAction", "解析文件异常", e);
			throw e;
		}
		// Failures leave by exception, so "0" is the only return value.
		return "0";
		
	}

	/**
	 * 设置上传文件名
	 * @param uploadFile 
	 */
	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * 设置集合名称
	 * @param iCollName 
	 */
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	public void setBatchType(String batchType) {
		this.batchType = batchType;
	}

}
