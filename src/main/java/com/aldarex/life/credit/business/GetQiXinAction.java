/*
 * Looks up a company by name through an external JSON web service and copies the returned fields
 * into the flow context. execute stamps a creation time and reads the company name from the
 * context entry named by corName. It picks production or test endpoint and credentials from a
 * properties file and passes them to getQiXinData. getQiXinData performs the GET and also records
 * the request URI, the call parameters and the raw response in the context. execute then reads the
 * status: 200 copies every data entry into the context and returns "0", 201 returns "0" with
 * nothing copied, and other statuses throw.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.util.PropertiesFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.jaxrs.client.WebClient;

public class GetQiXinAction extends LifeAction {
	
	private static String QIXINBAO_COMPONENT = "【【启信宝数据获取接口】】";
	
	/**
	 * Holds the name of the context entry that carries the company name, not the name itself; it
	 * is set through setCorName.
	 */
	public String corName; 
    /**
     * These four fields are reassigned from the properties file on every execute call and hold no
     * value between calls that is relied on.
     */
    private String url;
	private String appKey;
	private String secretKey;
	private String profile;
    
    private static final String ERROR_CODE = "ERQX0001";

	@Override
	public String execute(Context in) throws GENEException {
		
        // Produces a 14-digit year-to-second timestamp stored under d2_create_time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
        Calendar cal = Calendar.getInstance();
        in.put("d2_create_time", sdf.format(cal.getTime()));
        
        String businessName = in.getDataValue(this.corName).toString();

		// 读取配置文件
		Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/qiXinBaoPath.properties");
		// 按 profile 选择正式或测试配置
		profile = bankDBSourceProperties.getProperty("profile");
		// Only the exact value "master" selects the production keys; any other profile value uses
		// the test* keys.
		if(profile.equals("master")){
			url = bankDBSourceProperties.getProperty("url");
			appKey = bankDBSourceProperties.getProperty("appkey");
			secretKey = bankDBSourceProperties.getProperty("secret_key");
		}else{
			url = bankDBSourceProperties.getProperty("testUrl");
			appKey = bankDBSourceProperties.getProperty("testAppkey");
			secretKey = bankDBSourceProperties.getProperty("testSecret_key");
		}
			
		String result = "";
		
		try {
			// Any failure during the HTTP call, including connection errors, is wrapped in a
			// GENEException carrying ERROR_CODE.
			result =  getQiXinData(url,appKey,secretKey,businessName,in);
		} catch (Exception e1) {
			throw new GENEException(ERROR_CODE, "启信宝接口调用异常", e1);
		}
		
		if (StringUtils.isEmpty(result)) {
			throw new GENEException(ERROR_CODE, "启信宝接口返回结果为空");
		}
        
        //解析返回结果
		JSONObject jsonOb = null;
		if ((jsonOb = JSONObject.fromObject(result)) != null) {
			String status = jsonOb.getString("status");
			if("200".equals(status)){
				String dataStr = jsonOb.getString("data");
				JSONObject data = JSONObject.fromObject(dataStr);
				@SuppressWarnings("unchecked")
				Iterator<String> itor = data.keys();
				while (itor.hasNext()) {
					// An exception on one key is swallowed so the remaining keys are still copied.
					// Keys overwrite any context entries of the same name.
					try {
						String key = itor.next();
						String value = data.get(key).toString();
						in.put(key, value);
					} catch (Exception e) {
					}
				}
				return "0";
			}else{
				GENELog.log(QIXINBAO_COMPONENT, GENELog.INFO, 0, "接口调用失败，状态码：" + status);
				// 201：查询无结果，没有企业数据可取
				if("201".equals(status)){
					return "0";
				}
				throw new GENEException(ERROR_CODE, "启信宝接口调用失败，状态码：" + status);
			}
		} else {
			GENELog.log(QIXINBAO_COMPONENT, GENELog.INFO, 0, "JSON格式错误" + result.toString());
			throw new GENEException(ERROR_CODE, "启信宝接口返回JSON格式错误");
		}
	}
	
	private String getQiXinData(String url,String appKey,String secretKey,String corName,Context in) throws Exception{
		
		// The secret key is masked here, while the URL, app key and company name are logged in
		// full.
		GENELog.log(QIXINBAO_COMPONENT, GENELog.INFO, 0, "入参==url:" + url + " || appKey:" 
				+ appKey + " || secretKey:******" + " || corName:" + corName);

		WebClient client = WebClient.create(url);
		client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);

		// Each replaceQueryParam replaces any parameter of the same name already present in the
		// configured URL.
		client.replaceQueryParam("appkey",  appKey).replaceQueryParam("secret_key", secretKey).replaceQueryParam("name", corName);
        
		// 请求地址含密钥参数，日志中只记录基础地址
		GENELog.log(QIXINBAO_COMPONENT, GENELog.INFO, 0, "请求地址==" + url);
		
		String result = client.get(String.class);
		GENELog.log(QIXINBAO_COMPONENT, GENELog.INFO, 0, "返回结果==" + result.toString());
		
		// getCurrentURI includes the query parameters set above, so serName records the full
		// request address.
		in.put("serName", client.getCurrentURI());
		//封装接口参数
		JSONObject jsParam = new JSONObject();
		jsParam.put("appKey", appKey);
		jsParam.put("secretKey", secretKey);
		jsParam.put("corName", corName);
		// accesstoken receives a JSON object of the three call parameters, for example
		// {"appKey":…,"secretKey":…,"corName":…}.
		in.put("accesstoken", jsParam.toString());
		in.put("serResult", result);
		
		return result;
	}

	public void setCorName(String corName) {
		this.corName = corName;
	}
}
