/*
 * Calls a remote HTTP interface in two ways. doRequest encrypts a whole body with EncryptUtils and
 * CommonCont.secretKey, POSTs it, and decrypts the reply. startGet turns an object into JSON,
 * encrypts the values of the chosen keys into a query string, and returns the reply as received.
 * Both use 10-second connect and read timeouts and wrap any failure in a plain Exception.
 */
package com.aldarex.life.credit.util;

import com.aldarex.gene.log.GENELog;
import com.aldarex.life.credit.constant.CommonCont;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class RequestUtil {
	
	private static String CREDIT_COMPONENT = "【接口请求】";

	/**
	 * 加密后以POST方式发送请求，返回解密后的响应
	 * 
	 * @param str
	 * @param url
	 * @throws Exception
	 */
	public static String doRequest(String str,String url) throws Exception {
		String response = "";
		OutputStream out = null;
		HttpURLConnection con = null;
		BufferedReader br = null;
	
		try {
			String param = EncryptUtils.encrypt(str, CommonCont.secretKey);
			// The Base64 text is ASCII, so GBK gives one byte per character and data.length is
			// also the character count.
			byte[] data = (param).getBytes("gbk");

			URL realUrl = new URL(url);

			con = (HttpURLConnection) realUrl.openConnection();
		
			con.setDoInput(true); //允许输入流，即允许下载
			con.setDoOutput(true); //允许输出流，即允许上传
			con.setRequestMethod("POST");//必须指定否则会变成get方法
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty("event-transaction-id", "1000");
			con.setRequestProperty("event-type-id", "1000");
			// The declared length must equal the number of bytes written below.
			con.setRequestProperty("Content-Length", String.valueOf(data.length));
			con.setRequestProperty("Content-type", "application/json");
			
			GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求URL："+"====》"+url);
			// Only the ciphertext is logged, never the plaintext str.
			GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求数据加密后："+"====》"+param);
			// 获取URLConnection对象对应的输出流
			out = con.getOutputStream();
			out.write(data);
			out.flush();
			// Closing the output finishes the body before getInputStream sends the request; the
			// finally closes again and ignores any error.
			out.close();
			
			br = new BufferedReader(new InputStreamReader(con.getInputStream(), "gbk"));
			StringBuffer str1 = new StringBuffer(255);
			String line = null;
			// Lines are joined with no separator, so a Base64 reply split across lines is rejoined
			// intact before decrypting.
			while ((line = br.readLine()) != null) {
				str1.append(line);
			}
			// An empty reply decrypts to an empty string, because EncryptUtils.decrypt returns ""
			// for empty input.
			response = EncryptUtils.decrypt(str1.toString(), CommonCont.secretKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if(out!=null){
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return response;
	}

	
	/**
	 * 以GET方式发送请求，指定字段的值加密后拼接到地址中
	 * 
	 * @param path
	 * @param obj
	 * @param requestStrList
	 * @throws Exception
	 */
	public static String startGet(String path,Object obj,List<String> requestStrList) throws Exception {
		StringBuilder sb = new StringBuilder();
		AESutils aes = new AESutils();
		try {
			// The keys come from the object's bean properties as json-lib reads them, and the loop
			// visits them in the JSON object's own order.
			JSONObject jsonObject = JSONObject.fromObject(obj);
			path = path + "?";
			Iterator itor = jsonObject.keySet().iterator();
			while(itor.hasNext()){
				String key = String.valueOf(itor.next());
				// Only keys listed in requestStrList are sent. A blank value is appended as it is,
				// without encryption or URL encoding.
				if(requestStrList.contains(key)){
					String value = String.valueOf(jsonObject.get(key)); 
					if(!StringUtils.isBlank(value)){
						// Base64 ciphertext can contain +, / and =, so URL encoding is applied
						// after encryption.
						value = URLEncoder.encode(EncryptUtils.encrypt(value, CommonCont.secretKey), "UTF-8");
					}
					path += (key+"="+value);
					if(itor.hasNext()){
						path += "&";
					}
				}
			}
			GENELog.log(CREDIT_COMPONENT,GENELog.INFO,0,"请求地址："+"====》"+path);
			URL realUrl = new URL(path);
			HttpURLConnection con = (HttpURLConnection) realUrl.openConnection();
		
			con.setDoInput(true);
			con.setDoOutput(false);
			con.setRequestMethod("GET");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestProperty("Content-type", "application/json");
			con.connect();
			// The reply is read as UTF-8, unlike doRequest's GBK, and is returned without
			// decrypting.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			try {
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				// The reader is closed in its own finally even if reading fails, before the outer
				// catch rethrows.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}

		return sb.toString();
	}

}
