/*
 * Collects the id attribute of each DataElement element that sits directly inside a DataElements
 * child of the configuration document's root, in document order. For example, a root holding
 * DataElements with DataElement id="a" and DataElement id="b" yields ["a", "b"], and duplicate ids
 * are kept.
 */
package com.aldarex.life.sujrb.cacheConfig;

import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.life.base.Trace;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 配置文件读取
 *
 */
public class CacheContentConfigXMLReader {
    /**
     * 集合元素
     */
    private static final String XML_TAG_DATA_ELEMENTS = "DataElements";

    /**
     * 单个元素
     */
    private static final String XML_TAG_DATA_ELEMENT = "DataElement";

    /**
     * Returns whatever was read before a failure. A load error gives an empty list, and a
     * DataElement without id stops the scan but keeps the earlier ids, with the error logged.
     */
    public static List readCacheContent(String config) {
        // 初始化List列表
        List cacheConfigList = new ArrayList();
        try {
            // 初始化XMLDocument对象
            XMLDocumentLoader loader = new XMLDocumentLoader();
            Document doc = loader.loadXMLDocument(config);
            // 初始化root节点对象
            Element root = doc.getDocumentElement();
            // Only direct children of the root are looked at; DataElements nested deeper are not
            // read.
            NodeList nl = root.getChildNodes();
            int nodeSize = nl.getLength();
            for (int i = 0; i < nodeSize; i++) {
                Node node = nl.item(i);
                // Text and comment nodes, such as whitespace between tags, are skipped, and
                // elements with other names are ignored at both levels.
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String nodeName = node.getNodeName();
                // 获取元素集合
                if (XML_TAG_DATA_ELEMENTS.equals(nodeName)) {
                    NodeList dataNodeList = node.getChildNodes();
                    for (int j = 0; j < dataNodeList.getLength(); j++) {
                        Node dataNode = dataNodeList.item(j);
                        if (dataNode.getNodeType() != Node.ELEMENT_NODE)
                            continue;
                        String dataNodeFlag = dataNode.getNodeName();
                        // 获取元素属性
                        if (XML_TAG_DATA_ELEMENT.equals(dataNodeFlag)) {
                            NamedNodeMap attrs = dataNode.getAttributes();
                            String id = "";
                            Node attr = attrs.getNamedItem("id");
                            if (attr == null) {
                                throw new InvalidArgumentException("attribute id must be set in node field.");
                            }
                            id = attr.getNodeValue();
                            // 缓存信息添加到List
                            cacheConfigList.add(id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Trace.logError("LifeMsg", "Initialize message configs from " + config + " failed.", e);
        }
        return cacheConfigList;
    }
}
