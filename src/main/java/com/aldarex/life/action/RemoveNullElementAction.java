/*
 * Copies into the collection named by list2 each entry of list1 whose params value is not one of
 * the zero placeholders, and leaves list1 as it is. Entries are appended, so anything already in
 * list2 stays ahead of them. Returns "1" when list1 is empty and "0" otherwise.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import org.apache.commons.lang.StringUtils;

public class RemoveNullElementAction extends LifeAction {

    private String list1;
    private String list2;
    private String params;

    public String execute(Context context) throws GENEException {
        try {
            IndexedCollection icoll = (IndexedCollection) context.getDataElement(list1);
            IndexedCollection icolln = (IndexedCollection) context.getDataElement(list2);
            if (icoll.size() == 0) {
                return "1";
            }
            KeyedCollection kcoll;
            for (int i = 0; i < icoll.size(); i++) {
                kcoll = (KeyedCollection) icoll.get(i);
                // All three reads use the same params key, so one value is compared with
                // "00000000", "000" and "0000", and a match on any of them skips the entry. A
                // missing value is null, which matches none of them, so that entry is kept.
                String pointValue = (String) kcoll.get(params);
                String ccy = (String) kcoll.get(params);
                String consumeDate = (String) kcoll.get(params);
                if (StringUtils.equals(pointValue, "00000000") || StringUtils.equals(ccy, "000")
                        || StringUtils.equals(consumeDate, "0000")) {
                    // 去除无消费的数据
                } else {
                    // 结果xml
                    icolln.addDataElement(kcoll);
                }
            }
        } catch (GENEException empe) {
            Trace.logError("LifeAction", empe.getMessage(), empe);
            throw empe;
        }

        return "0";
    }

    public String getList1() {
        return list1;
    }

    public void setList1(String list1) {
        this.list1 = list1;
    }

    public String getList2() {
        return list2;
    }

    public void setList2(String list2) {
        this.list2 = list2;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}
