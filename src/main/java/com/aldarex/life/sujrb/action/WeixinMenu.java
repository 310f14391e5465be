/*
 * Standalone program that installs a WeChat official-account custom menu. It first requests an
 * access token with a GET, because the menu-create URL must carry that token. It then assembles a
 * JSON list of three top-level entries, two of them submenus, POSTs it as UTF-8 and prints the raw
 * reply. Any network or JSON failure propagates out of main as an exception.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.log.GENELog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeixinMenu {

	/**
	 * 创建微信自定义菜单
	 * 
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		GENELog.log("【微信模块】", GENELog.INFO, 0, "start to do wxAction");

		String accessTokenUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=@appId&secret=@appSecret";
		URL urlObj = new URL(accessTokenUrl);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();
		byte[] jsonByte = IOUtils.toByteArray(is);
		String message = new String(jsonByte, "UTF-8");
		JSONObject JSONObject = new JSONObject(message);
		// org.json's getString throws when the reply has no access_token field, for example an
		// error reply, so the program stops before sending any menu.
		String accessTolen = JSONObject.getString("access_token");

		JSONObject menuJson = new JSONObject();
		JSONArray buttons = new JSONArray();
		// 一级菜单 1
		JSONObject buttonContext1 = new JSONObject();/* 公共号按钮 */

		// "view" entries carry a url to open, while "click" entries carry a key in its place.
		buttonContext1.put("type", "view");
		buttonContext1.put("name", "平台首页");
		// The page address is URL-encoded because it is embedded as the redirect_uri value inside
		// the OAuth authorize URL; the one-argument encode uses the platform default charset.
		String targetUrl = java.net.URLEncoder.encode(
				"http://www.finance-portal.example/portal/appfiles/main.html");
		// The state value differs per entry (productListView, demandReqView, publishDemandView)
		// and is passed back with the redirect, so the same landing page can tell which menu entry
		// opened it.
		buttonContext1.put("url",
				"https://open.weixin.qq.com/connect/oauth2/authorize?appid=@appId&redirect_uri="
						+ targetUrl
						+ "&response_type=code&scope=snsapi_base&state=productListView#wechat_redirect");

		// 一级菜单 2
		JSONObject subButton2 = new JSONObject();/* 公共号按钮 */
		JSONArray subButtons2 = new JSONArray();

		JSONObject key21 = new JSONObject();
		key21.put("type", "click");
		key21.put("name", "用户注册");
		key21.put("key", "YONGHUZHUCE");

		JSONObject key22 = new JSONObject();
		key22.put("type", "click");
		key22.put("name", "完善信息");
		key22.put("key", "WANSHANINFO");

		JSONObject key23 = new JSONObject();
		key23.put("type", "click");
		key23.put("name", "绑定/解绑");
		key23.put("key", "JIECHUBANGDING");

		subButtons2.put(key21);
		subButtons2.put(key22);
		subButtons2.put(key23);
		// An entry with name and sub_button but no type acts as a submenu holder.
		subButton2.put("name", "企业注册");
		subButton2.put("sub_button", subButtons2);

		// 一级菜单 3
		JSONObject subButton3 = new JSONObject();/* 公共号按钮 */
		JSONArray subButtons3 = new JSONArray();

		JSONObject key31 = new JSONObject();
		key31.put("type", "click");
		key31.put("name", "注册进度");
		key31.put("key", "JINDUQUERY");

		JSONObject key32 = new JSONObject();
		key32.put("type", "view");
		key32.put("name", "发布需求");
		targetUrl = java.net.URLEncoder.encode(
				"http://www.finance-portal.example/portal/appfiles/main.html");
		key32.put("url",
				"https://open.weixin.qq.com/connect/oauth2/authorize?appid=@appId&redirect_uri="
						+ targetUrl
						+ "&response_type=code&scope=snsapi_base&state=demandReqView#wechat_redirect");

		JSONObject key33 = new JSONObject();
		key33.put("type", "view");
		key33.put("name", "申请产品");
		targetUrl = java.net.URLEncoder.encode(
				"http://www.finance-portal.example/portal/appfiles/main.html");
		key33.put("url",
				"https://open.weixin.qq.com/connect/oauth2/authorize?appid=@appId&redirect_uri="
						+ targetUrl
						+ "&response_type=code&scope=snsapi_base&state=publishDemandView#wechat_redirect");

		JSONObject key34 = new JSONObject();
		key34.put("type", "click");
		key34.put("name", "需求进度");
		key34.put("key", "APPLYPRO");

		JSONObject key35 = new JSONObject();
		key35.put("type", "click");
		key35.put("name", "昆科贷认证进度");
		key35.put("key", "APPLYPRO");

		subButtons3.put(key31);
		subButtons3.put(key32);
		subButtons3.put(key33);
		subButtons3.put(key34);
		subButtons3.put(key35);
		subButton3.put("name", "企业服务");
		subButton3.put("sub_button", subButtons3);

		// The insertion order into buttons sets the left-to-right order of the menu.
		buttons.put(buttonContext1);
		buttons.put(subButton2);
		buttons.put(subButton3);
		menuJson.put("button", buttons);

		String custmMenuUrl = "https://api.weixin.qq.com/cgi-bin/menu/create?access_token="
				+ accessTolen;
		URL custommenuObj = new URL(custmMenuUrl);
		HttpURLConnection menuCon = (HttpURLConnection) custommenuObj
				.openConnection();
		menuCon.setRequestMethod("POST");
		menuCon.setDoOutput(true);
		menuCon.setDoInput(true);
		menuCon.connect();
		// The body is written and closed before getInputStream, which completes the POST and reads
		// the reply.
		OutputStream os = menuCon.getOutputStream();
		os.write(menuJson.toString().getBytes("UTF-8"));
		os.flush();
		os.close();
		InputStream cis = menuCon.getInputStream();
		byte[] menuByte = IOUtils.toByteArray(cis);
		String resultMess = new String(menuByte, "UTF-8");
		// The reply is only printed and not parsed, so success or an error code has to be read
		// from the console output.
		System.out.println(resultMess);
	}

}
