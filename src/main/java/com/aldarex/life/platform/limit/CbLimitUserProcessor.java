/*
 * Keeps per-user transaction limits (single-transaction maximum and daily cumulative maximum) in
 * CB_LIMIT_USER, keyed by type, bank, channel, currency, customer number and user id. The values
 * come from one of two upper levels. For type "10" with a template number other than "0", the
 * limit template supplies them; otherwise the rank-1 CB branch limit of the customer's opening
 * node, found through CB_CST_INF, does. insertCstLimits creates user rows from the branch rows,
 * applyUserLimit checks and rewrites one existing row, and updateBranchLimits pushes a changed
 * branch limit down to non-template rows. Every statement runs on the connection passed in.
 */
package com.aldarex.life.platform.limit;

import com.ibm.icu.math.BigDecimal;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state: every member is static and works only through the connection and records it is
 * given.
 */
public class CbLimitUserProcessor {

    // 读取用户级限额
    public static void loadUserLimit(Connection conn, UserLimitRecord info)
        throws TranFailException {
        /**
         * 本方法负责查询某个用户在某种渠道的限额
         */
        List<String> sqlArgument;
        /**
         * 按照类型、银行、渠道、币种、客户号、用户号查询用户级限额
         */
        sqlArgument = new ArrayList<String>();
        // The order must match the six placeholders of the WHERE clause: type, bank, channel,
        // currency, customer, user.
        sqlArgument.add(info.getType());
        sqlArgument.add(info.getBankId());
        sqlArgument.add(info.getChannel());
        sqlArgument.add(info.getCurrencyType());
        sqlArgument.add(info.getCstNo());
        sqlArgument.add(info.getUserId());
        // Exactly five columns are requested, and the result is read by position, so indexes 0 to
        // 4 follow the SELECT order: single max, its status, daily max, its status, template.
        List<String> result = LifeDBAccess
            .querySingleResult(
                conn,
                "SELECT LIU_SINGLEMAX, LIU_SINGLEMAX_STT, LIU_DAYMAX, LIU_DAYMAX_STT, LIU_TEMPLATE FROM CB_LIMIT_USER WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ? AND LIU_USERID = ?",
                sqlArgument, 5);
        // The record passed in is filled in place, and callers read the loaded values from it
        // afterwards.
        info.setSingleLimit(result.get(0));
        info.setSingleLimitStt(result.get(1));
        info.setDaySumLimit(result.get(2));
        info.setDaySumLimitStt(result.get(3));
        info.setTemplate(result.get(4));
    }

    // 更新用户级限额
    public static void applyUserLimit(Connection conn, UserLimitRecord info)
        throws TranFailException {
        /**
         * 本方法负责将上级限额更新到针对用户定义的限额（考虑模板限额）
         */
        String type = info.getType();
        String bankId = info.getBankId();
        String channel = info.getChannel();
        String currencyType = info.getCurrencyType();
        String cstNo = info.getCstNo();
        String userId = info.getUserId();

        // 根据用户信息查询该用户在该渠道可用的限额（单笔和日累计）
        String avaiSingleLimit = "";
        String availDaySumLimit = "";

        // 仅对类型 10 查询模板限额
        if ("10".equals(type)) {
            // 首先查询用户，查看是否存在限额模板
            UserLimitRecord oldInfo = new UserLimitRecord();
            oldInfo.setType(type);
            oldInfo.setBankId(bankId);
            oldInfo.setChannel(channel);
            oldInfo.setCurrencyType(currencyType);
            oldInfo.setCstNo(cstNo);
            oldInfo.setUserId(userId);

            // 读取用户定义的限额
            loadUserLimit(conn, oldInfo);

            // 获取限额模板
            String template = oldInfo.getTemplate();
            // A template of "0" means the user has none; any other value is used as a template
            // number within the same bank.
            if (!"0".equals(template)) {
                LimitTemplateRecord tInfo = new LimitTemplateRecord();
                tInfo.setBankId(bankId);
                tInfo.setTemplateNo(template);
                // 读取模板限额
                CstLimitDao.loadTemplate(conn, tInfo);

                // 获取成员模板限额
                avaiSingleLimit = tInfo.getSingleLimit();
                availDaySumLimit = tInfo.getDaySumLimit();
            }
        }

        // The fallback runs only when both values are still empty: for any type other than "10",
        // for a template of "0", or when the template returned two empty strings.
        if ("".equals(avaiSingleLimit) && "".equals(availDaySumLimit)) {
            // 如果没有找到模板限额，则读取客户开户网点的分支限额
            String parentId = queryOpenNode(conn, bankId, cstNo);

            SpecialLimitRecord pInfo = new SpecialLimitRecord();
            pInfo.setType(type);
            // Rank "1" and scope "CB" are the same filter that insertCstLimits uses, so both
            // methods derive limits from the same branch rows.
            pInfo.setRank("1");
            pInfo.setBankId(bankId);
            pInfo.setBranchId(parentId);
            pInfo.setChannel(channel);
            pInfo.setScope("CB");
            pInfo.setCurrencyType(currencyType);
            ImLimitBranchProcessor.loadLimit(conn, pInfo);

            String parentSingleLimit, singleLimitStt;
            parentSingleLimit = pInfo.getSingleLimit();
            singleLimitStt = pInfo.getSingleLimitStt();
            // Combines the branch base single limit with the special single limit and its status
            // into the ceiling for one transaction.
            avaiSingleLimit = ImLimitBranchProcessor.pickEffectiveLimit(
                parentSingleLimit, pInfo.getSpeSingleLimit(),
                pInfo.getSpeSingleLimitStt());

            String daySumLimit, daySumLimitStt;
            daySumLimit = pInfo.getDaySumLimit();
            daySumLimitStt = pInfo.getDaySumLimitStt();
            // Combines the base and special daily limits in the same way for the daily ceiling.
            availDaySumLimit = ImLimitBranchProcessor.pickEffectiveLimit(
                daySumLimit, pInfo.getSpeDaySumLimit(),
                pInfo.getSpeDaySumLimitStt());
        }

        // 维护最大单笔
        if (info.getSingleLimitStt().equals("0")) {
            info.setSingleLimit(avaiSingleLimit);
        }
        else {
            // 如果用户定义超过了上层，认为交易不合法
            if (new BigDecimal(info.getSingleLimit()).compareTo(new BigDecimal(
                avaiSingleLimit)) > 0) {
                throw new TranFailException("");
            }
        }

        // 维护最大日累计
        if (info.getDaySumLimitStt().equals("0")) {
            info.setDaySumLimit(availDaySumLimit);
        }
        else {
            if (new BigDecimal(info.getDaySumLimit()).compareTo(new BigDecimal(
                availDaySumLimit)) > 0) {
                throw new TranFailException("");
            }
        }

        // 更新用户定义限额
        UserLimitRecord record = info;
        Connection conn2 = conn;
        // The four values come first and the six key fields last, matching SET and then WHERE. The
        // statuses are written back exactly as the caller set them.
        ArrayList<String> sqlArgument = new ArrayList<String>();
        sqlArgument.add(record.getSingleLimit());
        sqlArgument.add(record.getSingleLimitStt());
        sqlArgument.add(record.getDaySumLimit());
        sqlArgument.add(record.getDaySumLimitStt());
        sqlArgument.add(record.getType());
        sqlArgument.add(record.getBankId());
        sqlArgument.add(record.getChannel());
        sqlArgument.add(record.getCurrencyType());
        sqlArgument.add(record.getCstNo());
        sqlArgument.add(record.getUserId());
        LifeDBAccess
            .executeSQLUpdate(
                conn2,
                "UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ?, LIU_SINGLEMAX_STT = ?, LIU_DAYMAX = ?, LIU_DAYMAX_STT = ? WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ? AND LIU_USERID = ?",
                sqlArgument);
    }

    // 根据客户开户网点的 CB 基础限额向用户级插入限额
    public static void insertCstLimits(Connection conn, String bankId,
            String cstNo, String userId) throws TranFailException {
        // 查询cst所在的分支
        String parentId = queryOpenNode(conn, bankId, cstNo);

        // 获取客户上级配置的CB基础限额
        List<String> limitsInputList = new ArrayList<String>();
        limitsInputList.add(bankId);
        limitsInputList.add(parentId);
        List<List<String>> limitsResultList = LifeDBAccess
            .queryMultipleResult(
                conn,
                "SELECT ILB_TYPE, ILB_CHANNEL, ILB_CRYTYPE, ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT FROM IM_LIMIT_BRANCH WHERE ILB_BANKID = ? AND ILB_BRANCH = ? AND ILB_RANK = '1' AND ILB_SCOPE = 'CB'",
                limitsInputList, 11);

        // 操作用记录
        UserLimitRecord newInfo = new UserLimitRecord();
        newInfo.setBankId(bankId);
        newInfo.setCstNo(cstNo);
        newInfo.setUserId(userId);
        newInfo.setTemplate("0");

        // 逐条添加
        for (int i = 0; i < limitsResultList.size(); i++) {
            List<String> record = limitsResultList.get(i);
            String type = record.get(0);
            String channel = record.get(1);
            String currencyType = record.get(2);

            // The indexes follow the SELECT list: 3, 5 and 6 are the base single limit, the
            // special single limit and its status; 7, 9 and 10 are the daily equivalents.
            String singleLimit = record.get(3);
            String speLimit = record.get(5);
            String speLimitStt = record.get(6);
            String avaiSingleLimit = ImLimitBranchProcessor.pickAvailableLimit(
                singleLimit, speLimit, speLimitStt);

            String daySumLimit = record.get(7);
            String speDaySumLimit = record.get(9);
            String speDaySumLimitStt = record.get(10);
            String availDaySumLimit = ImLimitBranchProcessor
                .pickAvailableLimit(daySumLimit, speDaySumLimit,
                    speDaySumLimitStt);

            // 仅类型 10 查询客户模板
            if ("10".equals(type)) {
                // 查询客户级是否配置限额模板
                TemplateLimitRecord cstInfo = new TemplateLimitRecord();
                cstInfo.setType("00");
                cstInfo.setBankId(bankId);
                cstInfo.setChannel(channel);
                cstInfo.setCurrencyType(currencyType);
                cstInfo.setCstNo(cstNo);
                CbLimitCstProcessor.loadCstLimit(conn, cstInfo);

                // 如果客户有模板，直接设置成员用模板
                String cstTemplate = cstInfo.getTemplate();
                // When the customer has a template, the user row records that template number, and
                // the template limits replace the values taken from the branch.
                if (!"0".equals(cstTemplate)) {
                    // 客户已经有模板
                    newInfo.setTemplate(cstTemplate);
                    LimitTemplateRecord tInfo = new LimitTemplateRecord();
                    tInfo.setBankId(bankId);
                    tInfo.setTemplateNo(cstTemplate);
                    CstLimitDao.loadTemplate(conn, tInfo);

                    avaiSingleLimit = tInfo.getSingleLimit();
                    availDaySumLimit = tInfo.getDaySumLimit();
                }
                else {
                    // The reset is needed because newInfo is reused: an earlier pass may have
                    // stored a customer template that must not carry over.
                    newInfo.setTemplate("0");
                }
            }
            else {
                // 其他类型无模板
                newInfo.setTemplate("0");
            }

            // 更新限额信息
            newInfo.setType(type);
            newInfo.setChannel(channel);
            newInfo.setCurrencyType(currencyType);
            newInfo.setSingleLimit(avaiSingleLimit);
            newInfo.setDaySumLimit(availDaySumLimit);

            // 向用户级插入限额信息
            UserLimitRecord record2 = newInfo;
            Connection conn2 = conn;
            ArrayList<String> sqlArgument = new ArrayList<String>();
            sqlArgument.add(record2.getType());
            sqlArgument.add(record2.getBankId());
            sqlArgument.add(record2.getChannel());
            sqlArgument.add(record2.getCurrencyType());
            sqlArgument.add(record2.getCstNo());
            sqlArgument.add(record2.getUserId());
            sqlArgument.add(record2.getSingleLimit());
            sqlArgument.add(record2.getDaySumLimit());
            sqlArgument.add(record2.getTemplate());
            // Both status columns are inserted as literal '0', so new rows count as not
            // customised. With template '0' they later follow branch changes made through
            // updateBranchLimits.
            LifeDBAccess
                .executeSQLUpdate(
                    conn2,
                    "INSERT INTO CB_LIMIT_USER (LIU_TYPE, LIU_BANKID, LIU_CHANNEL, LIU_CRYTYPE, LIU_CSTNO, LIU_USERID, LIU_SINGLEMAX, LIU_SINGLEMAX_STT, LIU_DAYMAX, LIU_DAYMAX_STT, LIU_TEMPLATE) VALUES (?, ?, ?, ?, ?, ?, ?, '0', ?, '0', ?)",
                    sqlArgument);
        }
    }

    // 分支限额调整时，未使用模板的该分支客户下的用户限额一并调整
    public static void updateBranchLimits(Connection conn,
            SpecialLimitRecord info, String avaiSingleLimit,
            String avaiDaySumLimit) throws TranFailException {
        /**
         * 更新开户网点为该分支的客户下的用户级限额
         */
        String type = info.getType();
        String bankId = info.getBankId();
        String branchId = info.getBranchId();
        String channel = info.getChannel();
        String currenyType = info.getCurrencyType();

        // 维护单笔限制(未自定义的直接更新；自定义单笔限额高于新限额时降为新限额)
        ArrayList<String> sqlArgument = new ArrayList<String>();
        sqlArgument.add(avaiSingleLimit);
        sqlArgument.add(type);
        sqlArgument.add(bankId);
        sqlArgument.add(channel);
        sqlArgument.add(currenyType);
        // The bank id appears twice: once for the user row and once for the CB_CST_INF subquery,
        // which restricts the update to customers whose opening node is this branch.
        sqlArgument.add(bankId);
        sqlArgument.add(branchId);
        LifeDBAccess
            .executeSQLUpdate(
                conn,
                "UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_TEMPLATE = '0' AND LIU_SINGLEMAX_STT = '0' AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIU_CSTNO AND CIF_OPENNODE = ?)",
                sqlArgument);

        sqlArgument = new ArrayList<String>();
        sqlArgument.add(avaiSingleLimit);
        sqlArgument.add(type);
        sqlArgument.add(bankId);
        sqlArgument.add(channel);
        sqlArgument.add(currenyType);
        // The new limit is bound twice, once in SET and once in the "greater than" condition.
        sqlArgument.add(avaiSingleLimit);
        sqlArgument.add(bankId);
        sqlArgument.add(branchId);
        LifeDBAccess
            .executeSQLUpdate(
                conn,
                "UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_TEMPLATE = '0' AND LIU_SINGLEMAX_STT = '1' AND LIU_SINGLEMAX > ? AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIU_CSTNO AND CIF_OPENNODE = ?)",
                sqlArgument);

        // 维护单日累计限制
        sqlArgument = new ArrayList<String>();
        sqlArgument.add(avaiDaySumLimit);
        sqlArgument.add(type);
        sqlArgument.add(bankId);
        sqlArgument.add(channel);
        sqlArgument.add(currenyType);
        sqlArgument.add(bankId);
        sqlArgument.add(branchId);
        LifeDBAccess
            .executeSQLUpdate(
                conn,
                "UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_TEMPLATE = '0' AND LIU_DAYMAX_STT = '0' AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIU_CSTNO AND CIF_OPENNODE = ?)",
                sqlArgument);

        sqlArgument = new ArrayList<String>();
        sqlArgument.add(avaiDaySumLimit);
        sqlArgument.add(type);
        sqlArgument.add(bankId);
        sqlArgument.add(channel);
        sqlArgument.add(currenyType);
        sqlArgument.add(avaiDaySumLimit);
        sqlArgument.add(bankId);
        sqlArgument.add(branchId);
        LifeDBAccess
            .executeSQLUpdate(
                conn,
                "UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = ? AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_TEMPLATE = '0' AND LIU_DAYMAX_STT = '1' AND LIU_DAYMAX > ? AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIU_CSTNO AND CIF_OPENNODE = ?)",
                sqlArgument);
    }

    // 查询客户的开户网点
    private static String queryOpenNode(Connection conn, String bankId, String cstNo)
            throws TranFailException {
        // Reads one column. Both applyUserLimit and insertCstLimits take the customer's branch
        // from here, so they agree on which branch limits apply.
        List<String> parentInputList = new ArrayList<String>();
        parentInputList.add(bankId);
        parentInputList.add(cstNo);
        List<String> parentResultList = LifeDBAccess.querySingleResult(conn,
            "SELECT CIF_OPENNODE FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = ?",
            parentInputList, 1);
        String parentId = parentResultList.get(0);

        return parentId;
    }

    /**
     * Opens a connection through the Oracle thin driver, runs insertCstLimits once for a fixed
     * bank, customer and user, and prints any exception.
     */
    public static void main(String[] args) {
        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
            String userName = "life";
            String password = "<password>";
            conn = DriverManager.getConnection(url, userName, password);

            insertCstLimits(conn, "444444", "44444444", "00001");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {

            // conn is still null if loading the driver or connecting failed, so it is closed only
            // when it was actually opened.
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
