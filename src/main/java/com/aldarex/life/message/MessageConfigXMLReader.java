/*
 * Parses the business message XML into a map from business code to MessageConfig. Each
 * messageConfig element directly under the root needs a businessCode attribute, which may be a
 * comma list. The first code names the config that its fields and formats children fill, and each
 * further code gets a quickCopy sharing those definitions. Field elements are checked and their
 * type text turned into the numeric type that MessageFormatter switches on. A format element's
 * text becomes a message template. Any exception stops parsing and is logged, and the configs
 * built so far are still returned.
 */
package com.aldarex.life.message;

import com.aldarex.gene.component.xml.XMLDocumentLoader;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.life.base.Trace;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 业务消息xml配置文件读取处理类。
 */
public class MessageConfigXMLReader {

    /**
     * 将xml配置文件中的所有信息装载内存中，返回Map<String(业务代码), MessageConfig>。
     * @param xmlFileName xml配置文件名
     * @return 包含全部业务消息配置信息的Map
     */
    public static Map initializeFrom(String xmlFileName) {
        // The same map is returned on failure, so callers get a partly filled or empty map, never
        // null.
        Map messageConfigs = new HashMap();
        try {
            XMLDocumentLoader xmlLoader = new XMLDocumentLoader();
            Document document = xmlLoader.loadXMLDocument(xmlFileName);
            Element documentElement = document.getDocumentElement();
            NodeList nodes = documentElement.getChildNodes();
            int count = nodes.getLength();
            // Only direct element children named messageConfig are read; text, comments and other
            // elements are skipped.
            for (int i = 0; i < count; i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && "messageConfig".equals(node.getNodeName())) {
                    NamedNodeMap nodeAttributesMap = node.getAttributes();
                    // With no businessCode attribute, getNamedItem returns null and this call
                    // throws a NullPointerException, which the outer catch logs, ending the load.
                    String businessCode = nodeAttributesMap.getNamedItem("businessCode").getNodeValue();
                    if (businessCode != null && businessCode.trim().length() != 0) {
                        // "A,B,C" yields config A plus copies for B and C. The parts are not
                        // trimmed, so a space after a comma stays part of that key.
                        String[] businessCodes = businessCode.split(",");
                        String sourceBusinessCode = businessCodes[0];
                        MessageConfig messageConfig = new MessageConfig(sourceBusinessCode);
                        NodeList messageConfigNodes = node.getChildNodes();
                        // Inside a messageConfig, only fields and formats children are read; other
                        // elements are ignored.
                        for (int j = 0; j < messageConfigNodes.getLength(); j++) {
                            Node messageConfigNode = messageConfigNodes.item(j);
                            if (messageConfigNode.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            } else if ("fields"
                                    .equals(messageConfigNode.getNodeName())) {
                                NodeList fieldNodes = messageConfigNode.getChildNodes();
                                for (int k = 0; k < fieldNodes.getLength(); k++) {
                                    Node fieldNode = fieldNodes.item(k);
                                    	if (fieldNode.getNodeType() == Node.ELEMENT_NODE
                                            && "field"
                                            .equals(fieldNode.getNodeName())) {
                                        NamedNodeMap fieldNodeAttributesMap = fieldNode.getAttributes();
                                        String id;
                                        Node idNode = fieldNodeAttributesMap.getNamedItem("id");
                                        if (idNode == null) {
                                            // A missing id or type aborts the whole load through
                                            // the outer catch, so later messageConfig elements are
                                            // not read.
                                            throw new InvalidArgumentException("attribute id must be set in node field.");
                                        }
                                        id = idNode.getNodeValue();
                                        int type;
                                        String typeString;
                                        Node typeNode = fieldNodeAttributesMap.getNamedItem("type");
                                        if (typeNode == null) {
                                            throw new InvalidArgumentException("attribute type must be set in node field.");
                                        }
                                        
                                        boolean mask;
                                        Node maskNode = fieldNodeAttributesMap.getNamedItem("mask");
                                        
                                        String paramCode;
                                        Node paramCodeNode = fieldNodeAttributesMap.getNamedItem("paramCode");
                                        
                                        String format;
                                        Node formatNode = fieldNodeAttributesMap.getNamedItem("format");
                                        
                                        typeString = typeNode == null ? null : typeNode.getNodeValue();
                                        // mask is true only for the exact text "true", and absent
                                        // optional attributes become null.
                                        mask = maskNode == null ? false : "true".equals(maskNode.getNodeValue());
                                        paramCode = paramCodeNode == null ? null : paramCodeNode.getNodeValue();
                                        format = formatNode == null ? null : formatNode.getNodeValue();
                                        
                                        // 字段类型：0账号，1金额，2币种，3日期时间，4参数
                                        if ("account".equals(typeString)) {
                                            type = 0;
                                        } else if ("amount".equals(typeString)) {
                                            type = 1;
                                        } else if ("currency".equals(typeString)) {
                                            type = 2;
                                        } else if ("datetime".equals(typeString)) {
                                            type = 3;
                                        } else if ("parameter".equals(typeString)) {
                                            type = 4;
                                        } else {
                                            // Any other text, including a case variant such as
                                            // "Account", aborts the load.
                                            throw new InvalidArgumentException("attribute type in node field must be a value within account,amount,currency,datetime and parameter.");
                                        }
                                        
                                        // An attribute that does not apply to the type is only
                                        // logged; it is still passed to addField, so a stored
                                        // field may carry a paramCode or format that is never
                                        // read.
                                        if (type != 0 && maskNode != null) {
                                            Trace.logInfo("LifeMsg", "attribute mask in node field is omitted when type is not account.");
                                        }
                                        if (type != 3 && formatNode != null) {
                                            Trace.logInfo("LifeMsg", "attribute format in node field is omitted when type is not datetime.");
                                        }
                                        if (type != 4 && paramCodeNode != null) {
                                            Trace.logInfo("LifeMsg", "attribute paramCode in node field is omitted when type is not parameter.");
                                        }
                                        // A later field with the same id replaces the earlier one
                                        // in the config.
                                        messageConfig.addField(id, type, mask, paramCode, format);
                                    }
                                }
                            } else if ("formats"
                                    .equals(messageConfigNode.getNodeName())) {
                                NodeList formatNodes = messageConfigNode.getChildNodes();
                                for (int k = 0; k < formatNodes.getLength(); k++) {
                                    Node formatNode = formatNodes.item(k);
                                    // getAttributes returns null for non-element nodes, but the
                                    // result is used only after the element check below.
                                    NamedNodeMap formatNodeAttributesMap = formatNode.getAttributes();
                                    if (formatNode.getNodeType() == Node.ELEMENT_NODE
                                            && "format"
                                            .equals(formatNode.getNodeName())) {
                                        String id;
                                        Node idNode = formatNodeAttributesMap.getNamedItem("id");
                                        if (idNode == null) {
                                            throw new InvalidArgumentException("attribute id must be set in node format.");
                                        }
                                        String language;
                                        Node languageNode = formatNodeAttributesMap.getNamedItem("language");
                                        
                                        id = idNode.getNodeValue();
                                        language = languageNode == null ? null : languageNode.getNodeValue();
                                        // The template is the first child's value: <format
                                        // id="x">Paid ${amt}</format> gives "Paid ${amt}". An
                                        // empty format element has no child, so this throws and
                                        // aborts the load.
                                        String format = formatNode.getFirstChild().getNodeValue();
                                        // Without a language the format is stored under the bare
                                        // id, otherwise under id + "_" + language, which are the
                                        // keys getFormat tries.
                                        messageConfig.addFormat(id, language, format);
                                    }
                                }
                            }
                        }
                        // The config is stored only after all its children are parsed, and a later
                        // messageConfig with the same code replaces it.
                        messageConfigs.put(sourceBusinessCode, messageConfig);
                        for (int m = 1; m < businessCodes.length; m++) {
                            // Copies share the first code's fields and formats maps, so every
                            // listed code resolves the same definitions.
                            MessageConfig newMessageConfig = messageConfig.quickCopy(businessCodes[m]);
                            messageConfigs.put(businessCodes[m], newMessageConfig);
                        }
                    } else {
                        // A businessCode made only of whitespace aborts the load.
                        throw new InvalidArgumentException("businessCode must be set.");
                    }
                }
            }
            // Success is logged only when the whole document was parsed without an exception.
            Trace.logInfo("LifeMsg", "Initialize message configs from " + xmlFileName + " OK!");
        } catch (Exception e) {
            Trace.logError("LifeMsg", "Initialize message configs from " + xmlFileName + " failed.", e);
        }
        return messageConfigs;
    }
}
