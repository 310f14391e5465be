/*
 * Masks part of a context string with asterisks and stores the result under another field. The
 * source field, target field and span are all configured as strings through the setters.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import org.apache.axis.utils.StringUtils;

public class ReplaceWithStarAction extends LifeAction {
    private String sourceFields;
    private String saveFields;//保存脱敏结果的字段名

    private String replaceInt;//脱敏的起止位置，用"|"分隔，示例："3|8"

    @Override
    public String execute(Context context) throws GENEException {
        //获取参数配置
        if(StringUtils.isEmpty(sourceFields)||StringUtils.isEmpty(saveFields)||StringUtils.isEmpty(replaceInt)){
            throw new TranFailException("转换参数配置为空");
        }

        String sourceFieldSt =(String)context.getDataValue(sourceFields);
        String[] pos = replaceInt.split("\\|");
        try{
            // With "3|8", characters before 1-based position 3 are kept, along with those from
            // position 9 on, so "13812345678" becomes "13****678". Exactly four stars go in
            // whatever the span length.
            String save = sourceFieldSt.substring(0,Integer.parseInt(pos[0])-1) + "****" + sourceFieldSt.substring(Integer.parseInt(pos[1]));
            context.setDataValue(saveFields,save);
        }catch (Exception e){
            throw new TranFailException("PBPUB005","脱敏转换*错误");
        }
        return "0";
    }

    public void setSourceFields(String sourceFields) {
        this.sourceFields = sourceFields;
    }

    public void setSaveFields(String saveFields) {
        this.saveFields = saveFields;
    }

    public void setReplaceInt(String replaceInt) {
        this.replaceInt = replaceInt;
    }
}
