/*
 * Fetches a company credit report for a certificate code taken from the context. reportType
 * selects the detail, score or base report URL from a properties file. execute first calls
 * corpInfoUrl through doSaveAuth and stops with "1" when the decrypted reply code is "400".
 * Otherwise it calls getCreditReport on the selected URL. Both helpers encrypt the certificate
 * code and user with EncryptUtils and decrypt the response with the same key. Every field of the
 * decrypted report is copied into the context and "0" is returned.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.constant.CommonCont;
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.util.PropertiesFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxrs.client.WebClient;

public class getCorScoreAction extends LifeAction {
	
	/**
	 * Names the context entry holding the certificate code, not the code itself.
	 */
	public String cardCode; 
	/**
	 * Expected values are "0", "1" or "2"; any other value leaves urlApi as an empty string.
	 */
	public String reportType;
    
	@Override
	public String execute(Context in) throws GENEException {
        String tempReport = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
        Calendar cal = Calendar.getInstance();
        in.put("d2_create_time", sdf.format(cal.getTime()));
        
        String certifiCateCodeValue = in.getDataValue(this.cardCode).toString();
        
        String urlApi = "";
        // 读取配置文件
		Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/creditApiPath.properties");
		if("1".equals(reportType)){
			urlApi = bankDBSourceProperties.getProperty("creditDetailUrl");}
		else if("2".equals(reportType)){
			urlApi = bankDBSourceProperties.getProperty("creditScoreUrl");
		}else if("0".equals(reportType)){
			urlApi = bankDBSourceProperties.getProperty("creditBaseUrl");
		}
		String scretkey = CommonCont.secretKey; // the platform's 16-byte AES key
		String wsUser = CommonCont.user;
		
		try {
			// Both remote calls are inside this try, so network, decryption or missing-field
			// errors return "1".
			String saveAuthResult = doSaveAuth(bankDBSourceProperties.getProperty("corpInfoUrl"), wsUser, certifiCateCodeValue, scretkey);
			System.out.println("传递金服企业信息接口结果=====" + saveAuthResult);
			JSONObject saveAuthJsonOb = JSONObject.fromObject(saveAuthResult);
			// A missing reponseCode makes toString throw, which the catch also turns into "1".
			if("400".equals(saveAuthJsonOb.get("reponseCode").toString())){
				return "1";
			}
			
			// Reached only when the first call did not answer "400".
			tempReport = getCreditReport(urlApi, wsUser, certifiCateCodeValue, scretkey);;

		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		}
        
        JSONObject jsonOb = null;
		// This parse is outside the try, so a report that is not valid JSON raises an unchecked
		// exception from execute rather than returning "1".
		jsonOb = JSONObject.fromObject(tempReport);
		@SuppressWarnings("unchecked")
		Iterator<String> itor = jsonOb.keys();
		while (itor.hasNext()) {
			// A failing key is skipped so the other report fields are still copied; same-named
			// context entries are overwritten.
			try {
				String key = itor.next();
				String value = jsonOb.get(key).toString();
				in.put(key, value);
			} catch (Exception e) {
			}
		}
		return "0";
	}
	
	private String doSaveAuth(String urlApi,String wsUser,String cerCode,String scretkey) {
		WebClient client = WebClient.create(urlApi);
		client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
		System.out.println(client.getCurrentURI());
		// Both query values are encrypted with the shared key before sending, and the reply is
		// expected to be encrypted the same way.
		client.replaceQueryParam("cardCode", EncryptUtils.encrypt(cerCode,scretkey)).replaceQueryParam("wsUser", EncryptUtils.encrypt(wsUser,scretkey));
		System.out.println("请求地址=====" + client.getCurrentURI());
        String result = client.get(String.class);
        System.out.println(EncryptUtils.decrypt(result,scretkey));
        // Decrypts the whole response body, which execute then parses as JSON to read reponseCode.
        return EncryptUtils.decrypt(result,scretkey);
}
	
	private String getCreditReport(String urlApi,String wsUser,String cerCode,String scretkey) throws Exception {
		WebClient client = WebClient.create(urlApi);
		client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
		System.out.println(client.getCurrentURI());
		String strCertifiCateCode = EncryptUtils.encrypt(cerCode,scretkey);
		String strQueryUser = EncryptUtils.encrypt(wsUser,scretkey);
		client.replaceQueryParam("cardCode", strCertifiCateCode).replaceQueryParam("wsUser", strQueryUser);
		System.out.println("请求地址=====" + client.getCurrentURI());
        String result = client.get(String.class);
        System.out.println("征信返回结果========" + result.toString());
        // Returns the decrypted body as a JSON object string, whose top-level keys become context
        // entries.
        return EncryptUtils.decrypt(result.toString(),scretkey);
   }

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}


}
