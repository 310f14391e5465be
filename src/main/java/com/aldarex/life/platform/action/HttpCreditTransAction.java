/*
 * Sends one request over an HTTP communication service taken from the context and stores the
 * reply's return code and raw text in the context. execute joins a credential head from
 * prepareData with "&name=value" pairs that getSendMsg builds from the names given to
 * setSendFormatName. It logs the request through print with credentials and configured tags
 * masked, then waits up to 60 seconds for the reply. It cuts a return code out of the reply into
 * the context under smsReturnCode, and dealResult reads that code back and raises a
 * TranFailException for codes shorter than 14 characters. When the readLocalFile bank setting is
 * "true", only the request body is formatted and logged and nothing is sent.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.comm.http.HttpResource;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.HttpCommunicationException;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class HttpCreditTransAction extends LifeAction {
	/**
	 * Passed to StringTokenizer as a set of delimiter characters, so each single '|' splits and
	 * "a|b" and "a||b" both give two names.
	 */
	private static final String FIELD_SEPERATOR = "||";

	public static final boolean MASK_PASSWORD = true;
	public static final String MASK_BEGIN_TAG = "<password>";
	public static final String MASK_END_TAG = "</password>";
	public static final String MASK_CONTENT = "<password>****</password>";

	/**
	 * Milliseconds handed to sendAndWait.
	 */
	private static final int DEFAULT_TIMEOUT = 60 * 1000;

	private static final int REQUEST_LENGTH = 8;

	private static final String ERROR_CODE_PACK = "EBLN0010";

	private static final String ERROR_CODE_POOL = "EBLN0011";

	private static final String ERROR_CODE_LOSEDATA = "EBLN0012";

	private static final String ERROR_CODE_TIMEOUT = "EBLN0013";

	private static final String ERROR_CODE_UNPACK = "EBLN0014";

	private static final String ERROR_CODE_GATEWAY = "EBLN0015";
	
	
	/**
	 * Searched for in the reply; the return code starts 14 characters after the marker's first
	 * position.
	 */
	private static final String returnFlag = "tempuri.org";

	private String hostCode; // 请求交易的Host Code

	/**
	 * Ordered context field names for the request body; setSendFormatName appends to it and never
	 * clears it.
	 */
	private List sendFormatName =new ArrayList();

	private String receiveFormatName;

	/**
	 * When null, the raw reply is not copied into the context.
	 */
	private String recMsgDataName;

	/**
	 * Key written with context.put and read back with context.get by dealResult, so it lives in
	 * the context map rather than as a data field.
	 */
	public static final String FIELD_HOST_RETURN_CODE = "smsReturnCode";

	/**
	 * Data field checked by dealResult before falling back to the bank error table.
	 */
	public static final String FIELD_HOST_ERROR_MESSAGE = "hostErrorMessage";
	
	/**
	 * Id of the HttpResource service looked up in the context on each execute.
	 */
	private String httpSourceId;

	/**
	 * Returns "0" only when dealResult passes. Failures up to storing the reply are wrapped in
	 * HttpCommunicationException, while dealResult failures are rethrown unchanged. Both paths
	 * first put the TranFailException in the context under "GENEException".
	 */
	public String execute(Context context) throws GENEException {
		String readLocalFile = LifeStandard.getBankSettingsValue("readLocalFile");
		if("true".equals(readLocalFile)){
			// Local mode returns before any service lookup, so smsReturnCode is not set and
			// dealResult is not run.
			return localMeg(context);
		}
		try {
			HttpResource source = (HttpResource) context
					.getService(this.httpSourceId);
			if (source == null) {
				throw new TranFailException(ERROR_CODE_POOL, "无法获取通讯服务");
			}
			System.out.println("================================================="+source.getId());

			String headData;
			String mainData;
			
			try {
				// Only prepareData failures are mapped here; getSendMsg raises its own
				// TranFailException with the same code.
				headData = prepareData(context);
			} catch (GENEException ex) {
				throw new TranFailException(ERROR_CODE_PACK, "准备报头数据出错",
						ex);
			}			
			mainData = this.getSendMsg(context);
			// The head has no trailing '&' and every body pair starts with one, so
			// "userId=u&password=p" + "&mobile=1" gives "userId=u&password=p&mobile=1".
			String sendMsg = headData + mainData;
			// 日志中屏蔽短信平台密码
			int passwordPos = headData.indexOf("password=");
			// Everything in the head after "password=" is replaced, so "userId=u&password=p" +
			// "&m=1" logs as "userId=u&password=******&m=1".
			String logMsg = passwordPos < 0 ? sendMsg
					: headData.substring(0, passwordPos) + "password=******" + mainData;
			print("金融办请求报文：\n" + logMsg);
			String recMsg = null;
			try {
				// Any GENEException from the wait is reported with the timeout code, whatever its
				// cause.
				recMsg = source.sendAndWait(sendMsg, DEFAULT_TIMEOUT);
			} catch (GENEException ex) {
				throw new TranFailException(ERROR_CODE_TIMEOUT, "网关通信超时", ex);
			}
			if(recMsg==null){
				throw new TranFailException(ERROR_CODE_LOSEDATA, "返回报文长度异常");
			}
			
			
			print("网关返回报文：\n" + recMsg);
			// returnFlag is 11 characters, so 3 more characters after it are skipped before the
			// code starts. If the marker is absent, the code cannot be cut out and "EBLN0000" is
			// stored.
			try {
				//获取返回报文的状态码，用来判断交易是否成功
				if (recMsg.indexOf(returnFlag) < 0) {
					throw new IllegalStateException("return flag not found");
				}
				// For a reply containing tempuri.org/">1234</x>, the 11-character marker plus the
				// three characters /"> are skipped, and the code read is "1234".
				int resultFlagPos = recMsg.indexOf(returnFlag)+14;
				// If no "</" follows, the index is -1 and substring throws, which lands in the
				// fallback below.
				int resultEndPos = recMsg.indexOf("</", resultFlagPos);//结束标志
				String returnCode = recMsg.substring(resultFlagPos, resultEndPos);
				context.put(FIELD_HOST_RETURN_CODE, returnCode);
			}catch(Exception e){
				// The 8-character fallback is shorter than 14, so dealResult always raises for it.
				context.put(FIELD_HOST_RETURN_CODE, "EBLN0000");				
			}
			try {
				
				if (recMsgDataName != null) {
					context.setDataValue(recMsgDataName, recMsg);// 设置返回报文到字段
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
			// Kept outside the communication try block so its exceptions are not turned into
			// HttpCommunicationException.
			dealResult(context);
		} catch (TranFailException te) {
			Trace.logError("LifeAction", te.getShowMessage(), te);
			context.put("GENEException", te);
			throw te;
		}
		return "0";
	}

	//本地模式：只格式化并打印上送报文
	private String localMeg(Context context)
			throws TranFailException {

		String reValue = "0";
		try {
			// Only the body is formatted; prepareData is not called, so the local log holds no
			// credentials.
			String message = this.getSendMsg(context);
			print("----上送报文----\n" + message + "\n");
			return reValue;
		} catch (TranFailException ex) {
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式化失败", ex);
		}
	}

	/**
	 * 根据发送格式集合内容格式化发送报文,form格式需要url编码
	 */
	public String getSendMsg(Context context) throws TranFailException {
		// Each name adds "&name=value", giving "" for an empty list.
		int dateSize = sendFormatName.size();
		// 域连接符
		String linkStr = "&";
		// 名称赋值符
		String linkEqu = "=";

		StringBuffer resultStr = new StringBuffer();

		for (int i = 0; i < dateSize; i++) {
			String dataStr = (String) sendFormatName.get(i);
			String dataFieldValue;
			try {
				dataFieldValue = (String) context
						.getDataValue(dataStr);
				//对pszMsg特殊处理，需要将其值做url编码。
				if(StringUtils.equals("pszMsg", dataStr)){
					// Only pszMsg is URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c" so it
					// cannot break the pair layout.
					dataFieldValue = URLEncoder.encode(dataFieldValue, "UTF-8");
				}
			} catch (Exception ex) {
				// Any exception while reading, casting or encoding a field, such as a missing
				// field or a non-String value, becomes a pack error naming that field.
				throw new TranFailException(ERROR_CODE_PACK, dataStr
						+ "在rootContext未定义", ex);
			}
			resultStr.append(linkStr).append(dataStr).append(linkEqu).append(
					dataFieldValue);
		}
		
		return resultStr.toString();
	}

	/**
	 * Each entry is "$contextField,width"; the widths add up to a 100-character head for
	 * getGWHead.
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
	 * Builds a fixed-width head: a "$" entry takes its text from the named context field and any
	 * other entry uses its text before the comma as a literal. Each piece is then right-padded
	 * with spaces or cut to the width after the comma, and a null list gives "".
	 */
	protected String getGWHead(Context context, List headParams)
			throws GENEException {
		StringBuffer result = new StringBuffer();
		if (headParams == null) {
			return result.toString();
		}
		for (int i = 0; i < headParams.size(); i++) {
			StringBuffer temp;
			String param = (String) headParams.get(i);
			boolean isField = param.startsWith("$");
			int idx = param.indexOf(",");
			int len = Integer.parseInt(param.substring(idx + 1).trim());
			if (isField) {
				temp = new StringBuffer((String) context.getDataValue(param
						.substring(1, idx)));
			} else {
				temp = new StringBuffer(param.substring(0, idx));
			}
			// Width 2 turns "A" into "A " and "ABC" into "AB".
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
		return result.toString();
	}

	/**
	 * The context is not read; both values come from bank settings, giving
	 * "userId=<id>&password=<pw>".
	 */
	protected String prepareData(Context context) throws GENEException {
		// 域连接符
		String linkStr = "&";
		// 名称赋值符
		String linkEqu = "=";
		
		String userId = LifeStandard.getBankSettingsValue("smsUserId");
		String passowrd = LifeStandard.getBankSettingsValue("smsPasword");
		StringBuffer buffer = new StringBuffer();
		buffer.append("userId").append(linkEqu).append(userId).append(linkStr).append("password").append(linkEqu).append(passowrd);
		return buffer.toString();
	}

	/**
	 * Turns the stored return code into success or a TranFailException. Any code of 14 or more
	 * characters returns quietly. A shorter code always throws, with its message taken from the
	 * hostErrorMessage field, else the bank error table, else "unknown code".
	 */
	private void dealResult(Context context) throws TranFailException {
		String hostReturnCode = null;
		if ((hostReturnCode = (String) context.get(FIELD_HOST_RETURN_CODE)) == null) {
			throw new TranFailException("EBLN0000", "无法获取交易结果代码"
					+ FIELD_HOST_RETURN_CODE);
		}

		if (hostReturnCode == null
				|| hostReturnCode.length() >= 14) {
			return;
		}

		String hostErrorMessage = null;
		try {
			hostErrorMessage = (String) context
					.getDataValue(FIELD_HOST_ERROR_MESSAGE);
		} catch (GENEException ex) {
			// A failed read of the message field is only logged, so the lookup by code still runs.
			Trace.logWarning("LifeAction", ex.getMessage(), ex);
		}
		if (hostErrorMessage == null) {
			LifeErrorInfo error = LifeStandard.getErrorInfo(hostReturnCode);
			if (error == null) {
				// A code missing from the table is raised with that code as the error code.
				throw new TranFailException(hostReturnCode, "未知的错误代码");
			}
			hostErrorMessage = error.getShowMsg();
		}

		TranFailException ex = new TranFailException(hostReturnCode,
				hostErrorMessage);
		// Stored here as well as in execute, which stores the same exception again before
		// rethrowing.
		context.put("GENEException", ex);
		throw ex;
	}

	/**
	 * Masks every occurrence of each configured tag. Names come comma-separated from
	 * PasswordFields_Masked, trimmed, with blanks skipped. For example "pin" turns
	 * "<pin>1</pin>" into "<pin>******</pin>".
	 */
	private String maskMessage(String message) {
		String maskedFields = LifeStandard
				.getBankSettingsValue("PasswordFields_Masked");
		Vector passVector = getSegmentsStr(maskedFields, ",");
		for (int i = 0; i < passVector.size(); i++) {
			String segment = (String) passVector.elementAt(i);
			String subStrEnd = segment.trim();
			String subStr = subStrEnd;
			if ("".equals(subStr)) {
				continue;
			}

			subStr = "<" + subStr + ">";
			subStrEnd = "</" + subStrEnd + ">";
			String mask_content = subStr + "******" + subStrEnd;
			// Each found begin tag is paired with the next end tag after it; without one, masking
			// stops for that tag.
			int tagBeginPos = message.indexOf(subStr);
			int tagEndPos;
			while (tagBeginPos >= 0 && (tagEndPos = message.indexOf(subStrEnd, tagBeginPos)) >= 0) {
				message = message.substring(0, tagBeginPos) + mask_content
						+ message.substring(tagEndPos + subStrEnd.length());
				// The search resumes after the inserted mask so the "******" just written is not
				// scanned again.
				tagBeginPos = message.indexOf(subStr, tagBeginPos + mask_content.length());
			}
		}
		return message;
	}

	/**
	 * Returns the content of WEB-INF/virtualhost/<hostCode>.txt under the root path, with lines
	 * joined without separators, or null if reading fails.
	 */
	private String readLocalFile() {
		InputStreamReader read = null;
		BufferedReader in = null;
		String message = null;
		FileInputStream file = null;
		try {
			String rootPath = LifeStandard.getRootPath();
			String virtualHostFileName = rootPath
					+ "WEB-INF/virtualhost/" + this.hostCode
					+ ".txt";
			File virtualHostFile = new File(virtualHostFileName);
			if (virtualHostFile.exists() == false) {
				// Only logs; opening the missing file then throws, and the catch below leaves the
				// result null.
				Trace.logError("LifeFile", "读取本地文件出错");
			}
			file = new FileInputStream(virtualHostFile);
			read = new InputStreamReader(file);
			in = new BufferedReader(read);
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = in.readLine()) != null) {
				sb = sb.append(line);
			}
			message = sb.toString();
		} catch (Exception e) {
			Trace.logError("LifeFile", "读取本地文件出错", e);
		} finally {
			// Closes from the outermost reader inward; close errors are ignored so the read result
			// is still returned.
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

	private void print(String message) {
		// Every log line passes through maskMessage, which re-reads the PasswordFields_Masked
		// setting on each call.
		Trace.logDebug("LifeHTTP", maskMessage(message));
	}

	/**
	 * @param hostCode
	 *            要设置的 hostCode。
	 */
	public void setHostCode(String hostCode) {
		this.hostCode = hostCode;
	}

	/**
	 * @param sendFormatName
	 *            要设置的 sendFormatName。
	 */
	public void setSendFormatName(String sendFormatName) {
		// " mobile || pszMsg " gives ["mobile", "pszMsg"]; empty tokens are skipped and spaces
		// trimmed, and a second call adds to the names already held.
		StringTokenizer toke = new StringTokenizer(sendFormatName, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = (String) toke.nextElement();
			input = input.trim();
			this.sendFormatName.add(input);
		}
	}

	/**
	 * @param receiveFormatName
	 *            要设置的 receiveFormatName。
	 */
	public void setReceiveFormatName(String receiveFormatName) {
		this.receiveFormatName = receiveFormatName;
	}

	/**
	 * @param recMsgDataName
	 *            要设置的 recMsgDataName。
	 */
	public void setRecMsgDataName(String recMsgDataName) {
		this.recMsgDataName = recMsgDataName;
	}
	


	/**
	 * 按分隔符把字符串拆分为片段
	 */
	private static Vector getSegmentsStr(String str, String token) {
		// Consecutive separators produce no empty segments, so ",a,,b" gives ["a", "b"].
		Vector vocter = new Vector(1);
		StringTokenizer st = new StringTokenizer(str, token);
		while (st.hasMoreTokens()) {
			vocter.addElement(st.nextToken());
		}
		return vocter;
	}

	/**
	 * @return the httpSourceId
	 */
	public String getHttpSourceId() {
		return httpSourceId;
	}

	/**
	 * @param httpSourceId the httpSourceId to set
	 */
	public void setHttpSourceId(String httpSourceId) {
		this.httpSourceId = httpSourceId;
	}

}
