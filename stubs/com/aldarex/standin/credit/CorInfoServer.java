/*
 * Stand-in for the government enterprise-information interface that
 * credit.business.GetCorInfoInterfaceAction calls at the <profile>*Url addresses of
 * /properties/getCorInfoInterfacePath.properties. The AuthID header is DES(appID,timestamp) with
 * the app secret (DES/ECB/PKCS5Padding, UTF-8, Base64); the answer is
 * {"code":"0","msg":..,"data":DES(JSON{"data":[records]})} or {"code":"4xx","msg":..}. It keeps the
 * companies (by organcode) of its record files in memory; the last path segment names the service:
 *
 *   Directory?timerange=yyyyMMdd-yyyyMMdd&page=N   companies set up in that range, 10 a page
 *   Basic / Patent / Leading / Qualifications?organcode=X   that part of the company's record
 */
package com.aldarex.standin.credit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class CorInfoServer extends StandInServer {

	/** The bank's app as registered at the interface. */
	static final String APP_ID = "perbank";

	static final String APP_SECRET = "perbank8";

	private final Map<String, JSONObject> companies = new TreeMap<>();

	/** Listens on port, knowing the companies of the record files. */
	public static CorInfoServer start(int port, String... recordFiles) throws Exception {
		CorInfoServer server = new CorInfoServer();
		for (String file : recordFiles) {
			for (String json : records(file)) {
				server.addCompany(json);
			}
		}
		server.listen(port);
		return server;
	}

	/** A company: organcode, entername, esdate (yyyyMMdd), basic {...}, patent/leading/qualifications [...]. */
	private synchronized void addCompany(String json) {
		JSONObject company = JSON.parseObject(json);
		companies.put(company.getString("organcode"), company);
	}

	protected synchronized String handle(String method, String path, Map<String, String> query, String body,
			HttpExchange exchange) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("AuthID");
		String[] idTime = auth == null ? new String[0] : decrypt("DES", auth, APP_SECRET, "UTF-8").split(",");
		if (idTime.length != 2 || !APP_ID.equals(idTime[0])
				|| Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(idTime[1])) > 300) {
			return "{\"code\":\"401\",\"msg\":\"认证失败\"}";
		}
		String service = path.substring(path.lastIndexOf('/') + 1);
		JSONArray records = new JSONArray();
		if ("Directory".equals(service)) {
			String[] range = String.valueOf(query.get("timerange")).split("-");
			int page = query.get("page") == null || query.get("page").isEmpty() ? 1 : Integer.parseInt(query.get("page"));
			JSONArray all = new JSONArray();
			for (JSONObject company : companies.values()) {
				String date = company.getString("esdate");
				if (range.length == 2 && date.compareTo(range[0]) >= 0 && date.compareTo(range[1]) <= 0) {
					JSONObject entry = new JSONObject();
					entry.put("organcode", company.get("organcode"));
					entry.put("entername", company.get("entername"));
					entry.put("esdate", date);
					all.add(entry);
				}
			}
			for (int i = (page - 1) * 10; i >= 0 && i < Math.min(all.size(), page * 10); i++) {
				records.add(all.get(i));
			}
		} else {
			JSONObject company = companies.get(query.get("organcode"));
			if (company == null) {
				return "{\"code\":\"404\",\"msg\":\"企业不存在\"}";
			}
			Object part = company.get(service.toLowerCase());
			if (part instanceof JSONArray) {
				records.addAll((JSONArray) part);
			} else if (part != null) {
				records.add(part);
			}
		}
		JSONObject data = new JSONObject();
		data.put("data", records);
		JSONObject answer = new JSONObject();
		answer.put("code", "0");
		answer.put("msg", "成功");
		answer.put("data", encrypt("DES", data.toJSONString(), APP_SECRET, "UTF-8"));
		return answer.toJSONString();
	}

	/** Port (default 18143), then record files: JSON arrays of companies (CorInfoServer.json). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18143, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}
}
