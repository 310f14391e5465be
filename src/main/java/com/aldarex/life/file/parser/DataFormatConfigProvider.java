/*
 * Loads a data-format XML configuration into a static lookup and answers per-field formatting
 * questions from it. parseFile reads the file, walks the root element's element children, and
 * stores each one under its businessCode attribute. For each of these, parseDataFormatConfig
 * builds a map from field id to attributes. getFieldAttrValue reads that lookup, so parseFile has
 * to run first; before that, or for an unknown code or field, it returns null.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataFormatConfigProvider {

	/**
	 * businessCode -> (field id -> attribute map), shared by all callers and never cleared, so
	 * parsing another file adds to it and replaces entries with the same businessCode.
	 */
	private static Map dfMap = new HashMap();

	public static void parseFile(String fileName) {
		try {
		    DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
			Document doc = null;
			Node rootNode = null;
			// 读入xml配置文件
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// 禁止解析外部实体及外部DTD
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			// Any failure in this method is only logged below and the method returns normally;
			// entries stored before the failure stay in dfMap.
			doc = db.parse(new File(fileName));

			// 找到配置文件根节点
			NodeList nodeList = doc.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i) instanceof Element) {
					rootNode = nodeList.item(i);
					break;
				}
			}
			// 获取根节点下的子节点
			NodeList dfRoot = rootNode.getChildNodes();
			for (int i = 0; i < dfRoot.getLength(); i++) {
				// 按businessCode将每个元素节点的配置封装为Map
				Node df = dfRoot.item(i);
				if (df.getNodeType() == Node.ELEMENT_NODE) {
					String businessCode = getNodeAttributeValue("businessCode",df);
					// A node without a businessCode attribute is stored under a null key, and a
					// repeated code replaces the earlier entry.
					dfMap.put(businessCode, parseDataFormatConfig(df));
				}
			}
		} catch (Exception ex) {
			// 记录错误日志
			Trace.logError("LOAF", "读入配置文件失败", ex);
		}
	}

	/**
	 * 返回指定属性名称的属性值
	 */
	public static String getNodeAttributeValue(String attrName,
			Node aRootElement) {
		// Returns null for a null node, a blank name or an absent attribute; callers here pass
		// only element nodes, whose attribute map is present.
		if (aRootElement == null)
			return null;

		if (attrName == null || attrName.trim().length() == 0)
			return null;

		String retValue = null;

		if (aRootElement.getAttributes().getNamedItem(attrName) != null) {
			retValue = aRootElement.getAttributes().getNamedItem(attrName)
					.getNodeValue();
		}

		return retValue;
	}
	private static Map parseDataFormatConfig(Node df){
		Map fieldMap = new HashMap();
		NodeList childNodes = df.getChildNodes();
		// 找到第一个元素子节点，取其子节点列表
		NodeList nodeList = null;
		// Only the first element child of a business node is read, and its element children are
		// the field definitions. Example: <b businessCode="B1"><fields><f id="acct" type="account"
		// mask="true"/></fields></b> stores B1 -> {acct -> {type=account, mask=true}}.
		for (int m = 0; m < childNodes.getLength(); m++) {
			if (childNodes.item(m) instanceof Element) {
				nodeList = childNodes.item(m).getChildNodes();
				break;
			}

		}
		if(nodeList == null){
			return fieldMap;
		}
		for(int i=0;i<nodeList.getLength();i++){
			Map attrMap = new HashMap();
			Node field = nodeList.item(i);
			if (field.getNodeType() == Node.ELEMENT_NODE) {
				String type = getNodeAttributeValue("type",field);
				String id = getNodeAttributeValue("id",field);
				attrMap.put("type", type);
				// Besides type, only the one attribute that belongs to the type is kept, and other
				// types store type alone; a repeated id replaces the earlier field.
				if("account".equalsIgnoreCase(type)){
				    attrMap.put("mask", getNodeAttributeValue("mask",field));
				}else if("date".equalsIgnoreCase(type)){
                    attrMap.put("format", getNodeAttributeValue("format",field));
                }else if("amount".equalsIgnoreCase(type)){
                    attrMap.put("isCommon", getNodeAttributeValue("isCommon",field));
                }else if("param".equalsIgnoreCase(type)){
                    attrMap.put("paramCode", getNodeAttributeValue("paramCode",field));
                }
				fieldMap.put(id, attrMap);
			}

		}
		return fieldMap;
	}
	/**
	 * 根据规则名称来获取数据格式化相应的属性值
	 */
	public static String getFieldAttrValue(String fieldName,String fieldAttrName,String businessCode){
		String retValue = null;
		//取业务过程对应的配置
		Object businessObj = dfMap.get(businessCode);
		if(businessObj == null){
			return retValue;
		}
		Map fieldMap = (Map)businessObj;
		//获取域定义
		Object fieldObj = fieldMap.get(fieldName);
		if(fieldObj==null){
			return retValue;
		}
		Map fieldAttrMap = (Map)fieldObj;
		String type = (String)fieldAttrMap.get("type");
		// Only the name "type" is compared. Any other name returns the field's single
		// type-specific value, so for a date field the result is its format whichever other name
		// is asked.
		if("type".equalsIgnoreCase(fieldAttrName)){
			retValue = type;
		}else{
			Object attrValueObj = null;
			if("account".equalsIgnoreCase(type)){
				attrValueObj = fieldAttrMap.get("mask");
			}else if("date".equalsIgnoreCase(type)){
				attrValueObj = fieldAttrMap.get("format");
			}else if("amount".equalsIgnoreCase(type)){
				attrValueObj = fieldAttrMap.get("isCommon");
			}else if("param".equalsIgnoreCase(type)){
				attrValueObj = fieldAttrMap.get("paramCode");
			}
			if(attrValueObj!=null){
				retValue = (String)attrValueObj;
			}
		}
		return retValue;
	}
}
