package com.aldarex.life.log;

import java.io.Serializable;

/**
 * 日志定义bean
 */
public class LifeActionLogInfo implements Serializable
{
    /**
     * Keep this value fixed so that already serialized instances still deserialize.
     */
    private static final long serialVersionUID = 3277241833311131198L;
    /**
     * A null or empty logFormat disables logging in LifeActionLoggerFactory.
     */
    private String logFormat;
    /**
     * When empty, the factory's default logger is used. Otherwise the class is loaded by
     * reflection and needs a public no-argument constructor.
     */
    private String loggerClassName;
    private String businessCode;
    
    private String operatorType;
    
    
    public LifeActionLogInfo()
    {
    }

    public String getOperatorType()
    {
        return operatorType;
    }

    public void setOperatorType(String operatorType)
    {
        this.operatorType = operatorType;
    }

    /**
     * @return Returns the logFormat.
     */
    public String getLogFormat()
    {
        return logFormat;
    }
    
    /**
     * @param logFormat The logFormat to set.
     */
    public void setLogFormat(String logFormat)
    {
        this.logFormat = logFormat;
    }
    
    /**
     * @return Returns the loggerClassName.
     */
    public String getLoggerClassName()
    {
        return loggerClassName;
    }
    /**
     * @param loggerClassName The loggerClassName to set.
     */
    public void setLoggerClassName(String loggerClassName)
    {
        this.loggerClassName = loggerClassName;
    }
    
    /**
     * @return Returns the businessCode.
     */
    public String getBusinessCode()
    {
        return businessCode;
    }
    /**
     * @param businessCode The businessCode to set.
     */
    public void setBusinessCode(String businessCode)
    {
        this.businessCode = businessCode;
    }
}
