package com.aldarex.life.credit.vo.input;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB marshals this with root element "queryParams". Properties come from the public
 * getter/setter pairs, so names such as certifiCateCode appear as spelled.
 */
@XmlRootElement(name = "queryParams")
public class QueryParams implements Serializable {

    /**
     * Fixed at 1. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    
    /** 业务序列号 */
    private String busiSeq;
    
    /** 证件类型 */
    private String certificateType;
    
    /** 证件号码 */
    private String certifiCateCode;
    
    /** 请求用户 */
    private String queryUser;

    /**
     * @return the busiSeq
     */
    public String getBusiSeq() {
        return busiSeq;
    }

    /**
     * @param busiSeq the busiSeq to set
     */
    public void setBusiSeq(String busiSeq) {
        this.busiSeq = busiSeq;
    }

    /**
     * @return the certificateType
     */
    public String getCertificateType() {
        return certificateType;
    }

    /**
     * @param certificateType the certificateType to set
     */
    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    /**
     * @return the certifiCateCode
     */
    public String getCertifiCateCode() {
        return certifiCateCode;
    }

    /**
     * @param certifiCateCode the certifiCateCode to set
     */
    public void setCertifiCateCode(String certifiCateCode) {
        this.certifiCateCode = certifiCateCode;
    }

    /**
     * @return the queryUser
     */
    public String getQueryUser() {
        return queryUser;
    }

    /**
     * @param queryUser the queryUser to set
     */
    public void setQueryUser(String queryUser) {
        this.queryUser = queryUser;
    }
    
    
    /**
     * Includes the certificate number exactly as stored, with unset fields printed as "null".
     */
    @Override
	public String toString() {
		return "queryParams [busiSeq=" + busiSeq + ", certificateType=" + certificateType + ", certifiCateCode="
				+ certifiCateCode + ", queryUser=" + queryUser + "]";
	}
}
