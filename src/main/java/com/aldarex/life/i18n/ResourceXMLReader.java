/*
 * Parses a resource XML file into a DOM once in the constructor and turns it into a map from
 * resource id to Resource on each getResoures call. Each element child carrying an id attribute
 * becomes a Resource, and each resourceValue child with an id attribute adds one language value to
 * it. Parse failures are only logged and leave no root node, which getResoures reports as
 * TranFailException.
 */
package com.aldarex.life.i18n;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ===================================================
 * <B>Title: 资源文件读取器</B>
 */
public class ResourceXMLReader {

    /** 资源值标签名 */
    private static final String XML_TAG_NAME_RESOURCE_VALUE = "resourceValue";

    /** ID标签名 */
    private static final String XML_TAG_NAME_ID = "id";

    //------------------------------------------------------------------------->
    //System Scope Fields:定义全局字段
    //------------------------------------------------------------------------->
    /**	资源根节点 */
    private Node itsRootNode;

    //=========================================================================>
    //public methods:定义公共方法
    //=========================================================================>

    /**
     * <B>Description:构造函数</B><BR>
     * 用以初始化参数
     *
     * @param fileName 资源文件名
     */
    public ResourceXMLReader(String fileName) {
        try {
            // begin xml define
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

            // DTD validation is off and external general and parameter entities are not loaded; if
            // the parser does not support one of these features, the exception falls into the
            // catch below just like a parse error.
            domfac.setValidating(false);
            // 禁止解析外部实体
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            DocumentBuilder dombuilder = domfac.newDocumentBuilder();

            Document doc = dombuilder.parse(new File(fileName));

            itsRootNode = doc.getFirstChild(); // 根节点
        } catch (Exception exp) {
            // The constructor never throws. On any failure itsRootNode stays null, and getResoures
            // then fails with TranFailException.
            Trace.logError("LifeXML", "资源文件读取异常" , exp);
        }
    }

    /**
     * <B>Description:获取资源</B><BR>
     *
     * @return 返回资源
     * @throws TranFailException 交易异常
     */
    public Map getResoures() throws TranFailException {

        Map result = new HashMap();

        if (itsRootNode == null) {
            throw new TranFailException("EBLN0000", "资源文件读取异常");
        }

        // 获取根节点下所有节点
        NodeList groupNodes = itsRootNode.getChildNodes().item(1).getChildNodes();

        // Resources are read from the children of the root's child at index 1; text and comment
        // nodes among them are skipped by the element check below.
        int size = groupNodes.getLength();

        for (int i = 0; i < size; i++) {
            Node groupNode = groupNodes.item(i);

            if (groupNode.getNodeType() == Node.ELEMENT_NODE) { // 如果是合法的节点,则处理
                NamedNodeMap attributeNodes = groupNode.getAttributes();

                Node resourceIDNode = attributeNodes.getNamedItem(XML_TAG_NAME_ID);

                if (resourceIDNode != null) {
                    String resourceID = resourceIDNode.getNodeValue();

                    // A repeated id is only logged; the later definition replaces the earlier one
                    // when it is put into the map.
                    if (result.containsKey(resourceID)) {
                        Trace.logError("LifeCore", "资源定义["+resourceID+"]重复");
                    }
                    Resource newResource = new Resource(resourceID);

                    NodeList valueNodes = groupNode.getChildNodes();

                    int valueNodeSize = valueNodes.getLength();

                    // Only element children named resourceValue count; a duplicate language inside
                    // one resource makes addLanguage throw, which aborts the whole read.
                    for (int j = 0; j < valueNodeSize; j++) {
                        Node child = valueNodes.item(j);

                        if (child.getNodeType() == Node.ELEMENT_NODE
                                && child.getNodeName().equals(XML_TAG_NAME_RESOURCE_VALUE)) {
                            addResourceLanguage(newResource, child);
                        }
                    }
                    result.put(resourceID, newResource);
                }
            }
        }

        return result;
    }

    /**
     * <B>Description:增加资源定义</B><BR>
     *
     * @param resource 资源
     * @param languageNode 资源语言节点
     * @throws TranFailException 交易异常
     */
    private void addResourceLanguage(Resource resource, Node languageNode) throws TranFailException {
        Node languageNameNode = languageNode.getAttributes().getNamedItem(XML_TAG_NAME_ID);

        // Value nodes without an id attribute are skipped without any log.
        if (languageNameNode != null) {
            String language = languageNameNode.getNodeValue();
            String value;

            // An empty element has no first child, so the NullPointerException is caught and the
            // value becomes ""; for <resourceValue id="en">Hi</resourceValue> the value is "Hi".
            try {
                value = languageNode.getFirstChild().getNodeValue();
            } catch (Exception ex) {
                value = "";
            }
            resource.addLanguage(language, value);
        }
    }
}
