/*
 * Calls one of five remote enterprise-information HTTP endpoints, chosen by the integer type, and
 * appends each returned record to an indexed collection in the context. execute stamps a creation
 * time and reads the input value and, for type 1, a page count. It then must call
 * getInterfaceParams before handleReturnData, because the url, appID, appSecret and profile fields
 * it fills are what getReturnData reads. getReturnData sends a GET carrying an AuthID header built
 * with DESutils and stores request details and the raw body in the context. handleReturnData
 * checks the response code, decrypts the data field and turns each JSON object in the inner array
 * into a KeyedCollection.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.util.DESutils;
import com.aldarex.life.util.PropertiesFile;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetCorInfoInterfaceAction extends LifeAction {
	/**
	 * Values 1 to 5 pick the endpoint: 1 queries by timerange and page, and 2 to 5 query by
	 * organcode; any other value makes getInterfaceParams throw.
	 */
	public int type;
	/**
	 * Names of context elements, not the values themselves; execute looks them up on each run.
	 */
	public String inputParam;
	public String resultList;
	private String url;
	private String appID;
	private String appSecret;
	private String profile;
	private static final String COR_DIRECTORY_ERROR_CODE = "IERROR0001";
	private static final String COR_BASIC_ERROR_CODE = "IERROR0002";
	private static final String COR_PATENT_ERROR_CODE = "IERROR0003";
	private static final String COR_LEADING_ERROR_CODE = "IERROR0004";
	private static final String COR_QUALIFICATIONS_ERROR_CODE = "IERROR0005";
	private static final String COR_DIRECTORY_LOG = "【【企业名录信息接口】】";
	private static final String COR_BASIC_LOG = "【【企业基本信息接口】】";
	private static final String COR_PATENT_LOG = "【【专利信息接口】】";
	private static final String COR_LEADING_LOG = "【【四级领军人才认定信息接口】】";
	private static final String COR_QUALIFICATIONS_LOG = "【【企业资质认定信息接口】】";
	/**
	 * Shared between execute and getReturnData; it is reset to empty for types other than 1 so a
	 * reused instance does not send an old page.
	 */
	private String page = "";

	public String execute(Context context) throws GENEException {
		// Fourteen digits from year down to second, with no separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = Calendar.getInstance();
		context.put("d2_create_time", sdf.format(cal.getTime()));
		
		String param = context.getDataValue(inputParam).toString();
		if (type == 1) {
			page = context.getDataValue("count").toString();
		} else {
			page = "";
		}
		// The target element must be an IndexedCollection; records are appended after any entries
		// already in it.
		IndexedCollection outputIColl = (IndexedCollection) context.getDataElement(resultList);
		
		//获取参数
		getInterfaceParams(type);
		
		//处理返回结果
		handleReturnData(type, context, param, outputIColl);
		
		return "0";
	}
	/**
	 * 获取接口参数
	 * @param interfaceType 接口类型
	 * @throws GENEException 异常
	 */
	private void getInterfaceParams(int interfaceType) throws GENEException {
		// Keys are composed from the profile prefix, e.g. profile "prod" with type 3 reads
		// "prodPatentUrl", "prodAppID" and "prodAppSecret".
		Properties bankDBSourceProperties = PropertiesFile
				.getProperties("/properties/getCorInfoInterfacePath.properties");
		String interfaceName;
		profile = bankDBSourceProperties.getProperty("profile");
		switch (interfaceType) {
			case 1:
				interfaceName = "Directory";
				break;
			case 2:
				interfaceName = "Basic";
				break;
			case 3:
				interfaceName = "Patent";
				break;
			case 4:
				interfaceName = "Leading";
				break;
			case 5:
				interfaceName = "Qualifications";
				break;
			default:
				// For an unknown type, getErrorCode and getLogComponent both return "", so this
				// exception carries an empty code and log header.
				throw new GENEException(getErrorCode(interfaceType),
						getLogComponent(interfaceType) + "接口类型Type有误");
		}
		url = bankDBSourceProperties.getProperty(profile + interfaceName + "Url");
		appID = bankDBSourceProperties.getProperty(profile + "AppID");
		appSecret = bankDBSourceProperties.getProperty(profile + "AppSecret");
	}
	/**
	 * 处理返回结果
	 * @param type 接口类型
	 * @param context 上下文
	 * @param param 参数
	 * @param outputIColl 输出列表
	 * @throws GENEException 异常
	 */
	private void handleReturnData(int type, Context context, String param, IndexedCollection outputIColl)
			throws GENEException {
		JSONObject jsonOb;
		String result;
		String message;
		String code;
		String strJson;
		JSONArray jsonArray;
		String key;
		String value;
		JSONObject data;
		JSONObject jsonObj;
		KeyedCollection singleRecord;
		Iterator<Object> it;
		Iterator<String> itor;
		try{
			// Any failure of the request, protocol and IO errors included, is rethrown under the
			// code for this type.
			result = getReturnData(url, appID, appSecret, param, context);
		}catch(Exception e){
			throw new GENEException(getErrorCode(type), getLogComponent(type)+"调用异常",e);
		}
		// Both a null and a zero-length body count as empty.
		if(StringUtils.isEmpty(result)){
			throw new GENEException(getErrorCode(type), getLogComponent(type)+"返回结果为空");
		}
			jsonOb = JSONObject.fromObject(result);
			// Both branches below return, so the final log line runs only when parsing yields no
			// object.
			if (jsonOb != null) {
				code = jsonOb.getString("code");
				// Only code "0" adds records; any other code just logs msg and returns normally,
				// leaving the output collection unchanged.
				if ("0".equals(code)) {
					strJson = jsonOb.getString("data");
					StringEscapeUtils.unescapeJava(strJson);
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==getEntity" + strJson);
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "请求地址==" + url);
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==des" + DESutils.decrypt(strJson, appSecret));
					// The outer data field is a string that, decrypted with appSecret, yields a
					// JSON object whose own data array holds the records.
					jsonObj = JSONObject.fromObject(DESutils.decrypt(strJson, appSecret));
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==jsonObj" + jsonObj.toString());
					jsonArray = jsonObj.getJSONArray("data");
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==jsonArray" + jsonArray.toString());
					it = jsonArray.iterator();
					while (it.hasNext()) {
						singleRecord = new KeyedCollection();
						data = JSONObject.fromObject(it.next());
						itor = data.keys();
						while (itor.hasNext()) {
							// If handling one key throws, that key is skipped and the remaining
							// keys of the record are still added.
							try {
								key = itor.next();
								// A JSON null and the literal text "null" both become a Java null
								// field value.
								if(data.get(key)==null || "null".equals(data.get(key).toString())){
									value = null;
								}else{
									value = data.get(key).toString();
								}
								//k42字段只取逗号前的部分
								if ("k42".equals(key)) {
									// For example, "A,B,C" becomes "A"; a value without a comma is
									// kept whole, and null stays null.
									value = StringUtils.substringBefore(value, ",");
								}
								// ASCII parentheses become full-width ones, e.g. "X(Y)" becomes
								// "X（Y）".
								if("entername".equals(key) && value != null){
									value=value.replace("(", "（");
									value=value.replace(")", "）");
								}
								singleRecord.addDataField(key, value);
								
								if("patenttype".equals(key)){
									GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==value2" + value);
									GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==get2" + data.get(key) );
									GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==toString2" + data.get(key).toString());
								}
							} catch (Exception e) {						
							}
						}
						// The record is appended even when some of its keys were skipped.
						outputIColl.addDataElement(singleRecord);
					}
					return;
				} else {
					message = jsonOb.getString("msg");
					GENELog.log(getLogComponent(type), GENELog.INFO, 0, "接口调用失败：" + message);
					return;
				}
			}
		GENELog.log(getLogComponent(type), GENELog.INFO, 0, "JSON格式错误" + result.toString());
	}
	/**
	 * 拼接URL等信息，发送请求，取得返回结果
	 * @param url url
	 * @param appID 分配的appID
	 * @param appSecret 分配的密钥
	 * @param param 参数
	 * @param context 上下文
	 * @return 返回的结果
	 * @throws Exception 异常
	 */
	private String getReturnData(String url, String appID, String appSecret, String param,
			Context context) throws Exception {
		GENELog.log(getLogComponent(type), GENELog.INFO, 0, "入参==url:" + url + " || appID:" + appID
				+ " || inputParam:" + param);
		String result = "";
		String strTimeRange;
		String strOrganCode;
		JSONObject jsParam;
		DefaultHttpClient httpClient = null;
		// Seconds since the epoch, not milliseconds.
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);// 取现在时间戳
		try {
			// The token source is the appID, a comma, then the timestamp, encrypted with appSecret
			// and sent as the AuthID header.
			String authSrc = appID + "," + timestamp;
			String authToken = DESutils.encrypt(authSrc, appSecret);// 生成认证串
			if (type == 1) {
				strTimeRange = param;
				// The local url parameter is extended here, while the url field keeps the base
				// address that handleReturnData logs; values are UTF-8 URL-encoded, so a space
				// becomes "+".
				url += "?timerange=" + URLEncoder.encode(strTimeRange, "utf-8") + "&page="
						+ URLEncoder.encode(page, "utf-8");
			} else {
				strOrganCode = param;
				url += "?organcode=" + URLEncoder.encode(strOrganCode, "utf-8");// 拼接URL
			}
			GENELog.log(getLogComponent(type), GENELog.INFO, 0, "url==" + url);
			GENELog.log(getLogComponent(type), GENELog.INFO, 0, "authID==" + authToken);
			HttpGet httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			httpGet.setHeader("AuthID", authToken);// 设置认证串
			GENELog.log(getLogComponent(type), GENELog.INFO, 0, "httpGet==" + httpGet);
			HttpResponse response = httpClient.execute(httpGet);
			// The body is always decoded as UTF-8, whatever charset the response declares.
			result = EntityUtils.toString(response.getEntity(), "utf-8");
			GENELog.log(getLogComponent(type), GENELog.INFO, 0, "返回结果==result" + result);
			// Downstream steps read serName, accesstoken and serResult from the context; serName
			// holds the full query URL.
			context.put("serName", url);
			// 拼接accesstoken
			jsParam = new JSONObject();
			jsParam.put("appID", appID);
			jsParam.put("appSecret", this.appSecret);
			// The JSON mirrors the query parameter that was sent: timerange for type 1, organcode
			// otherwise.
			if (type == 1) {
				jsParam.put("timerange", param);
			} else {
				jsParam.put("organcode", param);
			}
			context.put("accesstoken", jsParam.toString());
			context.put("serResult", result);
		} catch (ClientProtocolException e) {
			System.err.println("Http协议出现问题");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			System.err.println("IO异常");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A new client is created per call, and its connection manager is shut down here even
			// when the request fails.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * 获取错误码
	 * @param type 接口类型
	 * @return 错误码
	 */
	private String getErrorCode(int type) {
		// Returns "" for a type outside 1 to 5.
		String result;
		switch (type) {
			case 1:
				result = COR_DIRECTORY_ERROR_CODE;
				break;
			case 2:
				result = COR_BASIC_ERROR_CODE;
				break;
			case 3:
				result = COR_PATENT_ERROR_CODE;
				break;
			case 4:
				result = COR_LEADING_ERROR_CODE;
				break;
			case 5:
				result = COR_QUALIFICATIONS_ERROR_CODE;
				break;
			default:
				result = "";
				break;
		}
		return result;
	}
	
	/**
	 * 取日志头
	 * @param type 日志类型
	 * @return 日志头
	 */
	private String getLogComponent(int type) {
		// Returns "" for a type outside 1 to 5, giving log lines with no header.
		String result;
		switch (type) {
			case 1:
				result = COR_DIRECTORY_LOG;
				break;
			case 2:
				result = COR_BASIC_LOG;
				break;
			case 3:
				result = COR_PATENT_LOG;
				break;
			case 4:
				result = COR_LEADING_LOG;
				break;
			case 5:
				result = COR_QUALIFICATIONS_LOG;
				break;
			default:
				result = "";
				break;
		}
		return result;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @return the inputParam
	 */
	public String getInputParam() {
		return inputParam;
	}
	/**
	 * @return the resultList
	 */
	public String getResultList() {
		return resultList;
	}
	/**
	 * @param inputParam
	 *            the inputParam to set
	 */
	public void setInputParam(String inputParam) {
		this.inputParam = inputParam;
	}
	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @param resultList
	 *            the resultList to set
	 */
	public void setResultList(String resultList) {
		this.resultList = resultList;
	}
}
