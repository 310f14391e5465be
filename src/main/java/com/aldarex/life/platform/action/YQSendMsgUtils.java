/*
 * Sends SMS messages, queries send status and remaining balance through an HTTP form-post
 * platform, and records each send in a database table. Before each request, sendMsg, getMsgState
 * and getMsgRage reload the endpoint and credential fields from a properties file. They then sign
 * with an MD5 of user name, password and a 14-digit timestamp, and pass the form body to sendData,
 * which posts it and returns the URL-decoded reply. sendMessage wraps sendMsg, reads the JSON
 * reply and writes one log row per target number on the caller's connection, then commits.
 */
package com.aldarex.life.platform.action;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.action.IdWorker;
import com.aldarex.life.util.PropertiesFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * <pre>
 * 功能描述:通过短信平台发送短信
 * </pre>
 */
public class YQSendMsgUtils {

	/**
	 * Tag passed to every log call in this class so its entries can be grouped together.
	 */
	private static final String CCC_COMPONENT = "【【调用（短消息平台）】】";

	/**
	 * 功能描述:保存短信日志表
	 */
	private final static String INSERT_SMS_SQL = "INSERT INTO fsp_sms_flow_info (SPI_FLOWNO,SPI_SENDORG,SPI_USERID,SPI_CONTENT,SPI_MOBILES,SPI_MOBILECOUNT,SPI_RETURNCODE,SPI_RETURNMSG,SPI_RETURNWHOLEMSG,SPI_MSGID,SPI_SUBMITTIME,SPI_TYPE,SPI_REMAIN_POIN) VALUES (?,?,?,?,?,?,?,?,?,?,NOW(),?,?)";

	/**
	 * 动作
	 */
	private static final String ACTION_SEND = "send"; // 发送短信息
	/**
	 * Sent by getMsgState, which posts to stateUrl.
	 */
	private static final String ACTION_QUERY = "query"; // 查询短信发送状态
	/**
	 * Sent by getMsgRage, which posts to url, the same endpoint used for sending.
	 */
	private static final String ACTION_OVERAGE = "overage";// 查询剩余短息条数

	/**
	 * 返回格式
	 */
	private static final String RT = "json";

	/**
	 * 扩展子号（默认为空）
	 */
	private static final String EXTNO = "";

	/**
	 * 定时发送时间（默认为空）
	 */
	private static final String SEND_TIME = "";
	/**
	 * 内容签名
	 */
	private static final String CONTENT_SIGN = "【示例平台】";

	/**
	 * These fields are overwritten from the properties file at the start of sendMsg, getMsgState
	 * and getMsgRage, so values set any other way do not survive the next request.
	 */
	private String url;
	/**
	 * Endpoint used only by getMsgState; sending and balance queries use url.
	 */
	private String stateUrl;
	private String appId;
	private String userName;
	private String password;
	
	//正则表达式
	private static final String REGEX_PHONE = "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";

	/**
	 * 功能描述 : 发送短息
	 * 
	 * @param mobileNos
	 *            发送目标手机号多个使用（,）分割
	 * @param sendMsg
	 *            发送内容
	 * @param isContainSign
	 *            内容是否已包含签名，false时添加默认内容签名
	 * @return 返回发送结果(json)
	 * @throws Exception 
	 */
	public String sendMsg(String mobileNos, String sendMsg, boolean isContainSign) throws Exception {
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0,"【发送短信】开始");
		boolean isCorrect = true;
		StringBuilder errorMobiles = new StringBuilder(); 
		// An empty string is rejected here, before the regex, giving an exception with empty
		// brackets.
		if(mobileNos!=null && mobileNos.equals("")) {
			isCorrect = false;
		}
		// 验证手机号格式
		if(isCorrect==true) {
			// Every comma-separated number must match REGEX_PHONE, and failing ones are collected
			// for the error message. For example, in "13812345678,123" the first passes (1, then
			// 38, then eight digits) and "123" fails.
			String[] mobileNoArray = mobileNos.split(",");
			for(String m : mobileNoArray) {
				if(!Pattern.matches(REGEX_PHONE, m)){
					isCorrect = false;
					errorMobiles.append(m);
				}
			}
		}
		if (isCorrect==false) {//手机号格式不正确
			throw new  Exception("手机号格式错误[" + errorMobiles.toString() + "]");
		}else {//手机号正确
			// Must run before signing, because the signature and request fields read userName,
			// password and appId from the fields it fills.
			this.getInterfaceProperties();
			// 鉴权，取当前时间
			Date nowDate = new Date();
			// The same 14-digit timestamp goes into both the MD5 input and the timestamp field, so
			// the two agree.
			SimpleDateFormat smsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String nowTime = smsFormat.format(nowDate);
			String sign;
			//md5验证
			sign = SecureUtil.md5(String.valueOf(userName) + password + nowTime);
			//短信签名
			if(!isContainSign) {
				// Prepends the default signature only when the caller says the text lacks one; a
				// null text becomes the string "null".
				sendMsg = CONTENT_SIGN.concat(String.valueOf(sendMsg));
			}
			//组装请求数据
			String sendMessage = "action=" + ACTION_SEND + "&rt=" + RT + "&userid=" + appId + "&timestamp=" + nowTime
											+ "&sign=" + sign + "&mobile=" + mobileNos + "&content=" + URLEncoder.encode(String.valueOf(sendMsg), "UTF-8")
											+ "&sendTime=" + SEND_TIME + "&extno=" + EXTNO;
			
			//接口发送短信
			return sendData(sendMessage, this.url);
		}
	}

	/**
	 * 功能描述 : 查询短息发送状态
	 * 
	 * @param statusNum
	 *            查询第多少批发送记录
	 * @return 查询结果（JSON）
	 * @throws Exception 
	 */
	public String getMsgState(String statusNum) throws Exception{
		// Same signing scheme as sendMsg, but the request is posted to stateUrl.
		this.getInterfaceProperties();
		// 鉴权，取当前时间
		Date nowDate = new Date();
		SimpleDateFormat smsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowTime = smsFormat.format(nowDate);
		String sign = SecureUtil.md5(String.valueOf(userName) + password + nowTime);
		// 组装请求数据
		String sendMessage = "";
		// The statusNum field is appended only for a non-empty value; otherwise the query carries
		// just the signed base fields.
		if(statusNum!=null && !"".equals(statusNum)) {
			statusNum = "&statusNum=".concat(statusNum);
			sendMessage = "action=" + ACTION_QUERY + "&rt=" + RT + "&userid=" + appId + "&timestamp=" + nowTime
					+ "&sign=" + sign + statusNum;
		}else {
			sendMessage = "action=" + ACTION_QUERY + "&rt=" + RT + "&userid=" + appId + "&timestamp=" + nowTime
					+ "&sign=" + sign;
		}
		return sendData(sendMessage, this.stateUrl);
	}

	/**
	 * 功能描述 : 获取短信余额
	 * @return 请求结果
	 * @throws Exception 
	 */
	public String getMsgRage() throws Exception{
		// Carries only the signed base fields with the overage action.
		this.getInterfaceProperties();
		// 鉴权，取当前时间
		Date nowDate = new Date();
		SimpleDateFormat smsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowTime = smsFormat.format(nowDate);
		String sign;
		sign = SecureUtil.md5(String.valueOf(userName) + password + nowTime);
		// 组装请求数据
		String sendMessage = "action=" + ACTION_OVERAGE + "&rt=" + RT + "&userid=" + appId + "&timestamp=" + nowTime
				+ "&sign=" + sign;
		return sendData(sendMessage, this.url);
	}
	
	/**
	 * 功能描述 : 发送数据到接口并返回
	 * 
	 * @param param
	 *            发送数据
	 * @param paramUrl
	 *            发送目标地址
	 * @return 返回信息
	 * @throws Exception 
	 */
	public String sendData(String param, String paramUrl) throws Exception {
		// The whole form body is logged, including the signature and the encoded message text.
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "发送参数".concat(String.valueOf(param)));
		// 存放接口返回结果
		String result = "";
		URL url = new URL(paramUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Form-encoded POST with 60-second connect and read timeouts; output must be enabled
		// before getOutputStream is called.
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "开始建立接口连接");
		conn.connect();
		// 发送请求
		try {
		// The body is written and the stream closed before getResponseCode, which completes the
		// request.
		OutputStream out = conn.getOutputStream();
		// The form body is sent exactly as built in UTF-8; callers must URL-encode free-text
		// values, or a value containing '&' or '=' reaches the platform as extra fields.
		byte[] data = param.getBytes("UTF-8");
		out.write(data);
		out.flush();
		out.close();
		int responseCode = conn.getResponseCode();
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口连接返回码".concat(String.valueOf(responseCode)));
		//200 成功
		if(responseCode == 200) {
			InputStream in = conn.getInputStream();
			// Lines are joined without separators, and the whole reply is URL-decoded as UTF-8; an
			// empty body leaves result as the empty string.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			if (sb.length() > 0) {
				result = URLDecoder.decode(sb.toString(), "UTF-8");
			}
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口返回成功，返回结果："
												.concat(String.valueOf(result)));
			if (in != null) {
				in.close();
			}
			// 释放连接
			if (conn != null) {
				conn.disconnect();
			}
		}else {
			throw new Exception("连接失败,接口返回："
					.concat(String.valueOf(responseCode)));
		}
		} finally {
			conn.disconnect();
		}
		return result;
	}
	
	/**
	 * 功能描述 : 获取接口文件数据
	 */
	private void getInterfaceProperties() {
		// The profile key picks a prefix for every other key: with profile "test", url comes from
		// "test.url". A missing profile gives the prefix "null".
		Properties properties = PropertiesFile.getProperties("/properties/YQSendMessagePath.properties");
		String profile = properties.getProperty("profile");
		this.url = properties.getProperty(String.valueOf(profile).concat(".url"));
		this.appId = properties.getProperty(String.valueOf(profile).concat(".appId"));
		this.userName = properties.getProperty(String.valueOf(profile).concat(".userName"));
		this.password = properties.getProperty(String.valueOf(profile).concat(".password"));
		this.stateUrl = properties.getProperty(String.valueOf(profile).concat(".stateUrl"));
		
	}
	
	/**
	 * 功能描述 : 发送短信同时保存短信日志
	 * 
	 * @param connection
	 *            数据库连接
	 * @param sendBranch
	 *            记录发送信息的模块
	 * @param sendUserNo
	 *            用户编号
	 * @param sendMsg
	 *            发送内容
	 * @param mobiles
	 *            发送目标手机号多个使用（,）分割
	 * @param mobilCount
	 *            发送条数
	 * @param type
	 *            短信类型
	 * @param isContainSign
	 *            是否使用默认内容签名|true-不使用  false-默认
	 * @return 返回发送结果(json)
	 */
	public String sendMessage(Connection connection,String sendBranch, String sendUserNo, 
			String sendMsg, String mobiles, String mobilCount, String type, boolean isContainSign)
					throws Exception {
		// Nulls become empty strings so the split and the log insert below get non-null values.
		if (sendBranch == null) {
			sendBranch = "";
		}
		if (sendUserNo == null) {
			sendUserNo = "";
		}
		if (sendMsg == null) {
			sendMsg = "";
		}
		if (mobiles == null) {
			mobiles = "";
		}
		if (type == null) {
			type = "";
		}
		// 调用短信平台
		String returnJson = "";
		// Reply fields start empty, so a failed send or a reply without ReturnStatus is still
		// logged with blank status, id and balance.
		String msgId = "";
		String status = "";
		String explain = "";
		String remainPoint = "";
		String receiveMsg = "";
		try {
			// 执行发送短信
			returnJson = sendMsg(mobiles, sendMsg, isContainSign);
			// Fields are read only when the reply is non-empty and contains ReturnStatus; any
			// other missing key reads as empty through getJSONObjectValue.
			if (!returnJson.equals("")) {
				JSONObject jo = JSONObject.parseObject(returnJson);
				if (jo.containsKey("ReturnStatus")) {
					status = getJSONObjectValue(jo, "ReturnStatus");
					msgId = getJSONObjectValue(jo, "TaskID");
					explain = getJSONObjectValue(jo, "Message");
					remainPoint = getJSONObjectValue(jo, "RemainPoint");
					receiveMsg = returnJson;
				}
			}
		} catch (Exception e) {
			// Logged and rethrown, so the caller still sees the failure after the finally block
			// has written the log rows.
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "短信发送异常：".concat(String.valueOf(e)));
			throw e;
		} finally {
			// 产生序列
			IdWorker idWorker = IdWorker.getInstance();
			// 按照手机号拆分,生成插入到log表里的sql
			String[] mobileNoArray = mobiles.split(",");
			// 记录短信日志
			PreparedStatement ps = connection.prepareStatement(INSERT_SMS_SQL);
			try {
			// One row per comma-separated number, each with its own IdWorker id but the same
			// status, TaskID and reply. The stored content is this method's sendMsg argument,
			// without any default signature that sendMsg() prepended to its own copy.
			for(String m : mobileNoArray) {
				ps.setString(1, String.valueOf(idWorker.nextId()));//短信操作标识
				ps.setString(2, sendBranch);//短信发送模块
				ps.setString(3, sendUserNo);//短信发送用户编号
				ps.setString(4, sendMsg);//短信内容
				ps.setString(5, m);//短信发送手机号
				ps.setString(6, "1");//短信发送条数 收到一个手机号发送 统一为1
				ps.setString(7, status);//短信返回状态码
				ps.setString(8, explain);//短信状态码对应说明
				ps.setString(9, receiveMsg);//短信返回数据
				ps.setString(10, msgId);//短信唯一标识
				ps.setString(11, type);//短信类型
				ps.setString(12, remainPoint);//短信剩余条数
				ps.addBatch();
			}
			// Executes and commits on the caller's connection, so any other pending work on that
			// connection is committed as well.
			ps.executeBatch();
			connection.commit();
			} finally {
			if (ps != null) {
				ps.close();
			}
			}
		}
		return returnJson;
	}
	/**
	 * 获取返回结果中指定键的值，不存在时返回空串
	 * 
	 * @param jo
	 * @param str
	 * @return
	 */
	public String getJSONObjectValue(JSONObject jo, String str) {
		String code = jo.getString(str);
		if (code == null) {
			code = "";
		}
		return code;
	}
}
