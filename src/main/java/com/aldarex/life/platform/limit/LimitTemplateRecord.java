/*
 * Mutable holder for a named limit template: bank, template number and name, scope, currency, and
 * single and daily limit amounts, all as Strings with plain accessors. Unlike the other two limit
 * records it carries no status values and no channel or customer, so it holds amounts without any
 * over-limit setting.
 */
package com.aldarex.life.platform.limit;

public final class LimitTemplateRecord
{
    private String bankId;

    /**
     * No uniqueness or format is enforced here.
     */
    private String templateNo;

    private String templateName;

    /**
     * Raw text; the class gives it no meaning or allowed range.
     */
    private String scope;

    private String currencyType;

    private String singleLimit;

    private String daySumLimit;

    public final String getBankId()
    {
        return this.bankId;
    }

    public final void setBankId(String bankId)
    {
        this.bankId = bankId;
    }

    public final String getTemplateNo()
    {
        return this.templateNo;
    }

    public final void setTemplateNo(String templateNo)
    {
        this.templateNo = templateNo;
    }

    public final String getTemplateName()
    {
        return this.templateName;
    }

    public final void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public final String getScope()
    {
        return this.scope;
    }

    public final void setScope(String scope)
    {
        this.scope = scope;
    }

    public final String getCurrencyType()
    {
        return this.currencyType;
    }

    public final void setCurrencyType(String currencyType)
    {
        this.currencyType = currencyType;
    }

    public final String getSingleLimit()
    {
        return this.singleLimit;
    }

    public final void setSingleLimit(String singleLimit)
    {
        this.singleLimit = singleLimit;
    }

    public final String getDaySumLimit()
    {
        return this.daySumLimit;
    }

    public final void setDaySumLimit(String daySumLimit)
    {
        this.daySumLimit = daySumLimit;
    }
}
