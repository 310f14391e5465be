/*
 * Holds bank-specific settings, loaded from a properties resource into a static table, and looks
 * values up by a composite key. initBankSettings must be called before getBankSettings.
 */
package com.aldarex.life.util;

import com.aldarex.gene.core.GENEException;
import com.aldarex.life.exception.TranFailException;

import java.util.Map;

/**
 * 银行自定义参数工具类
 *
 */
public class BankSettingsUtil {
    private static final String BANK_SETTINGS_LOCATION = "/properties/bankSettings.properties";//银行自定义参数表所在路径

    protected static Map BANK_SETTINGS_TABLE = null;//银行自定义参数表

    /**
     * 从系统资源文件中载入对应的银行自定义参数信息
     * @throws GENEException
     */
    public static void initBankSettings() throws GENEException {//载入路径为BANK_SETTINGS_LOCATION的系统资源文件中的属性配置
        // The whole table is replaced, so calling this again reloads every setting.
        BANK_SETTINGS_TABLE = PropertiesFile.getProperties(BANK_SETTINGS_LOCATION);
    }

    /**
     * 根据银行自定义参数名称以及类型获取对应的参数信息
     * @param bankId 银行自定义参数名称
     * @param type 银行自定义参数类型
     * @return 银行自定义参数值
     * @throws TranFailException
     */
    public static String getBankSettings(String bankId,String type) throws TranFailException {

        if(bankId == null ||type == null){//判断是否为null
            throw new TranFailException("EBLN0000", "传入参数Key：bankId:::>["+bankId+"]和参数Key：type:::>["+type+"]错误");
        }
        
        // Example: bankId "B1" and type "limit" look up the key "B1_limit".
        String typeKey = bankId + "_" + type;

        try {
            // A missing key, or a table that was never loaded, makes this line throw. The catch
            // turns that into the same EBLN0000 failure as null arguments; a found value is
            // returned trimmed.
            return ((String)BANK_SETTINGS_TABLE.get(typeKey)).trim();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new TranFailException("EBLN0000", "传入参数Key：bankId:::>["+bankId+"]和参数Key：type:::>["+type+"]错误");
        }

    }

    private BankSettingsUtil() {
    }
}
