/*
 * Fetches a company report from a REST service, using the company name and code read from the
 * context, and copies the decrypted JSON fields into the context. reportType "1" calls
 * getScoreInfo and copies values two levels deep. reportType "2" calls getCorpBaseInfo and copies
 * top-level keys only. Any other reportType only records the creation time. Both helpers encrypt
 * the name, the code and a fixed query user with EncryptUtils, send them as query parameters of a
 * GET, and store serName and accesstoken before returning the decrypted body.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.util.PropertiesFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxrs.client.WebClient;

/**
 * 取客户评分
 *
 */
public class GetCorpScoreAction extends LifeAction {
	/**
	 * This field and cardCode hold names of context elements, not the values sent.
	 */
	public String pic_namecn;//企业名称
	public String cardCode;//公司代码
	public String reportType;//报告类型,1信息报告，2工商信息和授信额度报告
	/**
	 * Read once when the class is loaded; the service paths are appended to this base address.
	 */
	private static final String JFWS_URL  = PropertiesFile.getResource("/properties/creditApiPath.properties", "yqqfWsUrl");//取数路径
	private static final String key = "YOUR_ENCRYPT_KEY";
	private String belongBranch = "金融办";
	private static String user = "qfzx-jk";

	public String execute(Context context) throws GENEException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = Calendar.getInstance();
		context.put("d2_create_time", sdf.format(cal.getTime()));
		
		// A missing value becomes "", so an empty string is encrypted and sent.
		String corpNameValue=(context.getDataValue(pic_namecn)==null)?"":context.getDataValue(pic_namecn).toString();;
		String certifiCateCodeValue=(context.getDataValue(cardCode)==null)?"":context.getDataValue(cardCode).toString()	;
		
		if("1".equals(reportType)){
			//调用接口得到返回结果
			String rstr;
			try {
				rstr = getScoreInfo(certifiCateCodeValue,corpNameValue,context);
			} catch (Exception e) {
				throw new GENEException("EBLN0010", "查询征信异常", e);
			}
			// serResult holds the decrypted response re-serialized as JSON.
			JSONObject jsonOb = JSONObject.fromObject(rstr);
			context.put("serResult", jsonOb.toString());
			String key, key2;
			JSONObject jsonOb2;
			Iterator<String> itor = jsonOb.keys();
			while (itor.hasNext()) {
				try {
					key = itor.next();
					// Each top-level value is stored, and if it also parses as a JSON object its
					// inner keys are stored too. For example, {"a":{"b":"1"},"c":"x"} stores a,
					// b="1" and c="x". An inner key can overwrite an earlier key of the same name.
					String value = jsonOb.get(key).toString();
					context.put(key, value);
					jsonOb2 = JSONObject.fromObject(value);
					Iterator<String> itor2 = jsonOb2.keys();
					while (itor2.hasNext()) {
						key2 = itor2.next();
						String value2 = jsonOb2.get(key2).toString();
						context.put(key2, value2);
					}
				} catch (Exception e) {
				}
			}
		}
		if("2".equals(reportType)){
			//调用接口得到返回结果
			String corpBaseInfoStr;
			try {
				corpBaseInfoStr = getCorpBaseInfo(certifiCateCodeValue,corpNameValue,context);
			} catch (Exception e) {
				throw new GENEException("EBLN0010", "查询工商信息和额度异常", e);
			}
			JSONObject corpBaseJson = JSONObject.fromObject(corpBaseInfoStr);
			context.put("serResult", corpBaseJson.toString());
			String corpKey;
			Iterator<String> itor = corpBaseJson.keys();
			while (itor.hasNext()) {
				try {
					corpKey = itor.next();
					String values = corpBaseJson.get(corpKey).toString();
					// Only top-level keys are copied here; nested objects are stored as their JSON
					// text.
					context.put(corpKey, values);
				} catch (Exception e) {
				}
			}
		}
		return "0";
	}
	
	/**
	 * 信息报告
	 * @param cardCode
	 * @param corpName
	 * @param context
	 * @return
	 * @throws Exception
	 */
	private String getScoreInfo(String cardCode, String corpName, Context context) throws Exception{
		WebClient client = WebClient.create(JFWS_URL);
		// The path is appended to the base URL, and the request both accepts and declares JSON.
		client.path("yqqfService/getScoreInfo").accept("application/json").type("application/json");
		System.out.println(client.getCurrentURI());
		
		String queryUser = user;
		String strCorpName = EncryptUtils.encrypt(corpName, key);
		String strCertifiCateCode = EncryptUtils.encrypt(cardCode, key);
		String strQueryUser = EncryptUtils.encrypt(queryUser, key);

		// replaceQueryParam replaces any earlier value, so each parameter appears once.
		client.replaceQueryParam("cardCode", strCertifiCateCode).replaceQueryParam("corpName", strCorpName)
				.replaceQueryParam("wsUser", strQueryUser);
		System.out.println(client.getCurrentURI());
		String result = client.get(String.class);
		System.out.println("征信返回结果========" + (result == null ? 0 : result.length()));
		// The stored URI includes the encrypted query parameters.
		context.put("serName", client.getCurrentURI());
		//拼接accesstoken
		JSONObject jsParam = new JSONObject();
		jsParam.put("cardCode", strCertifiCateCode);
		jsParam.put("corpName", strCorpName);
		jsParam.put("wsUser", strQueryUser);
		context.put("accesstoken", jsParam.toString());
		
		// The body is decrypted with the same key used to encrypt the parameters.
		return EncryptUtils.decrypt(result, key);
	}
	/**
	 * Same request flow as getScoreInfo, but against the getCorpBaseInfo path, for business and
	 * credit-line data.
	 */
	private String getCorpBaseInfo(String cardCode, String corpName, Context context) throws Exception{
		WebClient client = WebClient.create(JFWS_URL);
		client.path("yqqfService/getCorpBaseInfo").accept("application/json").type("application/json");
		System.out.println(client.getCurrentURI());
		
		String queryUser = user;
		String strCorpName = EncryptUtils.encrypt(corpName, key);
		String strCertifiCateCode = EncryptUtils.encrypt(cardCode, key);
		String strQueryUser = EncryptUtils.encrypt(queryUser, key);
	
		client.replaceQueryParam("cardCode", strCertifiCateCode).replaceQueryParam("corpName", strCorpName)
				.replaceQueryParam("wsUser", strQueryUser);
		System.out.println(client.getCurrentURI());
		String result = client.get(String.class);
		System.out.println("工商信息和额度返回结果========" + (result == null ? 0 : result.length()));
		context.put("serName", client.getCurrentURI());
		//拼接accesstoken
		JSONObject jsParam = new JSONObject();
		jsParam.put("cardCode", strCertifiCateCode);
		jsParam.put("corpName", strCorpName);
		jsParam.put("wsUser", strQueryUser);
		context.put("accesstoken", jsParam.toString());
		
		return EncryptUtils.decrypt(result, key);
	}
	public static void main(String[] args) {
		String temp = "i8EiAwHbYree2TZUdf/mJQ%3D%3D";
		System.out.println(EncryptUtils.decrypt(temp, key));
	}
	/**
	 * @return the pic_namecn
	 */
	public String getPic_namecn() {
		return pic_namecn;
	}
	/**
	 * @param pic_namecn the pic_namecn to set
	 */
	public void setPic_namecn(String pic_namecn) {
		this.pic_namecn = pic_namecn;
	}
	/**
	 * @return the cardCode
	 */
	public String getCardCode() {
		return cardCode;
	}
	/**
	 * @param cardCode the cardCode to set
	 */
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return reportType;
	}
	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
}
