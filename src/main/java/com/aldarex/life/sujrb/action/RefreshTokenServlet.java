/*
 * Issues a fresh JWT in exchange for the token sent in the "token" parameter and answers with a
 * JSON object. Keys come from GQInfo.properties under names prefixed by its mode entry, so mode
 * "test" reads "test.loginPrivateKey" and "test.loginPublicKey". For a valid token, five user
 * fields are copied into a new UserInfo; for an expired one, its "user" claim is converted back
 * into a UserInfo. Either way the new token is signed with the private key. The reply is
 * {"token":...} on success, and "{}" with status 401 or 500 on failure.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.util.JsonUtils;
import com.aldarex.life.sujrb.util.JwtUtil;
import com.aldarex.life.sujrb.util.Payload;
import com.aldarex.life.sujrb.util.UserInfo;
import com.aldarex.life.util.PropertiesFile;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过期Token刷新接口
 */
public class RefreshTokenServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		Trace.log("LifeComm", "刷新Token接口开始");
		// 公钥和私钥获取
		Properties gqProperties = PropertiesFile.getProperties("/properties/GQInfo.properties");
		String mode = gqProperties.getProperty("mode");
		String ifsPrivateKey = gqProperties.getProperty(mode + ".loginPrivateKey");
		String loginPublicKey = gqProperties.getProperty(mode + ".loginPublicKey");
		// 获取待验证的jwt串
		String jwt = request.getParameter("token");
		// token属于凭证，不写入日志
		Trace.log("LifeComm", "参数为========" + (jwt == null ? "null" : "******"));
		PrintWriter writer = null;
		String newToken = null;
		JSONObject result = new JSONObject();
		try {
			// 设置ajax头
			response.setContentType("application/json;charset=utf-8");
			// Content type and encoding are set before getWriter, since the writer's charset is
			// fixed when it is obtained.
			response.setCharacterEncoding("UTF-8");
			// ajax对象
			writer = response.getWriter();
			// 验证token信息
			Trace.log("LifeComm", "过期token获取========");
			// Verifies the token with the public key; a token that is only past its expiry raises
			// ExpiredJwtException, which is handled below.
			Payload<UserInfo> infoFromToken = JwtUtil.getInfoFromToken(jwt, loginPublicKey, UserInfo.class);
			UserInfo userInfo = new UserInfo();
			userInfo.setId(infoFromToken.getUserInfo().getId());
			userInfo.setUserType(infoFromToken.getUserInfo().getUserType());
			userInfo.setRoleType(infoFromToken.getUserInfo().getRoleType());
			userInfo.setUserName(infoFromToken.getUserInfo().getUserName());
			userInfo.setLoginName(infoFromToken.getUserInfo().getLoginName());
			// 类型为用户写入token
			Trace.log("LifeComm", "开始生成新token========");
			// The 30 is passed as JwtUtil's validity argument, and its unit is defined there.
			newToken = JwtUtil.generateToken(userInfo, ifsPrivateKey, 30);
			Trace.log("LifeComm", "新Token已生成========");
			result.put("token", newToken);
		} catch (ExpiredJwtException e) {
			// token已过期，从过期token中取出用户信息重新生成
			Claims claims = e.getClaims();
			try {
				// 类型为用户写入token
				Trace.log("LifeComm", "开始生成新token========");
				// ExpiredJwtException still carries the parsed claims, so the user is rebuilt from
				// the "user" claim's JSON; exceptions other than the two caught here leave doPost
				// after finally writes the body.
				newToken = JwtUtil.generateToken(JsonUtils.toBean(claims.get("user").toString(),UserInfo.class), ifsPrivateKey, 30);
				Trace.log("LifeComm", "新Token已生成========");
				result.put("token", newToken);
			} catch (InvalidKeySpecException e1) {
				Trace.log("LifeComm", "新Token生成失败========" + e1.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (NoSuchAlgorithmException e1) {
				Trace.log("LifeComm", "新Token生成失败========" + e1.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			// 解析失败
			Trace.log("LifeComm", "Token解析失败========" + e.getClass().getName() + ": " + e.getMessage());
			// Any other failure, such as a token that fails verification, answers 401 with an
			// empty JSON object.
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		} finally {
			// 返回ajax
			writer.write(result.toString());
			if (writer != null) {
				writer.close();
			}
		}
		Trace.log("LifeComm", "刷新Token接口结束");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

}
