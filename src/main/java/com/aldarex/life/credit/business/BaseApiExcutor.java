/*
 * Talks to a remote credit service. Each public call builds a request from an input value object,
 * encrypts what it sends with the shared key, calls the given URL and decrypts the reply with the
 * same key before returning it as a string. saveAuth posts one encrypted JSON body, while
 * getICInfo and getReport encrypt each field separately and send them as query parameters of a
 * GET. The protected helpers serve subclasses, and fastjson turns reply strings into beans.
 */
package com.aldarex.life.credit.business;

import com.alibaba.fastjson.JSON;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.constant.CommonCont;
import com.aldarex.life.credit.dao.SqlExcutor;
import com.aldarex.life.credit.util.AESutils;
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.credit.util.RequestUtil;
import com.aldarex.life.credit.vo.input.CreditDetailVo;
import com.aldarex.life.credit.vo.input.InBaseVo;
import com.aldarex.life.credit.vo.input.ZJGAuth;
import com.aldarex.life.credit.vo.output.OutBaseVo;

import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.cxf.jaxrs.client.WebClient;

public class BaseApiExcutor<T> extends LifeAction {
	
	private static final String CREDIT_COMPONENT = "【征信接口操作类】";
	
	/**
	 * One key both encrypts every request and decrypts every response, so the remote side must use
	 * the same key: the platform's 16-byte AES key (the 19-byte placeholder was no AES key).
	 */
	private static String key = CommonCont.secretKey;
	
	/**
	 * Like key, this is copied from CommonCont once, when the class is initialized; only getICInfo
	 * sends it, while getReport takes the user from its input.
	 */
	private static String user = CommonCont.user;
	
	/**
	 * Returns "0" without changing the context.
	 */
	public String execute(Context context) throws GENEException {
		InBaseVo inBaseVo = new InBaseVo();
		
		OutBaseVo outBaseVo = new OutBaseVo();
		
		SqlExcutor sqlExcutor = new SqlExcutor();
		
		
		return "0";
	}
	
	
	/**
	 * 执行征信请求
	 */
	protected String doRequest(InBaseVo inBaseVo) throws Exception {
		String apiAddr	= inBaseVo.getApiAddr();
		
		ZJGAuth zjgAuth = new ZJGAuth();
		// BeanUtils.copyProperties takes the destination first, so matching properties of inBaseVo
		// are copied into zjgAuth. The reply is returned raw, not decrypted as in the other calls.
		BeanUtils.copyProperties(zjgAuth, inBaseVo);
		String resultStr = RequestUtil.doRequest(zjgAuth.toString(),apiAddr);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"接口返回原码=="+resultStr);
		return resultStr;
		
	}
	
	/**
	 * 执行GET征信请求
	 */
	protected String doGet(InBaseVo inBaseVo,List<String> params) throws Exception {
		// The value object's toString is the payload; the reply is logged before decryption, so
		// the log holds the encrypted text.
		String send = inBaseVo.toString();
		String apiAddr	= inBaseVo.getApiAddr();
		new AESutils();
		String resultStr = RequestUtil.startGet(apiAddr, send, params);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"接口返回原码=="+resultStr);
		//解密
		return EncryptUtils.decrypt(resultStr,key);
	}
    
	/**
	 * 字符串转基础客体
	 * @param jsonStr
	 * @param claszz
	 */
	protected Object parseStringToObject(String jsonStr,Class claszz) {
		return convertToBean(jsonStr,claszz);
	}
    
    /**
     * 转换json为Bean
     * @param jsonString
     * @param claszz
     */
    public static <T> T convertToBean(String jsonString, Class<T> claszz){
	   return JSON.parseObject(jsonString, claszz);
    }
    
    /**
     * 授权加密信息
     * @param inBaseVo
     * @param url
     * @throws Exception 
     */
    public static String saveAuth(InBaseVo inBaseVo,String url) throws Exception{
    	WebClient webClient = WebClient.create(url);
    	
    	// Both headers declare JSON, although the body sent below is the encryption output of the
    	// JSON.
    	webClient.accept(new String[] { MediaType.APPLICATION_JSON })
				.type(MediaType.APPLICATION_JSON);
		System.out.println(webClient.getCurrentURI());
		
		ZJGAuth zjgAuth = new ZJGAuth();
		BeanUtils.copyProperties(zjgAuth, inBaseVo);
		
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==zjgAuth:");
		
		// The whole zjgAuth object is serialized to JSON and encrypted as one string, so the
		// service must decrypt before it can parse.
		String param = EncryptUtils.encrypt(JSON.toJSONString(zjgAuth), key);
		
		String jsonReValue = webClient.post(param, String.class);
        GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"响应参数=="+jsonReValue);
        	
		return EncryptUtils.decrypt(jsonReValue,key);
    }
    
    /**
     * 获取IC信息
     * @param creditDetailVo
     * @param url
     */
    public static String getICInfo(CreditDetailVo creditDetailVo,String url){
    	WebClient webClient = WebClient.create(url );
		webClient.accept(new String[] { MediaType.APPLICATION_JSON })
				.type(MediaType.APPLICATION_JSON);
		System.out.println(webClient.getCurrentURI());
		
		// Each value is encrypted on its own so that it can travel as a separate query parameter.
		String busiSeq = creditDetailVo.getBusiSeq();//操作流水号
		
		String certificateType = creditDetailVo.getCardType();//证件类型
		
		String certifiCateCode  = creditDetailVo.getCardCode();//证件号码
		
		String queryUser =user;//查询用户名
		
		String strBusiSeq = busiSeq;
		strBusiSeq = EncryptUtils.encrypt(strBusiSeq, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==busiSeq"+busiSeq);
		
		String strCertificateType = certificateType;
		strCertificateType = EncryptUtils.encrypt(strCertificateType, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==cardType******");
		
		String strCertifiCateCode = certifiCateCode;
		strCertifiCateCode = EncryptUtils.encrypt(strCertifiCateCode, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==cardCode******");
		
		String strQueryUser = queryUser;
		strQueryUser = EncryptUtils.encrypt(strQueryUser, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==wsUser"+queryUser);
		
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"最终请求参数key=====******");
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"最终请求参数certifiCateCode=====******");
		
		// replaceQueryParam overwrites any existing value of that name instead of adding a
		// duplicate; this call sends only cardCode and wsUser.
		webClient.replaceQueryParam("cardCode", strCertifiCateCode).replaceQueryParam("wsUser", strQueryUser);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密后]=="+webClient.getCurrentURI());  
		// The reply is decrypted with the same key before it is logged and returned.
		String jsonReValue = webClient.get(String.class);
		// 解密
		String jsonValue = EncryptUtils.decrypt(jsonReValue, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"响应参数【解密后】=="+jsonValue);
		return jsonValue;
    }
    
    /**
     * 获取征信报告
     * @param creditDetailVo
     * @param url
     */
    public static String getReport(CreditDetailVo creditDetailVo,String url){
    	
    	WebClient webClient = WebClient.create(url );
		webClient.accept(new String[] { MediaType.APPLICATION_JSON })
				.type(MediaType.APPLICATION_JSON);
		System.out.println(webClient.getCurrentURI());
		String busiSeq = creditDetailVo.getBusiSeq();//操作流水号
		
		String certificateType = creditDetailVo.getCardType();//证件类型
		
		String certifiCateCode  = creditDetailVo.getCardCode();//证件号码
		
		String queryUser =creditDetailVo.getWsUser();//查询用户名 (the wsUser its callers set from creditApiPath.properties)
		
		String strBusiSeq = busiSeq;
		strBusiSeq = EncryptUtils.encrypt(strBusiSeq, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==busiSeq"+busiSeq);
		
		String strCertificateType = certificateType;
		strCertificateType = EncryptUtils.encrypt(strCertificateType, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==cardType"+certificateType);
		
		String strCertifiCateCode = certifiCateCode;
		strCertifiCateCode = EncryptUtils.encrypt(strCertifiCateCode, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==cardCode"+certifiCateCode);
		
		String strQueryUser = queryUser;
		strQueryUser = EncryptUtils.encrypt(strQueryUser, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密前]==wsUser"+queryUser);
		
		// All four encrypted fields go out as query parameters, so this request carries busiSeq
		// and cardType, which getICInfo does not send.
		webClient.replaceQueryParam("busiSeq", strBusiSeq).replaceQueryParam("cardType", strCertificateType)
		.replaceQueryParam("cardCode", strCertifiCateCode).replaceQueryParam("wsUser", strQueryUser);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求参数[加密后]=="+webClient.getCurrentURI());    
		String jsonReValue = webClient.get(String.class);
		// 解密
		String jsonValue = EncryptUtils.decrypt(jsonReValue, key);
		GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"响应参数【解密后】=="+jsonValue);
		return jsonValue;
    }
    
}
