/*
 * Keeps per-account transaction limits in PB_LIMIT_ACC: a single-transaction maximum and a daily
 * cumulative maximum, each with a status flag, plus a template number. initAccLimits creates one
 * row for each rank-2, PB-scope branch limit row of the account's opening node, and queryOpenNode
 * supplies that node to link account rows to branch rows. updateAccLimit works out the ceiling
 * that applies, from a template or from the branch, then defaults or checks the caller's amounts
 * before writing them. updateAccLimitsByBranch pushes a changed branch ceiling down to untemplated
 * accounts opened at that branch. Every method works on the caller's connection and leaves commit
 * and rollback to the caller.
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
 * Holds no state, so the static methods can run in any order on any connection.
 */
public class PbLimitAccProcessor {
  /**
   * Fills the limit fields of info in place, using the six key fields the caller has already set
   * on it.
   */
  public static void loadAccLimit(Connection conn, AccLimitRecord info) throws TranFailException {
    ArrayList inputList = new ArrayList();
    inputList.add(info.getType());
    inputList.add(info.getBankId());
    inputList.add(info.getChannel());
    inputList.add(info.getCurrencyType());
    inputList.add(info.getCstNo());
    inputList.add(info.getAccNo());

    // The five selected columns are read back by position 0 to 4, so the SELECT column order and
    // the setters below must change together.
    List record = LifeDBAccess.querySingleResult(conn,
        "SELECT PLA_SINGLEMAX, PLA_SINGLEMAX_STT, PLA_DAYMAX, PLA_DAYMAX_STT, PLA_TEMPLATE"
            + " FROM PB_LIMIT_ACC"
            + " WHERE PLA_TYPE = ?"
            + " AND PLA_BANKID = ?"
            + " AND PLA_CHANNEL = ?"
            + " AND PLA_CRYTYPE = ?"
            + " AND PLA_CSTNO = ?"
            + " AND PLA_ACCNO = ?", inputList, 5);

    info.setSingleLimit((String) record.get(0));
    info.setSingleLimitStt((String) record.get(1));
    info.setDaySumLimit((String) record.get(2));
    info.setDaySumLimitStt((String) record.get(3));
    info.setTemplate((String) record.get(4));
  }

  /**
   * The ceilings are computed first, then each of the two limits is defaulted or validated, and
   * the UPDATE runs last. So a limit that fails validation throws before anything is written, and
   * the template column is never changed here.
   */
  public static void updateAccLimit(Connection conn, AccLimitRecord info) throws TranFailException {
    String type = info.getType();
    String bankId = info.getBankId();
    String channel = info.getChannel();
    String currencyType = info.getCurrencyType();

    String cstNo = info.getCstNo();
    String accNo = info.getAccNo();
    // Empty strings mean no ceiling has been found yet. The branch lookup below runs only while
    // both are still empty.
    String avaiSingleLimit = "";
    String avaiDaySumLimit = "";
    // Only type "20", the rows that carry a template, looks at the account's stored template
    // and every other type goes straight to the branch ceiling.
    if ("20".equals(type)) {
      // 该账户账户级限额模板都是0，此时账户级限额则继承分行最高限额
      AccLimitRecord oldInfo = new AccLimitRecord();
      oldInfo.setType(type);
      oldInfo.setBankId(bankId);
      oldInfo.setChannel(channel);
      oldInfo.setCurrencyType(currencyType);
      oldInfo.setCstNo(cstNo);
      oldInfo.setAccNo(accNo);
      loadAccLimit(conn, oldInfo);
      String template = oldInfo.getTemplate();
      // Template "0" means none. Any other number is looked up for this bank, and that template's
      // limits become the ceilings.
      if (!"0".equals(template)) {
        // 读模板
        LimitTemplateRecord tInfo = new LimitTemplateRecord();
        tInfo.setBankId(bankId);
        tInfo.setTemplateNo(template);
        CstLimitDao.loadTemplate(conn, tInfo);
        avaiSingleLimit = tInfo.getSingleLimit();
        avaiDaySumLimit = tInfo.getDaySumLimit();
      }
    }

    // 取分行最高限额
    if ("".equals(avaiSingleLimit) && "".equals(avaiDaySumLimit)) {
      // The account's opening node picks the rank-2 PB branch limits for the same type, channel
      // and currency.
      String parentId = queryOpenNode(conn, bankId, accNo);
      SpecialLimitRecord pInfo = new SpecialLimitRecord();
      pInfo.setType(type);
      pInfo.setRank("2");
      pInfo.setBankId(bankId);
      pInfo.setBranchId(parentId);
      pInfo.setChannel(channel);
      pInfo.setScope("PB");
      pInfo.setCurrencyType(currencyType);
      ImLimitBranchProcessor.loadLimit(conn, pInfo);
      String branchSingleLimit = pInfo.getSingleLimit();
      String branchSingleStt = pInfo.getSingleLimitStt();
      // The general branch limit, the special limit and the special limit's status are combined by
      // ImLimitBranchProcessor into one ceiling. The daily limit is handled the same way below.
      avaiSingleLimit =
          ImLimitBranchProcessor.pickEffectiveLimit(branchSingleLimit, pInfo.getSpeSingleLimit(),
              pInfo.getSpeSingleLimitStt());

      String branchDayLimit = pInfo.getDaySumLimit();
      String branchDayStt = pInfo.getDaySumLimitStt();
      avaiDaySumLimit =
          ImLimitBranchProcessor.pickEffectiveLimit(branchDayLimit, pInfo.getSpeDaySumLimit(),
              pInfo.getSpeDaySumLimitStt());
    }

    // 入参状态是否是0，是则取默认值，否则检查设置的额度是否超过分行最高限额
    if (info.getSingleLimitStt().equals("0")) {
      info.setSingleLimit(avaiSingleLimit);
    } else {
      // Compared as decimals, not as strings. For example, "900" against a ceiling of "1000" gives
      // compareTo -1 and passes, while a string comparison would rank "900" higher.
      BigDecimal singleInputBg = new BigDecimal(info.getSingleLimit());
      BigDecimal singleLimitBg = new BigDecimal(avaiSingleLimit);
      if (singleInputBg.compareTo(singleLimitBg) > 0) {
        // 若账户级限额超过分行最高限额，抛出异常
        throw new TranFailException("");
      }
    }

    // 入参状态是否是0，是则取默认值，否则检查设置的额度是否超过分行最高限额
    if (info.getDaySumLimitStt().equals("0")) {
      info.setDaySumLimit(avaiDaySumLimit);
    } else {
      BigDecimal dayInputBg = new BigDecimal(info.getDaySumLimit());
      BigDecimal dayLimitBg = new BigDecimal(avaiDaySumLimit);
      if (dayInputBg.compareTo(dayLimitBg) > 0) {
        // 若账户级限额超过分行最高限额，抛出异常
        throw new TranFailException("");
      }
    }

    // The four SET values come first, then the six key values in WHERE order.
    ArrayList list = new ArrayList();
    list.add(info.getSingleLimit());
    list.add(info.getSingleLimitStt());
    list.add(info.getDaySumLimit());
    list.add(info.getDaySumLimitStt());
    list.add(info.getType());
    list.add(info.getBankId());
    list.add(info.getChannel());
    list.add(info.getCurrencyType());
    list.add(info.getCstNo());
    list.add(info.getAccNo());

    LifeDBAccess
        .executeSQLUpdate(
            conn,
            "UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ?, PLA_SINGLEMAX_STT = ?, PLA_DAYMAX = ?, PLA_DAYMAX_STT = ?"
                + " WHERE PLA_TYPE = ?"
                + " AND PLA_BANKID = ?"
                + " AND PLA_CHANNEL = ?"
                + " AND PLA_CRYTYPE = ?"
                + " AND PLA_CSTNO = ?"
                + " AND PLA_ACCNO = ?",
            list);
  }

  /**
   * A branch with no matching limit rows inserts nothing. Each inserted row has both statuses
   * fixed at '0', so later branch changes reach it through updateAccLimitsByBranch.
   */
  public static void initAccLimits(Connection conn, String bankId, String cstNo, String accNo)
      throws TranFailException {
    // 查询账户的开户机构
    String parentId = queryOpenNode(conn, bankId, accNo);

    ArrayList limitsInputList = new ArrayList();
    limitsInputList.add(bankId);
    limitsInputList.add(parentId);

    // 拉取开户机构的最高限额
    List limitsResultList = LifeDBAccess.queryMultipleResult(conn,
        "SELECT ILB_TYPE, ILB_CHANNEL, ILB_CRYTYPE,"
            + " ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT,"
            + " ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT"
            + " FROM IM_LIMIT_BRANCH"
            + " WHERE ILB_BANKID = ?"
            + " AND ILB_BRANCH = ?"
            + " AND ILB_RANK = '2'"
            + " AND ILB_SCOPE = 'PB'",
        limitsInputList, 11);

    // 按渠道和币种分别设置默认值
    AccLimitRecord newInfo = new AccLimitRecord();
    newInfo.setBankId(bankId);
    newInfo.setCstNo(cstNo);
    newInfo.setAccNo(accNo);
    newInfo.setTemplate("0");

    for (int i = 0; i < limitsResultList.size(); i++) {
      List record = (List) limitsResultList.get(i);
      String limitType = (String) record.get(0);
      String channel = (String) record.get(1);
      String currencyType = (String) record.get(2);
      // 分行一般和特殊单笔最高限额及状态
      String branchSingleLimit = (String) record.get(3);
      String branchSingleStt = (String) record.get(4);
      String branchSpeSingleLimit = (String) record.get(5);
      String branchSpeSingleStt = (String) record.get(6);

      String branchDaySumLimit = (String) record.get(7);
      String branchDaySumStt = (String) record.get(8);
      String branchSpeDaySumLimit = (String) record.get(9);
      String branchSpeDaySumStt = (String) record.get(10);

      // 取有效限额
      String avaiSingleLimit = ImLimitBranchProcessor.pickAvailableLimit(branchSingleLimit, //
          branchSpeSingleLimit, branchSpeSingleStt);
      String avaiDaySumLimit = ImLimitBranchProcessor.pickAvailableLimit(branchDaySumLimit, //
          branchSpeDaySumLimit, branchSpeDaySumStt);

      // For type "20" the account takes the customer's type "00" template for the same channel and
      // currency. A nonzero template replaces the branch ceilings with the template's limits and
      // is saved on the row.
      if ("20".equals(limitType)) {
        // 读客户级限额的模板号
        LimitItemRecord cstInfo = new LimitItemRecord();
        cstInfo.setType("00");
        cstInfo.setBankId(bankId);
        cstInfo.setChannel(channel);
        cstInfo.setCurrencyType(currencyType);
        cstInfo.setCstNo(cstNo);

        PbLimitCstProcessor.loadCstLimit(conn, cstInfo);
        String cstTemplate = cstInfo.getTemplate();
        newInfo.setTemplate("0");
        // 不是0，则按客户单笔最高限额的模板号设置为不自动更新
        if (!"0".equals(cstTemplate)) {
          newInfo.setTemplate(cstTemplate);

          // 读模板
          LimitTemplateRecord tInfo = new LimitTemplateRecord();
          tInfo.setBankId(bankId);
          tInfo.setTemplateNo(cstTemplate);
          CstLimitDao.loadTemplate(conn, tInfo);
          avaiSingleLimit = tInfo.getSingleLimit();
          avaiDaySumLimit = tInfo.getDaySumLimit();
        }
      } else {
        newInfo.setTemplate("0");
      }

      newInfo.setType(limitType);
      newInfo.setChannel(channel);
      newInfo.setCurrencyType(currencyType);
      newInfo.setSingleLimit(avaiSingleLimit);
      newInfo.setDaySumLimit(avaiDaySumLimit);

      // Nine values fill the nine placeholders. The two statuses are literal '0' in the SQL and
      // are not bound.
      ArrayList list = new ArrayList();
      list.add(newInfo.getType());
      list.add(newInfo.getBankId());
      list.add(newInfo.getChannel());
      list.add(newInfo.getCurrencyType());
      list.add(newInfo.getCstNo());
      list.add(newInfo.getAccNo());
      list.add(newInfo.getSingleLimit());
      list.add(newInfo.getDaySumLimit());
      list.add(newInfo.getTemplate());

      LifeDBAccess
          .executeSQLUpdate(
              conn,
              "INSERT INTO PB_LIMIT_ACC"
                  + " (PLA_TYPE, PLA_BANKID, PLA_CHANNEL, PLA_CRYTYPE,"
                  + " PLA_CSTNO, PLA_ACCNO,"
                  + " PLA_SINGLEMAX, PLA_SINGLEMAX_STT, PLA_DAYMAX, PLA_DAYMAX_STT,"
                  + " PLA_TEMPLATE)"
                  + " VALUES (?, ?, ?, ?, ?, ?, ?, '0', ?, '0', ?)",
              list);
    }
  }

  /**
   * Applies the caller's already computed ceilings to rows of this type, channel and currency
   * whose template is '0' and whose account's opening node is branchId. For example, with a new
   * single ceiling of 5000, a status-0 row at 3000 becomes 5000, a status-1 row at 8000 drops to
   * 5000, and a status-1 row at 2000 is left as it is.
   */
  public static void updateAccLimitsByBranch(Connection conn, SpecialLimitRecord info,
      String avaiSingleLimit, String avaiDaySumLimit) throws TranFailException {
    String type = info.getType();
    String bankId = info.getBankId();
    String channel = info.getChannel();
    String currencyType = info.getCurrencyType();
    String branchId = info.getBranchId();

    // 单笔状态为0的账户，更新为分行单笔最高限额
    ArrayList list = new ArrayList();
    list.add(avaiSingleLimit);
    list.add(type);
    list.add(bankId);
    list.add(channel);
    list.add(currencyType);
    list.add(bankId);
    list.add(branchId);

    LifeDBAccess
        .executeSQLUpdate(
            conn,
            "UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ?"
                + " WHERE PLA_TYPE = ?"
                + " AND PLA_BANKID = ?"
                + " AND PLA_CHANNEL = ?"
                + " AND PLA_CRYTYPE = ?"
                + " AND PLA_TEMPLATE = '0'"
                + " AND PLA_SINGLEMAX_STT = '0'"
                + " AND EXISTS (SELECT 1 FROM PB_ACCINF WHERE AIF_BANKID = ?"
                + " AND AIF_CSTNO = PLA_CSTNO AND AIF_ACCNO = PLA_ACCNO"
                + " AND AIF_OPENNODE = ?)", list);

    // 单笔状态为1且超过分行单笔最高限额的账户，调整为分行单笔最高限额
    list = new ArrayList();
    list.add(avaiSingleLimit);
    list.add(type);
    list.add(bankId);
    list.add(channel);
    list.add(currencyType);
    list.add(avaiSingleLimit);
    list.add(bankId);
    list.add(branchId);

    LifeDBAccess
        .executeSQLUpdate(
            conn,
            "UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ?"
                + " WHERE PLA_TYPE = ?"
                + " AND PLA_BANKID = ?"
                + " AND PLA_CHANNEL = ?"
                + " AND PLA_CRYTYPE = ?"
                + " AND PLA_TEMPLATE = '0'"
                + " AND PLA_SINGLEMAX_STT = '1'"
                + " AND PLA_SINGLEMAX > ?"
                + " AND EXISTS (SELECT 1 FROM PB_ACCINF WHERE AIF_BANKID = ?"
                + " AND AIF_CSTNO = PLA_CSTNO AND AIF_ACCNO = PLA_ACCNO"
                + " AND AIF_OPENNODE = ?)", list);

    // 单日累计状态为0的账户，更新为分行单日累计最高限额
    list = new ArrayList();
    list.add(avaiDaySumLimit);
    list.add(type);
    list.add(bankId);
    list.add(channel);
    list.add(currencyType);
    list.add(bankId);
    list.add(branchId);

    LifeDBAccess
        .executeSQLUpdate(
            conn,
            "UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ?"
                + " WHERE PLA_TYPE = ?"
                + " AND PLA_BANKID = ?"
                + " AND PLA_CHANNEL = ?"
                + " AND PLA_CRYTYPE = ?"
                + " AND PLA_TEMPLATE = '0'"
                + " AND PLA_DAYMAX_STT = '0'"
                + " AND EXISTS (SELECT 1 FROM PB_ACCINF WHERE AIF_BANKID = ?"
                + " AND AIF_CSTNO = PLA_CSTNO AND AIF_ACCNO = PLA_ACCNO"
                + " AND AIF_OPENNODE = ?)", list);

    // 单日累计状态为1且超过分行单日累计最高限额的账户，调整为分行单日累计最高限额
    list = new ArrayList();
    list.add(avaiDaySumLimit);
    list.add(type);
    list.add(bankId);
    list.add(channel);
    list.add(currencyType);
    list.add(avaiDaySumLimit);
    list.add(bankId);
    list.add(branchId);

    LifeDBAccess
        .executeSQLUpdate(
            conn,
            "UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ?"
                + " WHERE PLA_TYPE = ?"
                + " AND PLA_BANKID = ?"
                + " AND PLA_CHANNEL = ?"
                + " AND PLA_CRYTYPE = ?"
                + " AND PLA_TEMPLATE = '0'"
                + " AND PLA_DAYMAX_STT = '1'"
                + " AND PLA_DAYMAX > ?"
                + " AND EXISTS (SELECT 1 FROM PB_ACCINF WHERE AIF_BANKID = ?"
                + " AND AIF_CSTNO = PLA_CSTNO AND AIF_ACCNO = PLA_ACCNO"
                + " AND AIF_OPENNODE = ?)", list);
  }

  /**
   * Reads one column, the opening node, for the account in this bank. The caller uses it as the
   * branch id in the branch limit tables.
   */
  private static String queryOpenNode(Connection conn, String bankId, String accNo)
      throws TranFailException {
    ArrayList parentInputList = new ArrayList();
    parentInputList.add(bankId);
    parentInputList.add(accNo);
    List parentInfo =
        LifeDBAccess.querySingleResult(conn,
            "SELECT AIF_OPENNODE FROM PB_ACCINF WHERE AIF_BANKID = ? AND AIF_ACCNO = ?",
            parentInputList, 1);
    return (String) parentInfo.get(0);
  }

  /**
   * Runs initAccLimits once against a database in a single manual transaction.
   */
  public static void main(String[] args) {
    Connection conn = null;

    try {
      Class.forName("oracle.jdbc.driver.OracleDriver");
      String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
      String userName = "life";
      String password = "<password>";
      // 获取数据库连接
      conn = DriverManager.getConnection(url, userName, password);
      // 需要将事务的自动提交机制设置为false
      conn.setAutoCommit(false);

      // With auto-commit off, every insert made by this call is committed together, or all of them
      // are rolled back if any exception is thrown.
      initAccLimits(conn, "444444", "p44444444", "22222222220001");

      conn.commit();
    } catch (Exception e) {
      e.printStackTrace();
      // conn stays null if loading the driver or connecting fails, so there is then nothing to
      // roll back.
      if (conn != null) {
        try {
          conn.rollback();
        } catch (SQLException e2) {
          e2.printStackTrace();
        }
      }
    } finally {
      // Closes the connection on both the commit path and the rollback path.
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e1) {
          e1.printStackTrace();
        }
      }
    }
  }
}
