/*
 * Verifies that every field in a named keyed collection of signed values has an equal value in the
 * context, and returns "0" on a full match. Each element's name is used as the lookup key in both
 * the collection and the context. Any failure ends in the shared EXCEPTION_INVALID_SIGNDATA after
 * an error log. This covers an unset collection name, a mismatch, or an unexpected exception.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/**
 * 检查签名数据
 */
public class CheckSignDataAction extends LifeAction {

    public static final TranFailException EXCEPTION_INVALID_SIGNDATA = new TranFailException(
            "EBLN0017", "签名数据校验失败", false);

    // 签名数据集合
    private String kcollName;

    public String execute(Context context) throws GENEException {
        try {
            if (kcollName == null) {
                Trace.logWarning("LifeAction", "EBLN0017::签名数据校验失败");
                throw EXCEPTION_INVALID_SIGNDATA;
            }

            KeyedCollection kcoll = (KeyedCollection) context.get(kcollName);

            int size = kcoll.size();
            DataElement dataElement;
            String signDataName;
            String signData;
            String checkData;
            for (int i = 0; i < size; i++) {

                dataElement = kcoll.getDataElement(i);
                signDataName = dataElement.getName();

                signData = (String) kcoll.getDataValue(signDataName);
                checkData = (String) context.getDataValue(signDataName);
                // A value missing from the context fails the check. An empty collection passes
                // with no comparisons at all.
                if (checkData == null || !signData.equals(checkData)) {
                    Trace.logWarning("LifeAction", "EBLN0017::签名数据校验失败");
                    throw EXCEPTION_INVALID_SIGNDATA;
                }
            }
            return "0";
        } catch (Exception e) {
            Trace.logError("LifeAction", "EBLN0017::签名数据校验失败", e);
            throw EXCEPTION_INVALID_SIGNDATA;
        }
    }

    public String getKcollName() {
        return kcollName;
    }

    public void setKcollName(String kcollName) {
        this.kcollName = kcollName;
    }

}
