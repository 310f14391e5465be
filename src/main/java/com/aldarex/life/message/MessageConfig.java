package com.aldarex.life.message;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务消息配置类，一个业务代码对应一个MessageConfig。
 * 该类用于对业务消息的配置信息进行封装，包括xml配置文件中所定义的字段及格式。
 */
public class MessageConfig {

    /**
     * 业务代码
     */
    private String businessCode;

    /**
     * 字段配置Map<xml中定义的id, 对应的字段定义>
     */
    private Map fields = new HashMap();

    /**
     * 格式配置Map<xml中定义的id + "_" + 语言, 对应的格式>。语言可以为null并被忽略。
     */
    private Map formats = new HashMap();

    /**
     * 构造函数
     * @param businessCode 业务代码
     */
    public MessageConfig(String businessCode) {
        this.businessCode = businessCode;
    }

    /**
     * 增加字段定义
     * @param id xml中定义的id
     * @param type 字段类型
     * @param mask 账号脱敏标识
     * @param paramCode 参数代码
     * @param format 日期字符串格式
     */
    public void addField(String id, int type, boolean mask, String paramCode, String format) {
        // A second field with the same id replaces the first.
        fields.put(id, new MessageField(id, type, mask, paramCode, format));
    }

    /**
     * 增加格式定义
     * @param id xml中定义的id
     * @param language 语言
     * @param format 格式
     */
    public void addFormat(String id, String language, String format) {
        // Key is the id alone for a null language, otherwise id + "_" + language, e.g. "amt" and
        // "EN" give "amt_EN".
        formats.put(language == null ? id : id + "_" + language, format);
    }

    /**
     * 获取业务代码
     * @return 业务代码
     */
    public String getBusinessCode() {
        return businessCode;
    }

    /**
     * 获取字段定义
     * @param id xml中定义的id
     * @return 相应字段定义，若id不存在则返回null
     */
    public MessageField getField(String id) {
        return (MessageField) fields.get(id);
    }

    /**
     * 获取格式定义
     * @param id xml中定义的id
     * @param language 语言，可以为null，非null的情况下将优先寻找符合该语言的格式，若不存在则寻找无语言属性的格式。
     * @return 相应格式定义，若id不存在则返回null；当当前语言不存在相应格式时返回无语言属性的格式；当无语言属性的格式也不存在时，返回ZH_CN格式。
     */
    public String getFormat(String id, String language) {
        String format = null;
        // Lookup order: id_language, then the plain id, then id_ZH_CN. A null language builds
        // "id_null", which addFormat never stores for a null language, so lookup falls through to
        // the plain id.
        if ((format = (String) formats.get(id + "_" + language)) == null) {
            if ((format = (String) formats.get(id)) == null) {
                format = (String) formats.get(id + "_" + "ZH_CN");
            }
        }
        return format;
    }

    /**
     * 根据业务代码快速复制，仅修改业务代码，其他字段和格式定义保持原状。
     * @param businessCode 替换的业务代码
     * @return 新MessageConfig对象
     */
    public MessageConfig quickCopy(String businessCode) {
        // The copy shares the same field and format maps, so a later add on either object is seen
        // by both.
        MessageConfig newMessageConfig = new MessageConfig(businessCode);
        newMessageConfig.fields = fields;
        newMessageConfig.formats = formats;
        return newMessageConfig;
    }
}
