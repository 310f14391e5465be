/*
 * Stand-in for the unified identity-authentication gateway (统一身份认证平台) that
 * credit.business.CheckUserTicketAction calls at <mode>.HQURL of properties/TYSFRZPT.properties.
 * One POST address; the JSON body {appmark,time,sign,servicename,params} names the service:
 *
 *   LP service:   params {"ticket"}  -> {"retcode":"000000","data":{"token","refreshtoken","usertype","uuid"}}
 *   QYXX service: params {"token","pageindex","pagenum"}
 *                 -> {"retcode":"000000","data":SM2(JSON{"list":"[companies]"}) to the bank's public key}
 *
 * It checks the gateway headers (x-tif-paasid, x-tif-signature = upper SHA-256 of
 * timestamp+paas token+nonce+timestamp) and the body's sign (MD5 of appmark+appword+time), as
 * registered for the bank below; the users of its record files log in by ticket, a ticket works
 * once. Failures answer {"retcode":..,"msg":..}.
 */
package com.aldarex.standin.credit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

public class UnifiedAuthServer extends StandInServer {

	/** The bank's registration at the gateway. */
	static final String PAAS_ID = "perbank";

	static final String PAAS_TOKEN = "perbank-paas-token";

	static final String APP_MARK = "perbank";

	static final String APP_WORD = "perbank-app-word";

	static final String SERVICE_LOGIN = "getUserByTicket";

	static final String SERVICE_CORP = "getCorpInfo";

	static final String BANK_PUBLIC_KEY = "045a5fcce70e23dbc485fd30f2e7d7905953bf2fe37b35aa3a76403089032952527b719c6e8e04d4d685bc42bee5b812cb1faef3e1ed5570e252a65b5daa57915c";

	private final Map<String, JSONObject> tickets = new ConcurrentHashMap<>();

	private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

	/** Listens on port, knowing the users of the record files. */
	public static UnifiedAuthServer start(int port, String... recordFiles) throws Exception {
		UnifiedAuthServer server = new UnifiedAuthServer();
		for (String file : recordFiles) {
			for (String json : records(file)) {
				server.addUser(json);
			}
		}
		server.listen(port);
		return server;
	}

	/** A user who logged in at the gateway: ticket, uuid, usertype ("2" legal person), list [companies]. */
	private void addUser(String json) {
		JSONObject user = JSON.parseObject(json);
		tickets.put(user.getString("ticket"), user);
	}

	protected String handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange)
			throws Exception {
		String ts = exchange.getRequestHeaders().getFirst("x-tif-timestamp");
		String nonce = exchange.getRequestHeaders().getFirst("x-tif-nonce");
		if (!PAAS_ID.equals(exchange.getRequestHeaders().getFirst("x-tif-paasid"))
				|| !hash("SHA-256", ts + PAAS_TOKEN + nonce + ts).toUpperCase().equals(exchange.getRequestHeaders().getFirst("x-tif-signature"))) {
			return fail("900001", "网关签名错误");
		}
		JSONObject request = JSON.parseObject(body);
		if (!APP_MARK.equals(request.getString("appmark"))
				|| !hash("MD5", APP_MARK + APP_WORD + request.getString("time")).equals(request.getString("sign"))) {
			return fail("900002", "应用签名错误");
		}
		JSONObject params = JSON.parseObject(request.getString("params"));
		JSONObject answer = new JSONObject();
		if (SERVICE_LOGIN.equals(request.getString("servicename"))) {
			JSONObject user = tickets.remove(String.valueOf(params.get("ticket")));
			if (user == null) {
				return fail("100001", "ticket无效");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			JSONObject data = new JSONObject();
			data.put("token", token);
			data.put("refreshtoken", UUID.randomUUID().toString());
			data.put("usertype", user.getString("usertype"));
			data.put("uuid", user.getString("uuid"));
			answer.put("data", data);
		} else if (SERVICE_CORP.equals(request.getString("servicename"))) {
			JSONObject user = tokens.get(String.valueOf(params.get("token")));
			if (user == null) {
				return fail("100002", "token无效");
			}
			JSONObject data = new JSONObject();
			data.put("list", JSON.toJSONString(user.get("list"))); // the list travels as a JSON string
			answer.put("data", sm2Encrypt(data.toJSONString()));
		} else {
			return fail("100003", "无此服务");
		}
		answer.put("retcode", "000000");
		answer.put("msg", "成功");
		return answer.toJSONString();
	}

	private static String fail(String code, String message) {
		JSONObject answer = new JSONObject();
		answer.put("retcode", code);
		answer.put("msg", message);
		return answer.toJSONString();
	}

	private static String hash(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}

	/** SM2 (C1C3C2, curve sm2p256v1) to the bank's public key, as hex. */
	private static String sm2Encrypt(String text) throws Exception {
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(BANK_PUBLIC_KEY)), domain),
				new SecureRandom()));
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		return Hex.toHexString(engine.processBlock(plain, 0, plain.length));
	}

	/** Port (default 18142), then record files: JSON arrays of users (UnifiedAuthServer.json). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18142, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}
}
