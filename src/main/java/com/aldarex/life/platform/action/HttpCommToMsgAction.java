/*
 * Sends a form-encoded request built from context data over the HttpConnectionPool service and
 * turns the gateway's reply into a return code in the context. execute first checks the
 * readLocalFile bank setting; when it is "true", localMeg only formats and logs the field pairs
 * and nothing is sent. Otherwise prepareData supplies the userId/password prefix and getSendMsg
 * appends one "&name=value" pair per configured field. The text is sent with DEFAULT_TIMEOUT, the
 * code after returnFlag is stored as smsReturnCode, and dealResult turns a code shorter than 14
 * characters into a TranFailException. All logging goes through print, which masks the tags listed
 * in PasswordFields_Masked.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.comm.http.HttpResource;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.HttpCommunicationException;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * HTTP协议报文 网关通讯类：
 * 通过HTTP连接池发送由上下文数据组织的请求报文，
 * 解析网关返回码并写入上下文
 */
public class HttpCommToMsgAction extends LifeAction {
	/**
	 * 字段分隔符
	 */
	private static final String FIELD_SEPERATOR = "||";

	public static final boolean MASK_PASSWORD = true;

	public static final String MASK_BEGIN_TAG = "<password>";

	public static final String MASK_END_TAG = "</password>";

	public static final String MASK_CONTENT = MASK_BEGIN_TAG + "****"
			+ MASK_END_TAG;

	/** 超时时间 */
	private static final int DEFAULT_TIMEOUT = 60000;

	private static final int REQUEST_LENGTH = 8;

	// 以下错误代码定义为与网关交互时的异常
	private static final String ERROR_CODE_PACK = "EBLN0010";

	private static final String ERROR_CODE_POOL = "EBLN0011";

	private static final String ERROR_CODE_LOSEDATA = "EBLN0012";

	private static final String ERROR_CODE_TIMEOUT = "EBLN0013";

	private static final String ERROR_CODE_UNPACK = "EBLN0014";

	private static final String ERROR_CODE_GATEWAY = "EBLN0015";

	/** 主机代码，用于定位本地模拟报文文件 */
	private String hostCode;

	/** 发送域名的数组 */
	private List sendFormatName = new ArrayList();

	/** 接收域名 */
	private String receiveFormatName;

	/**
	 * Context data name that receives the raw reply text; when it is null the reply is not stored.
	 */
	private String recMsgDataName;

	/** 最终处理结果返回信息名称 */
	public static final String FIELD_HOST_RETURN_CODE = "smsReturnCode";

	public static final String FIELD_HOST_ERROR_MESSAGE = "hostErrorMessage";

	/**
	 * Errors from building, sending or reading the reply are logged, kept in the context under
	 * "GENEException" and rethrown wrapped in HttpCommunicationException. A code rejected by
	 * dealResult is rethrown as the TranFailException itself. Returns "0" only when the code is
	 * accepted.
	 */
	public String execute(Context context) throws GENEException {
		String readLocalFile = LifeStandard.getBankSettingsValue("readLocalFile");
		if ("true".equals(readLocalFile)) {
			return localMeg(context);
		}

		try {
			String resourceName = "HttpConnectionPool";

			// 获取通信资源
			HttpResource httpResource = (HttpResource) context
					.getService(resourceName);

			if (httpResource == null) {
				// A missing service gives ERROR_CODE_POOL, which the outer catch converts like the
				// other send errors.
				throw new TranFailException(ERROR_CODE_POOL, "无法获取通讯服务");
			}
			System.out.println("==================================================" +httpResource.getId());

			String prepareMessage = null;
			try {
				prepareMessage = prepareData(context);
			} catch (GENEException e) {
				throw new TranFailException(ERROR_CODE_PACK, "准备报头数据出错", e);
			}
			
			// The full request is the credential prefix followed by the field pairs, e.g.
			// "userId=u1&password=p1&pszMsg=hi". The leading "&" of getSendMsg joins the two
			// parts.
			String sendMessage = prepareMessage + getSendMsg(context);

			// 报头含短信平台口令，不写入日志
			print("金融办请求报文：\n" + sendMessage.substring(prepareMessage.length()));

			String recMessage = null;
			try {
				recMessage = httpResource.sendAndWait(sendMessage,
						DEFAULT_TIMEOUT);
			} catch (GENEException e) {
				throw new TranFailException(ERROR_CODE_TIMEOUT, "网关通信超时",
						e);
			}

			if (recMessage == null) {
				throw new TranFailException(ERROR_CODE_LOSEDATA, "返回报文长度异常");
			}

			print("网关返回报文：\n" + recMessage);

			try {
				// The return code starts 14 characters after the first occurrence of returnFlag
				// and runs up to the next "</". Since returnFlag is 11 characters long, the code
				// begins 3 characters past its end.
				int resultFlagPos = recMessage.indexOf(returnFlag);
				if (resultFlagPos < 0) {
					throw new IllegalStateException(returnFlag);
				}
				resultFlagPos += 14;	//还需要移动多一点字段；
				int resultEndPos = recMessage.indexOf("</", resultFlagPos);
				String returnCode = recMessage.substring(resultFlagPos, resultEndPos);
				context.put(FIELD_HOST_RETURN_CODE, returnCode);
			} catch (Exception e) {
				// A missing flag or closing tag lands here and records "EBLN0000". Being 8
				// characters long, that code is then reported by dealResult as an error rather
				// than a success.
				context.put(FIELD_HOST_RETURN_CODE, "EBLN0000");
			}

			try {
				if (recMsgDataName != null) {
					context.setDataValue(recMsgDataName, recMessage);
				}
			} catch (Exception e) {
				throw new TranFailException(ERROR_CODE_UNPACK, e);
			}

		} catch (TranFailException te) {
			Trace.logError("LifeAction", te.getShowMessage(), te);
			context.put("GENEException", te);
			throw new HttpCommunicationException(te);
		} 
		
		try {
			// Must run after the block above has put the return code into the context, because
			// dealResult reads it from there.
			dealResult(context);
		} catch (TranFailException te) {
			Trace.logError("LifeAction", te.getShowMessage(), te);
			context.put("GENEException", te);
			throw te;
		}
		
		return "0";
	}

	/**
	 * 本地模式下仅格式化并记录上送报文
	 * 
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	private String localMeg(Context context) throws TranFailException {
		String reValue = "0";

		try {

			// No credential prefix is added and no return code is set, so local mode returns "0"
			// without calling dealResult.
			String sendMessage = getSendMsg(context);
			String sendLog = "----上送报文----\n" + sendMessage + "\n";
			print(sendLog);

		} catch (TranFailException e) {
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式化失败", e);
		}
		return reValue;

	}

	/**
	 * 计算发送的内容
	 * 
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	public String getSendMsg(Context context) throws TranFailException {
		// Fields are emitted in the order given to setSendFormatName, each as "&name=value". A
		// null value is appended as the text "null" by StringBuffer unless the field is pszMsg or
		// pszMobis, whose processing fails on null and raises ERROR_CODE_PACK.
		int dateSize = sendFormatName.size();
		String linkStr = "&";
		String linkEqu = "=";

		StringBuffer resultStr = new StringBuffer();
		Properties bankDBSourceProperties = PropertiesFile
				.getProperties("/properties/system.properties");
		// 读取配置的白名单
		String whitePhoneMode = bankDBSourceProperties
				.getProperty("whitePhoneMode");
		// The whitelist mode and list are read from /properties/system.properties on every call.
		String whitePhoneList = bankDBSourceProperties
				.getProperty("whitePhoneList");
		String keyName = "";

		// 格式化输出的报文
		for (int i = 0; i < dateSize; i++) {
			String dataStr = (String) sendFormatName.get(i);
			StringBuilder phoneCon = new StringBuilder();
			String dataValue = "";

			try {
				dataValue = (String) context.getDataValue(dataStr);

				if (StringUtils.equals("pszMsg", dataStr)) {
					// The message text is URL-encoded as UTF-8 so that characters such as & and =
					// inside it cannot break the pair format.
					dataValue = URLEncoder.encode(dataValue, "UTF-8");
				}

				// 如果是pszMobis,加以判断
				if (StringUtils.equals("pszMobis", dataStr)) {
					try {
						// In whitelist mode each comma-separated number is kept only if it occurs
						// anywhere in the whitePhoneList text, which is a plain substring test.
						// Other numbers are replaced by the literal 12345678901, and commas are
						// rebuilt between entries. With the mode off, the value passes through
						// unchanged.
						if ("on".equals(whitePhoneMode)) {
							ArrayList<String> list = new ArrayList<String>(Arrays.asList(dataValue.split(",")));
							Iterator<String> itor = list.iterator();
							while (itor.hasNext()) {
								String nextPhone = itor.next();
								if (String.valueOf(whitePhoneList).indexOf(nextPhone) == -1) {
									//不在白名单中
									phoneCon.append("12345678901");
								} else {
									phoneCon.append(nextPhone);
								}
								if (itor.hasNext())
									phoneCon.append(",");
							}
							dataValue = phoneCon.toString();
						} else {
							dataValue = (String) context.getDataValue(dataStr);
							if (StringUtils.equals("pszMsg", dataStr)) {
								dataValue = URLEncoder.encode(dataValue, "UTF-8");
							}
						}
					} catch (Exception e) {
						// 无法在rootContext找到该节点
						throw new TranFailException(ERROR_CODE_PACK, keyName + "在rootContext未定义", e);
					}
				}
			} catch (Exception e) {
				// 无法在rootContext找到该节点
				throw new TranFailException(ERROR_CODE_PACK, dataStr + "在rootContext未定义", e);
			}
			resultStr.append(linkStr).append(dataStr).append(linkEqu).append(dataValue);
		}

		return resultStr.toString();
	}

	private static final String returnFlag = "tempuri.org";

	/**
	 * Each entry is "name,width", and a leading "$" marks the name as a context data path for
	 * getGWHead. The listed widths add up to 100 characters.
	 */
	protected List getReqHeadParams() {
		List params = new ArrayList();

		params.add("$gatewayData.gwPkgType,2");
		params.add("$gatewayData.gwTrxCode,8");
		params.add("$gatewayData.gwMsgType,1");
		params.add("$gatewayData.gwReqTime,14");
		params.add("$gatewayData.gwFlwNo,8");
		params.add("$gatewayData.gwReqChannel,2");
		params.add("$gatewayData.gwBrchETellerNo,8");
		params.add("$gatewayData.gwRsCode,6");
		params.add("$gatewayData.gwReserveMe,32");
		params.add("$gatewayData.gwRsResultFlag,1");
		params.add("$gatewayData.hBrchNo,3");
		params.add("$gatewayData.hBrchClrNo,7");
		params.add("$gatewayData.hBrchETellerNo,8");

		return params;
	}

	/**
	 * Builds a fixed-width header in which each value is space-padded or cut to its width. For
	 * example, "AB" at width 8 becomes "AB" plus six spaces, and "ABCDEFGHIJ" becomes "ABCDEFGH".
	 * Entries without "$" contribute the literal text before the comma, and a null list gives an
	 * empty string.
	 */
	protected String getGWHead(Context context, List headParams)
			throws GENEException {
		StringBuffer result = new StringBuffer();
		if (headParams != null) {
			for (int i = 0; i < headParams.size(); i++) {
				String param = (String) headParams.get(i);
				boolean isField = param.startsWith("$");
				int idx = param.indexOf(",");
				int len = Integer.parseInt(param.substring(idx + 1).trim());
				StringBuffer temp;
				if (isField) {
					temp = new StringBuffer(
							(String) context.getDataValue(param.substring(1,
									idx)));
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

	protected String prepareData(Context context) throws GENEException {
		String linkStr = "&";
		String linkEqu = "=";

		// Produces "userId=...&password=..." from the smsUserId and smsPasword bank settings with
		// no leading "&", so it must come first in the request. execute uses its length to log
		// only what follows.
		String userId = LifeStandard.getBankSettingsValue("smsUserId");
		String passowrd = LifeStandard.getBankSettingsValue("smsPasword");

		StringBuffer str = new StringBuffer();

		str.append("userId").append(linkEqu).append(userId).append(linkStr)
		.append("password").append(linkEqu).append(passowrd);

		return str.toString();

	}

	/**
	 * 处理HTTP数据包
	 * 
	 * @param context
	 * @throws TranFailException
	 * 
	 */
	private void dealResult(Context context) throws TranFailException {
		// 取返回码，存于字段名为FIELD_HOST_RETURN_CODE
		String hostReturnCode = (String) context.get(FIELD_HOST_RETURN_CODE);

		if (hostReturnCode == null) {
			throw new TranFailException("EBLN0000", "无法获取交易结果代码"
					+ FIELD_HOST_RETURN_CODE);
		}

		// A code shorter than 14 characters is a failure. Its message comes from the
		// hostErrorMessage context item if set, otherwise from the error table, and a code missing
		// from the table raises its own exception. Codes of 14 or more characters pass.
		if (hostReturnCode != null && hostReturnCode.length() < 14) {
			// 返回码长度不足14位视为错误代码，错误信息取自FIELD_HOST_ERROR_MESSAGE字段
			String hostErrorMessage = null;
			try {
				hostErrorMessage = (String) context
						.getDataValue(FIELD_HOST_ERROR_MESSAGE);
			} catch (GENEException e) {
				Trace.logWarning("LifeAction", e.getMessage(), e);
			}
			if (hostErrorMessage == null) {
				// 若错误信息为空则按错误代码在表中查找错误信息
				LifeErrorInfo error = LifeStandard
						.getErrorInfo(hostReturnCode);
				if (error == null) {
					// 找不到则报未知的错误代码
					throw new TranFailException(hostReturnCode, "未知的错误代码");
				}
				hostErrorMessage = error.getShowMsg();
			}
			TranFailException ex = new TranFailException(hostReturnCode,
					hostErrorMessage);
			context.put("GENEException", ex);
			throw ex;
		}
	}

	/**
	 * For each comma-separated tag name in PasswordFields_Masked, replaces every
	 * "<name>...</name>" span with "<name>******</name>".
	 */
	private String maskMessage(String message) {
		// Tag names come from the PasswordFields_Masked setting split at commas, and blank names
		// are skipped.
		String passwordFields = LifeStandard
				.getBankSettingsValue("PasswordFields_Masked");
		Vector passVector = getSegmentsStr(passwordFields, ",");
		for (int i = 0; i < passVector.size(); i++) {
			String element = (String) passVector.elementAt(i);
			// Both variables receive the trimmed name; element then becomes the opening tag and
			// subStrEnd the closing tag.
			String subStrEnd = element = element.trim();
			if (!"".equals(element)) {
				element = "<" + element + ">";
				subStrEnd = "</" + subStrEnd + ">";
				String mask_content = element + "******" + subStrEnd;
				int tagBeginPos = message.indexOf(element);
				int tagEndPos;
				while (tagBeginPos >= 0 && (tagEndPos = message.indexOf(subStrEnd, tagBeginPos)) >= 0) {
					message = message.substring(0, tagBeginPos) + mask_content
							+ message.substring(tagEndPos + subStrEnd.length());
					// Searching resumes after the inserted mask so the replacement is not matched
					// again. An opening tag with no closing tag after it ends the loop for that
					// name. For example, "<pin>12</pin><pin>34</pin>" becomes two masked spans.
					tagBeginPos = message.indexOf(element, tagBeginPos + mask_content.length());
				}
			}
		}

		return message;
	}

	/**
	 * Reads WEB-INF/virtualhost/<hostCode>.txt under the root path and joins its lines with no
	 * separator. Any failure, including a missing file, is logged and yields null.
	 */
	private String readLocalFile() {
		File virtualHostFile = null;
		InputStreamReader read = null;
		BufferedReader in = null;
		FileInputStream file = null;
		String message = null;
		try {
			String rootPath = LifeStandard.getRootPath();
			String virtualHostFileName = rootPath + "WEB-INF/virtualhost/"
					+ hostCode + ".txt";
			virtualHostFile = new File(virtualHostFileName);
			if (!virtualHostFile.exists()) {
				Trace.logError("LifeFile", "读取本地文件出错");
			}

			file = new FileInputStream(virtualHostFile);

			read = new InputStreamReader(file);

			in = new BufferedReader(read);
			StringBuffer sb = new StringBuffer();

			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}

				sb = sb.append(line);
			}
			message = sb.toString();

		} catch (Exception e) {
			Trace.logError("LifeFile", "读取本地文件出错", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (read != null) {

					read.close();
				}

				if (file != null) {

					file.close();
				}
			} catch (IOException e) {
			}
		}

		return message;
	}

	/**
	 * Every message passes through maskMessage before it reaches Trace and GENELog.
	 */
	private void print(String message) {
		Trace.logInfo("LifeHTTP", maskMessage(message));

		GENELog.log("LifeHTTP", GENELog.INFO, 0, maskMessage(message));
	}

	public void setHostCode(String hostCode) {
		this.hostCode = hostCode;
	}

	/**
	 * 设置字段
	 * 
	 * @param sendFormatName
	 *            String
	 */
	public void setSendFormatName(String sendFormatName) {
		// StringTokenizer treats '|' as a single-character delimiter, so "a||b", "a|b" and "|a|b|"
		// all give a and b. Tokens are appended to the existing list, so repeated calls accumulate
		// fields.
		StringTokenizer toke = new StringTokenizer(sendFormatName,
				FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = ((String) toke.nextElement()).trim();
			this.sendFormatName.add(input);
		}
	}

	/**
	 * 设置字段
	 * 
	 * @param receiveFormatName
	 *            String
	 */
	public void setReceiveFormatName(String receiveFormatName) {
		this.receiveFormatName = receiveFormatName;
	}

	public void setRecMsgDataName(String recMsgDataName) {
		this.recMsgDataName = recMsgDataName;
	}

	 
	/**
	 * Splits on any character in token and skips empty pieces, so "pwd,,pin" gives two elements.
	 */
	private static Vector getSegmentsStr(final String str,final String token) 
	{ 
	   Vector vocter = new Vector(1); 
	 StringTokenizer st = new StringTokenizer(str, token); 
	 while (st.hasMoreTokens()) { 
	    vocter.addElement(st.nextToken()); 
	   } 
	 
	  return vocter; 
	} 
}
