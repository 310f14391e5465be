/*
 * Formats the context through the format named by opDataFmtName and stores the result in the
 * session_dynamicData field, returning "0". Errors from the lookup, the formatting or the store
 * are logged and rethrown.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

public class SaveOpDataAction extends LifeAction {

    private String opDataFmtName;



    public String execute(Context context) throws GENEException {
        try {
            FormatElement format = context.getFormat(opDataFmtName);
            // 动态密码信息格式化输出
            Object fmtData = format.format(context);

            // The target field name is fixed, so every use of this action writes to the same
            // field.
            context.setDataValue("session_dynamicData", fmtData);
        } catch (GENEException empe) {
            Trace.logError("LifeAction", empe.getMessage(), empe);
            throw empe;
        }

        return "0";
    }

    public String getOpDataFmtName() {
        return opDataFmtName;
    }

    public void setOpDataFmtName(String opDataFmtName) {
        this.opDataFmtName = opDataFmtName;
    }
}
