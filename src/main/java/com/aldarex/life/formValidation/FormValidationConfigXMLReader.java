/*
 * Reads a form validation XML file into FormValidationConfig objects keyed by business code. The
 * constructor parses the file and keeps its first element as root. getConfigs reads the type
 * section into the static CLASS_FIELD_MAP first and the business sections only afterwards, because
 * each field's type string is resolved against that map through isDefined and getData.
 * addConfigField turns one field element into a rule entry.
 */
package com.aldarex.life.formValidation;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类的文字描述：表单验证xml配置文件读取类
 * 
 */
public class FormValidationConfigXMLReader {

	/** 类型配置对应的xml的id标志 */
	private static final String XML_TAG_CLASS_ID = "id";

	/** 类型配置对应的xml的class标志 */
	private static final String XML_TAG_CLASS_NAME = "class";

	/** 类型配置对应的xml的item标志 */
	private static final String XML_TAG_ITEM_ID = "businessCode";

	/** 配置对应的xml的field标志 */
	private static final String XML_TAG_CONFIG_FIELD = "field";

	/** 配置对应的xml的name标志 */
	private static final String XML_TAG_DATA_NAME = "name";

	/** 配置对应的xml的type标志 */
	private static final String XML_TAG_DATA_TYPE = "type";

	/** 配置对应的xml的errorCode标志 */
	private static final String XML_TAG_DATA_ERROECORE = "errorCode";

	/** 配置对应的xml的value标志 */
	private static final String XML_TAG_DATA_VALUE = "value";
	
	/** 数据类型与Class Name的对应表 */
	private static final Map CLASS_FIELD_MAP = new HashMap();

	/** 配置文件对应的Xml文档节点 */
	private Node rootNode;

	/**
	 * 
	 * 功能描述：读入xml配置文件，取得根节点
	 * 
	 * @param fileName
	 */
	public FormValidationConfigXMLReader(String fileName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(false);
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(new File(fileName));
			NodeList nls = doc.getChildNodes();
			// The first element child is the root; comments or processing instructions before it
			// are skipped.
			for (int i = 0; i < nls.getLength(); i++) {
				Node nl = nls.item(i);
				if (nl instanceof Element) {
					rootNode = nl;
					break;
				}
			}
		} catch (Exception ex) {
			// A parse failure is only logged and leaves rootNode null, which getConfigs then
			// reports as TranFailException.
			Trace.logError("LOAF", "读入配置文件失败", ex);
		}
	}

	/**
	 * 输入参数属性配置项初始化
	 * 
	 * @return Map 返回表单Map
	 * @throws TranFailException
	 */
	public Map getConfigs() throws TranFailException {
		Map formValiationConfigs = new HashMap();

		if (rootNode == null) {
			throw new TranFailException("EBLN0000", "读入配置文件失败");
		}

		// 获得类型对应的xml区
		NodeList classNodeList = rootNode.getChildNodes().item(1)
				.getChildNodes();
		// Sections are picked by child position: item(1) and item(3) are the first and second
		// elements only when each is preceded by one whitespace text node, as in an indented file.
		int size = classNodeList.getLength();
		for (int i = 0; i < size; i++) {
			Node node = classNodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String classId = getNodeAttributeValue(XML_TAG_CLASS_ID, node);
				String className = getNodeAttributeValue(XML_TAG_CLASS_NAME,
						node);
				// Entries lacking id or class are skipped; the static map is shared by all readers
				// and never cleared, so a repeated id keeps the last class name.
				if (classId != null && className != null) {
					CLASS_FIELD_MAP.put(classId, className);
				}
			}
		}

		NodeList ccdNodeList = rootNode.getChildNodes().item(3).getChildNodes();
		size = ccdNodeList.getLength();
		for (int i = 0; i < size; i++) {
			Node node = ccdNodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String businessCode = getNodeAttributeValue(XML_TAG_ITEM_ID,
						node);
				if (businessCode != null) {
					FormValidationConfig newConfig = new FormValidationConfig(
							businessCode);
					int languageNodeSize;
					NodeList languageNodeList = node.getChildNodes();
					languageNodeSize = languageNodeList.getLength();
					// Only child elements named field become rules; text and other elements are
					// skipped.
					for (int j = 0; j < languageNodeSize; j++) {
						Node languageNode = languageNodeList.item(j);
						if (languageNode.getNodeType() == Node.ELEMENT_NODE
								&& languageNode.getNodeName().equals(
										XML_TAG_CONFIG_FIELD)) {
							addConfigField(newConfig, languageNode); 
						}
					}
					// The same config object is stored under each code, so "A01,A02" yields two
					// keys sharing one instance, and a code repeated in a later element replaces
					// the earlier entry.
					String[] codes = businessCode
							.split(",");
					for (int k = 0; k < codes.length; k++) {
						formValiationConfigs.put(codes[k], newConfig); //所有属性----->Map.put值
					}
				}
			}
		}

		return formValiationConfigs;
	}

	/**
	 * 语言属性/配置项初始化
	 * 
	 * @param newConfig
	 *            FormValidationConfig 表单小项配置
	 * @param configFieldNode
	 *            Node
	 * @throws TranFailException
	 */
	public void addConfigField(FormValidationConfig newConfig,
			Node configFieldNode) throws TranFailException {
		
		String dataFieldName = getNodeAttributeValue(XML_TAG_DATA_NAME, configFieldNode);
		String dataType = getNodeAttributeValue(XML_TAG_DATA_TYPE, configFieldNode);
		String dataFieldValue =getNodeAttributeValue(XML_TAG_DATA_VALUE, configFieldNode);
		String dataErrorCode = getNodeAttributeValue(XML_TAG_DATA_ERROECORE,configFieldNode);
		
		// errorCode, name and type are required; a missing one aborts the whole load with
		// TranFailException.
		if (dataErrorCode == null || "".equals(dataErrorCode) ){
			throw new TranFailException("EBLN0000","errorCode为空");
		}
		
		
		if (dataFieldName == null || dataType == null){
			throw new TranFailException("EBLN0000","数据域名称或者校验规则为空：name = " + dataFieldName+ ", " + XML_TAG_DATA_TYPE+ " = "+dataType);
		}
		// A missing or blank value falls back to the field name, so name "amount" with errorCode
		// "E01" and no value gives key "amount:amount:E01".
		if ( dataFieldValue == null || "".equals(dataFieldValue.trim()) ) {
			dataFieldValue = dataFieldName;
		}
		FormValidationDataTypeParse accessDbParse = new FormValidationDataTypeParse();
		// parseDataType needs CLASS_FIELD_MAP to be filled already, which the order of the two
		// loops in getConfigs ensures.
		Map dataTypeMap = accessDbParse.parseDataType(dataType);
		
		newConfig.addDataTableField(getKey(dataFieldName,dataFieldValue,dataErrorCode),dataTypeMap);
		
	}

	private String getNode(Node dataFieldNode) {
		if (dataFieldNode == null) {
			return null;
		}
		return dataFieldNode.getNodeValue();
	}

	/**
	 * Returns null for a null node, a blank attribute name or an absent attribute, so callers test
	 * for null rather than for empty text.
	 */
	public String getNodeAttributeValue(String attrName, Node aNode) {
		if (aNode == null) {
			return null;
		} else if (attrName == null || attrName.trim().length() == 0) {
			return null;
		} else {
			if (aNode.getAttributes().getNamedItem(attrName) != null) {
				return aNode.getAttributes().getNamedItem(attrName)
						.getNodeValue();
			} else {
				return null;
			}
		}
	}

	private static String getKey(String dataName, String dataValue, String errorCode) {
		StringBuffer key = new StringBuffer();
		key.append(dataName).append(FormValidationConstants.FIELD_VAR_FIX).append(dataValue).append(FormValidationConstants.FIELD_VAR_FIX).append(errorCode);
		return key.toString();
	}
	
	/**
	 * Both lookups read the class map filled by getConfigs, so they find nothing before a file has
	 * been read.
	 */
	public static boolean isDefined(String key) {
		return CLASS_FIELD_MAP.containsKey(key);
	}
	
	public static String getData(String key)  {
		return ((String)CLASS_FIELD_MAP.get(key));
	}
}
