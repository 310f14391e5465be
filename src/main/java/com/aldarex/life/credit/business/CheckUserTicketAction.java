/*
 * Validates a login ticket with a remote service through two signed HTTP POST calls, then copies
 * the enterprise details it returns into the Context. execute stores the ticket in the shared
 * ticket field, which getToken reads when it builds its request body. It calls getToken and, only
 * when the user type is "2", calls getCorInfo with the token that came back. Both calls read their
 * URL, credentials and service name from properties whose keys are prefixed by mode. They sign the
 * body with encodeMd5 and the headers with a SHA-256 digest. A non-"000000" retcode or a null
 * result ends in a TranFailException.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.util.Sha256Util;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.MediaType;

import sviolet.smcrypto.SmCryptoUtil;

/*接口4：校验用户ticket对应的token
ENT00010：非法人用户*/
public class CheckUserTicketAction extends LifeAction{
	/**
	 * Filled by execute before getToken runs, because getToken puts this field into its request,
	 * so the order of calls matters.
	 */
	public String ticket;



	/**
	 * Loaded when the instance is constructed; the fields below are initialised in declaration
	 * order, so mode is read before publicKey and privateKey use it as their key prefix.
	 */
	private Properties bankDBSourceProperties  =PropertiesFile.getProperties("properties/TYSFRZPT.properties");//  读取配置文件

	/**
	 * Prefix for every key read in this class: with mode X, the private key comes from property
	 * "X.privateKey".
	 */
	private String mode = bankDBSourceProperties.getProperty("mode");	// 读取配置文件 区分测试环境和生产环境
    //微服务公钥
    private String publicKey = bankDBSourceProperties.getProperty(mode+".publicKey");
    //微服务私钥
    private String privateKey = bankDBSourceProperties.getProperty(mode+".privateKey");

	/**
	 * Formats the body timestamp as 14 digits, from four-digit year down to seconds;
	 * SimpleDateFormat keeps mutable state and this instance is shared by both request methods.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public String execute(Context context) throws GENEException {
		//=====验证====
		System.out.println("context.getDataValue:ticket============="+context.getDataValue("ticket"));
		//=====验证====
		ticket = (String)context.getDataValue("ticket");
		
		JSONObject resJson = null;
		//调用获取token接口
		resJson = getToken(mode,bankDBSourceProperties,context);
		if(resJson==null) {
			System.out.println("返回参数结果为空");	
			throw new TranFailException("ESBN0019","返回参数结果为空");
		}else {
			// "000000" is the success code; get throws JSONException if retcode is absent.
			if("000000".equals(resJson.get("retcode"))) {
				// Parsing the string form of data accepts it whether the service sends a nested
				// object or a JSON string.
				JSONObject resData = new JSONObject(resJson.get("data").toString());
				//=====验证====
				System.out.println("resData.usertype================"+resData.optString("usertype"));
				// getString throws JSONException if any of these keys is missing.
				String token = resData.getString("token");
				String refreshtoken = resData.getString("refreshtoken");
				String usertype = resData.getString("usertype");
				//仅支持法人用户登入
				if("2".equals(usertype)) {
					String uuid = resData.getString("uuid");
					//调用getCorInfo接口
					resJson = getCorInfo(mode,bankDBSourceProperties, token, context);
					//=====验证====
					if(resJson==null) {
						System.out.println("返回参数结果为空");	
						throw new TranFailException("ESBN0019","接口调用失败");
					}else {
						if("000000".equals(resJson.get("retcode"))) {
							// Unlike the token reply, this data field is ciphertext; it is
							// decrypted with the configured privateKey into JSON whose list field
							// holds an array string.
							JSONObject resjData = new JSONObject(SmCryptoUtil.sm2Decode((resJson.getString("data")),privateKey));
							JSONArray res_info = new JSONArray(resjData.getString("list"));
							// Only the first record is read; get(0) throws JSONException when the
							// list is empty.
							JSONObject datalst = (JSONObject)res_info.get(0);
							//=====验证====
							System.out.println("返回参数结果条数====================" + res_info.length());
							//企业名称中的半角括号替换为全角括号
							String epnameEp = (String) datalst.get("corname");
							if(!StringUtils.isEmpty(epnameEp)) {
								// Half-width brackets become full-width, e.g. "A(B)" becomes
								// "A（B）"; an empty or null name is left as it is.
								epnameEp = epnameEp.replace("(","（").replace(")","）");
							}								
								
							//把结果放入上下文
							context.put("retcode",resJson.get("retcode"));
							context.put("usccEp",datalst.get("cornumber"));
							context.put("epnameEp",epnameEp);
							context.put("pgname", datalst.get("pgname"));
							context.put("cortype", datalst.get("cortype"));
							context.put("corrole",datalst.get("corrole"));
							context.put("corusername",datalst.get("corusername"));
							context.put("corusercardid",datalst.get("corusercardid"));
							context.put("corusermobile", datalst.get("corusermobile"));
							context.put("scope", "");
							context.put("linktel",datalst.get("linktel"));
							context.put("regsource",datalst.get("regsource"));
							context.put("regdate",datalst.get("regdate"));
							// The Context key is capitalised while the source field
							// corporationstate is not.
							context.put("Corporationstate",datalst.get("corporationstate"));

							// The full response, with data still encrypted, is kept as serResult.
							context.put("serResult",resJson.toString());
							
							return "0";
						}else {
							// The service's own retcode and msg become the exception code and
							// message.
							throw new TranFailException(resJson.get("retcode").toString(),resJson.get("msg").toString());
						}
					}
					

				}else {
					throw new TranFailException("ENT00010","非法人用户");
				}
				
			}else {
				throw new TranFailException(resJson.get("retcode").toString(),resJson.get("msg").toString());
			}
		}
		
	}	
	/**
	 * Posts the ticket to the mode's HQURL under servicenameLP and returns the parsed reply. Any
	 * failure while sending or parsing, including a non-JSON body, is rethrown as ESBN0018.
	 */
	public JSONObject getToken(String mode,Properties bankDBSourceProperties, Context context) throws TranFailException{
		String appMark=bankDBSourceProperties.getProperty(mode+".appmark");
	    String appword=bankDBSourceProperties.getProperty(mode+".appword");
	    String url=bankDBSourceProperties.getProperty(mode+".HQURL");
	    
	    String servicename=bankDBSourceProperties.getProperty(mode+".servicenameLP");
		String passtoken =bankDBSourceProperties.getProperty(mode+".Token");
		String passid =bankDBSourceProperties.getProperty(mode+".passid");
		
	    // Body timestamp used only in sign; the header timestamp below is a separate value in Unix
	    // seconds.
	    String timeStamp = df.format(new Date());
	    
	    HttpPost httpPost = new HttpPost(url);  
        DefaultHttpClient httpClient = new DefaultHttpClient(); //创建httpClient对象
        
        //组装参数
		JSONObject params = new JSONObject();
		params.put("ticket", ticket);
		
		JSONObject param = new JSONObject();
		param.put("appmark", appMark);
		param.put("time", timeStamp);
		// sign is the MD5 hex of the three strings joined with no separator: appmark A, appword W
		// and time T give MD5("AWT").
		param.put("sign", encodeMd5(appMark+appword+timeStamp));
		param.put("servicename", servicename);
		// params is sent as a JSON string inside the body, not as a nested object.
		param.put("params", params.toString());
		
		HttpResponse response = null;
        JSONObject resJson = new JSONObject();  
        
        try { 
           StringEntity se = new StringEntity(param.toString(),ContentType.APPLICATION_JSON); 
           
           //=====验证====
           System.out.println("请求服务为==================="+servicename);
           // Whole seconds since the epoch, e.g. 12345678 ms gives "12345".
           String timeStamp1 = Long.toString(System.currentTimeMillis()/1000); 
           String random = (UUID.randomUUID().toString().replace("-","").toUpperCase());    
           // Uppercase SHA-256 of timestamp + paas token + nonce + timestamp, with the timestamp
           // appearing twice; the nonce is a UUID without dashes, 32 uppercase hex characters.
           String signature = (Sha256Util.getSHA256(timeStamp1 + passtoken + random + timeStamp1).toUpperCase());
           
           
           httpPost.addHeader("Content-Type",ContentType.APPLICATION_JSON.toString());
           httpPost.addHeader("Accept", MediaType.APPLICATION_JSON.toString());

           // setHeader replaces any earlier header of the same name.
           httpPost.setHeader("x-tif-paasid",passid);
           httpPost.setHeader("x-tif-signature", signature);
           httpPost.setHeader("x-tif-timestamp", timeStamp1);
           httpPost.setHeader("x-tif-nonce", random);
           httpPost.setEntity(se);
           
           response= httpClient.execute(httpPost);
           
           HttpEntity resEntity = response.getEntity();
           resJson = new JSONObject(EntityUtils.toString(resEntity, "utf-8"));
           
        }catch (Exception e) {
            e.printStackTrace(); 
            throw new TranFailException("ESBN0018","请求失败");
        }finally {
            // Each call builds its own client; the finally block shuts down its connection manager
            // on both paths, after the body has been read.
            httpClient.getConnectionManager().shutdown();
        } 			
        //=====验证====
     	System.out.println("返回参数retcode================="+resJson.opt("retcode"));
		return resJson;
	}
	
	/**
	 * Same signing and transport as getToken, but uses servicenameQYXX and sends the token with
	 * page 1 and page size 5. Also records the URL and the request body in the Context.
	 */
	public JSONObject getCorInfo(String mode,Properties bankDBSourceProperties,String token,Context context ) throws TranFailException{
		String appMark=bankDBSourceProperties.getProperty(mode+".appmark");
	    String appword=bankDBSourceProperties.getProperty(mode+".appword");
	    String url=bankDBSourceProperties.getProperty(mode+".HQURL");
	    
		String servicename=bankDBSourceProperties.getProperty(mode+".servicenameQYXX");
		String passtoken =bankDBSourceProperties.getProperty(mode+".Token");
		String passid =bankDBSourceProperties.getProperty(mode+".passid");
		
	    String timeStamp = df.format(new Date());
	    
	    HttpPost httpPost = new HttpPost(url);  
        DefaultHttpClient httpClient = new DefaultHttpClient(); //创建httpClient对象
        
        //组装参数
		JSONObject params = new JSONObject();
		params.put("token", token);
		params.put("pageindex","1");
		params.put("pagenum", "5");
		JSONObject param = new JSONObject();
		param.put("appmark", appMark);
		param.put("time", timeStamp);
		param.put("sign", encodeMd5(appMark+appword+timeStamp));
		param.put("servicename", servicename);
		param.put("params", params.toString());
		
		HttpResponse response = null;
        JSONObject resJson = new JSONObject();  
        // Stored before sending, so serName and accesstoken are present even if the call then
        // fails.
        context.put("serName", url);//保存服务地址
        context.put("accesstoken", param.toString());
        
        try { 
            StringEntity se = new StringEntity(param.toString(),ContentType.APPLICATION_JSON); 
            
          //=====验证====
            System.out.println("请求服务为==================="+servicename);
            
            
            String timeStamp1 = Long.toString(System.currentTimeMillis()/1000); 
            String random = (UUID.randomUUID().toString().replace("-","").toUpperCase());    
            String signature = (Sha256Util.getSHA256(timeStamp1 + passtoken + random + timeStamp1).toUpperCase());
            
            httpPost.addHeader("Content-Type",ContentType.APPLICATION_JSON.toString());
            httpPost.addHeader("Accept", MediaType.APPLICATION_JSON.toString());

            httpPost.setHeader("x-tif-paasid",passid);
            httpPost.setHeader("x-tif-signature", signature);
            httpPost.setHeader("x-tif-timestamp", timeStamp1);
            httpPost.setHeader("x-tif-nonce", random);
            httpPost.setEntity(se);
           
            response= httpClient.execute(httpPost);
           
            HttpEntity resEntity = response.getEntity();
            
            resJson = new JSONObject(EntityUtils.toString(resEntity, "utf-8"));
        }catch (Exception e) {
            e.printStackTrace(); 

            throw new TranFailException("ESBN0018","请求失败");
        }finally {
            httpClient.getConnectionManager().shutdown();
        } 			
        //=====验证====
     	System.out.println("返回参数================="+resJson);
		return resJson;
	}
	/**
	 * Returns MD5 of the input's bytes in the platform default charset as 32 lowercase hex
	 * characters, two per byte with the high nibble first. Any exception, including a null input,
	 * is caught and null is returned.
	 */
	public final static String encodeMd5(String input) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = input.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int; the mask keeps only the high nibble, so
                // byte 0xA3 (-93) gives 10, which is 'a', then the next line gives '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            String result = new String(str);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	/**
	 * XORs each character with 't'; running it twice returns the original string, and a null
	 * argument throws NullPointerException.
	 */
	public static String decodeMd5(String inStr ){
		char[] a = inStr.toCharArray();
        for (int i = 0; i < a.length; i++) {
            a[i] = (char) (a[i] ^ 't'); // 对二进制数据进行异或
              
        }
        String k = new String(a);
        return k;
	}
}
