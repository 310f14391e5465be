/*
 * Expands message templates by replacing each ${name} with a value from a Context, KeyedCollection
 * or Map, formatted by the field definition configured for that name. initMessageConfig loads the
 * configs into a static map and must run before getMessage. getMessage looks up the business code
 * and format, scans the template, fetches each raw value through getOriginalDataValue, and passes
 * it to getWrappedDataValue when a field is defined. Missing configuration, an unclosed variable
 * and failed value lookups are logged and thrown as TranFailException with code EBLN5004.
 */
package com.aldarex.life.message;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;

import java.util.Map;

/**
 * 消息格式化处理类，根据配置信息和输入的数据返回格式化后的消息信息
 */
public class MessageFormatter {

    /**
     * 消息配置map
     */
    private static Map MESSAGE_CONFIG_MAP = null;

    /**
     * 私有构造函数
     */
    private MessageFormatter() {
    }

    /**
     * 初始化消息配置信息
     * @param xmlFileName 包含业务消息配置的XML文件
     */
    public static void initMessageConfig(String xmlFileName) {
        // The whole map is replaced. A failed load leaves an empty map rather than null, so
        // getMessage then reports an undefined business code, not an unloaded file.
        MESSAGE_CONFIG_MAP = MessageConfigXMLReader.initializeFrom(xmlFileName);
    }

    /**
     * 格式化消息文本
     *
     * @param businessCode 业务代码
     * @param formatId formatId
     * @param language 所需解析的消息语言，若为null将使用默认语言配置
     * @param srcData 原始数据，其中包含格式文本中所需使用的各变数据。可以为Context，KeyedCollection或Map。
     *                其键值对应xml配置文件中定义的id。
     * @return 格式化后的消息字符串
     * @throws TranFailException 配置未装载、业务代码或格式未定义、变量无法取值时抛出，错误码为EBLN5004
     */
    public static String getMessage(String businessCode, String formatId, String language, Object srcData) throws TranFailException {
        if (MESSAGE_CONFIG_MAP == null) {
            Trace.logError("LifeMsg","未装载消息配置文件");
            throw new TranFailException("EBLN5004","未装载消息配置文件");
        }
        MessageConfig messageConfig = null;
        // Codes listed after the first in a comma list resolve here to their shared copies.
        if ((messageConfig = (MessageConfig) MESSAGE_CONFIG_MAP.get(businessCode)) == null) {
            Trace.logError("LifeMsg","消息配置文件中未定义该业务代码：" + businessCode);
            throw new TranFailException("EBLN5004","消息配置文件中未定义该业务代码：" + businessCode);
        }

        String format = null;
        // getFormat tries the language-specific key, then the bare id, then the ZH_CN key.
        if ((format = messageConfig.getFormat(formatId, language)) == null) {
            Trace.logError("LifeMsg","消息配置文件中未定义对应的格式：" + formatId + "；业务代码：" + businessCode);
            throw new TranFailException("EBLN5004","消息配置文件中未定义对应的格式：" + formatId + "；业务代码：" + businessCode);
        }

        StringBuffer message = new StringBuffer();
        int currentIndex = 0;
        while (true) {
            // For "Pay ${amt} now", "${" is at 4, so "Pay " is appended; the name starts at 6 and
            // "}" is at 9, giving "amt". currentIndex becomes 10, the next search finds nothing,
            // and " now" is appended after the loop.
            int resultIndex = format.indexOf("${", currentIndex);
            if (resultIndex < 0) {
                break;
            }
            message.append(format.substring(currentIndex, resultIndex));
            int startIndex = resultIndex + 2;
            resultIndex = format.indexOf("}", startIndex);
            if (resultIndex < 0) {
                Trace.logError("LifeMsg","未找到对应的变量结束符}");
                throw new TranFailException("EBLN5004","未找到对应的变量结束符}");
            }
            String dataName = format.substring(startIndex, resultIndex);
            try {
                String rowMessage = getOriginalDataValue(dataName, srcData);
                MessageField field = null;
                // A name with no field definition, or a null raw value, is appended unformatted; a
                // null value appends the text "null".
                if ((field = messageConfig.getField(dataName)) != null && rowMessage != null) {
                    rowMessage = getWrappedDataValue(rowMessage, field, language);
                }
                message.append(rowMessage);
                // Scanning resumes after the "}", so the text up to the next variable is copied on
                // the next pass.
                currentIndex = resultIndex + 1;
            } catch (ObjectNotFoundException e) {
                Trace.logError("LifeMsg","未找到变量名[" + dataName + "]对应的数据", e);
                throw new TranFailException("EBLN5004","未找到变量名[" + dataName + "]对应的数据",e);
            } catch (InvalidArgumentException e) {
                Trace.logError("LifeMsg","消息文件中配置的[" + dataName + "]为非法变量名", e);
                throw new TranFailException("EBLN5004","消息文件中配置的[" + dataName + "]为非法变量名",e);
            }
        }
        // Appends the text after the last variable, or the whole template when it has none.
        message.append(format.substring(currentIndex));
        return message.toString();
    }

    /**
     * 包装原始变量数据值
     * @param srcValue 原始值
     * @param field 对应field
     * @param language 语言
     * @return 处理后的值
     */
    protected static String getWrappedDataValue(String srcValue, MessageField field, String language) {
        if (field == null) {
            return srcValue;
        }
        String destValue = null;
        // 字段类型：0账号，1金额，2币种，3日期时间，4参数
        switch (field.getType()) {
            case 0:
                // A masked account longer than four characters keeps only its last four:
                // "1234567890" becomes "****7890". Shorter values and unmasked accounts pass
                // through.
                if (field.isMask() && srcValue.length() > 4) {
                    destValue = "****" + srcValue.substring(srcValue.length() - 4);
                } else {
                    destValue = srcValue;
                }
                break;
            case 1:
                destValue = LifeFormat.formatCurrency(srcValue);
                break;
            case 2:
                // Currency codes are shown through the CURRENCY_TYPE parameter in the requested
                // language.
                destValue = LifeStandard.getAppDisplay("CURRENCY_TYPE", srcValue, language);
                break;
            case 3:
                // Uses the field's configured format, which is null when the XML gave none.
                destValue = LifeFormat.formatDate(srcValue, field.getFormat());
                break;
            case 4:
                // A parameter field is shown through its own paramCode in the requested language.
                destValue = LifeStandard.getAppDisplay(field.getParamCode(), srcValue, language);
                break;
        }
        // A type outside 0 to 4 matches no case and returns null.
        return destValue;
    }

    /**
     * 获取变量原始值，srcData可为Context，KeyedCollection，Map
     * @param dataName 变量名
     * @param srcData 数据源，可为Context，KeyedCollection，Map
     * @return 变量原始值
     * @throws ObjectNotFoundException 未找到对应的变量值时抛出
     * @throws InvalidArgumentException 源数据非法类型时抛出
     */
    protected static String getOriginalDataValue(String dataName, Object srcData) throws ObjectNotFoundException, InvalidArgumentException {
        if (srcData instanceof Context) {
            // Values are cast to String, so a non-String value throws a ClassCastException, which
            // getMessage does not catch.
            return (String) ((Context)srcData).getDataValue(dataName);
        } else if (srcData instanceof KeyedCollection) {
            return (String) ((KeyedCollection)srcData).getDataValue(dataName);
        } else if (srcData instanceof Map) {
            // A missing Map key throws ObjectNotFoundException, like the other sources.
            if (!((Map)srcData).containsKey(dataName)) {
                throw new ObjectNotFoundException("No data found for name: " + dataName);
            }
            // A key that is present but maps to null returns null, which getMessage appends as the
            // text "null".
            return (String) ((Map)srcData).get(dataName);
        } else {
           throw new InvalidArgumentException("srcData must be a Context, KeyedCollection or Map object.");
        }
    }
}
