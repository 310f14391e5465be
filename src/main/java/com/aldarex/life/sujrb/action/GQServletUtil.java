/*
 * Packs and unpacks the encrypted JSON envelope exchanged with the equity platform. On the sending
 * side, returnJsonString wraps a payload with a millisecond timeStamp and the own appKey, and
 * encryptData then AES-encrypts that text under a fresh random key. That key is wrapped twice with
 * RSA: first the platform's public key, then the own private key. decryptData reverses those
 * steps, checks the sender's appKey and rejects an inner payload whose timeStamp is more than five
 * minutes old. Each method reloads the properties file and picks keys named "<mode>.<name>", so
 * switching "mode" switches every key set at once.
 */
package com.aldarex.life.sujrb.action;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.action.AESEncryptUtils;
import com.aldarex.life.util.PropertiesFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class GQServletUtil {
	
	public GQServletUtil() {
		
	}
	/**
	 * 返回的也是json字符串，只不过json内容中data数据用aes加密了
	 * */
	public  String encryptData(String data) throws Exception{
		JSONObject jo = new JSONObject();
		// If mode were "test", the lookups below would read "test.srpPublicKey",
		// "test.ifsPrivateKey" and "test.appKey".
		Properties properties = PropertiesFile.getProperties("/properties/GQInfo.properties");
		String mode = properties.getProperty("mode");
		String srpPublicKey = properties.getProperty(mode+".srpPublicKey");//股权平台公钥
		String ifsPrivateKey = properties.getProperty(mode+".ifsPrivateKey");//己方私钥，用于加密aesKey
		String appKey = properties.getProperty(mode+".appKey");//己方appKey,供对方认证用
		
		//生成aes的key
		String aesKey = IdUtil.simpleUUID();
		
		//使用srp公钥和己方私钥加密aesKey。
		RSA rsa = new RSA(null, srpPublicKey);
		// The two RSA layers must be removed in the reverse order on the receiving side, as
		// decryptData does for incoming envelopes.
		byte[] encrypt = rsa.encrypt(aesKey, KeyType.PublicKey);
		System.out.println("使用股权平台公钥加密后："+encrypt);
		
		RSA rsa2 = new RSA(ifsPrivateKey,null);
		String encryptBase64 = rsa2.encryptBase64(encrypt, KeyType.PrivateKey);
		System.out.println("示例平台的私钥加密后 aesKey："+encryptBase64);
		
		//加密data数据内容
		String encryptData = AESEncryptUtils.aesEncrypt(data,aesKey);		
		
		//组装json对象
		jo.put("appKey", appKey);
		jo.put("aesKey", encryptBase64);
		jo.put("data", encryptData);
		// The ec and em values are fixed and are sent with every encrypted payload.
		jo.put("ec", "1");
		jo.put("em", "调用成功");
		
		return  jo.toJSONString();
	}
	
	/**
	 * 解密方法，返回解密后的真实参数json字符串
	 * 先用股权平台公钥和己方私钥解出aesKey，再用aesKey解密data
	 * */
	public  String decryptData(String data) throws Exception{
		String mode,srpPublicKey,ifsPrivateKey,appKey,paramAppKey,paramAesKey;
		String paramData="";//最内层的真实参数数据
		String thisData = "";//最外层上送参数
		String resultData = "";//返回值，最内层真实参数数据
		JSONObject thisData2 ;
		JSONObject resultData2 ;//返回值，最内层真实参数数据
		
		//先取基础数据信息
		Properties properties = PropertiesFile.getProperties("/properties/GQInfo.properties");
		mode = properties.getProperty("mode");
		srpPublicKey = properties.getProperty(mode+".srpPublicKey");//股权平台公钥
		ifsPrivateKey = properties.getProperty(mode+".ifsPrivateKey");//己方私钥
		appKey = properties.getProperty(mode+".srpAppKey");//对方分配的appKey,在解密的时候用来校验
		
		thisData = data;//传入json格式的字符串
		thisData2 = JSONObject.parseObject(thisData);//转换json对象
		// A missing appKey and a mismatched one both raise ERROR_APPKEY, so callers cannot tell
		// them apart.
		if(!thisData2.containsKey("appKey")){
			throw new Exception("ERROR_APPKEY");
		}
		paramAppKey = thisData2.getString("appKey");
		if(!thisData2.containsKey("aesKey")){
			throw new Exception("ERROR_AESKEY");
		}
		paramAesKey = thisData2.getString("aesKey");
		if(thisData2.containsKey("data")){
			paramData = thisData2.getString("data");
		}
		// The incoming key is checked against srpAppKey, the key assigned by the other side, not
		// against the appKey this class sends out.
		if(!appKey.equals(paramAppKey)){
			throw new Exception("ERROR_APPKEY");
		}
		// A missing or empty data field returns "" before any decryption, so the timestamp check
		// is skipped in that case.
		if(paramData.equals("")){
			return "";//说明用户没传参数
		}else{//解密
			String aesKey = "";
			//先解出真实的aesKey，因为用srp的公钥加了己方的私钥
			try{
				System.out.println("公钥======"+srpPublicKey);
				RSA rsa = new RSA(null, srpPublicKey);
				// Layers come off in this order: the platform's public key, then the own private
				// key. Any RSA failure is reported as ERROR_KEY.
				byte[] decrypt = rsa.decrypt(paramAesKey, KeyType.PublicKey);
				
				RSA rsa2 = new RSA(ifsPrivateKey,null);
				byte[] decrypt2 = rsa2.decrypt(decrypt, KeyType.PrivateKey);
				
				aesKey = StrUtil.str(decrypt2, CharsetUtil.CHARSET_UTF_8);
			}catch(Exception e){
				e.printStackTrace();
				throw new Exception("ERROR_KEY");
			}
			
			//用AesKey解真实数据
			resultData = AESEncryptUtils.aesDecrypt(paramData,aesKey);
			//解完后变成真实参数
			resultData2 = JSONObject.parseObject(resultData);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			///判断解出来的参数中   时间差值是否合理
			if(!resultData2.containsKey("timeStamp")){
				throw new Exception("ERROR_TIME");
			}
	        // timeStamp must be epoch milliseconds, as returnJsonString writes it; non-numeric
	        // text throws NumberFormatException. Example: now 1,000,000 and stamp 600,000 gives
	        // 400,000 > 300,000, so TIME_OVER; a gap of exactly 300,000 passes.
	        long longTime = Long.parseLong(resultData2.getString("timeStamp"));
	        Date nowDate = new Date();
	        long deleteTime = nowDate.getTime() - longTime;//时间差值，判断该参数是否超过5分钟以前
	        if(deleteTime>5*60*1000){
	        	throw new Exception("TIME_OVER");
	        }
			
			return resultData;//返回真实参数
		}
		
	}
	
	/**
	 * 在加密之前，要先组装一下参数，放进去一些信息，比如timeStamp，appKey等
	 * */
	public  String returnJsonString(Object data){
		JSONObject jo = new JSONObject();
		Date nowDate = new Date();
		
		Properties properties = PropertiesFile.getProperties("/properties/GQInfo.properties");
		String mode = properties.getProperty("mode");
		String appKey = properties.getProperty(mode+".appKey");
		
		// Stored as a string of milliseconds so that decryptData can parse it back with
		// Long.parseLong.
		jo.put("timeStamp", String.valueOf(nowDate.getTime()));
		jo.put("appKey", appKey);
		jo.put("data", data);
		
		return jo.toJSONString();
	}

}
