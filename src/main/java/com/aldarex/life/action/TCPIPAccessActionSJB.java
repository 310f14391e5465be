/*
 * Sends one request to a host gateway through a TCP/IP service taken from the context and maps the
 * reply back into the context. doExecute first calls prepareData to put a fresh
 * gatewayData.gwReqTime timestamp in the context. It then formats the request with the send format
 * and, for text formats, prefixes a fixed-width header built by getGWHead from getReqHeadParams,
 * the flag "1" and a 10-digit length. After sendAndWait it copies Return_Code and Return_String
 * from the raw reply into the context and unpacks the reply with the receive format. For text
 * replies it then calls dealResult, which turns a non-zero return code into a TranFailException.
 */
package com.aldarex.life.action;

import com.aldarex.gene.comm.tcpip.TCPIPService;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.reversal.HostAccessAction;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.format.GENEFormatException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * TCP/IP
 */
public class TCPIPAccessActionSJB extends HostAccessAction {

	/* 接收报文错误信息字段名称 */
	public static final String FIELD_HOST_RETURN_CODE = "hostReturnCode";
	public static final String FIELD_HOST_ERROR_MESSAGE = "hostErrorMessage";
	/* 发送报文格式化失败错误码 */
	private static final String ERROR_CODE_PACK = "EBLN0010";

	/* TCPIP service获取失败错误码 */
	private static final String ERROR_CODE_POOL = "EBLN0011";

	/* 发送或接收超时错误码 */
	private static final String ERROR_CODE_LOSEDATA = "EBLN0012";
	private static final String ERROR_CODE_TIMEOUT = "EBLN0013";

	/* 返回报文解析错误 */
	private static final String ERROR_CODE_UNPACK = "EBLN0014";

	private static final String ERROR_CODE_GATEWAY = "EBLN0015";

	private static String TIME_OUT_GATE_MULTY = "58";

	private static String TIME_OUT_MULTY_CORE = "69";

	/** 发送报文编码。如果指定了编码则按指定编码转换字符串 */
	private static String ENCODING = "UTF-8";

	/**
	 * Name of the context format that turns context data into the request body; if it is missing,
	 * the action fails with ERROR_CODE_PACK before anything is sent.
	 */
	private String sendFormatName;

	/**
	 * Name of the context format that unpacks the reply; if it is missing, the action fails with
	 * ERROR_CODE_UNPACK only after the exchange has already happened.
	 */
	private String receiveFormatName;

	/**
	 * Wait limit handed unchanged to sendAndWait.
	 */
	private int timeOut = 5000;

	/**
	 * Optional context field whose value becomes the identity argument of sendAndWait; when unset,
	 * the identity is null.
	 */
	private String identityField;

	/**
	 * Context service name resolved to the TCPIPService in doExecute; any lookup or cast failure
	 * becomes ERROR_CODE_POOL.
	 */
	private String serviceName;
	/**
	 * 主机返回失败时是否抛出异常
	 */
	private boolean throwException = true;

	/**
	 * When false, dealResult still stores the failure under "GENEException" in the context but
	 * returns normally; a code with no message and no table entry still throws.
	 */
	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}

	/** 如果格式化中存在敏感信息，通过此常量识别后进行屏蔽打印 **/
	public static final boolean MASK_PASSWORD = true;

	public static final String MASK_BEGIN_TAG = "<password>";
	public static final String MASK_END_TAG = "</password>";
	public static final String MASK_CONTENT = "<password>****</password>";

	/**
	 * Context element that prepareData rebuilds on every call; the request header reads its
	 * gwReqTime field.
	 */
	public static final String FIELD_HOST_DATA_ID = "gatewayData";
	/**
	 * Width of the zero-padded decimal length prefix put in front of text requests.
	 */
	private static final int REQUEST_LENGTH = 10;

	public String doExecute(Context context) throws GENEException {
		prepareData(context);
		String retValue = "0";
		// 时间统计开始
		long beginTime = System.currentTimeMillis();
		TCPIPService tcpipService;
		// 获取通讯服务
		try {
			tcpipService = (TCPIPService) context.getService(serviceName);
		} catch (Exception ex) {
			throw new TranFailException(ERROR_CODE_POOL, "无法获取通讯服务", ex);
		}
		FormatElement format;
		// 格式化
		Object sendBuffer;
		if ((format = context.getFormat(sendFormatName)) == null)
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式未定义");

		try {
			sendBuffer = format.format(context);
		} catch (GENEFormatException ex) {
			throw new TranFailException(ERROR_CODE_PACK, "发送报文格式化失败", ex);
		}

		// With the default head params this yields the 14-character request time, and appending
		// flag gives a 15-character header in front of the formatted body.
		String gwHead = getGWHead(context, getReqHeadParams());
		String flag = "1";
		gwHead += flag;

		byte[] sendBuf = null;
		// Binary formats are sent exactly as formatted, without the header or the length prefix.
		if (format.isBin()) {
			sendBuf = (byte[]) sendBuffer;
		} else {
			String gatewayMesg = null;
			if (this.REQUEST_LENGTH > 0) {
				gatewayMesg = gwHead + (String) sendBuffer;// 请求报文体拼接
				// 报文前加10位长度，左补0
				StringBuilder mesLength = new StringBuilder("00000000");
				// The prefix value is the encoded byte count of header plus body, plus 10, minus
				// 2. For example, 15 header bytes and 85 body bytes give 108, and keeping the last
				// 10 characters of "00000000108" yields "0000000108".
				mesLength.append(String.valueOf((ENCODING == null ? gatewayMesg.getBytes()
						: gatewayMesg.getBytes(Charset.forName(ENCODING))).length
						+ REQUEST_LENGTH - 2));
				gatewayMesg = mesLength.substring(mesLength.length() - REQUEST_LENGTH)
						+ gatewayMesg;
			}

			if (ENCODING == null) {
				sendBuf = gatewayMesg.getBytes();
			} else {
				try {
					sendBuf = gatewayMesg.getBytes(ENCODING);
				} catch (UnsupportedEncodingException uee) {
				}
			}
		}

		// 发送和接收
		byte[] rcvBuffer;
		// beg times only the network exchange, whereas beginTime covers the whole action.
		long beg = System.currentTimeMillis();
		Object identity = null;
		if (identityField != null) {
			identity = context.getDataValue(identityField);
		}
		// Both the console output and the log go through maskMessage, so the first password
		// element is hidden before the request is shown.
		System.out.println("上送报文：" + maskMessage(new String(sendBuf)));
		GENELog.log(
				GENEConstance.GENE_TCPIP,
				GENELog.INFO,
				0,
				"上送报文" + maskMessage(new String(sendBuf)));
		try {
			// Any exception from the exchange is recorded in the context under GENEException and
			// FIELD_HOST_ERROR_MESSAGE, then replaced by a GENEException with code EL1005; a null
			// reply is handled the same way below.
			rcvBuffer = tcpipService.sendAndWait(identity, sendBuf, timeOut);
		} catch (Exception ex) {
			Trace.logError("LifeHTTP", "网关通信异常", ex);
			context.put("GENEException", ex);
			context.put(FIELD_HOST_ERROR_MESSAGE, "网关通信异常");
			throw new GENEException("EL1005",
					"网关通信异常");
		}
		if (rcvBuffer == null) {
			Trace.logError("LifeHTTP", "网关通信异常");
			context.put("GENEException", new GENEException(
					"EL1005", "网关通信异常"));
			context.put(FIELD_HOST_ERROR_MESSAGE, "网关通信异常");
			throw new GENEException("EL1005",
					"网关通信异常");
		}

		String errorCode = "";
		String errorMsg = "";
		String replyMsg = null;
		try {
			replyMsg = new String(rcvBuffer, ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Return_Code and Return_String are read from the raw reply before unpacking. 13 and 15
		// are the lengths of the opening tags. If either tag pair is missing, the unpack error
		// code is stored instead.
		int codeBegin = replyMsg.indexOf("<Return_Code>");
		int codeEnd = replyMsg.indexOf("</Return_Code>");
		int msgBegin = replyMsg.indexOf("<Return_String>");
		int msgEnd = replyMsg.indexOf("</Return_String>");
		if (codeBegin >= 0 && codeEnd >= codeBegin + 13 && msgBegin >= 0
				&& msgEnd >= msgBegin + 15) {
			errorCode = replyMsg.substring(codeBegin + 13, codeEnd);
			errorMsg = replyMsg.substring(msgBegin + 15, msgEnd);
		} else {
			errorCode = ERROR_CODE_UNPACK;
			errorMsg = "返回报文缺少返回码";
		}

		// 接收报文错误信息存入上下文
		context.put(FIELD_HOST_RETURN_CODE, errorCode);
		context.put(FIELD_HOST_ERROR_MESSAGE, errorMsg);

		long end = System.currentTimeMillis();
		long intvl = end - beg;
		GENELog.log(
				GENEConstance.GENE_TCPIP,
				GENELog.INFO,
				0,
				"TCPIP Communication [" + this.getName() + "] takes "
						+ String.valueOf(intvl) + "(ms)");

		// 解包
		FormatElement rcvFmt;
		// The return code and message are already in the context at this point, so they stay set
		// even when the receive format is missing or unpacking fails.
		if ((rcvFmt = context.getFormat(receiveFormatName)) == null)
			throw new TranFailException(ERROR_CODE_UNPACK, "未定义返回报文格式");

		// Binary replies are unpacked but never passed to dealResult, so on this path a failing
		// host code does not raise an exception.
		if (rcvFmt.isBin()) {
			try {
				rcvFmt.unFormat(rcvBuffer, context);
			} catch (Exception ex) {
				Trace.logDebug("LifeHTTP", "解包异常", ex);
				throw new TranFailException(ERROR_CODE_UNPACK, "解包异常");
			}

		} else {
			String receivePackage;
			if (ENCODING == null) {
				receivePackage = new String(rcvBuffer);
			} else {
				try {
					receivePackage = new String(rcvBuffer, ENCODING);
				} catch (UnsupportedEncodingException uee) {
					receivePackage = new String(rcvBuffer);
				}
			}
			try {
				// 将返回报文解析到Context
				rcvFmt.unFormat(receivePackage, context);
			} catch (Exception ex) {
				Trace.logDebug("LifeHTTP", "解包异常", ex);
				throw new TranFailException(ERROR_CODE_UNPACK, "解包异常");
			}
			// dealResult reads hostReturnCode and hostErrorMessage as they stand after unpacking,
			// so any such fields written by the receive format replace the tag values stored
			// above.
			dealResult(context);

		}

		// 时间统计结束
		long timeCost = System.currentTimeMillis() - beginTime;
		GENELog.log(
				GENEConstance.GENE_TIME_CONSUMING,
				GENELog.INFO,
				0,
				"The TCPIPAccessAction:" + this.getName() + ",times="
						+ timeCost, null);
		// The action always returns "0"; every failure leaves by an exception.
		return retValue;
	}

	/**
	 * 分析交易结果
	 */
	private void dealResult(Context context) throws TranFailException {
		// A host code of "0" or "0000" parses to 0 and succeeds, while a non-numeric code such as
		// EBLN0014 parses as -1 and counts as a failure.
		String hostReturnCode;
		if ((hostReturnCode = (String) context
				.get(FIELD_HOST_RETURN_CODE)) == null) {
			// A missing return code always throws, whatever throwException is set to.
			throw new TranFailException("EBLN0000",
					"无法获取交易结果代码" + FIELD_HOST_RETURN_CODE);
		}
		int result;
		try {
			result = Integer.parseInt(hostReturnCode);
		} catch (NumberFormatException ex) {
			result = -1;
		}
		if (result != 0) {
			String hostErrorMessage = null;
			try {
				hostErrorMessage = (String) context
						.getDataValue(FIELD_HOST_ERROR_MESSAGE);
			} catch (GENEException e) {
				if (MASK_PASSWORD) {
					print(e.getMessage());
				}
			}
			// Without a message, the text comes from the error table for the code; a code that is
			// not in the table throws at once, even when throwException is false.
			if (hostErrorMessage == null) {
				LifeErrorInfo error = LifeStandard.getErrorInfo(hostReturnCode);
				if (error == null) {
					throw new TranFailException(hostReturnCode, "未知的错误代码");
				}
				hostErrorMessage = error.getShowMsg();
			}
			TranFailException tfe = new TranFailException(hostReturnCode,
					hostErrorMessage);
			// The failure is stored under "GENEException" before the throwException check, so
			// later steps can see it either way.
			context.put("GENEException", tfe);
			if (throwException) {
				throw tfe;
			}
		}
	}

	public void setReceiveFormatName(String receiveFormatName) {
		this.receiveFormatName = receiveFormatName;
	}

	public void setSendFormatName(String sendFormatName) {
		this.sendFormatName = sendFormatName;
	}

	public String getSendFormatName() {
		return this.sendFormatName;
	}

	public String getReceiveFormatName() {
		return this.receiveFormatName;
	}

	public void setIdentityField(String identityField) {
		this.identityField = identityField;
	}

	/**
	 * 准备数据
	 */
	protected void prepareData(Context context) {
		// 网关报文必传字段写入DataElement
		try {
			// Removing any stale gatewayData first lets the element be added again on repeated
			// calls; a failed removal, such as when none exists, is ignored.
			context.removeDataElement(FIELD_HOST_DATA_ID);
		} catch (Exception e) {
		}
		try {
			KeyedCollection dataKcoll = new KeyedCollection(FIELD_HOST_DATA_ID);
			// 服务器时间(14位)
			dataKcoll.addDataField("gwReqTime",
					LifeStandard.getServerTime("yyyyMMddHHmmss"));
			context.addDataElement(dataKcoll);
		} catch (GENEException e) {
			print(e.getMessage());
		}
	}

	/**
	 * 生成网关请求报文头
	 */
	protected String getGWHead(Context context, List headParams)
			throws GENEException {
		StringBuffer result = new StringBuffer();
		if (headParams != null) {
			// Each parameter has the form "text,width" or "$field,width". With a leading $, the
			// context value of the field between $ and the comma is used; otherwise the text
			// before the comma is used as is.
			for (int i = 0; i < headParams.size(); i++) {
				String s = (String) headParams.get(i);
				boolean isField = s.startsWith("$");

				int idx = s.indexOf(",");
				// The width is everything after the first comma, trimmed, so a literal part cannot
				// itself contain a comma.
				int len = Integer.parseInt(s.substring(idx + 1).trim());

				StringBuffer temp;
				if (isField) {
					temp = new StringBuffer((String) context.getDataValue(s
							.substring(1, idx)));
				} else {
					temp = new StringBuffer(s.substring(0, idx));
				}

				// Each piece is fitted to exactly width characters: at width 14, a 10-character
				// value gets 4 trailing spaces and a 16-character value is cut to its first 14.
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
	 * 网关头定义,固定长度,右补空格
	 */
	protected List getReqHeadParams() {
		// Subclasses can override this to change the header layout; getGWHead joins the entries in
		// list order.
		List params = new ArrayList();

		/** 服务器时间，14位 */
		params.add("$gatewayData.gwReqTime,14");

		return params;
	}

	private void print(String message) {
		Trace.logDebug("LifeHTTP", this.maskMessage(message));
	}

	private String maskMessage(String message) {
		// Only the first tagged span is replaced, so "a<password>x</password>b" becomes
		// "a<password>****</password>b".
		int tagBeginPos = message.indexOf(MASK_BEGIN_TAG);
		if (tagBeginPos >= 0) {
			int tagEndPos = message.indexOf(MASK_END_TAG)
					+ MASK_END_TAG.length();
			return message.substring(0, tagBeginPos) + MASK_CONTENT
					+ message.substring(tagEndPos);
		}
		return message;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
