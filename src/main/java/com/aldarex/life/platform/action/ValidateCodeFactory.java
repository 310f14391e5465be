/*
 * Generates a random numeric code whose length is given by codeNum and stores it in the context
 * under codeField. Each digit is drawn independently from SecureRandom.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.security.SecureRandom;

/**
 * 生成验证码
 */

public class ValidateCodeFactory extends LifeAction
{
    /**
     * 生成验证码位数
     */
    private String codeNum;
    
    /**
     * 存储生成结果的域名称
     */
    private String codeField;
    
    @Override
    public String execute(Context context) throws GENEException
    {
        int[] code_source = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        StringBuffer code = new StringBuffer();
        SecureRandom random = new SecureRandom();
        int i = 0;
        // codeNum is parsed on every pass; a non-numeric value throws NumberFormatException, and
        // "0" or a negative count yields an empty code. For codeNum "6" the loop runs six times,
        // giving e.g. "048213" with its leading zero kept.
        while (i < Integer.parseInt(codeNum) ) 
        {
            int j = random.nextInt(10);
            code.append(code_source[j]);
            i++;
        }
        context.setDataValue(codeField, code.toString());
        return "0";
    }

    public String getCodeNum()
    {
        return codeNum;
    }

    public void setCodeNum(String codeNum)
    {
        this.codeNum = codeNum;
    }

    public String getCodeField()
    {
        return codeField;
    }

    public void setCodeField(String codeField)
    {
        this.codeField = codeField;
    }

}
