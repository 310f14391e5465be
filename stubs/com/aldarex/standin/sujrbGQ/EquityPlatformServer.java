/*
 * Stand-in for the equity platform (an outside server) that exchanges sealed messages with the
 * application: com.aldarex.life.sujrb.action.GetPublishingParametersAction posts to /publish, and the
 * platform's requests to GQServlet are sealed here (seal()). A sealed message is JSON with appKey,
 * aesKey (a fresh AES key, RSA-encrypted with the receiver's public key, then with the sender's
 * private key, Base64) and data (the JSON text, AES/ECB/PKCS5 with that key, Base64). It holds the
 * platform's private key and the application's public key (the application's properties/GQInfo.properties
 * holds the other halves), opens what /publish receives, keeps the data and answers ec "1", or ec "0"
 * with the reason.
 */
package com.aldarex.standin.sujrbGQ;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EquityPlatformServer {

	/** The platform's appKey, and the application's that its messages carry. */
	public static final String APP_KEY = "SRP0001";

	public static final String IFS_APP_KEY = "IFS0001";

	private static final String PLATFORM_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDD6j5hGwPRMoHMQKzbagJbiQkCq3qZ7cHO6zTqgH7tjRAfEnj5uGmfKATNLUjZu5tIzT7BvE/znX4w6fjv/T1ElWbVBiV96/V0Rs4XJKRLiFZLWuF5CPkwmlBJUM1qZLqpvKoqxeKo2wly0LJ5uK88IM5QHkncT7Nhkx+Xtqfo64Xd11cR/7ZMoVJs9FNz5BPbkfF9L/bUFpg3pwAAS9yhnlkexGhqjcz1AikZza/Wvyje+VcA0mQdKs98YqVLR5Wm6uOIgGDhKuFdWdsuevPXd8EyGYP58uKpMIwjTELms6V3FVJM9LAJJxYt1kbmbye7GpWOfM2G+d23YR9Nu56LAgMBAAECggEAFfJQIZWipFUpmCVol7203OcpdLyb49FwBAtyJpDVZywFsc1icur3HgagHxHjFsz+1LV1QcOkGzC52aXkJpIyQlQQLG3fVk9P9EIYRRxsMS/pJtDb8DCSpaCrvMLJ+BCnnmsNjvQS84Jx+QQq8hq/upccNXpnIMBm4lfWUqr5/UvurNTb2KKnSmNZERtMXgns6EmF6gJEpV/6c3k7hxMilbm/4mId19NYsryJQFEUO00INTOO5PJA1d2f9GPhDG9olLMhPiMJCMjoMks4syqbM3iAQiIG2B5+WAaufbDwMh5IFWngHVxT95XJwiTGgSWisdrMDwr8tD334sHLIetroQKBgQDRL7n8vuRj25YmdgG9f1fx17sciWC4+W0To1y8+If6Y0tSlSX4wx9HCTcCeOoHAKxaJvQ0sk8YhgAjW6vN4/mQE/my6fafrPnoCQlsmBDFaAxaExnV2PF6qG531a6+LQEOLRAu7AY28hCgdCeKwLAWUoDTgboOz3keVhhEy/5HawKBgQDvwjLhB1VrINZT0qt4AeR6gh/O6zCy1sCbqkB/hP77uJXQ0LglI2gE3QSQsQXQMQX5lWtjQJynUAPrm8tqwRjhAj2cL0rTSlYBvlcOu64u2dqdD4qRuNYUzUVz0TfXOff5ynLbQjrzEcLYsIKwS1TkwfBBtycTVsRN4wxJqm5tYQKBgQCfZXChKIw7kw08zVrSHIDU5X/MZNnw2Q7GkgqObAqhPpwcl03R2kyxAlKKbbxWDatHHruik+Q1WZYtWyL0xixaHv572E92qIXcy1YFC3JsGbafxEJBcwe+YS2b3pVCkGRneusD9hFeOOF2gkvHLMCAoelMQWOW+XzfItdnRNHDdQKBgGGYJkfNSWrrGfNS/PNDqfJoR3Rd7hvOKOb0fX6q73QdpfYzD9ImQHBCW1pehKRDYFBBD05+fYXpnz7n0vyoj20AEX4jDg1F5A6foSZhJTzy9vcZ3WkF2Tbse8nyLw3QDe3DB8/SfNZ2s16rMvd6IptfimHloOVRW2Ts+BKAaqThAoGBAMzCJ8+AqdbV+MqkQ6l5E9ref5DPAOrUljNlNd2g/FXDG+ZuBhDrABqUCLA/TbvsfhIV2Uu+E8alUf+wIDcs2gXdYojuBzWL6K7gPVO61Kyql6ROJqD/+whpHGEoe6WyrxeLjsGVkTE4CAPg1+e/grk7VnFoSLO2PSeB31KED2Pa";

	private static final String IFS_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmRbSn482VHroC/cSH6AP3eGhR2MAag2zcOZESYBF7XziBNnVJpNtKXqKlOPVyGL1UwvNstlH5Z5nA7ZjIpeUeYlfXzlKn7EiZTGLSHHj3wXAQPbcD9AWXhn6r/5qdlqsZb5fRC8kPKw/b7ldhKvQBMk3kaXU3gYsp0S7/sqgwDMAeEw3BfcPwlt++es4wy9KFyBVYEA0AWlVBlSIzIV3Uwz3XCsmNZNPtlx7VyeBH7WKsyHhye7Sed+jX44cVq/SLmk4l7jV/I417j++37eXA7LS9E2QoyaMDk9/MMBRGjlA4wpAz2tYVdfS/CKcJPXUm8CIZxVRt3AVBwOnMmJ+awIDAQAB";

	private final HttpServer server;

	/** The data of the messages received, in order. */
	private final List<String> received = new ArrayList<String>();

	private EquityPlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/publish", exchange -> answer(exchange));
		server.start();
	}

	public static EquityPlatformServer start(int port) throws IOException {
		return new EquityPlatformServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18171);
	}

	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			String data = open(body);
			synchronized (this) {
				received.add(data);
			}
			reply = "{\"ec\":\"1\",\"em\":\"接收成功\"}";
		} catch (Exception e) {
			reply = "{\"ec\":\"0\",\"em\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The data of a message the application sealed for the platform. */
	public static String open(String message) throws Exception {
		JSONObject json = JSONObject.parseObject(message);
		if (!IFS_APP_KEY.equals(json.getString("appKey"))) {
			throw new Exception("appKey错误");
		}
		byte[] inner = new RSA(null, IFS_PUBLIC_KEY).decrypt(json.getString("aesKey"), KeyType.PublicKey);
		String aesKey = new String(new RSA(PLATFORM_PRIVATE_KEY, null).decrypt(inner, KeyType.PrivateKey), StandardCharsets.UTF_8);
		return new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(json.getString("data"))), StandardCharsets.UTF_8);
	}

	/** A message of the platform to the application holding the JSON text data. */
	public static String seal(String data) throws Exception {
		String aesKey = UUID.randomUUID().toString().replace("-", "");
		byte[] inner = new RSA(null, IFS_PUBLIC_KEY).encrypt(aesKey, KeyType.PublicKey);
		JSONObject json = new JSONObject(true);
		json.put("appKey", APP_KEY);
		json.put("aesKey", new RSA(PLATFORM_PRIVATE_KEY, null).encryptBase64(inner, KeyType.PrivateKey));
		json.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, data.getBytes(StandardCharsets.UTF_8))));
		return json.toJSONString();
	}

	private static byte[] aes(int mode, String key, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(input);
	}
}
