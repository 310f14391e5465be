/*
 * Checks a user-entered confirmation code against the code stored in the context, but only when
 * the bank setting productMode is "true".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

/**
 * 确认码验证
 */
public class CheckConfirmCodeAction extends LifeAction {

    /**
     * 确认码在Context中的存储字段名。
     */
    private static final String PARAM_SESSION_CONFIRM_CODE_NAME = "transferConfirmCode";
    
    
    /**
     * 输入的确认码字段名。
     */

    private String checkConfirmField;
    
    @Override
    public String execute(Context context) throws GENEException {
        String productMode = LifeStandard.getBankSettingsValue("productMode");
        // Outside product mode the check is skipped and success "0" is returned.
        if (!"true".equals(productMode)) {
            return "0";
        }
        String confirmCode = (String) context.get(checkConfirmField);
        
        String verifyStr = null;
        
        // The comparison ignores case; "-1" is returned when the stored code or the input is
        // missing, or when they differ.
        if ((verifyStr = (String) context.get(PARAM_SESSION_CONFIRM_CODE_NAME)) != null
                && confirmCode != null
                && confirmCode.equalsIgnoreCase(verifyStr)) {
            return "0";
        } 
        
        return "-1";
        
    }
    
    /**
     * @param checkConfirmField
     *            The checkConfirmField to set.
     */
    public void setCheckConfirmField(String checkConfirmField) {
        this.checkConfirmField = checkConfirmField;
    }

}
