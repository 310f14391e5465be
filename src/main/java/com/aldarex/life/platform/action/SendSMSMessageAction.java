/*
 * Builds a notification text for a business code and message type taken from the context, and
 * stores it under a configured context key. execute calls getMessage, which reads both values,
 * rejects an empty type, asks MessageFormatter for the ZH_CN text and puts it in the context. Any
 * failure there is logged, reaches execute as a TranFailException, and is logged again and
 * rethrown.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.message.MessageFormatter;

/**
 * 根据业务码和信息类型获取短信内容，放入上下文
 */
public class SendSMSMessageAction extends LifeAction{
    private String typeField ;
    /**
     * Holds a context key: getMessage looks up the business code under this name.
     */
    private String businessCode;
    private String resultMessageField;
    public String getTypeField()
    {
        return typeField;
    }

    public void setTypeField(String typeField)
    {
        this.typeField = typeField;
    }

    public String getBusinessCode()
    {
        return businessCode;
    }

    public void setBusinessCode(String businessCode)
    {
        this.businessCode = businessCode;
    }

    public String getResultMessageField()
    {
        return resultMessageField;
    }

    public void setResultMessageField(String resultMessageField)
    {
        this.resultMessageField = resultMessageField;
    }
    public String execute(Context context) throws TranFailException{
        try
        {
            this.getMessage(context);
        } catch (TranFailException e)
        {
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
            System.out.println(e.getShowMessage());
            System.out.println(e.getCause().getMessage());
            Trace.logError("LifeAction", "短信信息获取异常", e);
            throw e;
        }
        return "0";
    }
    public void getMessage(Context context)  throws TranFailException {
        String Type;
        String BsnCode;
        try
        {
            Type = (String)context.getDataValue(typeField);
            BsnCode = (String)context.getDataValue(businessCode);
            // Only the empty string is rejected here; a null type is passed on to
            // MessageFormatter.
            if("".equals(Type)){
                // Thrown inside the try, so the catch below logs it and wraps it in a new
                // TranFailException.
                throw new TranFailException("EBIM9923", "通知信息获取失败！");
            }        
            String message = MessageFormatter.getMessage(BsnCode,Type,"ZH_CN",context);
            context.put(resultMessageField, message);
        } catch (Exception e)
        {
            Trace.logError("LifeAction", "短信信息获取异常", e);
            throw new TranFailException(e);
        }
        
    }
}
