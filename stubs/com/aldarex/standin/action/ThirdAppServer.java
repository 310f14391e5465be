/*
 * Stand-in for the third-party application platform that com.aldarex.life.action.Http2ThirdAppAction
 * calls (its requestUrl in flow actionThirdApp), on this machine: a search of the platform's function
 * menu. It takes a UTF-8 form with wt (answer format, "xml" or "json"), GENE_SID (the caller's
 * session, required), menuType ("functionalMenu") and keyword, and answers the menu entries whose name
 * holds the keyword: <root><ec>000000</ec><em>成功</em><cd><item><id>..</id><name>..</name></item>..</cd></root>
 * (as JSON {"ec","em","cd":[{"id","name"}]} for wt=json). With wt=json and a fileType (as webFileView
 * asks), cd is those entries as a download file's reply: {"downLoadIcollName":"menuList","downLoadList":
 * "id&name","dataFormate":"0&0","menuList":[entries.., then the titles],"downloadFileType":fileType}.
 * Refusals: ec 100001 no session, 100002 an unknown format, 100003 an unknown menu type.
 */
package com.aldarex.standin.action;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ThirdAppServer {

	/** The function menu: id, name. */
	private static final String[][] MENU = {
		{ "accountQuery", "账户查询" }, { "accountDetail", "账户明细查询" }, { "transfer", "转账汇款" },
		{ "payeeBook", "收款人名册" }, { "loanApply", "贷款申请" } };

	private final HttpServer server;

	private ThirdAppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static ThirdAppServer start(int port) throws IOException {
		return new ThirdAppServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18115);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		boolean json = "json".equals(form.get("wt"));
		String reply;
		if (form.get("GENE_SID") == null || form.get("GENE_SID").isEmpty()) {
			reply = reply(json, "100001", "会话无效", "");
		} else if (!json && !"xml".equals(form.get("wt"))) {
			reply = reply(false, "100002", "不支持的格式", "");
		} else if (!"functionalMenu".equals(form.get("menuType"))) {
			reply = reply(json, "100003", "不支持的菜单类型", "");
		} else {
			StringBuilder items = new StringBuilder();
			String keyword = form.get("keyword") == null ? "" : form.get("keyword");
			for (String[] entry : MENU) {
				if (entry[1].contains(keyword)) {
					items.append(json ? (items.length() > 0 ? "," : "") + "{\"id\":\"" + entry[0] + "\",\"name\":\"" + entry[1] + "\"}"
							: "<item><id>" + entry[0] + "</id><name>" + entry[1] + "</name></item>");
				}
			}
			String fileType = form.get("fileType");
			reply = json && fileType != null ? "{\"ec\":\"000000\",\"em\":\"成功\",\"cd\":{\"downLoadIcollName\":\"menuList\","
					+ "\"downLoadList\":\"id&name\",\"dataFormate\":\"0&0\",\"menuList\":[" + items + (items.length() > 0 ? "," : "")
					+ "{\"id\":\"编号\",\"name\":\"名称\"}],\"downloadFileType\":\"" + fileType + "\"}}"
					: reply(json, "000000", "成功", items.toString());
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/xml") + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String reply(boolean json, String code, String message, String items) {
		if (json) {
			return "{\"ec\":\"" + code + "\",\"em\":\"" + message + "\",\"cd\":[" + items + "]}";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root><ec>" + code + "</ec><em>" + message + "</em><cd>" + items + "</cd></root>";
	}
}
