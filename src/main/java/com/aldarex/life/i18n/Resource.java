/*
 * Holds one named text resource with one value per language, keyed by the upper-cased language
 * code, and falls back to the resource name when no value fits. Values are added once per language
 * through addLanguage, read through getValueAt, and written out by toString as a resource element
 * with one resourceValue child per language.
 */
package com.aldarex.life.i18n;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ======================================================================
 * i18n技术里的一个资源类 <br>
 * 有一个名字(ID)，有国际化的各种语言表示
 */
public class Resource {

    /**资源名*/
    private String itsName;

    /** key:为Language的全大写. value:内容 */
    private Map valueMap = new HashMap();

    /**
     * <b>默认构造子</b><br><br>
     *
     * @param name String 资源名
     */
    public Resource(String name) {
        itsName = name;
    }

    /**
     * <b>增加一个新语种</b><br><br>
     *
     * @param language  String, 语种
     * @param value     String. 值
     * @throws TranFailException
     */
    public void addLanguage(String language, String value) throws TranFailException {
        // Keys are upper-cased on both write and read, so "en" and "EN" are the same language and
        // a second add for it is rejected; a null language throws NullPointerException here.
        if (valueMap.containsKey(language.toUpperCase())) {
            Trace.logError("LifeCore", "语言定义[" + itsName + "]重复");
            throw new TranFailException("EBLN0000", "语言定义[" + itsName + "]重复");
        }
        valueMap.put(language.toUpperCase(), value);
    }

    /**
     * <b>取语种对应的值</b><br><br>
     *
     * @param language  String 语种
     * @return String
     */
    public String getValueAt(String language) {

        if (language == null) {
            return itsName;
        }

        // For example, after addLanguage("zh_cn", "x"), getValueAt("Zh_Cn") returns "x", while
        // getValueAt("fr") returns the resource name.
        String result = (String) valueMap.get(language.toUpperCase());

        if (result == null) {
            result = itsName;
        }

        return result;
    }

    /**
     * <b>资源名</b><br><br>
     *
     * @return String
     */
    public String getName() {
        return itsName;
    }

    /**
     * <b>转换成XML字符串</b><br><br>
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer resourceElement = new StringBuffer();
        resourceElement.append("<resource id=\"").append(itsName).append("\">");

        // Languages come out in HashMap order, not insertion order, and the upper-cased keys are
        // written as the id attributes.
        Iterator<String> iterator = valueMap.keySet().iterator();

        while (iterator.hasNext()) {
            String language = iterator.next();
            String display = (String) valueMap.get(language);
            resourceElement.append("<resourceValue id=\"").append(language).append("\">");
            resourceElement.append(display);
            resourceElement.append("</resourceValue>");
        }
        resourceElement.append("</resource>");

        return resourceElement.toString();
    }
}
