/*
 * Loads data-format definitions from an XML file into a static map keyed by businessCode and
 * answers lookups of a field's formatting attribute. parseFile finds the root element and treats
 * each element child as one definition. parseDataFormatConfig reads the first element child of
 * that definition as a list of fields and stores each as id mapped to an attribute map.
 * getFieldAttrValue reads that nested map and returns null for any code that parseFile has not
 * loaded.
 */
package com.aldarex.life.file;

import com.aldarex.life.base.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataFormatConfigProvider {

	/**
	 * businessCode to (field id to (attribute name to value)); a repeated parse adds or overwrites
	 * entries and never clears old ones.
	 */
	private static Map dfMap = new HashMap();

	public static void parseFile(String fileName){
		try{
			Node rootNode =null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	factory.setValidating(false);
        	// External general and parameter entities are turned off, so the parser does not fetch
        	// entity content from outside the file.
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	Document xmldoc = factory.newDocumentBuilder().parse(new File(fileName));
        	NodeList nodeList = xmldoc.getChildNodes();
			// The first element among the document's children is taken as the root, skipping
			// comments and processing instructions.
			for(int i=0;i<nodeList.getLength();i++){
				if(nodeList.item(i) instanceof Element){
					rootNode = nodeList.item(i);
					break;
				}
			}
			
			// If the file has no root element, rootNode stays null and the resulting exception is
			// caught and logged below.
			NodeList dfList = rootNode.getChildNodes();
			for(int i=0;i<dfList.getLength();i++){
				Node df = dfList.item(i);
				if(df.getNodeType()==Node.ELEMENT_NODE){
					String businessCode = getNodeAttributeValue("businessCode",df);
					
					// A definition without a businessCode is stored under a null key; a repeated
					// code replaces the earlier definition.
					dfMap.put(businessCode, parseDataFormatConfig(df));
				}
			}
		}
		catch(Exception ex){
			// Errors are logged and swallowed; definitions stored before the failure stay in the
			// map.
			Trace.logError("LOAF","读入配置文件失败",ex);
			return;
		}
		
	}
	
	/**
	 * Returns null for a null node, a blank attribute name or an absent attribute.
	 */
	public static String getNodeAttributeValue(String attrName,Node aNode) {
		 if (aNode == null){
	            return null;
	      }
	      if ((attrName != null) && (attrName.trim().length() != 0)) {
	    	  if (aNode.getAttributes().getNamedItem(attrName) != null)
	                   return aNode.getAttributes().getNamedItem(attrName).getNodeValue();	              
	          else{
	               return null;
	          }
	      }
	      return null;
	}
	
	private static Map parseDataFormatConfig(Node df){
		Map fieldMap=new HashMap();
		NodeList dfChild = df.getChildNodes();
		
		NodeList fieldNodeList = null;
		// Only the first element child of a definition is read as its field list; later element
		// children are ignored.
		for(int j=0;j<dfChild.getLength();j++){
			if(dfChild.item(j) instanceof Element){
				fieldNodeList = dfChild.item(j).getChildNodes();
				break;
			}
		}
		if(fieldNodeList!=null){
			for(int k=0;k<fieldNodeList.getLength();k++){
				Map attrMap = new HashMap();
				Node field = null;	
				field = fieldNodeList.item(k);
				if(field.getNodeType()==Node.ELEMENT_NODE){
					String type = getNodeAttributeValue("type",field);
					String id = getNodeAttributeValue("id",field);
					
					attrMap.put("type" ,type);
					
					// Type is matched case-insensitively, e.g. type="Date" stores {type, format};
					// an unknown type stores only type.
					if("account".equalsIgnoreCase(type))
						attrMap.put("mask" ,getNodeAttributeValue("mask",field));
					else if("date".equalsIgnoreCase(type))
						attrMap.put("format" ,getNodeAttributeValue("format",field));
					else if("amount".equalsIgnoreCase(type))
						attrMap.put("isCommon" ,getNodeAttributeValue("isCommon",field));
					else if("param".equalsIgnoreCase(type))
						attrMap.put("paramCode" ,getNodeAttributeValue("paramCode",field));
					// A repeated field id replaces the earlier field's attributes.
					fieldMap.put(id, attrMap);
				}
			}
			return fieldMap;
		}
		else
			return fieldMap;
	}
	
	public static String getFieldAttrValue(String fieldName,String fieldAttrName,String businessCode){
		Object objFieldMap = dfMap.get(businessCode);
		
		if(objFieldMap==null)
			return null;
		Map fieldMap = (Map)objFieldMap;
		
		Object objAttrMap = fieldMap.get(fieldName);
		if(objAttrMap ==null)
			return null;
		Map attrMap = (Map)objAttrMap;
		
		String type =(String) attrMap.get("type");
		// Any other fieldAttrName returns the one attribute kept for the field's type, so asking a
		// date field for any name except "type" yields its format.
		if("type".equalsIgnoreCase(fieldAttrName))
			return type;
		
		Object objSt= null;
		if("account".equalsIgnoreCase(type))
			objSt =  attrMap.get("mask");
		else if("date".equalsIgnoreCase(type))
			objSt =  attrMap.get("format");
		else if("amount".equalsIgnoreCase(type))
			objSt =  attrMap.get("isCommon");
		else if("param".equalsIgnoreCase(type))
			objSt =  attrMap.get("paramCode");

		if(objSt != null)
			return (String)objSt;
		else
			return null;
	}
}
