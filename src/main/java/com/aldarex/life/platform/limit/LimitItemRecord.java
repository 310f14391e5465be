/*
 * Mutable holder for one limit entry with the same bank, channel, currency, customer and limit
 * fields as the business record, plus a type and a template value in place of a business code.
 * Each field is a String that starts as null and is read back unchanged, with no validation or
 * defaults, so a record may be only partly filled.
 */
package com.aldarex.life.platform.limit;

public final class LimitItemRecord
{
    /**
     * Free text; this class enforces no set of allowed values.
     */
    private String type;

    private String bankId;

    private String channel;

    private String currencyType;

    private String cstNo;

    /**
     * Amount kept as text; whoever compares it with a payment parses it first.
     */
    private String singleLimit;

    private String singleLimitStt;

    private String daySumLimit;

    private String daySumLimitStt;

    /**
     * Stored as given; nothing here resolves it against a template number or checks that one
     * exists.
     */
    private String template;

    public final String getType()
    {
        return this.type;
    }

    public final void setType(String type)
    {
        this.type = type;
    }

    public final String getBankId()
    {
        return this.bankId;
    }

    public final void setBankId(String bankId)
    {
        this.bankId = bankId;
    }

    public final String getChannel()
    {
        return this.channel;
    }

    public final void setChannel(String channel)
    {
        this.channel = channel;
    }

    public final String getCurrencyType()
    {
        return this.currencyType;
    }

    public final void setCurrencyType(String currencyType)
    {
        this.currencyType = currencyType;
    }

    public final String getCstNo()
    {
        return this.cstNo;
    }

    public final void setCstNo(String cstNo)
    {
        this.cstNo = cstNo;
    }

    public final String getSingleLimit()
    {
        return this.singleLimit;
    }

    public final void setSingleLimit(String singleLimit)
    {
        this.singleLimit = singleLimit;
    }

    public final String getSingleLimitStt()
    {
        return this.singleLimitStt;
    }

    public final void setSingleLimitStt(String singleLimitStt)
    {
        this.singleLimitStt = singleLimitStt;
    }

    public final String getDaySumLimit()
    {
        return this.daySumLimit;
    }

    public final void setDaySumLimit(String daySumLimit)
    {
        this.daySumLimit = daySumLimit;
    }

    public final String getDaySumLimitStt()
    {
        return this.daySumLimitStt;
    }

    public final void setDaySumLimitStt(String daySumLimitStt)
    {
        this.daySumLimitStt = daySumLimitStt;
    }

    public final String getTemplate()
    {
        return this.template;
    }

    public final void setTemplate(String template)
    {
        this.template = template;
    }
}
