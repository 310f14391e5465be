/*
 * Stand-in for the credit platform's web service (credit-ws), which the credit jobs reach through
 * the addresses in /properties/creditApiPath.properties. Every value the bank sends is AES-encrypted
 * with the platform key (AES/ECB/PKCS5Padding, GBK, Base64) and so is every answer, except the
 * member-token checks, which answer plain JSON. It keeps the companies it reports on (by cardCode)
 * and the members' tokens of its record files in memory:
 *
 *   GET  .../getCorpInfo?cardCode&wsUser                 registers a query for the company
 *   GET  .../getCreditReport?busiSeq&cardType&cardCode&wsUser   the company's full report
 *   GET  .../getCorpBase?cardCode&wsUser                 its registration part (d2_ fields, b2List, c2List)
 *   GET  .../getCreditScore?cardCode&wsUser              its score
 *   POST .../uploadCredit  body AES(JSON{busiSeq,wsUser,cardType,cardCode,fileType,authFilePath})
 *                                                        keeps the Base64 authorisation file
 *   GET  .../checkEpUserToken/<token>, .../checkAuUserToken/<token>   the member of the token
 *
 * Answers: {"reponseCode":"200"|"400","reponseMsg":...,<fields>}; token checks {"code":"0","data":{...}}
 * or {"code":"401","msg":...}.
 */
package com.aldarex.standin.credit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CreditWsServer extends StandInServer {

	/** The platform's AES key and the bank's query user, as the platform has them on record. */
	static final String KEY = "YOUR_SECRET_KEY_";

	static final String USER = "YOUR_USER_ID";

	private final Map<String, JSONObject> companies = new ConcurrentHashMap<>();

	private final Map<String, JSONObject> members = new ConcurrentHashMap<>();

	private final Set<String> authorised = ConcurrentHashMap.newKeySet();

	private final Set<String> authFiles = new HashSet<>();

	/** Listens on port, knowing the companies (with cardCode) and members (with token) of the record files. */
	public static CreditWsServer start(int port, String... recordFiles) throws Exception {
		CreditWsServer server = new CreditWsServer();
		for (String file : recordFiles) {
			for (String json : records(file)) {
				if (JSON.parseObject(json).containsKey("token")) {
					server.addMember(json);
				} else {
					server.addCompany(json);
				}
			}
		}
		server.listen(port);
		return server;
	}

	/** A company record: cardCode, d2_ fields, lists (b2List, hList, ...), score. */
	private void addCompany(String json) {
		JSONObject company = JSON.parseObject(json);
		companies.put(company.getString("cardCode"), company);
	}

	/** A member: token, kind ("Ep" or "Au") and the fields the check answers. */
	private void addMember(String json) {
		JSONObject member = JSON.parseObject(json);
		members.put(member.getString("token"), member);
	}

	/** Whether a query was registered (getCorpInfo) or an authorisation file uploaded for the company. */
	public boolean isAuthorised(String cardCode) {
		return authorised.contains(cardCode);
	}

	protected String handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange)
			throws Exception {
		String last = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("/checkEpUserToken/") || path.contains("/checkAuUserToken/")) {
			JSONObject member = members.get(last);
			String kind = path.contains("/checkEp") ? "Ep" : "Au";
			if (member == null || !kind.equals(member.getString("kind"))) {
				return "{\"code\":\"401\",\"msg\":\"token无效\"}";
			}
			// a copy: the member keeps its token and kind for later checks
			JSONObject data = member.clone();
			data.remove("token");
			data.remove("kind");
			JSONObject answer = new JSONObject();
			answer.put("code", "0");
			answer.put("data", data);
			return answer.toJSONString();
		}
		JSONObject request = new JSONObject();
		if ("POST".equals(method)) {
			request = JSON.parseObject(decrypt("AES", body, KEY, "GBK"));
		} else {
			for (Map.Entry<String, String> e : query.entrySet()) {
				request.put(e.getKey(), decrypt("AES", e.getValue().replace(' ', '+'), KEY, "GBK"));
			}
		}
		return encrypt("AES", answer(last, request).toJSONString(), KEY, "GBK");
	}

	private JSONObject answer(String service, JSONObject request) throws Exception {
		JSONObject answer = new JSONObject();
		JSONObject company = companies.get(String.valueOf(request.get("cardCode")));
		if (!USER.equals(request.getString("wsUser"))) {
			return fail(answer, "查询用户无权限");
		}
		if (company == null) {
			return fail(answer, "企业不存在");
		}
		if ("getCorpInfo".equals(service)) {
			authorised.add(company.getString("cardCode"));
		} else if ("uploadCredit".equals(service)) {
			byte[] file = Base64.getMimeDecoder().decode(String.valueOf(request.get("authFilePath")));
			if (file.length == 0) {
				return fail(answer, "授权书为空");
			}
			String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(file));
			synchronized (authFiles) {
				if (!authFiles.add(company.getString("cardCode") + digest)) {
					return fail(answer, "授权书重复上传");
				}
			}
			authorised.add(company.getString("cardCode"));
		} else if ("getCreditReport".equals(service)) {
			answer.putAll(company);
			answer.remove("score");
		} else if ("getCorpBase".equals(service)) {
			for (String name : company.keySet()) {
				if (name.startsWith("d2_") || "b2List".equals(name) || "c2List".equals(name)) {
					answer.put(name, company.get(name));
				}
			}
		} else if ("getCreditScore".equals(service)) {
			if (company.get("score") == null) {
				return fail(answer, "无评分");
			}
			answer.put("d2_corp_name", company.get("d2_corp_name"));
			answer.put("score", company.get("score"));
		} else {
			return fail(answer, "无此服务");
		}
		answer.remove("cardCode");
		answer.put("reponseCode", "200");
		answer.put("reponseMsg", "成功");
		return answer;
	}

	private static JSONObject fail(JSONObject answer, String message) {
		answer.clear();
		answer.put("reponseCode", "400");
		answer.put("reponseMsg", message);
		return answer;
	}

	/** Port (default 18140), then record files: JSON arrays of companies and members (CreditWsServer.json). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18140, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}
}
