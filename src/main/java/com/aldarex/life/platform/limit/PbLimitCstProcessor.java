/*
 * Maintains per-customer transaction limits in PB_LIMIT_CST: it reads one row, updates it, seeds
 * rows from the customer's branch limits, and pushes branch-limit changes down to customers. Each
 * public method takes a caller-owned JDBC Connection and runs all of its SQL through LifeDBAccess
 * on that connection. Limits travel as strings inside LimitItemRecord, LimitTemplateRecord and
 * SpecialLimitRecord. Status "0" makes a row take the shared available limit, and any other status
 * keeps a specified value that may not exceed it. updateCstLimit gets the shared limit from a
 * template (type "00" with a template other than "0") or from the branch found by queryBranchNo.
 * For a type "00" template change it also rewrites the customer's type "20" account rows in
 * PB_LIMIT_ACC.
 */
package com.aldarex.life.platform.limit;

import com.ibm.icu.math.BigDecimal;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * PB限额-客户限额业务处理器
 *
 */
public class PbLimitCstProcessor {
	
    /**
     * 查询客户限额信息
     * 
     * @param conn 数据库连接
     * @param limitInfo 客户限额信息, 查询条件: 限额类型+银行号+渠道号+币种+客户号
     * @throws TranFailException
     */
    public static void loadCstLimit(Connection conn, LimitItemRecord limitInfo) throws TranFailException {
        //构造输入参数
        List<String> inputs = new ArrayList<String>();
        // These five values must stay in the order of the WHERE placeholders (type, bank, channel,
        // currency, customer). limitInfo carries the key in and receives the result.
        inputs.add(limitInfo.getType());
        inputs.add(limitInfo.getBankId());
        inputs.add(limitInfo.getChannel());
        inputs.add(limitInfo.getCurrencyType());
        inputs.add(limitInfo.getCstNo());
        
        //执行查询
        String sql =
            "SELECT PLC_SINGLEMAX, PLC_SINGLEMAX_STT, PLC_DAYMAX, PLC_DAYMAX_STT, PLC_TEMPLATE "
                + "FROM PB_LIMIT_CST "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "
                + "AND PLC_CRYTYPE = ? "
                + "AND PLC_CSTNO = ?";
        // The argument 5 is the number of selected columns. The returned list is read by position,
        // so indexes 0 to 4 follow the SELECT order: single limit, its status, daily limit, its
        // status, template.
        List<String> outputs = LifeDBAccess.querySingleResult(conn, sql, inputs, 5);
        
        //填充响应数据
        limitInfo.setSingleLimit(outputs.get(0));
        // The record's own fields are overwritten in place, so a caller keeps using the same
        // object after the call.
        limitInfo.setSingleLimitStt(outputs.get(1));
        limitInfo.setDaySumLimit(outputs.get(2));
        limitInfo.setDaySumLimitStt(outputs.get(3));
        limitInfo.setTemplate(outputs.get(4));
    }
    
    /**
     * 更新客户限额
     * 
     * @param conn 数据库连接
     * @param limitInfo 客户限额信息, 更新条件: 限额类型+银行号+渠道号+币种+客户号
     * @throws TranFailException
     */
    public static void updateCstLimit(Connection conn, LimitItemRecord limitInfo) throws TranFailException {
        //登记簿限额类型
        String type = limitInfo.getType();
        
        //银行号
        String bankId = limitInfo.getBankId();
        
        //渠道号
        String channel = limitInfo.getChannel();
        
        //币种
        String currencyType = limitInfo.getCurrencyType();
        
        //客户号
        String cstNo = limitInfo.getCstNo();
        
        //限额模板编号: 取本次预设值
        String newTemplate = limitInfo.getTemplate();
        
        //限额模板原值
        String oriTemplate = "";
        
        //类型为"00"时, 需要判断模板号是否更改, 所以需要保存更改前的模板号
        if ("00".equals(type)) {
            // The stored template is read into a separate record so that limitInfo, which holds
            // the new values, is not overwritten. This read has to come before the UPDATE below;
            // afterwards the row already holds the new template and a change could no longer be
            // detected.
            LimitItemRecord oriTemplateInfo = new LimitItemRecord();
            
            //登记簿限额类型
            oriTemplateInfo.setType(type);
            
            //银行号
            oriTemplateInfo.setBankId(bankId);
            
            //渠道号
            oriTemplateInfo.setChannel(channel);
            
            //币种
            oriTemplateInfo.setCurrencyType(currencyType);
            
            //客户号
            oriTemplateInfo.setCstNo(cstNo);
            
            //查询客户限额信息
            loadCstLimit(conn, oriTemplateInfo);
            
            //更改前的模板号
            oriTemplate = oriTemplateInfo.getTemplate();
        }
        
        //可用单笔限额
        String avaiSingleLimit = "";
        
        //可用日累计限额
        String avaiDaySumLimit = "";
        
        //类型为"00"且限额模板编号不是"0", 取模板控制的限额公用部分
        if ("00".equals(type) && !"0".equals(newTemplate)) {
            //构造输入输出参数
            LimitTemplateRecord templateInfo = new LimitTemplateRecord();
            
            //银行号
            templateInfo.setBankId(bankId);
            
            //限额模板编号
            templateInfo.setTemplateNo(newTemplate);
            
            //查询模板编号对应的公用限额信息
            CstLimitDao.loadTemplate(conn, templateInfo);
            
            //可用单笔限额
            avaiSingleLimit = templateInfo.getSingleLimit();
            
            //可用日累计限额
            avaiDaySumLimit = templateInfo.getDaySumLimit();
        } else {
            // This path runs for every type other than "00", and also for type "00" when the new
            // template is "0". The customer's branch number is looked up, and that branch's rank
            // "0", scope "PB" limit row supplies the available limits through pickEffectiveLimit.
            String branchNo = queryBranchNo(conn, bankId, cstNo);
            
            //构造输入输出参数
            SpecialLimitRecord branchLimitInfo = new SpecialLimitRecord();
            
            //登记簿限额类型
            branchLimitInfo.setType(type);
            
            //级别: 0-机构
            branchLimitInfo.setRank("0");
            
            //银行号
            branchLimitInfo.setBankId(bankId);
            
            //机构号
            branchLimitInfo.setBranchId(branchNo);
            
            //渠道号
            branchLimitInfo.setChannel(channel);
            
            //适用范围: PB
            branchLimitInfo.setScope("PB");
            
            //币种
            branchLimitInfo.setCurrencyType(currencyType);
            
            //查询客户所属机构的限额信息
            ImLimitBranchProcessor.loadLimit(conn, branchLimitInfo);
            
            //普通限额-单笔
            String singleLimit = branchLimitInfo.getSingleLimit();
            
            //限额状态-单笔
            String singleLimitStt = branchLimitInfo.getSingleLimitStt();
            
            //可用限额-单笔
            avaiSingleLimit = ImLimitBranchProcessor.pickEffectiveLimit(
                singleLimit, branchLimitInfo.getSpeSingleLimit(), branchLimitInfo.getSpeSingleLimitStt());
            
            //普通限额-日累计
            String daySumLimit = branchLimitInfo.getDaySumLimit();
            
            //限额状态-日累计
            String daySumLimitStt = branchLimitInfo.getDaySumLimitStt();
            
            //可用限额-日累计
            avaiDaySumLimit = ImLimitBranchProcessor.pickEffectiveLimit(
                daySumLimit, branchLimitInfo.getSpeDaySumLimit(), branchLimitInfo.getSpeDaySumLimitStt());
        }
        
        //单笔额度状态为 "0-使用公用额度", 此时取可用单笔限额(模板公用部分或机构号对应的额度)
        if (limitInfo.getSingleLimitStt().equals("0")) {
            // Status "0" replaces whatever single limit the caller sent with the available value.
            // For example, with an available 3000 the row stores 3000 even if the caller passed
            // 5000.
            limitInfo.setSingleLimit(avaiSingleLimit);
        } else {
            //判断设置的指定单笔额度, 是否大于可用单笔额度
            if (new BigDecimal(limitInfo.getSingleLimit()).compareTo(new BigDecimal(avaiSingleLimit)) > 0) {
                // Reached when the specified value is larger than the available one. For example,
                // "5000" against "3000" gives compareTo 1 and the call fails before any UPDATE of
                // this method runs; "3000" against "3000" gives 0 and passes.
                throw new TranFailException("");
            }
        }
        
        //日累计额度状态为 "0-使用公用额度", 此时取可用日累计限额(模板公用部分或机构号对应的额度)
        if (limitInfo.getDaySumLimitStt().equals("0")) {
            // Status "0" makes the daily cumulative limit follow the available value in the same
            // way the single limit does.
            limitInfo.setDaySumLimit(avaiDaySumLimit);
        } else {
            //判断设置的指定日累计额度, 是否大于可用日累计额度
            if (new BigDecimal(limitInfo.getDaySumLimit()).compareTo(new BigDecimal(avaiDaySumLimit)) > 0) {
                // The daily check works like the single one. A specified 20000 against an
                // available 50000 passes, while 60000 against 50000 fails here, and the customer
                // row is left unchanged.
                throw new TranFailException("");
            }
        }
        
        //更新客户限额
        String sql =
            "UPDATE PB_LIMIT_CST "
                + "SET PLC_SINGLEMAX = ?, PLC_SINGLEMAX_STT = ?, PLC_DAYMAX = ?, PLC_DAYMAX_STT = ?, PLC_TEMPLATE = ? "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "
                + "AND PLC_CRYTYPE = ? "
                + "AND PLC_CSTNO = ?";
        
        // There are ten parameters: the five SET values first, then the five key fields, matching
        // placeholder order. The template written is the caller's new one, and the limits are the
        // ones possibly replaced above.
        List<String> params = new ArrayList<String>();
        params.add(limitInfo.getSingleLimit());
        params.add(limitInfo.getSingleLimitStt());
        params.add(limitInfo.getDaySumLimit());
        params.add(limitInfo.getDaySumLimitStt());
        params.add(limitInfo.getTemplate());
        params.add(limitInfo.getType());
        params.add(limitInfo.getBankId());
        params.add(limitInfo.getChannel());
        params.add(limitInfo.getCurrencyType());
        params.add(limitInfo.getCstNo());
        LifeDBAccess.executeSQLUpdate(conn, sql, params);
        
        //类型为"00"且限额模板有变更时, 需要同步调整账户限额中客户账号的相关信息
        if ("00".equals(type) && !oriTemplate.equals(newTemplate)) {
            //更改客户账号绑定的限额模板
            params = new ArrayList<String>();
            // The account sync runs only for type "00" when the template differs from the one read
            // before the update, for example a change from "0" to "3". Five statements follow. All
            // of them target PB_LIMIT_ACC rows of type "20" for the same bank, channel, currency
            // and customer.
            params.add(newTemplate);
            params.add(bankId);
            params.add(channel);
            params.add(currencyType);
            params.add(cstNo);
            
            // Every matching account row gets the new template number, whatever its limit statuses
            // are.
            sql = "UPDATE PB_LIMIT_ACC "
                + "SET PLA_TEMPLATE = ? "
                + "WHERE PLA_TYPE = '20' "
                + "AND PLA_BANKID = ? "
                + "AND PLA_CHANNEL = ? "
                + "AND PLA_CRYTYPE = ? "
                + "AND PLA_CSTNO = ?";
            LifeDBAccess.executeSQLUpdate(conn, sql, params);
            
            //更改客户账号单笔限额, 且状态为 "0-使用默认" --> 直接用新单笔限额更新
            params = new ArrayList<String>();
            // Accounts whose single limit uses the default (status "0") take the new available
            // single limit outright. If the new template is "0", that value is the branch limit
            // chosen above.
            params.add(avaiSingleLimit);
            params.add(bankId);
            params.add(channel);
            params.add(currencyType);
            params.add(cstNo);
            
            sql = "UPDATE PB_LIMIT_ACC "
                + "SET PLA_SINGLEMAX = ? "
                + "WHERE PLA_TYPE = '20' "
                + "AND PLA_BANKID = ? "
                + "AND PLA_CHANNEL = ? "
                + "AND PLA_CRYTYPE = ? "
                + "AND PLA_CSTNO = ? "
                + "AND PLA_SINGLEMAX_STT = '0'";
            LifeDBAccess.executeSQLUpdate(conn, sql, params);
            
            //更改客户账号单笔限额, 且状态为 "1-使用指定" --> 客户账号单笔限额 > 新单笔限额时, 用新单笔限额更新
            params = new ArrayList<String>();
            // The available value is added twice, once as the SET value and once as the bound of
            // PLA_SINGLEMAX > ?, so six parameters are needed. Specified account limits are only
            // lowered: with a new available 5000, an account at 8000 becomes 5000 and one at 3000
            // stays 3000.
            params.add(avaiSingleLimit);
            params.add(bankId);
            params.add(channel);
            params.add(currencyType);
            params.add(cstNo);
            params.add(avaiSingleLimit);
            
            sql = "UPDATE PB_LIMIT_ACC "
                + "SET PLA_SINGLEMAX = ? "
                + "WHERE PLA_TYPE = '20' "
                + "AND PLA_BANKID = ? "
                + "AND PLA_CHANNEL = ? "
                + "AND PLA_CRYTYPE = ? "
                + "AND PLA_CSTNO = ? "
                + "AND PLA_SINGLEMAX > ? "
                + "AND PLA_SINGLEMAX_STT = '1'";
            LifeDBAccess.executeSQLUpdate(conn, sql, params);
            
            //更改客户账号日累计限额, 且状态为 "0-使用默认" --> 直接用新日累计限额更新
            params = new ArrayList<String>();
            // The daily cumulative limit follows the same pattern. Accounts with status "0" take
            // the new available daily value outright.
            params.add(avaiDaySumLimit);
            params.add(bankId);
            params.add(channel);
            params.add(currencyType);
            params.add(cstNo);
            
            sql = "UPDATE PB_LIMIT_ACC "
                + "SET PLA_DAYMAX = ? "
                + "WHERE PLA_TYPE = '20' "
                + "AND PLA_BANKID = ? "
                + "AND PLA_CHANNEL = ? "
                + "AND PLA_CRYTYPE = ? "
                + "AND PLA_CSTNO = ? "
                + "AND PLA_DAYMAX_STT = '0'";
            LifeDBAccess.executeSQLUpdate(conn, sql, params);
            
            //更改客户账号日累计限额, 且状态为 "1-使用指定" --> 客户账号日累计限额 > 新日累计限额时, 用新日累计限额更新
            params = new ArrayList<String>();
            // Status "1" accounts are capped at the new daily value, which again appears twice.
            // This statement and the previous one match different statuses, so their order does
            // not change the result.
            params.add(avaiDaySumLimit);
            params.add(bankId);
            params.add(channel);
            params.add(currencyType);
            params.add(cstNo);
            params.add(avaiDaySumLimit);
            
            sql = "UPDATE PB_LIMIT_ACC "
                + "SET PLA_DAYMAX = ? "
                + "WHERE PLA_TYPE = '20' "
                + "AND PLA_BANKID = ? "
                + "AND PLA_CHANNEL = ? "
                + "AND PLA_CRYTYPE = ? "
                + "AND PLA_CSTNO = ? "
                + "AND PLA_DAYMAX > ? "
                + "AND PLA_DAYMAX_STT = '1'";
            LifeDBAccess.executeSQLUpdate(conn, sql, params);
        }
    }
    
    /**
     * 初始化客户限额(同步机构限额到客户限额)
     * 
     * @param conn 数据库连接
     * @param bankId 银行号
     * @param cstNo 客户号
     * @throws TranFailException
     */
    public static void initCstLimits(Connection conn, String bankId, String cstNo) throws TranFailException {
        //查询客户号对应的机构号
        String branchNo = queryBranchNo(conn, bankId, cstNo);
        
        //查询机构限额
        List<String> queryInputs = new ArrayList<String>();
        // Only branch rows with rank "0" and scope "PB" are read. The customer therefore gets one
        // limit row for each type, channel and currency configured for its branch.
        queryInputs.add(bankId);
        queryInputs.add(branchNo);
        
        String querySql =
            "SELECT "
                + "ILB_TYPE, ILB_CHANNEL, ILB_CRYTYPE, "
                + "ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, "
                + "ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT "
                + "FROM IM_LIMIT_BRANCH "
                + "WHERE ILB_BANKID = ? "
                + "AND ILB_BRANCH = ? "
                + "AND ILB_RANK = '0' "
                + "AND ILB_SCOPE = 'PB'";
        // The value 11 is the column count. Each inner list holds the columns in SELECT order,
        // which are read by index 0 to 10 below. An empty result skips the loop, and nothing is
        // inserted.
        List<List<String>> queryOutputs = LifeDBAccess.queryMultipleResult(conn, querySql, queryInputs, 11);
        
        //构造更新输入参数
        LimitItemRecord cstLimitInfo = new LimitItemRecord();
        
        //银行号
        cstLimitInfo.setBankId(bankId);
        
        //客户号
        cstLimitInfo.setCstNo(cstNo);
        
        // One record is reused across iterations. Bank and customer stay fixed, while type,
        // channel, currency and both limits are set again on each pass before the insert reads
        // them.
        for (int iterator = 0; iterator < queryOutputs.size(); iterator++) {
            List<String> values = queryOutputs.get(iterator);
            
            //类型
            String type = values.get(0);
            
            //渠道号
            String channel = values.get(1);
            
            //币种
            String currencyType = values.get(2);
            
            //单笔限额
            String singleLimit = values.get(3);
            
            //单笔限额状态
            String singleLimitStt = values.get(4);
            
            //指定单笔限额
            String speSingleLimit = values.get(5);
            
            //指定单笔限额状态
            String speSingleLimitStt = values.get(6);
            
            //日累计限额
            String daySumLimit = values.get(7);
            
            //日累计限额状态
            String daySumLimitStt = values.get(8);
            
            //指定日累计限额
            String speDaySumLimit = values.get(9);
            
            //指定日累计限额状态
            String speDaySumLimitStt = values.get(10);
            
            //可用单笔限额
            String avaiSingleLimit =
                ImLimitBranchProcessor.pickAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
            
            //可用日累计限额
            String avaiDaySumLimit =
                ImLimitBranchProcessor.pickAvailableLimit(daySumLimit, speDaySumLimit, speDaySumLimitStt);
            
            //登记簿限额类型
            cstLimitInfo.setType(type);
            
            //渠道号
            cstLimitInfo.setChannel(channel);
            
            //币种
            cstLimitInfo.setCurrencyType(currencyType);
            
            //单笔限额
            cstLimitInfo.setSingleLimit(avaiSingleLimit);
            
            //日累计限额
            cstLimitInfo.setDaySumLimit(avaiDaySumLimit);
            
            //同步机构限额到客户限额
            String insertSql =
                "INSERT INTO PB_LIMIT_CST "
                    + "(PLC_TYPE, PLC_BANKID, PLC_CHANNEL, PLC_CRYTYPE, PLC_CSTNO, PLC_SINGLEMAX, PLC_SINGLEMAX_STT, "
                    + "PLC_DAYMAX, PLC_DAYMAX_STT, PLC_TEMPLATE) "
                    + "VALUES (?, ?, ?, ?, ?, ?, '0', ?, "
                    + "'0', '0')";
            
            // Seven bound values fill the placeholders in column order. Both statuses and the
            // template are literal '0', so a seeded customer follows the shared limits without a
            // template. The inserted limits are those returned by pickAvailableLimit from the
            // normal value, the special value and the special status.
            List<String> insertPs = new ArrayList<String>();
            insertPs.add(cstLimitInfo.getType());
            insertPs.add(cstLimitInfo.getBankId());
            insertPs.add(cstLimitInfo.getChannel());
            insertPs.add(cstLimitInfo.getCurrencyType());
            insertPs.add(cstLimitInfo.getCstNo());
            insertPs.add(cstLimitInfo.getSingleLimit());
            insertPs.add(cstLimitInfo.getDaySumLimit());
            LifeDBAccess.executeSQLUpdate(conn, insertSql, insertPs);
        }
    }
    
    /**
     * 按机构调整未使用模板的客户限额
     * 
     * @param conn 数据库连接
     * @param branchLimitInfo 机构限额信息
     * @param singleLimit 可用单笔限额
     * @param daySumLimit 可用日累计限额
     * @throws TranFailException
     */
    public static void updateBranchCstLimits(Connection conn,
        SpecialLimitRecord branchLimitInfo, String singleLimit, String daySumLimit) throws TranFailException {
        // The key fields come from the branch record, and the limits to apply are passed
        // separately by the caller. Only customers with template '0' are adjusted, because
        // templated customers take their limits from the template instead.
        String type = branchLimitInfo.getType();
        String bankId = branchLimitInfo.getBankId();
        String channel = branchLimitInfo.getChannel();
        String currencyType = branchLimitInfo.getCurrencyType();
        String branchId = branchLimitInfo.getBranchId();
        
        //使用"0-公用限额"
        String updateSingleSql =
            "UPDATE PB_LIMIT_CST "
                + "SET PLC_SINGLEMAX = ? "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "
                + "AND PLC_CRYTYPE = ? "
                + "AND PLC_TEMPLATE = '0' "
                + "AND PLC_SINGLEMAX_STT = '0' "
                + "AND EXISTS ("
                + "SELECT 1 FROM PB_CSTINF_PRO "
                + "WHERE CIP_BANKID = ? AND CIP_CSTNO = PLC_CSTNO AND CIP_BRANCHNO = ?"
                + ")";
        
        // There are seven parameters: the new single limit, the four key fields, then bank and
        // branch again for the EXISTS subquery. That subquery limits the update to customers whose
        // PB_CSTINF_PRO entry points at branchId.
        List<String> updatePrmSingle = new ArrayList<String>();
        updatePrmSingle.add(singleLimit);
        updatePrmSingle.add(type);
        updatePrmSingle.add(bankId);
        updatePrmSingle.add(channel);
        updatePrmSingle.add(currencyType);
        updatePrmSingle.add(bankId);
        updatePrmSingle.add(branchId);
        
        LifeDBAccess.executeSQLUpdate(conn, updateSingleSql, updatePrmSingle);
        
        //使用"1-指定限额"
        String updateSingleSpe =
            "UPDATE PB_LIMIT_CST "
                + "SET PLC_SINGLEMAX = ? "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "                
                + "AND PLC_CRYTYPE = ? "
                + "AND PLC_TEMPLATE = '0' "
                + "AND PLC_SINGLEMAX_STT = '1' "
                + "AND PLC_SINGLEMAX > ? "
                + "AND EXISTS ("
                + "SELECT 1 FROM PB_CSTINF_PRO "
                + "WHERE CIP_BANKID = ? AND CIP_CSTNO = PLC_CSTNO AND CIP_BRANCHNO = ?"
                + ")";
        
        // There are eight parameters, with singleLimit repeated as the bound of PLC_SINGLEMAX > ?.
        // With a new branch limit of 5000, a customer with a specified 8000 drops to 5000, and one
        // at 2000 is left as is.
        List<String> uppPrmSpe = new ArrayList<String>();
        uppPrmSpe.add(singleLimit);
        uppPrmSpe.add(type);
        uppPrmSpe.add(bankId);
        uppPrmSpe.add(channel);
        uppPrmSpe.add(currencyType);
        uppPrmSpe.add(singleLimit);
        uppPrmSpe.add(bankId);
        uppPrmSpe.add(branchId);
        
        LifeDBAccess.executeSQLUpdate(conn, updateSingleSpe, uppPrmSpe);
        
        //使用"0-公用限额"
        String updateDaySumPub =
            "UPDATE PB_LIMIT_CST "
                + "SET PLC_DAYMAX = ? "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "
                + "AND PLC_CRYTYPE = ? "
                + "AND PLC_TEMPLATE = '0' "
                + "AND PLC_DAYMAX_STT = '0' "
                + "AND EXISTS ("
                + "SELECT 1 FROM PB_CSTINF_PRO "
                + "WHERE CIP_BANKID = ? AND CIP_CSTNO = PLC_CSTNO AND CIP_BRANCHNO = ?"
                + ")";
        
        // Customers with template '0' and a daily status of '0' take the new daily limit outright,
        // restricted to this branch by the same subquery.
        List<String> updPrmDayPub = new ArrayList<String>();
        updPrmDayPub.add(daySumLimit);
        updPrmDayPub.add(type);
        updPrmDayPub.add(bankId);
        updPrmDayPub.add(channel);
        updPrmDayPub.add(currencyType);
        updPrmDayPub.add(bankId);
        updPrmDayPub.add(branchId);
        
        LifeDBAccess.executeSQLUpdate(conn, updateDaySumPub, updPrmDayPub);
        
        //使用"1-指定限额"
        String updateDaySumSpe =
            "UPDATE PB_LIMIT_CST "
                + "SET PLC_DAYMAX = ? "
                + "WHERE PLC_TYPE = ? "
                + "AND PLC_BANKID = ? "
                + "AND PLC_CHANNEL = ? "
                + "AND PLC_CRYTYPE = ? "                
                + "AND PLC_TEMPLATE = '0' "
                + "AND PLC_DAYMAX_STT = '1' "
                + "AND PLC_DAYMAX > ? "
                + "AND EXISTS ("
                + "SELECT 1 FROM PB_CSTINF_PRO "
                + "WHERE CIP_BANKID = ? AND CIP_CSTNO = PLC_CSTNO AND CIP_BRANCHNO = ?"
                + ")";        
        
        // daySumLimit sits at both the first and the sixth position. Specified daily limits above
        // the new branch value are lowered to it, and lower ones are kept.
        List<String> updPrmDaySpe = new ArrayList<String>();
        updPrmDaySpe.add(daySumLimit);
        updPrmDaySpe.add(type);
        updPrmDaySpe.add(bankId);
        updPrmDaySpe.add(channel);
        updPrmDaySpe.add(currencyType);
        updPrmDaySpe.add(daySumLimit);
        updPrmDaySpe.add(bankId);
        updPrmDaySpe.add(branchId);
        
        LifeDBAccess.executeSQLUpdate(conn, updateDaySumSpe, updPrmDaySpe);
    }
    
    /**
     * 查询机构号
     * 
     * @param conn 数据库连接
     * @param bankId 银行号
     * @param cstNo 客户号
     * @return 机构号
     * @throws TranFailException
     */
    private static String queryBranchNo(Connection conn, String bankId, String cstNo) throws TranFailException {
        // The branch is found from bank number and customer number in PB_CSTINF_PRO. The same
        // table also drives the branch subqueries in updateBranchCstLimits.
        List<String> inputs = new ArrayList<String>();
        inputs.add(bankId);
        inputs.add(cstNo);
         
        String sql =
            "SELECT CIP_BRANCHNO "
                + "FROM PB_CSTINF_PRO "
                + "WHERE CIP_BANKID = ? "
                + "AND CIP_CSTNO = ?";
        // One column is requested, and only the first element of the returned list is handed back
        // as the branch number.
        List<String> outputs = LifeDBAccess.querySingleResult(conn, sql, inputs, 1);
        
        return outputs.get(0);
    }
    
    public static void main(String[] args) {
        Connection conn = null;
        try {
            // Loading the Oracle driver class registers it, so DriverManager can open the
            // connection below.
            Class.forName("oracle.jdbc.driver.OracleDriver");
            String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
            String userName = "life";
            String password = "<password>";
            conn = DriverManager.getConnection(url, userName, password);
            // Server time is printed before and after the four seeding calls, so the gap between
            // the two lines shows how long they took.
            System.out.println(LifeStandard.getServerTime("yyyyMMdd HHmmss SSSS"));
            // Each call seeds limit rows for one customer of the same bank from that customer's
            // branch limits.
            PbLimitCstProcessor.initCstLimits(conn, "444444", "p44444445");
            PbLimitCstProcessor.initCstLimits(conn, "444444", "p44444446");
            PbLimitCstProcessor.initCstLimits(conn, "444444", "p44444447");
            PbLimitCstProcessor.initCstLimits(conn, "444444", "p44444448");
            System.out.println(LifeStandard.getServerTime("yyyyMMdd HHmmss SSSS"));
        } catch (Exception e) {
            // Any failure, including a TranFailException from seeding, is printed, and the
            // remaining calls are skipped.
            e.printStackTrace();
        } finally {
            // The connection is closed in finally so it is released after both success and
            // failure. An error while closing is printed as well.
            if (conn != null) {
                try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
            }
        }
    }
}
