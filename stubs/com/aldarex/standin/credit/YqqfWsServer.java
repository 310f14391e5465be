/*
 * Stand-in for the financing platform's scoring web service (yqqf-ws), which
 * credit.business.GetCorpScoreAction reaches at yqqfWsUrl of /properties/creditApiPath.properties.
 * The query values come AES-encrypted with the service key (AES/ECB/PKCS5Padding, GBK, Base64), and
 * so goes the answer. It keeps the companies it scores (by cardCode) of its record files in memory:
 *
 *   GET yqqfService/getScoreInfo?cardCode&corpName&wsUser     {"corpName":..,"scoreInfo":{...}}
 *   GET yqqfService/getCorpBaseInfo?cardCode&corpName&wsUser  {"corpName":..,<baseInfo fields>}
 *
 * An unknown user, company or a name that is not the company's answers {"code":"400","msg":...}.
 */
package com.aldarex.standin.credit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YqqfWsServer extends StandInServer {

	/** The service key and the bank's user, as the service has them on record. */
	static final String KEY = "YOUR_ENCRYPT_KEY";

	static final String USER = "qfzx-jk";

	private final Map<String, JSONObject> companies = new ConcurrentHashMap<>();

	/** Listens on port, knowing the companies of the record files. */
	public static YqqfWsServer start(int port, String... recordFiles) throws Exception {
		YqqfWsServer server = new YqqfWsServer();
		for (String file : recordFiles) {
			for (String json : records(file)) {
				server.addCompany(json);
			}
		}
		server.listen(port);
		return server;
	}

	/** A company: cardCode, corpName, scoreInfo {...}, baseInfo {...}. */
	private void addCompany(String json) {
		JSONObject company = JSON.parseObject(json);
		companies.put(company.getString("cardCode"), company);
	}

	protected String handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange)
			throws Exception {
		JSONObject answer = new JSONObject();
		String cardCode = decrypt("AES", query.get("cardCode").replace(' ', '+'), KEY, "GBK");
		String corpName = decrypt("AES", query.get("corpName").replace(' ', '+'), KEY, "GBK");
		String user = decrypt("AES", query.get("wsUser").replace(' ', '+'), KEY, "GBK");
		JSONObject company = companies.get(cardCode);
		if (!USER.equals(user) || company == null || !company.getString("corpName").equals(corpName)) {
			answer.put("code", "400");
			answer.put("msg", USER.equals(user) ? "企业不存在" : "用户无权限");
		} else if (path.endsWith("/getScoreInfo")) {
			answer.put("corpName", corpName);
			answer.put("scoreInfo", company.get("scoreInfo"));
		} else if (path.endsWith("/getCorpBaseInfo")) {
			answer.put("corpName", corpName);
			answer.putAll(company.getJSONObject("baseInfo"));
		} else {
			answer.put("code", "404");
			answer.put("msg", "无此服务");
		}
		return encrypt("AES", answer.toJSONString(), KEY, "GBK");
	}

	/** Port (default 18141), then record files: JSON arrays of companies (YqqfWsServer.json). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18141, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}
}
