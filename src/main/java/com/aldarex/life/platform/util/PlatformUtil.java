/*
 * Resolves a bank id for an HTTP request, either from the comma-separated "CurrentBankId" setting
 * or by looking up the request's forwarded domain in the shared `SYS_PLAT_TABLE` map. `getBankId`
 * reads the setting and decides which source wins, and it calls `getBankIdByRequest` only when
 * neither flag is "false". `getBankIdByRequest` gets the domain through `getDomain` and then looks
 * it up in the map. `getBankIdByDomain` looks up a given domain directly, and `getBankId4LinkLAN`
 * builds a value from selected request headers.
 */
package com.aldarex.life.platform.util;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PlatformUtil {

    /**
     * @param request
     *                    http请求信息
     * @return bankId 根据请求默认返回的行号
     */
    public static String getBankId(HttpServletRequest request) {
        // The setting is split into items: item 0 is one flag, item 1 is a second flag and item 2
        // is a fixed bank id. Items 0 and 1 must always be present, and item 2 is needed whenever
        // either flag is "false".
        String bankIdSetting = LifeStandard.getSelfDefineSettingsValue("CurrentBankId");
        String[] bankIdSettingArr = bankIdSetting.split(",");
        String bankwarm = bankIdSettingArr[0];
        String linkLan = bankIdSettingArr[1];
        String banksId = "";
        // The comparison is exact and case-sensitive, so only the literal "false" selects the
        // fixed id. For example "false,true,X" and "true,false,X" both return "X", while
        // "true,true,X" and "FALSE,true,X" both go to the request lookup.
        if ("false".equals(bankwarm)) {
            banksId = bankIdSettingArr[2];
        } else {
            if ("false".equals(linkLan))
                banksId = bankIdSettingArr[2];
            else
                banksId = getBankIdByRequest(request);
        }
        return banksId;
    }

    public static String getBankIdByRequest(HttpServletRequest request) {
        Map SYS_PLAT_TABLE = LifeStandard.SYS_PLAT_TABLE;
        // Both a missing domain header and an unmapped domain give "" rather than null, so callers
        // test for the empty string.
        String strDomain = getDomain(request);
        if (strDomain == null)
            return "";
        Object bankId = SYS_PLAT_TABLE.get(strDomain);
        if (bankId == null)
            return "";
        return bankId.toString();
    }

    /**
     * This has no guard, unlike `getBankIdByRequest`: an unmapped domain yields a null map value,
     * and calling `toString` on it throws `NullPointerException`.
     */
    public static String getBankIdByDomain(String domain) {
        return LifeStandard.SYS_PLAT_TABLE.get(domain).toString();
    }

    /**
     * Joins the values of the accept-language, user-agent and host headers, in whatever order the
     * container enumerates them, with no separator. It returns null if reading the headers throws,
     * and "" if none of them is present.
     */
    public static String getBankId4LinkLAN(HttpServletRequest request) {
        String bankID = "";

        try {
            Enumeration enumeration = request.getHeaderNames();
            ArrayList arrayList = new ArrayList();
            arrayList.add("accept-language");
            arrayList.add("user-agent");
            arrayList.add("host");

            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                String value = request.getHeader(name);
                if ((name == null) || "".equals(name))
                    continue;
                // `contains` compares case-sensitively, so a header name reported as "Host"
                // instead of "host" is not matched and adds nothing.
                if (arrayList.contains(name)) {
                    bankID += value;
                }
            }
        } catch (Exception e) {
            Trace
                    .logDebug("LifeCore", "银企专线--获得成员行行号:"
                            + e.toString());
            return null;
        }

        return bankID;
    }

    /**
     * @param request
     *                    http请求信息
     * @return domain 访问的域名
     */
    public static String getDomain(HttpServletRequest request) {
        String domain = null;
        try {
            // The domain comes only from the "X-Forward-Server" header, so the value is null when
            // that header is absent or when reading it throws.
            if ((domain = request.getHeader("X-Forward-Server")) != null) {
                Trace.logDebug("LifeCore", "访问的域名:::" + domain);
            } else {
                Trace.logDebug("LifeCore", "访问的域名:::null");
            }
        } catch (Exception e) {
            Trace.logDebug("LifeCore", "获取访问的域名出错:" + e.toString());
            return null;
        }
        return domain;
    }

}
