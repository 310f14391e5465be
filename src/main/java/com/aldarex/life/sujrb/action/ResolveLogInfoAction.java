/*
 * Turns a log entry's business code and operation result from the context into display text in the
 * session language and writes them back as businessName and operationResult. A known task uses its
 * translated name, two fixed codes get translated fixed labels, and any other code is shown as is.
 * Result '00000000' becomes a translated success text; other codes use the error's display message
 * when one is found, else stay unchanged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.sujrb.base.PBStandard;

/**
 *
 * 根据前台日志设置的交易码及交易相应代码查找中文名和错误的中文描述.
 *
 */
public class ResolveLogInfoAction extends LifeAction
{


    private String iCollName;

    private String account;


    public static final String NULL_RETURN_VALUE = "-1";

    /**
     * 根据前台日志设置的交易码及交易相应代码查找中文名和错误的中文描述.
     */

    public String execute(Context context) throws GENEException
    {

        // 获取语言
        String language = (String) context.get("session_language");

        String businessCode = (String) context.get("businessCode");
        // Task lookup comes first, so a registered task under PB0000 or PB9999 shows its task name
        // instead of the fixed labels.
        TaskInfo task = PBStandard.getTaskInfo(businessCode);

        String businessName = businessCode;
        if (task != null)
        {
            // 获取交易名称
            businessName = LifeStandard.getResouceDisplayAt(task.getName(), language);
        }
        else if ("PB0000".equals(businessCode))
        {
            businessName = LifeStandard.getResouceDisplayAt("登录", language);
        }
        else if ("PB9999".equals(businessCode))
        {
            businessName = LifeStandard.getResouceDisplayAt("退出", language);
        }
        context.put("businessName", businessName);

        String operationResult = (String) context.get("operationResult");
        if ("00000000".equals(operationResult))
        {
        	operationResult = LifeStandard.getResouceDisplayAt("交易成功", language);
        }
        else
        {
        	// 错误代码从国际化资源中取值名称
            LifeErrorInfo error = LifeStandard.getErrorInfo(operationResult, language);
            if (error != null)
            {
            	operationResult = error.getShowMsg();
            }
        }
        context.put("operationResult", operationResult);
        return "0";
    }
}
