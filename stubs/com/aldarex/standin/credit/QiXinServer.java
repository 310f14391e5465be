/*
 * Stand-in for the QiXinBao enterprise-data open API that credit.business.GetQiXinAction calls at
 * url (or testUrl) of /properties/qiXinBaoPath.properties: GET ?appkey&secret_key&name answers
 * {"status":"200","message":..,"data":{<the company's fields>}}, or status "101" for a wrong key
 * pair and "201" for a name it does not know. It keeps the companies (by name) of its record files in memory.
 */
package com.aldarex.standin.credit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QiXinServer extends StandInServer {

	/** The bank's key pair as registered at the API. */
	static final String APP_KEY = "perbank-appkey";

	static final String SECRET_KEY = "perbank-secret";

	private final Map<String, JSONObject> companies = new ConcurrentHashMap<>();

	/** Listens on port, knowing the companies of the record files. */
	public static QiXinServer start(int port, String... recordFiles) throws Exception {
		QiXinServer server = new QiXinServer();
		for (String file : recordFiles) {
			for (String json : records(file)) {
				server.addCompany(json);
			}
		}
		server.listen(port);
		return server;
	}

	/** A company: name and its other fields. */
	private void addCompany(String json) {
		JSONObject company = JSON.parseObject(json);
		companies.put(company.getString("name"), company);
	}

	protected String handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) {
		JSONObject answer = new JSONObject();
		JSONObject company = companies.get(query.get("name"));
		if (!APP_KEY.equals(query.get("appkey")) || !SECRET_KEY.equals(query.get("secret_key"))) {
			answer.put("status", "101");
			answer.put("message", "appkey或secret_key错误");
		} else if (company == null) {
			answer.put("status", "201");
			answer.put("message", "查询无结果");
		} else {
			answer.put("status", "200");
			answer.put("message", "操作成功");
			answer.put("data", company);
		}
		return answer.toJSONString();
	}

	/** Port (default 18144), then record files: JSON arrays of companies (QiXinServer.json). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18144, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}
}
