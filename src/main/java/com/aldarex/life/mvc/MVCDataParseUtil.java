/*
 * Static helpers that turn incoming JSON, XML and request parameters into plain strings or maps.
 * The two JSON readers accept text optionally wrapped in a jsonFlickrFeed(...) call and parse it
 * with Gson. One reads a single key under the cd object, the other reads the ec value, and both
 * return an empty string on any failure. readStringXmlOut merges the child elements of every cd
 * element of an XML reply into one map, with external entities and external DTDs turned off. The
 * three request helpers join each parameter's values into one comma-separated string. They then
 * either put each value into the Context, put them into the Context as one map, or return that
 * map.
 */
package com.aldarex.life.mvc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldarex.gene.core.Context;
import com.aldarex.life.base.TEntity;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class MVCDataParseUtil {
	/**
	 * 功能描述：返回cd下指定键的值
	 * 输入参数：String json 要解析的json数据，String Key要获取value值的键
	 * 返回类型：String
	 */
	public static String getJsonCdValueByKey(final String json1,final String key) {
		String json= json1;
		String reValue="";
		try {
			// Keeps the text between the first '(' and the last ')', e.g.
			// jsonFlickrFeed({"ec":"0"}) becomes {"ec":"0"}.
			if (json.indexOf("jsonFlickrFeed") != -1) {
				int beginPos = json.indexOf("(");
				int endPos = json.lastIndexOf(")");
				json = json.substring(beginPos+1, endPos);
			}
			JsonParser parser = new JsonParser();
			JsonElement rootEle = parser.parse(json);
			JsonObject rootobj = rootEle.getAsJsonObject();
			// A missing cd member or key yields null, and the next call then throws. The catch
			// leaves reValue empty, so callers cannot tell a missing key from an empty value.
			JsonElement atrributesEle = rootobj.get(TEntity.json_cd);
			JsonObject atrributesObj = atrributesEle.getAsJsonObject();
			// A primitive value is returned as its plain text, e.g. "customerId":"100000000" gives
			// 100000000. Any other value is returned as JSON text.
			JsonElement valueEle = atrributesObj.get(key);
			reValue = valueEle.isJsonPrimitive() ? valueEle.getAsString() : valueEle.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reValue;
	}
	
	/**
	 * 功能描述：返回ec的值
	 * 输入参数：String json 要解析的json数据
	 * 返回类型：String
	 */
	public static String getJsonEcValue(final String json1) {
		String json= json1;
		String reValue="";
		try {
			if (json.indexOf("jsonFlickrFeed") != -1) {
				int beginPos = json.indexOf("(");
				int endPos = json.lastIndexOf(")");
				json = json.substring(beginPos+1, endPos);
			}
			JsonParser parser = new JsonParser();
			JsonElement rootEle = parser.parse(json);
			JsonObject rootobj = rootEle.getAsJsonObject();
			JsonElement atrributesEle = rootobj.get(TEntity.json_ec);
			// toString gives the JSON text of ec, and every double quote is then removed, e.g. "0"
			// becomes 0. A missing ec makes toString throw, and the method returns the empty
			// string.
			reValue=atrributesEle.toString();
			reValue = reValue.replace("\"", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reValue;
	}
	
	/**
	 * 解析host返回的xml串，得到每个cd下对应的键和值
	 * 
	 * @param xml
	 * @return
	 * @throws DocumentException 
	 */
	public static Map<String, String> readStringXmlOut(String xml) throws DocumentException { 
			Document doc = null; 
			Map<String, String> map = new HashMap<String, String>();
			// 将字符串转为XML，不解析外部实体
			SAXReader reader = new SAXReader();
			try {
				// These features must be set before read is called. An unsupported feature is
				// rethrown as DocumentException, so callers handle one exception type.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				throw new DocumentException(e.getMessage(), e);
			}
			doc = reader.read(new StringReader(xml));

			// 要从根节点的所有cd节点开始找，只要获取到cd下面各节点的名称和值就行了
			Element rootElm = doc.getRootElement(); // 获取根节点 
			// Only cd elements that are direct children of the root are scanned; deeper ones are
			// skipped.
			Iterator iters = rootElm.elementIterator("cd");
			while (iters.hasNext()) {
				Element itemEle = (Element) iters.next();
				// nodeCount counts every child node, including whitespace text. Only element
				// nodes are read.
				int lengthCount = itemEle.nodeCount(); // 只取元素节点
				if (lengthCount>0) {
					// 获取cd下的每个节点
					for (int i=0;i<lengthCount;i++) {
					    Node childNode = itemEle.node(i);
						if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;
						// Values from several cd elements share one map, and later ones
						// overwrite earlier ones.
						String key = childNode.getName();
						// getStringValue returns the text of the element and all its descendants,
						// e.g. <customerStyle></customerStyle> gives an empty string.
						String value = childNode.getStringValue();
						map.put(key, value);
					}
				}
			}

		return map;
	}

	/**
	 * 将页面的所有请求参数取出放入Data对象中
	 * @param request
	 * @param data
	 */
	public static void setValueFromMVC(HttpServletRequest request, Context data) {
		// 将页面的所以用户请求直接掺入为Context的key/value对
		Map map = request.getParameterMap();
		// Parameters named in PB_REQUEST_FILTER are skipped, so those keys are never written into
		// the Context from the request.
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			// 将不是从页面获取的参数去掉
			if (TEntity.PB_REQUEST_FILTER.contains(key))
				continue;

			String strVal = "";
			Object val = entry.getValue();
			if (val == null) {
				strVal = "";
			} else if (val instanceof String[]) {
				// Values are joined with commas and the trailing comma is cut off, e.g. a=1&a=2
				// gives "1,2". A value that itself contains a comma cannot be told apart
				// afterwards. The array is taken to be non-empty, since substring(0, -1) would
				// throw on an empty one.
				String[] strVals = (String[]) val;
				for (int i = 0; i < strVals.length; i++) {
					strVal += strVals[i] + ",";
				}
				strVal = strVal.substring(0, strVal.length() - 1);
			} else {
				strVal = val.toString();
			}

			data.put(key, strVal);
		}

	}
	/**
	 * 将默认的request请求封装成Map对象放入data中
	 * @param request
	 * @param data
	 */
	public static void setValueFromMVC2Map(HttpServletRequest request, Context data) {
		// 将页面的所以用户请求直接掺入为Context的key/value对
		Map map = request.getParameterMap();
		Map paras = new HashMap();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			String strVal = "";
			//如果请求key是数组，则去掉[] ，否则支持不了多个key
			if(key.indexOf("[]") != -1){
				// Drops the last two characters whenever [] appears in the name, e.g. ids[]
				// becomes ids. The filter check below then uses the shortened name.
				key=key.substring(0, key.length()-2);
			}
			// 将不是从页面获取的参数去掉
			if (TEntity.PB_REQUEST_FILTER.contains(key))
				continue;


			Object val = entry.getValue();
			if (val == null) {
				strVal = "";
			} else if (val instanceof String[]) {
				String[] strVals = (String[]) val;
				for (int i = 0; i < strVals.length; i++) {
					strVal += strVals[i] + ",";
				}
				strVal = strVal.substring(0, strVal.length() - 1);
			} else {
				strVal = val.toString();
			}
			paras.put(key, strVal);
		}
		// The whole map goes into the Context under one key, PARA_REQ_MAP, instead of one entry
		// per parameter.
		data.put(TEntity.PARA_REQ_MAP, paras);
	}
	/**
	 * 将默认的request请求封装成Map对象返回
	 * @param request
	 * @return 请求参数Map
	 */
	public static Map getPostParamsMap(HttpServletRequest request) {
		Map map = request.getParameterMap();
		Map paramsMap = new HashMap();
		Iterator iter = map.entrySet().iterator();
		// Unlike the two Context helpers, this one makes no PB_REQUEST_FILTER check, so every
		// parameter is returned.
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			String strVal = "";
			Object val = entry.getValue();
			//如果请求key是数组，则去掉[] ，否则支持不了多个key
			if(key.indexOf("[]") != -1){
				key=key.substring(0, key.length()-2);
			}
			if (val == null) {
				strVal = "";
			} else if (val instanceof String[]) {
				String[] strVals = (String[]) val;
				for (int i = 0; i < strVals.length; i++) {
					strVal += strVals[i] + ",";
				}
				strVal = strVal.substring(0, strVal.length() - 1);
			} else {
				strVal = val.toString();
			}
			paramsMap.put(key, strVal);
		}
		return paramsMap;
	}
	/**
	 * Runs both parsers on sample JSON and XML replies; the results are not printed.
	 */
	public static void main(String[] args) {
		String data = "jsonFlickrFeed({\"ec\":\"0\",\"em\":\"成功\",\"cd\":{\"prid \": \"AC00000000\",\"customerId\":\"100000000\",\"hostCustNo\":\"111000000\",\"customerType \":\"01\",\"mobileNo\":\"1300000000\",\"customerStt\":\"0\",\"customerSafeStyle \":\"01\",\"customerLevel\":\"0\",\"customerStyle\":\"01\",\"customerIconPath\":\"01\",\"prQuesReset\":\"0\",\"passReset\":\"0\",\"customerName\":\"张三\",\"customerAlias\":\"淘小二\"}})";
		MVCDataParseUtil util=new MVCDataParseUtil();
		String s = util.getJsonCdValueByKey(data, "customerId");
		String returnData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root><rncode>0</rncode><remark >成功</remark><cd><prid>AC00000000</prid> <customerId>100000000</customerId> <hostCustNo>111000000</hostCustNo><customerType>01</customerType> <mobileNo>1300000000</mobileNo> <customerStt>0</customerStt> <customerSafeStyle>01</customerSafeStyle> <customerLevel>0</customerLevel> <customerStyle></customerStyle><customerIconPath></customerIconPath><prQuesReset>0</prQuesReset><passReset>0</passReset> <customerName>张三</customerName><customerAlias>淘小二</customerAlias> </cd></root>";
		try {
			Map<String, String> map = util.readStringXmlOut(returnData);
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}
}
