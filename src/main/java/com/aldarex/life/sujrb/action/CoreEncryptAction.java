/*
 * Encrypts plain values held in the context and writes the results back under other context names,
 * using a PinSecurityModule keyed with encryptKey. The password and enPassword properties are
 * comma-separated lists of context field names paired by position. execute fails before doing any
 * work if the key or either list is empty.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.base.PBStandard;
import com.aldarex.life.sujrb.softEncode.PinSecurityModule;

import java.util.StringTokenizer;

import org.apache.axis.utils.StringUtils;

/**
 * <p>Description: 核心加密处理</p>
 */
public class CoreEncryptAction extends LifeAction {
    /**
     * 登陆密码
     */
    private String password;
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 加密后的密码
     */
    private String enPassword;

    /**
     * Read once when the class is initialised and shared by every instance.
     */
    private static String encryptKey = PBStandard.getBankSettingsValue("encryptKey");

    /**
     * 执行核心加密
     *
     * @param context 内容上下文信息
     * @return 返回码("0": 成功, 其它 ：失败)
     * @throws GENEException Gene定义的事务处理异常
     */
    public String execute(Context context) throws GENEException {
        if (StringUtils.isEmpty(encryptKey)) {
            throw new TranFailException("核心加密秘钥为空");
        }
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(enPassword)) {
            throw new TranFailException("核心加密参数配置为空");
        }
       
        PinSecurityModule psm = new PinSecurityModule();
        psm.setKey(encryptKey);
        StringTokenizer passwordSt = new StringTokenizer(password, ",");
        StringTokenizer enPasswordSt = new StringTokenizer(enPassword, ",");
        // Names are taken from both lists in step, and the loop stops at the shorter list; with
        // password "a,b" and enPassword "x", only the value under a is encrypted, into x.
        while (passwordSt.hasMoreTokens() && enPasswordSt.hasMoreTokens()) {
        	String passwordStField = (String) passwordSt.nextElement();
        	String enPasswordStField = (String) enPasswordSt.nextElement();
        	// The plain value is fetched from the context by the configured name, not taken from
        	// the password property itself.
        	String crPassord = (String)context.getDataValue(passwordStField);
        	
        	context.setDataValue(enPasswordStField, psm.pinEncrypt(crPassord, null, 0));
        }
        
        return "0";
    }

    /**
     * 登陆密码
     *
     * @param password 明文密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 卡号
     *
     * @param cardNo 卡号
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * 加密后的密码
     *
     * @param enPassword 加密后的密码
     */
    public void setEnPassword(String enPassword) {
        this.enPassword = enPassword;
    }
}
