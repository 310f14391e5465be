package com.aldarex.life.sujrb.file;

import com.aldarex.life.exception.TranFailException;

/**
 * 文件解析常量.
 */
public class FileConstants {

	/** 文件类型--csv */
	public static final String FILE_TYPE_CSV = "csv";
	
	/** 文件类型--xml */
	public static final String FILE_TYPE_XML = "xml";
	
	/** 文件类型--xls */
	public static final String FILE_TYPE_XLS = "xls";

	/** 文件类型--pdf */
	public static final String FILE_TYPE_PDF = "pdf";

	/** 文件类型--txt */
	public static final String FILE_TYPE_TXT = "txt";

	/** 文件路径名称域*/
	public static final String FILE_PATHNAME_FIELD = "filePathName";

	/** 文件格式错误 */
	public static final TranFailException EXCEPTION_WRONG_TYPE = new TranFailException(
			"EBCB0501", "文件格式错误", false);

	/** 提交文件中总笔数或总金额和明细不符*/
	public static final TranFailException EXCEPTION_VALIDATE_FAIL = new TranFailException(
			"EBCB0502", "提交文件中总笔数或总金额和明细不符", false);
	
	/** 文件解析失败*/
	public static final TranFailException EXCEPTION_PARSE_FAIL = new TranFailException(
			"EBCB0504", "文件解析失败", false);

	/**----------------------------------公共字段常量----------------------------------**/
	/** 总笔数*/
	public static final String PUBLIC_RECORD_NUMBER = "totalNumber";
	
	/** 总金额*/
	public static final String PUBLIC_RECORD_SUM = "totalAmount"; 
	
	/**----------------------------------批量付款----------------------------------**/
	/* 付款批量文件各字段中文名称：
	 * 付款账号(payAccount)
     * 账号类型(accountType),
     * 客户别名(customerAccountName), 
     * 付款账号名称(payAccountName), 
     * 收款账号(recAccount), 
     * 收款账号名称(recAccountName), 
     * 收款账号开户行(recAccountOpenBank), 
     * 收款账号开户行地址(accountOpenNode),
     * 收款账号审核时联行号(rcvNode)
     * 币种(currencyType), 
     * 付款金额(payAmount), 
     * 收款账号银行类别(recBankType), 
     * 交易类型(tranType),
     * 联行号(unionBankNo), 
     * 汇款方式(rmtType),
     * 汇款去向(transferTowardType), 
     * 汇款渠道(tranChannel), 
     * 付款用途(payUse), 
     * 付款备注(payRem),
     * 收款人通知(noticeRcv), 
     * 收款人手机通知(rcvPhone),
     * 收款人邮箱通知(rcvEmail),
	 * 付款行(payBank)
	 * 付款行行号(payBankNo)
     * */
	
	/** 付款账号*/
	public static final String BATCH_RECORD_PAY_ACCOUNT = "payAccount"; 
	
	/** 账号类型*/
	public static final String BATCH_RECORD_PAY_ACCOUNT_TYPE = "accountType";
	
	/** 客户别名*/
	public static final String BATCH_RECORD_CUSTOMER_ACCOUNT_NAME = "customerAccountName";
	
	/** 付款账号名称*/
	public static final String BATCH_RECORD_PAY_ACCOUNT_NAME = "payAccountName";
	
	/** 收款账号*/
	public static final String BATCH_RECORD_REC_ACCOUNT = "recAccount";
	
	/** 收款账号名称*/
	public static final String BATCH_RECORD_REC_ACCOUNT_NAME = "recAccountName";
	
	/** 收款账号开户行*/
	public static final String BATCH_RECORD_REC_ACCOUNT_BANK = "recAccountOpenBank";
	
	/** 收款账号开户行地址*/
	public static final String BATCH_RECORD_REC_ACCOUNT_OPEN_NODE = "accountOpenNode";
	
	/** 收款账号审核时联行号*/
	public static final String BATCH_RECORD_REC_RCVNODE = "rcvNode";

	/** 币种*/
	public static final String BATCH_RECORD_CURRENCY = "currencyType";
	
	/** 付款金额*/
	public static final String BATCH_RECORD_AMOUNT = "payAmount";
	
	/** 收款账号银行类别*/
	public static final String BATCH_RECORD_TYPE = "recBankType";
	
	/** 交易类型*/
	public static final String BATCH_RECORD_TRANTYPE = "tranType";
	
	/** 联行号*/
	public static final String BATCH_RECORD_UNIONBANKNO = "unionBankNo";
	
	/** 汇款方式*/
	public static final String BATCH_RECORD_RMTTYPE = "rmtType";
	
	/** 汇款去向*/
	public static final String BATCH_RECORD_TRANSFERTOWARDTYPE = "transferTowardType";
	
	/** 汇款渠道*/
	public static final String BATCH_RECORD_TRANCHANNEL = "tranChannel";
	
	/** 付款用途*/
	public static final String BATCH_RECORD_PAY_USE = "payUse";
	
	/** 付款备注*/
	public static final String BATCH_RECORD_REM = "payRem";

	/** 收款人通知*/
	public static final String BATCH_RECORD_NOTICERCV = "noticeRcv";
	
	/** 收款人手机通知*/
	public static final String BATCH_RECORD_RCVPHONE = "rcvPhone";
	
	/** 收款人邮箱通知*/
	public static final String BATCH_RECORD_RCVEMAIL = "rcvEmail";
		
	/** 付款行*/
	public static final String BATCH_RECORD_PAYBANK = "payBank";
	
	/** 付款行行号*/
	public static final String BATCH_RECORD_PAYBANKNO = "payBankNo";
	
	/**-----------------------------------工资文件常量--------------------------------**/
	/** 员工ID*/
	public static final String SALARY_RECORD_ID = "employeeId";
	
	/** 员工姓名*/
	public static final String SALARY_RECORD_NAME = "employeeName";
	
	/** 银行卡号*/
	public static final String SALARY_RECORD_ACCOUNT = "cardNo";
	
	/** 支付金额*/
	public static final String SALARY_RECORD_AMOUNT = "payAmount";
	
	/** 备注*/
	public static final String SALARY_RECORD_COMMENT = "comment";
	
	/** 附言*/
	public static final String SALARY_RECORD_REMARK = "remark";

	/** 工资计入时间*/
	public static final String SALARY_RECORD_VALUEDATE = "valueDate";

	/** ------------------------------收款账户常量------------------------------**/
	/** 收款账号*/
	public static final String PAYEE_REC_ACCOUNT = "recAccount";
	
	/** 收款账号名称*/
	public static final String PAYEE_REC_ACCOUNT_NAME = "recAccountName";
	
	/** 收款账号开户行*/
	public static final String PAYEE_REC_ACCOUNT_OPEN_BANK = "recAccountOpenBank";
	
	/** 收款账号类型*/
	public static final String PAYEE_PAYEE_TYPE = "payeeType";
	
	/** 收款人账号类型*/
	public static final String PAYEE_PAYEE_RECTYPE = "recType";
	
	/**收款账号银行类别*/
	public static final String PAYEE_REC_BANK_TYPE = "recBankType";
	
	/**收款账号别名*/
	public static final String PAYEE_REC_ALIAS = "recAlias";
	
	/** 收款账号国别*/
	public static final String PAYEE_REC_COUNTRY = "recCountry";
	
	/** 收款账号省份*/
	public static final String PAYEE_REC_PROVINCE = "recProvince";
	
	/**  收款账号城市*/
	public static final String PAYEE_REC_CITY = "recCity";

	/**  跨境中转行名称*/
	public static final String PAYEE_AGENCY_BANK = "agencyBank";
	
	/**  跨境中转行地址*/
	public static final String PAYEE_AGENCY_BANK_ADDRESS = "agencyBankAddress";
	
	/**  跨境SWIFT*/
	public static final String PAYEE_BANK_SWIFT = "bankSwift";
	
	/**  校验失败原因*/
	public static final String PAYEE_WRONG_REASON = "wrongReason";
	
	/**-----------------------------------账单常量--------------------------------**/
	/** 账单批次号*/
	public static final String LIST_ACCBILL_BILLNO = "billNo";
	
	/** 交易码*/
	public static final String LIST_ACCBILL_FUNCTIONID = "functionId";

	/** 账号*/
	public static final String LIST_ACCBILL_ACCOUNTNO = "accountNo";
	
	/** 账户名*/
	public static final String LIST_ACCBILL_ACCOUNTNAME = "accountName";
	
	/** 币种*/
	public static final String LIST_ACCBILL_CURRENCY = "currencyType";
	
	/** 上期结息日余额*/
	public static final String LIST_ACCBILL_BEGINBALANCE = "beginBalance";
	
	/** 账单开始日期*/
	public static final String LIST_ACCBILL_BEGINDATE = "beginDate";
	
	/** 账单结束日期*/
	public static final String LIST_ACCBILL_ENDDATE = "endDate";

	/** 明细-流水号*/
	public static final String LIST_ACCBILL_DETAIL_FLOWNO = "flowNo";
	
	/** 明细-交易时间*/
	public static final String LIST_ACCBILL_DETAIL_TRANTIME = "dateTime";
	
	/** 明细-摘要*/
	public static final String LIST_ACCBILL_DETAIL_SUMMARY = "summary";

	/** 明细-上次结息日期*/
	public static final String LIST_ACCBILL_DETAIL_INTERESTDATE = "interestBeginDate";
	
	/** 明细-借贷方向*/
	public static final String LIST_ACCBILL_DETAIL_LOANFLAG = "loanFlag";
	
	/** 明细-交易金额*/
	public static final String LIST_ACCBILL_DETAIL_TRANAMT = "transferSum";
	
	/** 明细-余额*/
	public static final String LIST_ACCBILL_DETAIL_BALANCE = "balance";
	
	/** 明细-社保编号*/
	public static final String LIST_ACCBILL_DETAIL_ORGCODE = "orgCode";
	
	/** 明细-单位名称*/
	public static final String LIST_ACCBILL_DETAIL_COMPANYNAME = "companyName";
	
	/** 明细-基本养老保险已用额*/
	public static final String LIST_ACCBILL_DETAIL_USEDAMT = "usedAmt";
	
	/** 明细-基本医疗保险账户积累额*/
	public static final String LIST_ACCBILL_DETAIL_INSURAMT = "insurAmt";
	
	/** 明细-可流动养老保险额*/
	public static final String LIST_ACCBILL_DETAIL_IDELAMT = "idelAmt";
	
	
	
	
	
	/**
	 * 不要实例化.
	 */
	private FileConstants() {
	}

}
