/*
 * Validates a login token against one of two configured endpoints and copies the returned user
 * profile into the context. loginkey and accesstoken name the context entries that hold the login
 * key and the token. A non-empty login key value sends the token to the Au path. Otherwise it goes
 * to the Ep path, which also carries apikey and token query parameters. When the reply code is
 * "0", the user fields are stored under names ending in Au or Ep and execute returns "0". Any
 * other code or any failure in the call or parsing returns "1".
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.jaxrs.client.WebClient;

/**
 * 校验会员登录
 *
 */
public class ServEpCheckTokenAction extends LifeAction {
	
	/**
	 * Its lookup may fail; that failure is tolerated and routes the call to the Ep branch.
	 */
	public String loginkey; 
	/**
	 * Its lookup is unguarded, so a failure there propagates out of execute instead of returning
	 * "1".
	 */
	public String accesstoken; ;

	@Override
	public String execute(Context in) throws GENEException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
        Calendar cal = Calendar.getInstance();
        String loginkeyStr = "";
        try {
        	// Any exception here leaves loginkeyStr empty, which selects the Ep branch below.
        	loginkeyStr = in.getDataValue(this.loginkey).toString();
		} catch (Exception e) {
		}
        
        String accesstokenStr = in.getDataValue(this.accesstoken).toString();
        String result = "";
        
		// 读取配置文件
		Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/creditApiPath.properties");
		String checkEpUserTokenPath = bankDBSourceProperties.getProperty("checkEpUserTokenPath");
		String checkAuUserTokenPath = bankDBSourceProperties.getProperty("checkAuUserTokenPath");
		
		// loginkeyStr 不为空时校验 Au 用户 token，否则校验 Ep 用户 token
		if(StringUtils.isNotEmpty(loginkeyStr)){
			try {
				// The token is appended directly to the configured path, so that path must end
				// where the token belongs.
				WebClient client = WebClient.create((checkAuUserTokenPath + accesstokenStr));
				client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
				// 请求地址含 token，只打印基础地址
				System.out.println(checkAuUserTokenPath);
				System.out.println("请求地址=====" + checkAuUserTokenPath);
		        result = client.get(String.class);
		        in.put("serResult", result);
		        in.put("serName", checkAuUserTokenPath);
		        System.out.println("传递政府信息接口结果=====" + result);
				JSONObject saveAuthJsonOb = JSONObject.fromObject(result);
				// codeEp is written in both branches and before the code check, so a failing code
				// is still visible in the context.
				in.put("codeEp", saveAuthJsonOb.get("code").toString());
				if("0".equals(saveAuthJsonOb.get("code").toString())){
					String dataStr = saveAuthJsonOb.get("data").toString();
					JSONObject data = JSONObject.fromObject(dataStr);
					// Every field is read before any is stored, so a missing field throws a
					// NullPointerException that becomes "1". In that case only serResult, serName
					// and codeEp have been set.
					String id = data.get("id").toString();
					String username = data.get("username").toString();
					String email = data.get("email").toString();
					String mobileno = data.get("mobileno").toString();
					String usertype = data.get("usertype").toString();
					String truename = data.get("truename").toString();
					String orgno = data.get("orgno").toString();
					String deptno = data.get("deptno").toString();
					in.put("idAu", id);
					in.put("usernameAu", username);
					in.put("emailAu", email);
					in.put("mobilenoAu", mobileno);
					in.put("usertypeAu", usertype);
					in.put("truenameAu", truename);
					in.put("orgnoAu", orgno);
					in.put("deptnoAu", deptno);
				}else{
					String code = saveAuthJsonOb.get("code").toString();
					// This exception is caught immediately below and turned into "1", so its code
					// is not passed to the caller.
					throw new TranFailException(code, "登录失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
		} else {
			try {
				WebClient client = WebClient.create((checkEpUserTokenPath + accesstokenStr));
				client.accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);
				// 请求地址含 token，只打印基础地址
				System.out.println(checkEpUserTokenPath);
				// The token is sent twice: appended to the path and again as a query parameter.
				client.replaceQueryParam("apikey", loginkeyStr).replaceQueryParam("token", accesstokenStr);
				System.out.println("请求地址=====" + checkEpUserTokenPath);
		        result = client.get(String.class);
		        in.put("serResult", result);
		        in.put("serName", checkEpUserTokenPath);
		        System.out.println("传递金服企业信息接口结果=====" + result);
				JSONObject saveAuthJsonOb = JSONObject.fromObject(result);
				in.put("codeEp", saveAuthJsonOb.get("code").toString());
				if("0".equals(saveAuthJsonOb.get("code").toString())){
					String dataStr = saveAuthJsonOb.get("data").toString();
					JSONObject data = JSONObject.fromObject(dataStr);
					String loginname = data.get("loginname").toString();
					String id = data.get("id").toString();
					String username = data.get("username").toString();
					String email = data.get("email").toString();
					String mobileno = data.get("mobileno").toString();
					String usertype = data.get("usertype").toString();
					//关联机构信息
					Object mainbodyValue = data.get("mainbody");
					// The organization details sit in a nested mainbody object; if mainbody or one
					// of its three fields is missing, the call ends as "1".
					JSONObject mainbody = JSONObject.fromObject(mainbodyValue);
					String organcode = mainbody.get("organcode").toString();
					String uscc = mainbody.get("uscc").toString();
					String epname = mainbody.get("epname").toString();
					//半角括号替换为全角括号
					if(!StringUtils.isEmpty(epname)){
						// For example, "Alpha(North)Co" becomes "Alpha（North）Co", so stored names
						// use full-width brackets.
						epname = epname.replace("(", "（").replace(")", "）");
					}
					in.put("loginnameEp", loginname);
					in.put("idEp", id);
					in.put("usernameEp", username);
					in.put("emailEp", email);
					in.put("mobilenoEp", mobileno);
					in.put("usertypeEp", usertype);
					in.put("organcodeEp", organcode);
					in.put("usccEp", uscc);
					in.put("epnameEp", epname);
				}else{
					String code = saveAuthJsonOb.get("code").toString();
					throw new TranFailException(code, "登录失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
		}


		return "0";
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

}
