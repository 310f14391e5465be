/*
 * Loads an XML mapping file into a two-level map. The outer key is the channel attribute of each
 * config element; each inner map links a child's mvcreq attribute to its bizreq attribute. getDoc
 * parses the file with external entities and DTD loading turned off, and returns null when the
 * file is absent or cannot be read. initMvcReq2BizReq then fails on the null document and returns
 * only what it built before the failure.
 */
package com.aldarex.life.mvc;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MVCUtil {

	/**
	 * 初始化请求参数加载
	 * @return
	 */
	public static Map<String,HashMap<String,String>> initMvcReq2BizReq(String filePath){
		Map<String,HashMap<String,String>> map=new HashMap<String,HashMap<String,String>>();
		try {
				//文件路径
			Document doc = getDoc(filePath);
			//配置文件根     <root>
			Element  rootEle = doc.getRootElement();
			for (Iterator configsitera = rootEle.elementIterator("configs"); configsitera.hasNext();) {
				//第一层      <configs>
				Element configsEle = (Element) configsitera.next();
				for (Iterator configitera = configsEle.elementIterator("config"); configitera.hasNext();) {
					//第二层   <config channel="PB">  
					Element configEle = (Element) configitera.next();
					Attribute a_channel = configEle.attribute("channel");
					// A config without a channel attribute, or a child without mvcreq or bizreq,
					// gives a null attribute and throws. The catch ends all loading and keeps only
					// channels already stored; the current channel is lost.
					String channel = a_channel.getStringValue();
					HashMap<String,String> maps=new HashMap<String,String>();
					for (Iterator mappingitera = configEle.elementIterator(); mappingitera.hasNext();) {
						//第三层   带mvcreq和bizreq属性的映射节点
						Element mappingEle = (Element) mappingitera.next();
						Attribute a_mvcreq = mappingEle.attribute("mvcreq");
						Attribute a_bizreq = mappingEle.attribute("bizreq");
						String mvcreq_value = a_mvcreq.getStringValue();
						String bizreq_value = a_bizreq.getStringValue();
						// A repeated mvcreq within one channel keeps the last bizreq. A repeated
						// channel replaces the earlier map.
						maps.put(mvcreq_value, bizreq_value);
					}
					map.put(channel, maps);
				}
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
		return map;
	}

	
	/**
	 * 获取xml文档
	 * @param xmlPath
	 *            xml文档路径
	 * @return 返回文档，不存在则返回null
	 */
	public static Document getDoc(String xmlPath) {
		File xmlFile = new File(xmlPath);
		Document doc = null;
		// A missing file returns null without any error being printed.
		if (xmlFile.exists()) {
			SAXReader sr = new SAXReader();

			try {
				// 不解析外部实体
				sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				doc = sr.read(xmlFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;

	}


	/**
	 * 功能描述：main方法
	 */
	public static void main(String[] args) {
		// Prints the PB mappings for two sample actions, then the last path segment of a URL, here
		// acountQuery.do.
		String filePath = "D:\\workspace_platForm\\perbank\\WebContent\\WEB-INF\\properties\\mvc2bizreq.xml";
		Map<String, HashMap<String, String>> map = MVCUtil.initMvcReq2BizReq(filePath);
		HashMap<String,String> maps = map.get("PB");
		System.out.println(maps.get("a.do"));
		System.out.println(maps.get("a1.do"));
		String url = "perbank/acountQuery.do";
		int i = url.lastIndexOf("/");
		System.out.println(url.substring(i+1));
	}

}
