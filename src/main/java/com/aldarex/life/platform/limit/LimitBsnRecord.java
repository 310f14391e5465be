/*
 * Mutable holder for one set of limit values tied to a bank, channel, currency, customer number
 * and business code, with one plain getter and setter per field. Every field is a String that
 * starts as null, and setters store whatever they are given with no parsing, trimming or
 * validation, so any numeric check happens wherever the values are read.
 */
package com.aldarex.life.platform.limit;

public final class LimitBsnRecord
{
    private String bankId;

    private String channel;

    private String currencyType;

    private String cstNo;

    private String bsnCode;

    /**
     * Amount kept as text; anything comparing it with a payment must parse it first, the way the
     * limit handlers turn column values into BigDecimal.
     */
    private String singleLimit;

    /**
     * Status paired with singleLimit; nothing here keeps the two consistent.
     */
    private String singleLimitStt;

    private String daySumLimit;

    private String daySumLimitStt;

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

    public final String getBsnCode()
    {
        return this.bsnCode;
    }

    public final void setBsnCode(String bsnCode)
    {
        this.bsnCode = bsnCode;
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
}
