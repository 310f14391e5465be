/*
 * Sets a configured list of context fields to null. setDataFieldValues fills the list from a
 * delimited string at configuration time. execute walks the list in order, logging a warning and
 * moving on for any field that cannot be set.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class CleanDataFieldAction extends LifeAction {
    
    /**
     * Filled only by setDataFieldValues; each call appends, so repeated calls accumulate names,
     * duplicates included.
     */
    private List dataFieldList = new LinkedList();

    /**
     * <p>
     * 功 能 名：清除Context中的指定字段的值
     * </p>
     * <p>
     * 功能说明：清除Context中的指定字段的值
     * </p>
     * @param context
     *            Context对象
     * @throws GENEException
     *             GENEException
     * @return String
     *         ACTION_SUCCESS=0
     */
    public String execute(Context context) throws GENEException {
        Iterator iterator = dataFieldList.iterator();
        while (iterator.hasNext()) {
            String fieldName = (String)iterator.next();
            try {
                context.setDataValue(fieldName, null);
            } catch (ObjectNotFoundException ex) {
                // 输出警告，但处理继续
                Trace.logWarning("LifeAction", ex.getMessage(), ex);
            } catch (InvalidArgumentException ex) {
                // 输出警告，但处理继续
                Trace.logWarning("LifeAction", ex.getMessage(), ex);
            }
        }
        return "0";
    }
    /**
     * @param dataFieldValues
     */
    public void setDataFieldValues(String dataFieldValues) {
        // StringTokenizer treats each character of "||" as a separate delimiter and skips empty
        // tokens, so "a||b | c" yields "a", "b" and "c" after trimming.
        StringTokenizer tokenizer = new StringTokenizer(dataFieldValues, "||");
        while (tokenizer.hasMoreElements()) {
            String fieldName = ((String) tokenizer.nextElement()).trim();
            dataFieldList.add(fieldName);
        }
        
    }

}
