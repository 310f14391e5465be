/*
 * Sends one transaction request to a bank gateway through an HttpResource service and writes the
 * reply back into the Context. When the readLocalFile bank setting is "true", execute takes a
 * local path instead: it formats the request only to log it and then unpacks a canned reply file
 * named after hostCode. On the network path, prepareData builds the header, which is joined with
 * the body formatted by sendFormatName. The message gets an eight-digit length prefix and is sent;
 * the reply is checked, stored or unpacked, and then judged by dealResult. The setters must fill
 * the format names and hostCode before execute runs, and every logged message is masked by
 * maskMessage.
 */
package com.aldarex.life.action;

import com.aldarex.gene.comm.http.HttpResource;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.format.GENEFormatException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.HttpCommunicationException;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis.utils.StringUtils;

/**
 * HTTP通讯资源调用通用类
 */
public class HttpCommAction extends LifeAction {

	/**
	 * 是否对密码做脱敏显示
	 */
	public static final boolean MASK_PASSWORD = true;
	
	//password密码标签
	public static final String MASK_BEGIN_TAG = "<password>";
	public static final String MASK_END_TAG = "</password>";
	public static final String MASK_CONTENT = "<password>****</password>";
	
	/**
	 * 默认通信等待时间
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	/**
	 * 报文长度域位数
	 */
	private static final int REQUEST_LENGTH = 8;

	// 异常代码

	/**
	 * 报文打包异常
	 */
	private static final String ERROR_CODE_PACK = "EBLN0010";

	/**
	 * 通讯池管理类异常
	 */
	private static final String ERROR_CODE_POOL = "EBLN0011";

	/**
	 * 获取返回报文长度异常
	 */
	private static final String ERROR_CODE_LOSEDATA = "EBLN0012";

	/**
	 * 通讯超时异常
	 */
	private static final String ERROR_CODE_TIMEOUT = "EBLN0013";

	/**
	 * 报文解包异常
	 */
	private static final String ERROR_CODE_UNPACK = "EBLN0014";
	
	/**
	 * 网关以上异常
	 */
	private static final String ERROR_CODE_GATEWAY = "EBLN0015";

	/**
	 * Sent as head_bsncode by prepareData, and also names the canned reply file <hostCode>.txt
	 * read in local mode.
	 */
	private String hostCode;

	/**
	 * Name of the format that turns the context into the request body on both the network and the
	 * local path.
	 */
	private String sendFormatName;

	/**
	 * Name of the format used to unpack the reply; on the network path it is used only when
	 * recMsgDataName is null.
	 */
	private String receiveFormatName;

	/**
	 * When non-null, the reply without its length prefix is stored under this data name as raw
	 * text and no unpacking format is applied.
	 */
	private String recMsgDataName;

	/**
     * 返回码及错误信息字段名
     */

	public static final String FIELD_HOST_RETURN_CODE = "hostReturnCode";

	/**
	 * Read by dealResult only when the return code is not zero; if absent, the message comes from
	 * the error table for the code.
	 */
	public static final String FIELD_HOST_ERROR_MESSAGE = "hostErrorMessage";

	/**
	 * 调用资源，实现功能
	 */
	public String execute(Context context) throws GENEException {
		
		// Only the exact string "true" selects the local simulation; any other value, including
		// null, goes to the gateway.
		String readLocalFile = LifeStandard.getBankSettingsValue("readLocalFile");
	
		if ("true".equals(readLocalFile)){
			// The local path returns "0" directly and never calls dealResult, so hostReturnCode is
			// not checked there.
			return localMeg(context);
		}
		try {

		    //*******************************
            // 获取当前行
            //*******************************
		    String currentBankId = (String) context.getDataValue(TEntity.bankIdFieldName);
		    // A null or empty bank id falls back to the fixed id 060000 before the gateway name is
		    // looked up.
		    if (StringUtils.isEmpty(currentBankId)) {
		       currentBankId = "060000";
		    }
		    
		    //*******************************
			// 获取通信资源
		    //*******************************
			
		    String resourceBank = LifePlatManager.getBankGateway(currentBankId);
		    // The bank id is mapped to a service name and then resolved in the context; a null
		    // result is reported with the pool error code.
		    HttpResource resource = (HttpResource) context.getService(resourceBank);
			if (resource == null) {
				throw new TranFailException(ERROR_CODE_POOL, "无法获取通讯服务");
			}	
			System.out.println("=================================================="+resource.getId());
			
			//*******************************	
			// 打包交易数据-准备报头内容
			//*******************************

			String head;
			try {
				// prepareData draws a new sequence number from the database and writes the head_*
				// values, so it runs before anything is sent.
				head = prepareData(context);
			} catch (GENEException ex) {
				throw new TranFailException(ERROR_CODE_PACK, "准备报头数据出错", ex);
			}

			//*******************************
			// 打包交易数据-格式化体
			//*******************************

			FormatElement formatElementSend = context.getFormat(sendFormatName);
			if (formatElementSend == null) {
				throw new TranFailException(ERROR_CODE_PACK, "发送报文格式未定义");
			}

			String sendMessage;
			try {
				sendMessage = (String) formatElementSend.format(context);
			} catch (GENEFormatException ex) {
				throw new TranFailException(ERROR_CODE_PACK, "发送报文格式化失败", ex);
			}
			// A null body becomes empty so the concatenation below never inserts the text "null".
			if (sendMessage == null) {
				sendMessage = "";
			}
           
			//*******************************	
			// 拼装报文
			//*******************************

			
			String tempHSendMessage = "";
			String tempBSendMessage = sendMessage;
			
			// body中含<root>时，将报文头拼接在<root>之后
			if (sendMessage.indexOf("<root>") != -1){
				tempHSendMessage = sendMessage.substring(0,sendMessage.indexOf("<root>")+6);
				tempBSendMessage = sendMessage.substring(sendMessage.indexOf("<root>")+6);
		    	head = head.substring(head.indexOf("?>")+2);
			}
			
			sendMessage = tempHSendMessage + head + tempBSendMessage;

			//*******************************	
			// 报文数据增加长度
			//*******************************

			String lengthString = "00000000" + String.valueOf(sendMessage.getBytes().length);
			sendMessage = lengthString.substring(lengthString.length() - REQUEST_LENGTH) + sendMessage;

			//*******************************	
			// 发送并等待获取返回结果
			//*******************************

		    print("网银请求报文：\n" + sendMessage);

			String receivedMessage;
			try {
				// Every GENEException from sendAndWait is reported with the timeout code, whatever
				// its actual cause.
				receivedMessage = resource.sendAndWait(sendMessage, DEFAULT_TIMEOUT);
			} catch (GENEException ex) {
				throw new TranFailException(ERROR_CODE_TIMEOUT, "网关通信超时", ex);
			}

		    // A reply that is null, shorter than 88 characters after trimming, or too short to hold
		    // the result flag at 89 is rejected before any offset is read.
		    if (receivedMessage == null || receivedMessage.trim().length() < 88 || receivedMessage.length() < 90) {
				throw new TranFailException(ERROR_CODE_LOSEDATA, "返回报文长度异常");
			}
			
		    print("网关返回报文：\n" + receivedMessage);
		    // After the eight-character length prefix, the header widths in getReqHeadParams place
		    // gwTrxCode at 10 to 17 and gwRsResultFlag at 89. Those widths are 2, 8, 1, 14, 8, 2,
		    // 8, 6 and 32.
		    String gwRsResultFlag = receivedMessage.substring(89,90);
		    // A flag other than Y fails the call only when the transaction code starts with "gw".
		    // Any other reply goes on to the length check, and the thrown message is the text from
		    // offset 88 onward.
		    if (!"Y".equals(gwRsResultFlag)) {
		    	String trxCode = receivedMessage.substring(10,18);
		    	if (trxCode.startsWith("gw")) {
		    		String errorStack = "";
		    		try {
		    			errorStack = receivedMessage.substring(88);
		    		} catch (Exception e) {
		    		}
		    		throw new TranFailException(ERROR_CODE_GATEWAY, errorStack);
		    	}
		    }

			//*******************************	
			// 验证数据-长度
			//*******************************

			int resultLength;
			try {
				// The first eight characters must parse as the declared length; a non-numeric
				// prefix is reported as lost data.
				resultLength = Integer.parseInt(receivedMessage.substring(0, REQUEST_LENGTH));
			} catch (NumberFormatException nfe) {
				throw new TranFailException(ERROR_CODE_LOSEDATA, nfe.getMessage());
			}

		    String tmp = receivedMessage.substring(REQUEST_LENGTH);
			// The declared length is compared with the character count of the remainder, not its
			// byte count.
			if (resultLength != tmp.length()) {
				throw new TranFailException(ERROR_CODE_LOSEDATA, "返回报文长度异常");
			}

			//*******************************	
			// 解包处理结果-格式化体
			//*******************************

			receivedMessage = receivedMessage.substring(REQUEST_LENGTH);
			// This catch also catches the TranFailExceptions thrown inside it and wraps them once
			// more under the unpack code.
			try {
				if (recMsgDataName != null) {
					context.setDataValue(recMsgDataName, receivedMessage);
				} else {
					FormatElement formatElementReceive;
					formatElementReceive = context.getFormat(receiveFormatName);
					if (formatElementReceive == null) {
						throw new TranFailException(ERROR_CODE_UNPACK, "接收报文格式未定义");
					}
					try {
						formatElementReceive.unFormat(receivedMessage, context);
					} catch (GENEFormatException ex) {
						throw new TranFailException(ERROR_CODE_UNPACK, "返回报文解包失败", ex);
					}
				}
			} catch (Exception e) {
				throw new TranFailException(ERROR_CODE_UNPACK, e);
			}

		} catch (TranFailException ex) {
		    Trace.logError("LifeAction", ex.getShowMessage(), ex);
			context.put("GENEException", ex);
			throw new HttpCommunicationException(ex);
		}

		try {
		    // Host-reported failures from dealResult reach the caller as TranFailException itself,
		    // not wrapped as a communication error.
		    dealResult(context);
			return "0";
		} catch (TranFailException ex) {
		    Trace.logError("LifeAction", ex.getShowMessage(), ex);
			context.put("GENEException", ex);
			throw ex;
		}
	}
	
	/**
	 * 使用本地文件中的报文模拟后台返回
	 * @param context 上下文
	 * @return 处理结果
	 * @throws TranFailException 
	 */
	private String localMeg(Context context) throws TranFailException {

		//*******************************
		// 打包交易数据-格式化体
		//*******************************

		FormatElement formatElementSend;

		// Any exception raised while looking up the format is reported as an undefined send
		// format.
		try {
			formatElementSend = context.getFormat(sendFormatName);
		} catch (Exception e) {
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式未定义");
		}

		if (formatElementSend == null) {
		    Trace.logError("LifeAction", ERROR_CODE_PACK + "：发送报文格式未定义");
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式未定义");
		}

		// 展示用，读取本地发送报文格式化结果
		try {
			// The formatted request is only logged here; nothing is sent in local mode.
			String sendMessage = (String) formatElementSend.format(context);
			print("----上送报文----\n" + sendMessage + "\n");
		} catch (GENEFormatException ex) {
		    Trace.logError("LifeAction", ERROR_CODE_PACK + "：发送报文格式化失败", ex);
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式化失败", ex);
		}

		//*******************************
		// 获取本地文件中模拟的返回报文结果
		//*******************************

		String receivedMessage = readLocalFile();

		print("----返回报文----\n" + receivedMessage + "\n");
		FormatElement formatElementReceive;
		// Here the reply is unpacked with no length prefix check, and reply errors use the pack
		// code rather than the unpack code.
		formatElementReceive = context.getFormat(receiveFormatName);
		if (formatElementReceive == null) {
		    Trace.logError("LifeAction", ERROR_CODE_PACK + "：接收报文格式未定义");
			throw new TranFailException(ERROR_CODE_PACK, "接收报文格式未定义");
		}
		try {
		    formatElementReceive.unFormat(receivedMessage, context);
		} catch (Exception ex) {
		    Trace.logError("LifeAction", ERROR_CODE_PACK + "：返回报文解包失败", ex);
			throw new TranFailException(ERROR_CODE_PACK, "返回报文解包失败", ex);
		}

		return "0";
	}
	/**
	 * 定义请求头参数，包括参数名和参数长度
	 * 
	 * @return 请求头参数
	 */
	protected List getReqHeadParams() {
		// Each entry is "name,width", and a leading $ marks a context data field. The widths add
		// up to 100 characters: 2+8+1+14+8+2+8+6+32+1+3+7+8.
		List result = new ArrayList();
		result.add("$gatewayData.gwPkgType,2");
		result.add("$gatewayData.gwTrxCode,8");
		result.add("$gatewayData.gwMsgType,1");
		result.add("$gatewayData.gwReqTime,14");
		result.add("$gatewayData.gwFlwNo,8");
		result.add("$gatewayData.gwReqChannel,2");
		result.add("$gatewayData.gwBrchETellerNo,8");
		result.add("$gatewayData.gwRsCode,6");
		result.add("$gatewayData.gwReserveMe,32");
		result.add("$gatewayData.gwRsResultFlag,1");
		result.add("$gatewayData.hBrchNo,3");
		result.add("$gatewayData.hBrchClrNo,7");
		result.add("$gatewayData.hBrchETellerNo,8");
		return result;
	}

	/**
	 * 获取网关发送报文头
	 * 
	 * @param context
	 *            上下文对象
	 * @param headParams
	 *            发送报文头内容
	 * @return 网关发送报文头
	 */
	protected String getGWHead(Context context, List headParams) throws GENEException {
		// Each value is padded with spaces or cut to its width. Example: "$gatewayData.gwFlwNo,8"
		// with value "123" gives "123" followed by five spaces. A null list gives "", and a null
		// field value makes the StringBuffer constructor throw NullPointerException.
		StringBuffer result = new StringBuffer();
		if (headParams != null) {
			for (int i = 0; i < headParams.size(); i++) {
				String param = (String) headParams.get(i);
				boolean isField = param.startsWith("$");
				int idx = param.indexOf(",");
				int len = Integer.parseInt(param.substring(idx + 1).trim());
				StringBuffer temp;
				if (isField) {
					// The text between "$" and the comma is used as the data name; entries without
					// $ contribute their literal text before the comma.
					temp = new StringBuffer((String) context.getDataValue(param.substring(1, idx)));
				} else {
					temp = new StringBuffer(param.substring(0, idx));
				}
				if (temp.length() < len) {
					for (int k = temp.length(); k < len; k++) {
						temp.append(" ");
					}
					result.append(temp);
				} else if (temp.length() > len) {
					result.append(temp.substring(0, len));
				} else {
					result.append(temp);
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * 准备上送数据
	 */
	protected String prepareData(Context context) throws GENEException {

		//*******************************	
		// 产生流水号
		//*******************************

		String sequenceNo = LifeStandard.getServerTime("yyyyMMdd");
		  		
		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection("ebank_ds");
			sequenceNo += LifeDBAccess.getSequenceNo(conn, "REQ_PACK_FLOW_NO");
		} catch (GENEException empe) {
		    Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		} finally {
			// The connection is handed back in finally on both success and failure.
			LifeDBAccess.releaseConnection("ebank_ds", conn);
		}

		//*******************************	
		// 获取其它必须字段
		//*******************************

		//获取语言
		String language;
		// ZH_CN is used both when the read throws and when the value is empty, but only the empty
		// case is logged.
		try {
			language = (String) context.getDataValue(TEntity.language);
		} catch (Exception e) {
			language = "ZH_CN";
		}
		if (StringUtils.isEmpty(language)) {
		    language = "ZH_CN";
		    Trace.logInfo("LifeAction", "获取语言标识失败,默认为ZH_CN");
		}

		//*******************************	
		// 放置请求报文头数据
		//*******************************

		//放置流水号，渠道号，语言，业务代码等
		context.put("head_sendFlow", sequenceNo);
		context.put("head_channel", "03");
		context.put("head_language", language);
		context.put("head_bsncode", hostCode);
		
		//放置交易时间和日期
		context.put("head_tranDate", LifeStandard.getServerTime("yyyyMMdd"));
		context.put("head_tranTime", LifeStandard.getServerTime("HHmmss"));

		//放置用户号，没有填全9
		String customerId = (String) context.get("customerId");
		// A null or blank customer id is replaced by ten nines.
		if (customerId != null && !(customerId.trim().equals(""))) {
			context.put("head_custNo", customerId);
		} else {
			context.put("head_custNo", "9999999999");
		}
		context.put("head_custId", "0");
		// 操作员固定为e931
		context.put("head_oprater", "e931");  
		// 行Id、客户、用户Id
		context.put("head_bankId", context.get("bankId"));
		context.put("head_customerId", context.get("customerId"));
		context.put("head_userId", context.get("userId"));
		//*******************************	
        // 按包格式化
        //*******************************
		
		FormatElement pubFormatElement = context.getFormat("PUBSendFormat");
        // The header text is the output of the PUBSendFormat format, which can read the head_*
        // values just placed.
        return (String)pubFormatElement.format(context);
	}

	/**
	 * 解包后的结果处理，处理结果返回码和错误信息
	 * 
	 * @param context
	 *            上下文对象
	 * @throws TranFailException
	 */
	private void dealResult(Context context) throws TranFailException {
		String hostReturnCode = null;
		// A missing return code fails with EBLN0000 before any parsing.
		hostReturnCode = (String) context.get(FIELD_HOST_RETURN_CODE);
		if (hostReturnCode == null) {
			throw new TranFailException("EBLN0000", "无法获取交易结果代码" + FIELD_HOST_RETURN_CODE);
		}
		int hostCode;
		try {
			// Any numeric zero such as "000000" is normalised to "0" in the context. A non-numeric
			// code such as "E12" becomes -1 and so counts as a failure.
			hostCode = Integer.parseInt(hostReturnCode);
			if (hostCode == 0) {
				try {
					context.setDataValue(FIELD_HOST_RETURN_CODE, "0");
				} catch (ObjectNotFoundException e) {
					e.printStackTrace();
				} catch (InvalidArgumentException e) {
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException ex) {
			hostCode = -1;
		}

		if (hostCode != 0) {
			String hostMessage = null;
			try {
				hostMessage = (String) context.getDataValue(FIELD_HOST_ERROR_MESSAGE);
			} catch (GENEException ex) {
			    Trace.logWarning("LifeAction", ex.getMessage(), ex);
			}
			// Without a host message, the code is looked up in the error table, and an unknown
			// code gives the fixed unknown-error text.
			if (hostMessage == null) {
				LifeErrorInfo err = LifeStandard.getErrorInfo(hostReturnCode);
				if (err == null) {
					throw new TranFailException(hostReturnCode, "未知的错误代码");
				}
				hostMessage = err.getShowMsg();
			}

			TranFailException exception = new TranFailException(hostReturnCode, hostMessage);
			// The exception is stored in the context before it is thrown, and execute stores it
			// again in its catch.
			context.put("GENEException", exception);
			throw exception;
		}
	}

    /**
     * 对于配置密码标签的字段进行加*显示
     * 
     * @param message 发送报文或返回报文
     * @return 脱敏处理后的报文
     */
    private String maskMessage(String message) {
		
        // The setting holds comma-separated tag names. Each element "<pwd>abc</pwd>" becomes
        // "<pwd>******</pwd>" when "pwd" is listed.
        String passList = LifeStandard.getBankSettingsValue("PasswordFields_Masked");
		
		//截取密码列表字段
		Vector passVector = getSegmentsStr(passList, ",");
		for (int i = 0; i < passVector.size(); i++) {
			
			String segment = (String) passVector.elementAt(i);
			String subStr = segment.trim();
			String subStrEnd = subStr;
			
			if (!"".equals(subStr)) {
				subStr = "<" + subStr + ">";
				subStrEnd = "</" + subStrEnd + ">";
				String maskContent = subStr + "******" + subStrEnd;
				
				int tagBeginPos = message.indexOf(subStr);
				int tagEndPos;
				// Every configured tag is masked, each wherever it occurs.
				while (tagBeginPos >= 0 && (tagEndPos = message.indexOf(subStrEnd, tagBeginPos)) >= 0) {
					
					message = message.substring(0, tagBeginPos) + maskContent + message.substring(tagEndPos + subStrEnd.length());
					// The search resumes after the inserted mask so the same element is not
					// matched again. An opening tag with no closing tag after it ends the loop for
					// that name.
					tagBeginPos = message.indexOf(subStr, tagBeginPos + maskContent.length());
				}				
			}			
		}
		return message;
	}

	private String readLocalFile() {

		String result = null;
		InputStreamReader read = null;
		BufferedReader in = null;
		FileInputStream file = null;

		try {
			String root = LifeStandard.getRootPath();
			// The canned reply is read from WEB-INF/virtualhost/<hostCode>.txt under the
			// application root path.
			String virtualHostFileName = root + "WEB-INF/virtualhost/" + hostCode + ".txt";
			File virtualHostFile = new File(virtualHostFileName);
			// A missing file is only logged; the FileInputStream constructor then throws, the
			// catch below logs again and null is returned.
			if (!virtualHostFile.exists()) {
			    Trace.logError("LifeFile", "读取本地文件出错");
			}
			file = new FileInputStream(virtualHostFile);
			read = new InputStreamReader(file);
			in = new BufferedReader(read);
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
		    Trace.logError("LifeFile", "读取本地文件出错", e);
		} finally {
			// The reader chain is closed from the outside in, and errors while closing are
			// ignored.
			try {
				if (in != null){
					in.close();
				}
				if (read != null){
					read.close();
				}
				if (file != null){
					file.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}	
	/**
	 * 打印信息
	 * 
	 * @param message
	 *            信息
	 */
	private void print(String message) {
        //进行密码脱敏处理后再显示
		Trace.logDebug("LifeHTTP", maskMessage(message));
	}

	/**
	 * 系统后台系统代码
	 * 
	 * @param hostCode
	 *            后台系统代码
	 */
	public void setHostCode(String hostCode) {
		this.hostCode = hostCode;
	}

	/**
	 * 设置发送报文
	 * 
	 * @param sendFormatName
	 */
	public void setSendFormatName(String sendFormatName) {
		this.sendFormatName = sendFormatName;
	}

	/**
	 * 拆包报文名
	 * 
	 * @param receiveFormatName
	 */
	public void setReceiveFormatName(String receiveFormatName) {
		this.receiveFormatName = receiveFormatName;
	}

	/**
	 * Sets the recMsgDataName.
	 * 
	 * @param recMsgDataName
	 */
	public void setRecMsgDataName(String recMsgDataName) {
		this.recMsgDataName = recMsgDataName;
	}
	
	/**
	 * 
	 * 分割来源字符串到数据
	 * 
	 * @param str 
	 *     来源字符串
	 * @param token
	 *             分隔符
	 * */
	private static Vector getSegmentsStr(String str, String token) {
		// StringTokenizer treats each character of token as a delimiter and skips empty tokens, so
		// "a,,b" yields only "a" and "b".
		Vector vocter = new Vector(1);
		StringTokenizer st = new StringTokenizer(str, token);
		while (st.hasMoreTokens()) {
			String des = st.nextToken();
			vocter.addElement(des);
		}
		return vocter;
	}
}
