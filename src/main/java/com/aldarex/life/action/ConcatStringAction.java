/*
 * Pads a context string to a fixed length on the left or right using commons-lang StringUtils, and
 * writes the result back under the same field name.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import org.apache.commons.lang.StringUtils;

/**
 * 此Action主要是补齐字符串
 *
 */
public class ConcatStringAction extends LifeAction {

    /**
     * 左补和右补
     */
    private String fillType;

    /**
     * 需要补的字段name
     */
    private String fillNameField;

    /**
     * 补齐后的字段长度
     */
    private String fillLengthField;

    /**
     * 补齐字符
     */
    private String fillCharField;

    /**
     * 此方法实现补足字符串的功能
     *         
     * @param context
     * @return
     * @throws GENEException
     */
    public String execute(Context context) throws GENEException {
        // fillLengthField is the length itself, not a context key, and must parse as an integer or
        // a NumberFormatException is thrown; fillCharField is likewise the pad string itself.
        int fillLength = Integer.parseInt(fillLengthField);
        String fillValue = (String) context.getDataValue(fillNameField);
        // Any fillType other than "1", null included, pads on the right. Example: value "123",
        // length 6 and pad "0" give "000123" on the left or "123000" on the right.
        if (StringUtils.equals(fillType, "1")) { //左补齐
            // Per commons-lang, a value already at or over the length is returned unchanged, and a
            // null value stays null.
            String tempStr = StringUtils.leftPad(fillValue, fillLength,
                    fillCharField);
            context.setDataValue(fillNameField, tempStr);
        } else { //右补齐
            String tempStr = StringUtils.rightPad(fillValue, fillLength,
                    fillCharField);
            context.setDataValue(fillNameField, tempStr);
        }
        return "0";
    }

    public String getFillType() {
        return fillType;
    }

    public void setFillType(String fillType) {
        this.fillType = fillType;
    }

    public String getFillNameField() {
        return fillNameField;
    }

    public void setFillNameField(String fillNameField) {
        this.fillNameField = fillNameField;
    }

    public String getFillLengthField() {
        return fillLengthField;
    }

    public void setFillLengthField(String fillLengthField) {
        this.fillLengthField = fillLengthField;
    }

    public String getFillCharField() {
        return fillCharField;
    }

    public void setFillCharField(String fillCharField) {
        this.fillCharField = fillCharField;
    }
}
