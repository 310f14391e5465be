/*
 * Receives an encrypted JSON request, decrypts it with a key chosen by the configured mode, and
 * passes it by its type to one of six handlers on a single JDBC connection. Five handlers process
 * a batch of items, writing requirement, credit, loan, repayment or enterprise rows, and the sixth
 * lists finance branches. Each batch item gets a savepoint, and any failure is recorded in a
 * result array and undone back to that savepoint. Helpers find or create enterprises, finance
 * users and products as needed, so the steps depend on earlier requests: credit needs a published
 * requirement, loan needs a credit and repay needs a loan. doPost then commits or rolls back,
 * writes a log row committed on its own, and releases the connection.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.accesscontrol.GENEAccessException;
import com.aldarex.gene.accesscontrol.GENEConcurrentAccessException;
import com.aldarex.life.action.IdWorker;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

/**
 * One servlet instance serves every request, and doPost overwrites the mode and key fields on each
 * call. The handlers keep all other state in local variables and in the connection passed down to
 * them.
 */
public class SCFPlatformServlet extends HttpServlet {
    /**
     * queryCorNo tries this organisation-code lookup first and runs the name lookup below only
     * when it finds nothing.
     */
    private static String queryCorSqlByCode = "SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_ORGCODE=?";
    private static String queryCorSql = "SELECT FCI_CORNO FROM fsp_cor_inf_szyq WHERE PCI_NAMECN=? ";
    /**
     * queryRole reads column 2, the finance class number, and turns it into a role id through map.
     */
    private static String queryBranchSql = "SELECT FCB_NAME,FCB_FINANCECLASSNO FROM fsp_cor_branch_szyq WHERE FCB_FINANCEID=? ";
    /**
     * The IN list holds the same role ids that map yields. A user that queryUserId created with a
     * mapped role is therefore found here on the next call. When queryRole found no mapping, the
     * created user's role is outside this list, so each later call creates another user.
     */
    private static String queryUserSql = "SELECT usr_id FROM fsp_user INNER JOIN fsp_user_role_rel ON usr_id = URR_USERID INNER JOIN fsp_role ON URR_ROLEID = ROL_ID WHERE USR_NAME='需求管理员' AND USR_BRANCHID=? AND ROL_ID in ('000004','000008','000012','000014','000016','000018','000020')";//获取金融机构需求管理员
    /**
     * Used by queryUserId to test whether a candidate login alias is already taken.
     */
    private static String queryUserIdSql = "SELECT usr_id FROM fsp_user WHERE USR_ALIAS=? ";
    /**
     * Both the duplicate check in credit and the credit lookup in loan match CRE_GYLREQNO, which
     * credit fills with the caller's SCFReqNo. Column 3 returns the relation number that credit
     * stored with the credit row.
     */
    private static String queryCreSql = "SELECT CRE_FLOWNO,CRE_REDITAMT,CRE_REQBRANCHFLOWNO FROM fsp_credit_szyq WHERE CRE_GYLREQNO=?";
    /**
     * pubReq stores the caller's number in CRE_GYLREQNO. pubReq uses this query as its duplicate
     * check, and credit and loan use it to require that the requirement exists.
     */
    private static String queryReqSql = "SELECT CRE_REQNO FROM fsp_cor_req_szyq WHERE CRE_GYLREQNO=?";
    /**
     * Only products with FPR_ISSUPPLYCHAIN '0' count. insertProSql writes that same value, so a
     * product created by queryPro is reused by every later call for the same finance id.
     */
    private static String queryProSql = "SELECT FPR_FLOWNO,FPR_PRONAME FROM fsp_finance_product_szyq WHERE FPR_FINANCEID=? AND FPR_ISSUPPLYCHAIN='0' LIMIT 1";
    /**
     * Loan rows are matched on LOA_GYLFLOWNO, which loan fills with SCFLoanNo. loan uses this
     * query as its duplicate check, and repay uses it to find the loan being repaid.
     */
    private static String queryLoanSql = "SELECT LOA_REQNO,LOA_REQRELFLOWNO,LOA_FLOWNO FROM fsp_loan WHERE LOA_GYLFLOWNO=?";
    /**
     * Duplicate check for repay. RL_GYLFLOWNO holds the SCFReqNo of the repayment item that wrote
     * the row.
     */
    private static String queryRepaySql = "SELECT RL_FLOWNO FROM fsp_repay_loan WHERE RL_GYLFLOWNO=?";

    /**
     * queryCorNo passes empty contact strings from every handler except register, which passes the
     * item's contact name and phone.
     */
    private static String insertCorSql = "INSERT INTO fsp_cor_inf_szyq (FCI_CORNO,PCI_NAMECN,PCI_ORGCODE,PCI_CONNAME,PCI_CONTELE) VALUES (?,?,?,?,?)";
    /**
     * Every user that queryUserId creates gets the same fixed USR_PWD, USR_STT and USR_BELONGBRH
     * values. Only the id, alias, name and branch vary.
     */
    private static String insertUserSql = "INSERT INTO  fsp_user (usr_id,USR_ALIAS,USR_PWD,USR_STT,USR_NAME,USR_BELONGBRH,USR_BRANCHID) " +
            "\tVALUES (?,?,'<DEFAULT_PASSWORD_HASH>','0',?,'2',?)";
    /**
     * Shared by queryCorNo, which binds a new enterprise number as the user id, and by
     * queryUserId, which binds a new finance user.
     */
    private static String insertRoleSql = "INSERT INTO  fsp_user_role_rel (URR_USERID,URR_ROLEID) " +
            "\tVALUES (?,?)";
    /**
     * Apart from the number, the name and the finance id, every column is a fixed literal,
     * including the FPR_ISSUPPLYCHAIN value that queryProSql filters on.
     */
    private static String insertProSql = "INSERT INTO fsp_finance_product_szyq (FPR_FLOWNO,FPR_PRONAME,FPR_FINANCEID,FPR_STT,FPR_PRODUCTTYPE,FPR_POLICYTYPE,FPR_SCFPRO,FPR_ISSUPPLYCHAIN) VALUES (?,?,?,'0','0','1','1','0')";
    /**
     * Fifteen placeholders fill eighteen columns, because CRE_FINANCETYPE, CRE_STT and
     * CRE_ISPUBLIC are fixed. pubReq binds financeRate to both rate columns and financeType to
     * CRE_GUATYPE.
     */
    private static String insertReqSql = "INSERT INTO fsp_cor_req_szyq (CRE_REQNO,CRE_CORNO,CRE_FINANCETYPE,CRE_FINANCEAMT,CRE_FINANCETIME,CRE_STT,CRE_DIRFLAG,CRE_ISPUBLIC,CRE_FINANCEPURPOSE,CRE_FINANCESTATION,CRE_REMARK,CRE_CONNAME,CRE_CONPHONE,CRE_GYLREQNO,CRE_PUBTIME,CRE_STARTRATE,CRE_ENDRATE,CRE_GUATYPE) VALUES (?,?,'1',?,?,'01',?,'0',?,?,?,?,?,?,?,?,?,?)";
    /**
     * credit creates this row. Its number then links the examine, credit, loan, repayment and flow
     * rows of one requirement and finance institution.
     */
    private static String insertRelSql = "INSERT INTO fsp_req_cor_rel_szyq (RCR_FLOWNO,RCR_REQNO,RCR_FINANCEID,RCR_USERNO,RCR_FLOWSTT,RCR_OPSTT) VALUES (?,?,?,?,?,?)";
    /**
     * The three trailing flags are fixed. FRE_PRDFLOWNO receives the product number from queryPro.
     */
    private static String insertExamSql = "INSERT INTO fsp_req_examine (FRE_FLOWNO,FRE_REQBRANCHFLOWNO,FRE_REQNO,FRE_FINANCEID,FRE_USERNO,FRE_PRDFLOWNO,FRE_ISPOLICY,FRE_ASSIGNEXFLAG,FRE_DISTRIBUTION) VALUES (?,?,?,?,?,?,'1','0','1')";
    /**
     * Literals fill CRE_CREDITTYPE and CRE_MODIFYFLAG, leaving fifteen placeholders. Parameter 15
     * is CRE_GYLREQNO, the column that queryCreSql searches.
     */
    private static String insertCreditSql = "INSERT INTO fsp_credit_szyq (CRE_FLOWNO,CRE_REQBRANCHFLOWNO,CRE_REQNO,CRE_FINANCEID,CRE_USERNO,CRE_STARTDATE,CRE_ENDDATE,CRE_CORNO,CRE_CORNAME,CRE_DEALUSER,CRE_STT,CRE_CREDITTYPE,CRE_MODIFYFLAG,CRE_CREDITNO,CRE_REDITAMT,CRE_USERPHONE,CRE_GYLREQNO) VALUES (?,?,?,?,?,?,?,?,?,?,?,'0', '1',?,?,?,?)";
    private static String insertCreditGroupSql = "INSERT INTO fsp_credit_group_szyq (FCP_CREFLOWNO,FCP_REQNO,FCP_CREAMT,FCP_FINANCEID,FCP_GROUPNO,FCP_CREGUATYPE) VALUES (?,?,?,?,?,?)";
    /**
     * All twenty columns are placeholders. loan binds the fixed codes itself, and binds SCFLoanNo
     * last as LOA_GYLFLOWNO.
     */
    private static String insertLoanSql = "INSERT INTO fsp_loan (LOA_FLOWNO,LOA_REQNO,LOA_FINANCEID,LOA_USERNO,LOA_AMT,LOA_LIMITDATE,LOA_STARTDATE,LOA_ENDDATE,LOA_BEGINRATE,LOA_ENDRATE,LOA_REDITAMT,LOA_GUATYPE,LOA_CORNO,LOA_CORNAME,LOA_STT,LOA_RAPAYSTT,LOA_GROUPNO,LOA_CREFLOWNO,LOA_REQRELFLOWNO,LOA_GYLFLOWNO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * RL_STT is fixed to '2', which leaves twelve placeholders. repay binds its SCFReqNo last, as
     * RL_GYLFLOWNO.
     */
    private static String insertRepaySql = "INSERT INTO fsp_repay_loan (RL_FLOWNO,RL_LOAFLOWNO,RL_REQNO,RL_FINANCEID,RL_USERNO,RL_DATE,RL_AMT,RL_STT,RL_CORNO,RL_CORNAME,RL_REQBRANCHFLOWNO,RL_RAYNO,RL_GYLFLOWNO) VALUES (?,?,?,?,?,?,?,'2',?,?,?,?,?)";

    /**
     * Each handler moves the requirement state with its own code: 30 from credit, 40 from loan and
     * 60 from repay.
     */
    private static String updateReqSql = "UPDATE fsp_cor_req_szyq SET CRE_STT=? WHERE CRE_REQNO=?";
    /**
     * Keyed by relation number, so only the relation row for this finance institution and
     * requirement changes.
     */
    private static String updateRelSql = "UPDATE fsp_req_cor_rel_szyq SET RCR_FLOWSTT=?,RCR_OPSTT=? WHERE RCR_FLOWNO=?";
    /**
     * Used only by repay. Both new state values are fixed in the statement rather than bound.
     */
    private static String updateLoanSql = "UPDATE fsp_loan SET LOA_STT='1',LOA_RAPAYSTT='2' WHERE LOA_FLOWNO=?";

    /**
     * Full form of the flow row, used by credit, loan and repay with the finance user filled in.
     * insertReqFlowSql writes to the same table without the finance columns and is used by pubReq.
     */
    private static String insertFlowSql = "INSERT INTO fsp_req_ope_flow (ROF_FLOWNO,ROF_REQNO,ROF_CORNO,ROF_CORNAME,ROF_ORGCODE,ROF_ORGTYPE,ROF_FINANCEID,ROF_USERNO,ROF_USERNAME,ROF_FLOWSTT,ROF_OPSTT,ROF_REQSTT,ROF_REQRELFLOWNO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String insertReqFlowSql = "INSERT INTO fsp_req_ope_flow (ROF_FLOWNO,ROF_REQNO,ROF_CORNO,ROF_CORNAME,ROF_ORGCODE,ROF_ORGTYPE,ROF_REQSTT,ROF_OPTIME) VALUES (?,?,?,?,?,?,?,?)";

    /**
     * pubReq writes one row for each piece of selectBranchValue.
     */
    private static String insertFinSql = "INSERT INTO fsp_req_finance_rel (RFR_REQNO,RFR_FINANCEID) VALUES (?,?)";
    //日志记录表
    private static String insertLogSql = "INSERT INTO fsp_log_in (LMT_FLOWNO,LMT_LOGTYPE,LMT_OPTID,LMT_PARAM,LMT_RESULT) VALUES (?,?,?,?,?)";

    // 金融机构分类号 -> 需求管理员角色id
    public static final Map<String, String> map = new HashMap<String, String>() {
        {
            // queryRole is the only reader. A class number missing here makes map.get return null,
            // and queryUserId then stores that null as the new user's role.
            put("000001", "000004");
            put("000004", "000014");
            put("000005", "000008");
            put("000006", "000012");
            put("000007", "000016");
            put("000008", "000018");
            put("000009", "000020");
        }
    };

    /**
     * Serves both as the date pattern and, through its length of 8, as the split point between the
     * date and the counter in OBJECT_MAXSN values.
     */
    private String yyyyMMdd = "yyyyMMdd";
    /**
     * DecimalFormat pattern that pads the product counter to nine digits, so 8 becomes 000000008.
     * Values above nine digits simply get longer.
     */
    private String df = "000000000";

    /**
     * Instance fields, so they hold whatever the most recent doPost loaded from SCFPT.properties.
     */
    private String key = "";
    private String mode = "";

    /**
     * Supplies the numbers for the log, relation, examine, credit, loan, repayment and flow rows,
     * each turned into a string with String.valueOf.
     */
    IdWorker idWorker = IdWorker.getInstance();

    /**
     * Post请求数据接口
     *
     * @param request  请求
     * @param response 响应
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        Trace.log("LifeComm", "-----开始获取数据-----");
        // Declared outside the try so that the finally block can commit or roll it back and
        // release it.
        Connection connection = null;
        //读取文件
        Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/SCFPT.properties");
        mode = bankDBSourceProperties.getProperty("mode");
        // The key entry is named after the mode: if mode is test, the key is read from test.KEY.
        key = bankDBSourceProperties.getProperty(mode + ".KEY");
        StringBuffer body = new StringBuffer();
        String param = null;
        JSONObject paramObject = new JSONObject();
        JSONObject resultObj = new JSONObject();
        JSONArray jsAr = new JSONArray();
        // Success defaults. Every failure path below overwrites both values.
        String ec = "1";
        String em = "成功";
        PrintWriter writer = null;
        try {
            response.setContentType("application/json;charset=utf-8");
            response.setCharacterEncoding("UTF-8");
            // The writer is fetched before the connection and body are touched, so a failure in
            // those later steps still leaves a writer for the reply.
            writer = response.getWriter();
            //创建连接
            connection = LifeDBAccess.getConnection();
            request.setCharacterEncoding("utf-8");
            //读取字节输入流
            InputStream is = request.getInputStream();
            //字符输入流
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            //缓冲字符输入流(提高读取效率)
            BufferedReader br = new BufferedReader(isr);

            String line = null;
            // readLine drops the line breaks, so a body sent over several lines reaches decrypt as
            // one joined string.
            while ((line = br.readLine()) != null) {
                //读一行拼接一行
                body.append(line);
            }
            param = body.toString();
            System.out.println("原始=============================" + param);
            param = EncryptUtils.decrypt(param, key);
            System.out.println("解密=============================" + param);

            // A decrypted text that is not a JSON object raises JSONException and ends as 数据格式错误.
            paramObject = JSONObject.fromObject(param);
            System.out.println("最终=============================" + paramObject);
            String type = paramObject.get("type").toString();
            // Each batch handler returns only the items it could not apply, while finQuery returns
            // its result rows instead.
            if ("pubReq".equals(type)) {
                //发布需求类
                jsAr = pubReq(paramObject, connection);
            } else if ("credit".equals(type)) {
                //授信反馈单
                jsAr = credit(paramObject, connection);
            } else if ("loan".equals(type)) {
                //放款类
                jsAr = loan(paramObject, connection);
            } else if ("repay".equals(type)) {
                //还款类
                jsAr = repay(paramObject, connection);
            } else if ("register".equals(type)) {
                //企业注册
                jsAr = register(paramObject, connection);
            } else if ("finQuery".equals(type)) {
                //金融机构列表查询
                jsAr = finQuery(paramObject, connection);
                // Only finQuery puts its array into the reply. For the other types the array is
                // reported only through em.
                resultObj.put("data", jsAr);
            } else {
                // An unknown type leaves jsAr empty, so the finally block rolls back, which here
                // undoes nothing.
                ec = "0";
                em = "请求类型错误";
            }
            // For batch types, one failed item makes the whole reply ec 0, while the successful
            // items are still committed. For example, three items with one duplicate give ec 0 and
            // an em that lists just that one item.
            if (jsAr.size() > 0 && !"finQuery".equals(type)) {
                ec = "0";
                em = "失败数据" + jsAr.toString();
            }
        } catch (JSONException e) {
            // On this path and the next, the handler never returned, so jsAr is still empty. The
            // finally block therefore rolls back every row the handler had written.
            ec = "0";
            em = "数据格式错误";
            e.printStackTrace();
        } catch (Exception e) {
            ec = "0";
            em = "失败";
            e.printStackTrace();
        } finally {
            // The reply carries ec 1 with 成功 only when no branch above changed the defaults.
            resultObj.put("ec", ec);
            resultObj.put("em", em);
            writer.write(resultObj.toString());
            if (writer != null) {
                writer.close();
            }
            // Each failed item was rolled back to its savepoint, with the rows it wrote before it
            // failed, such as a relation row, a new user or a new enterprise, so the items not
            // listed in em are committed. A request that failed as a whole lists no items and is
            // rolled back.
            try {
                //提交事务
                if ("0".equals(ec) && jsAr.size() == 0) {
                    connection.rollback();
                } else {
                    connection.commit();
                }

                // 写入日志
                PreparedStatement insLog = connection.prepareStatement(insertLogSql);
                // The log row is inserted after the business commit or rollback and committed
                // separately, so it is kept even when the request's own rows were undone.
                String logNo = String.valueOf(idWorker.nextId());
                insLog.setString(1, logNo);
                insLog.setString(2, "4");
                insLog.setString(3, "http://scf.example/platform/SCFPlatformServlet");
                // Holds the decrypted request. If parsing never succeeded, this is the empty
                // object created at the start.
                insLog.setString(4, paramObject.toString());
                // The result column gets em for a failed request and the fixed success text
                // otherwise.
                String result = (ec == "0") ? em : "成功";
                insLog.setString(5, result);
                insLog.executeUpdate();
                System.out.println(insLog);

                connection.commit();
            } catch (Exception e) {
                // A failure in commit, rollback or logging is only printed, because the reply has
                // already been written and closed.
                e.printStackTrace();
            } finally {
                try {
                    //释放链接
                    LifeDBAccess.releaseConnection(connection);
                } catch (TranFailException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取核心企业客户号
     *
     * @throws SQLException
     */
    private String queryCorNo(Connection connection, String orgCode, String corName, String name, String phone) throws TranFailException, SQLException {
        // Lookup order is organisation code, then name, then create, and the first match wins. A
        // known code therefore returns its number even when the name sent differs.
        PreparedStatement ps = connection.prepareStatement(queryCorSqlByCode);
        ps.setString(1, orgCode);
        ResultSet rs = ps.executeQuery();
        String corNo;
        if (!StringUtils.isEmpty(corName)) {
            // ASCII parentheses become full-width before the name lookup and the insert, so A(B)
            // and A（B） resolve to one enterprise. A null or empty name is left unchanged.
            corName = corName.replace("(", "（").replace(")", "）");
        }
        if (rs.next()) {
            corNo = rs.getString(1);
        } else {
            ps.close();
            ps = connection.prepareStatement(queryCorSql);
            ps.setString(1, corName);
            rs = ps.executeQuery();
            if (rs.next()) {
                corNo = rs.getString(1);
            } else {
                // A new number comes from the corCorno sequence padded to eight digits, so
                // sequence value 42 gives cor00000042. A non-numeric value throws
                // NumberFormatException, which no per-item catch handles, so the whole request
                // fails.
                corNo = LifeDBAccess.getSequenceNo(connection, "corCorno");
                corNo = "cor" + String.format("%08d", Integer.parseInt(corNo));
                ps.close();
                ps = connection.prepareStatement(insertCorSql);
                ps.setString(1, corNo);
                ps.setString(2, corName);
                ps.setString(3, orgCode);
                ps.setString(4, name);
                ps.setString(5, phone);
                ps.executeUpdate();
                // 添加角色
                ps.close();
                // The new enterprise number is also registered as a user id with role 000003, in
                // the same transaction as the enterprise row.
                ps = connection.prepareStatement(insertRoleSql);
                ps.setString(1, corNo);//用户
                ps.setString(2, "000003");//角色
                ps.executeUpdate();
            }
        }
        ps.close();
        return corNo;
    }

    /**
     * 根据金融机构id获取对应需求管理员角色id
     *
     * @throws SQLException
     */
    private String queryRole(Connection connection, String financeId) throws SQLException {
        PreparedStatement ps;
        // Returns an empty string when no branch has this financeId, and null when the branch's
        // class number is not a key of map.
        ps = connection.prepareStatement(queryBranchSql);
        ps.setString(1, financeId);
        ResultSet rs = ps.executeQuery();
        String roleId = "";
        if (rs.next()) {
            roleId = map.get(rs.getString(2));
        }
        return roleId;
    }

    /**
     * 获取金融机构需求管理员id
     *
     * @throws SQLException
     */
    private String queryUserId(Connection connection, String financeId) throws TranFailException, SQLException {
        // The role is looked up before the user search. It is used only when a new user has to be
        // created below.
        String roleId = queryRole(connection, financeId);
        PreparedStatement ps;
        String userId;
        ResultSet rs;
        // An existing user is any user named 需求管理员 in this branch that holds one of the listed
        // roles. The first row returned wins.
        ps = connection.prepareStatement(queryUserSql);
        ps.setString(1, financeId);
        rs = ps.executeQuery();
        System.out.println(ps);
        if (rs.next()) {
            userId = rs.getString(1);
        } else {
            // Aliases are tried in order as xqgly1, xqgly2 and so on until one is free. With
            // xqgly1 and xqgly2 taken, the new user gets xqgly3, after one query per taken alias.
            String aliasPrefix = "xqgly";
            ps = connection.prepareStatement(queryUserIdSql);
            int aliasNo = 1;
            // Shares the corCorno sequence with queryCorNo, so enterprise and finance user numbers
            // never reuse a value: 43 here gives fin00000043.
            userId = LifeDBAccess.getSequenceNo(connection, "corCorno");
            userId = "fin" + String.format("%08d", Integer.parseInt(userId));
            String usr_alias;
            // 查找未被占用的登录别名
            while (true) {
                usr_alias = aliasPrefix + aliasNo;
                ps.setString(1, usr_alias);
                rs = ps.executeQuery();
                System.out.println(ps);
                if (rs.next()) {
                    aliasNo++;
                } else {
                    break;
                }
            }
            PreparedStatement insUser;
            // The user and role rows are written in the caller's transaction. A failing item
            // therefore removes them again when it rolls back to its savepoint.
            insUser = connection.prepareStatement(insertUserSql);
            insUser.setString(1, userId);//序列生成
            insUser.setString(2, usr_alias);
            insUser.setString(3, "需求管理员");
            insUser.setString(4, financeId);//对应金融机构id
            insUser.executeUpdate();
            System.out.println(insUser);
            // 添加角色
            PreparedStatement insRole;
            insRole = connection.prepareStatement(insertRoleSql);
            insRole.setString(1, userId);//用户id
            insRole.setString(2, roleId);//需求管理员角色id
            insRole.executeUpdate();
            System.out.println(insRole);
        }
        return userId;
    }

    /**
     * 获取产品id
     *
     * @throws SQLException
     */
    private String queryPro(Connection connection, String financeId) throws TranFailException, SQLException {
        PreparedStatement ps;
        String productId;
        ResultSet rs;
        // Reuses the first matching product of this finance institution. A product named 供应链金融 is
        // created only when none exists.
        ps = connection.prepareStatement(queryProSql);
        ps.setString(1, financeId);
        rs = ps.executeQuery();
        System.out.println(ps);
        if (rs.next()) {
            productId = rs.getString(1);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMdd);
            DecimalFormat decimalFormat = new DecimalFormat(df);

            String yyyyMMddDate = sdf.format(new java.util.Date());
            String maxColumUpdateSql = "";
            String maxSelSQL = "";
            String selSQLResult = null;

            // 定义需要更新的表名
            String tableName = "FSP_FINANCE_PRODUCT_SZYQ";
            //定义需要更新的字段名
            String colmName = "FPR_FLOWNO";
            String preInfo = "FPR";

            // FOR UPDATE locks the counter row until the transaction ends, so concurrent requests
            // take product numbers one after another rather than reading the same counter.
            maxSelSQL = " select MaxSerialNo from OBJECT_MAXSN  where TableName='" + tableName + "' and columnName='" + colmName + "' for update ";
            ps = connection.prepareStatement(maxSelSQL);
            ResultSet rs2 = ps.executeQuery();
            if (rs2.next()) {
                selSQLResult = rs2.getString(1);

                // The stored value is eight date digits followed by the counter. If its date is
                // today, the counter is raised by one: today's digits followed by 000000007 become
                // today's digits followed by 000000008. Any other date restarts the counter at
                // 000000001.
                String prefixDate = selSQLResult.substring(0, yyyyMMdd.length());
                if (prefixDate.equals(yyyyMMddDate.substring(0, yyyyMMdd.length()))) {
                    int intSort = (Integer.parseInt(selSQLResult.substring(yyyyMMdd.length()))) + 1;
                    String strSort = decimalFormat.format(intSort);
                    selSQLResult = yyyyMMddDate + strSort;
                } else {
                    String strSort = decimalFormat.format(1);
                    selSQLResult = yyyyMMddDate + strSort;
                }
                maxColumUpdateSql = " update OBJECT_MAXSN set MaxSerialNo ='" + selSQLResult + "'  where TableName = '" + tableName + "' and ColumnName = '" + colmName + "' ";
                // The counter row is updated in the same transaction, so a rolled-back item also
                // gives its number back.
                connection.createStatement().executeUpdate(maxColumUpdateSql);
            }
            // When OBJECT_MAXSN has no row for this table and column, selSQLResult stays null and
            // the product number becomes FPR followed by null.
            productId = preInfo + selSQLResult;
            // The inserted row matches the filter in queryProSql, so this finance institution does
            // not get a second product.
            ps = connection.prepareStatement(insertProSql);
            ps.setString(1, productId);
            ps.setString(2, "供应链金融");
            ps.setString(3, financeId);
            ps.executeUpdate();
        }
        return productId;
    }

    /**
     * 获取金融机构列表
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray finQuery(JSONObject paramObject, Connection connection) {
        // A missing or blank financeName lists every branch. Otherwise the query returns only
        // exact matches on FCB_WHOLENAME.
        String financeName = "";
        StringBuffer queryBranch = new StringBuffer("SELECT FCB_NAME,FCB_WHOLENAME,FCB_FINANCEID FROM fsp_cor_branch_szyq ");
        if (paramObject.containsKey("financeName")) {
            financeName = paramObject.get("financeName").toString();
        }
        if (StringUtils.isNotBlank(financeName)) {
            queryBranch.append(" where FCB_WHOLENAME=?");
        }
        JSONArray jsArr = new JSONArray();
        try {
            PreparedStatement statement = connection.prepareStatement(queryBranch.toString());
            if (StringUtils.isNotBlank(financeName)) {
                statement.setString(1, financeName);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                JSONObject jsOb = new JSONObject();
                // FCB_NAME is returned as financeNameDesc and FCB_WHOLENAME as financeName, so a
                // returned financeName can be sent back as the filter.
                jsOb.put("financeNameDesc", rs.getString(1));
                jsOb.put("financeName", rs.getString(2));
                jsOb.put("financeId", rs.getString(3));
                jsArr.add(jsOb);
            }
        } catch (SQLException e) {
            // A query error is printed and rethrown, so the response reports failure.
            e.printStackTrace();
            // Rethrown unchecked, so doPost's general catch sets ec 0 and, because jsAr is still
            // empty, rolls back.
            throw new RuntimeException(e);
        }
        return jsArr;
    }

    /**
     * 企业注册
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray register(JSONObject paramObject, Connection connection) throws SQLException {
        // Each item only finds or creates its enterprise. An enterprise that already exists is not
        // an error and adds no entry to the result.
        JSONArray jsAr = paramObject.getJSONArray("data");
        Iterator<Object> it = jsAr.iterator();
        JSONArray jsonArr = new JSONArray();
        while (it.hasNext()) {
            JSONObject jsOb = (JSONObject) it.next();
            String orgCode = jsOb.getString("orgCode");//企业代码
            String corName = jsOb.getString("corName");//企业名称
            String name = jsOb.getString("name");//联系人名称
            String phone = jsOb.getString("phone");//联系电话
            // A failed item is rolled back to this savepoint; the other items stay.
            Savepoint savepoint = connection.setSavepoint();
            // failed holds the result count from before this item, so a larger count after the try
            // means this item added a failure entry.
            int failed = jsonArr.size();
            try {
                queryCorNo(connection, orgCode, corName, name, phone);
            } catch (TranFailException e) {
                Trace.log("LifeComm", "-----企业注册失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("orgCode", orgCode);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (SQLException e) {
                Trace.log("LifeComm", "-----企业注册失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("orgCode", orgCode);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            }
            if (jsonArr.size() > failed) {
                // Undoes the item's enterprise and role rows if either insert had gone through,
                // while the earlier items keep theirs.
                connection.rollback(savepoint);
            }
        }
        return jsonArr;
    }

    /**
     * 还款类
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray repay(JSONObject paramObject, Connection connection) throws SQLException {
        // Each item must name a loan created earlier by loan. It adds a repayment row and moves
        // the requirement, relation and loan rows to their repaid states.
        JSONArray jsAr = paramObject.getJSONArray("data");
        Iterator<Object> it = jsAr.iterator();
        JSONArray jsonArr = new JSONArray();
        while (it.hasNext()) {
            JSONObject jsOb = (JSONObject) it.next();
            // SCFReqNo identifies the repayment itself and is stored as RL_GYLFLOWNO. SCFLoanNo
            // selects the loan being repaid.
            String SCFReqNo = jsOb.getString("SCFReqNo");//请求编号(供应链系统)
            String SCFLoanNo = jsOb.getString("SCFLoanNo");//放款编号(供应链系统)
            String orgCode = jsOb.getString("orgCode");//企业代码
            String corName = jsOb.getString("corName");//企业名称
            String financeId = jsOb.getString("financeId");//金融机构id
            String rlAmt = jsOb.getString("rlAmt");//还款金额
            String rlDate = jsOb.getString("rlDate");//还款日期
            String rlNo = jsOb.getString("rlNo");//还款编号(供应链系统)
            Savepoint savepoint = connection.setSavepoint();
            int failed = jsonArr.size();
            try {
                PreparedStatement queryRepay;
                ResultSet set;
                queryRepay = connection.prepareStatement(queryRepaySql);
                queryRepay.setString(1, SCFReqNo);
                set = queryRepay.executeQuery();
                // The item is a duplicate when a repay row already has RL_GYLFLOWNO equal to
                // SCFReqNo. The check runs before anything is written for the item.
                if (set.next()) {
                    //数据重复提交
                    throw new GENEConcurrentAccessException();
                }
                // User and enterprise are resolved, and created if missing, before the loan is
                // checked. They are rolled back with the item when it then fails with "放款不存在".
                String userId = queryUserId(connection, financeId);
                String corNo = queryCorNo(connection, orgCode, corName, "", "");
                PreparedStatement queryLoan;
                ResultSet rs;
                queryLoan = connection.prepareStatement(queryLoanSql);
                queryLoan.setString(1, SCFLoanNo);
                rs = queryLoan.executeQuery();
                // The loan row supplies the requirement number, the relation number and the loan
                // number, so repay cannot proceed without a row that loan wrote.
                if (rs.next()) {
                    String reqNo = rs.getString(1);//需求单号
                    String rcrFlowNo = rs.getString(2);//关联流水表流水号
                    String loanFlowNo = rs.getString(3);//放款表流水号
                    //执行插入还款操作
                    String repayFlowNo = String.valueOf(idWorker.nextId());
                    PreparedStatement insRepay;
                    insRepay = connection.prepareStatement(insertRepaySql);
                    // The repayment links to the loan by its number, and to the requirement and
                    // relation rows by the numbers read from the loan. Its user is the finance
                    // user resolved above.
                    insRepay.setString(1, repayFlowNo);
                    insRepay.setString(2, loanFlowNo);
                    insRepay.setString(3, reqNo);
                    insRepay.setString(4, financeId);
                    insRepay.setString(5, userId);//需求管理员id
                    insRepay.setString(6, rlDate);
                    insRepay.setString(7, rlAmt);
                    insRepay.setString(8, corNo);
                    insRepay.setString(9, corName);
                    insRepay.setString(10, rcrFlowNo);
                    insRepay.setString(11, rlNo);
                    insRepay.setString(12, SCFReqNo);
                    insRepay.executeUpdate();

                    PreparedStatement updateReq;
                    updateReq = connection.prepareStatement(updateReqSql);
                    // Requirement state 60, relation state 6 with operation 60, and the loan's
                    // fixed states are written together inside the item's savepoint.
                    updateReq.setString(1, "60");
                    updateReq.setString(2, reqNo);
                    updateReq.executeUpdate();

                    PreparedStatement updateRel;
                    updateRel = connection.prepareStatement(updateRelSql);
                    updateRel.setString(1, "6");
                    updateRel.setString(2, "60");
                    updateRel.setString(3, rcrFlowNo);
                    updateRel.executeUpdate();

                    PreparedStatement updateLoan;
                    updateLoan = connection.prepareStatement(updateLoanSql);
                    updateLoan.setString(1, loanFlowNo);
                    updateLoan.executeUpdate();

                    // The flow row repeats the new state codes, 6, 60 and 60, and carries the
                    // relation number so it joins the rows above.
                    PreparedStatement insFlow = connection.prepareStatement(insertFlowSql);
                    String rofFlowNo = String.valueOf(idWorker.nextId());
                    insFlow.setString(1, rofFlowNo);
                    insFlow.setString(2, reqNo);
                    insFlow.setString(3, corNo);
                    insFlow.setString(4, corName);
                    insFlow.setString(5, orgCode);
                    insFlow.setString(6, "2");
                    insFlow.setString(7, financeId);
                    insFlow.setString(8, userId);
                    insFlow.setString(9, "需求管理员");
                    insFlow.setString(10, "6");
                    insFlow.setString(11, "60");
                    insFlow.setString(12, "60");
                    insFlow.setString(13, rcrFlowNo);
                    insFlow.executeUpdate();
                    System.out.println(insFlow);
                } else {
                    //放款不存在不允许还款
                    throw new GENEAccessException();
                }

            } catch (TranFailException e) {
                Trace.log("LifeComm", "-----还款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (SQLException e) {
                Trace.log("LifeComm", "-----还款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEAccessException e) {
                // Only the two GENE exceptions add an errorMSG. TranFailException and SQLException
                // entries carry just the two numbers.
                Trace.log("LifeComm", "-----还款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonOb.put("errorMSG", "放款不存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEConcurrentAccessException e) {
                Trace.log("LifeComm", "-----还款重复提交-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonOb.put("errorMSG", "还款已存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            }
            if (jsonArr.size() > failed) {
                connection.rollback(savepoint);
            }
        }
        return jsonArr;
    }

    /**
     * 放款类
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray loan(JSONObject paramObject, Connection connection) throws SQLException {
        // Each item needs a requirement published by pubReq and a credit written by credit for the
        // same SCFReqNo. It adds a loan row and moves the requirement and relation rows on.
        JSONArray jsAr = paramObject.getJSONArray("data");
        Iterator<Object> it = jsAr.iterator();
        JSONArray jsonArr = new JSONArray();
        while (it.hasNext()) {
            JSONObject jsOb = (JSONObject) it.next();
            String SCFReqNo = jsOb.getString("SCFReqNo");//请求编号(供应链系统)
            String SCFLoanNo = jsOb.getString("SCFLoanNo");//放款编号(供应链系统)
            String orgCode = jsOb.getString("orgCode");//企业代码
            String corName = jsOb.getString("corName");//企业名称
            String financeId = jsOb.getString("financeId");//金融机构id
            String loaStartDate = jsOb.getString("loaStartDate");//贷款开始日期
            String loaEndDate = jsOb.getString("loaEndDate");//贷款结束日期
            String loaBeginRate = jsOb.getString("loaBeginRate");//执行利率
            String loaAmt = jsOb.getString("loaAmt");//贷款总额
            String loaLimit = jsOb.getString("loaLimit");//贷款期限
            Savepoint savepoint = connection.setSavepoint();
            int failed = jsonArr.size();
            try {
                PreparedStatement queryLoan;
                ResultSet set;
                queryLoan = connection.prepareStatement(queryLoanSql);
                queryLoan.setString(1, SCFLoanNo);
                set = queryLoan.executeQuery();
                // The duplicate test uses SCFLoanNo, so several loans under one requirement are
                // accepted as long as their loan numbers differ.
                if (set.next()) {
                    //数据重复提交
                    throw new GENEConcurrentAccessException();
                }
                PreparedStatement queryReq;
                ResultSet rs;
                queryReq = connection.prepareStatement(queryReqSql);
                queryReq.setString(1, SCFReqNo);
                rs = queryReq.executeQuery();
                // The requirement is checked before the user and enterprise are resolved, so an
                // item whose requirement is missing creates nothing.
                if (rs.next()) {
                    String reqNo = rs.getString(1);//需求单号
                    String userId = queryUserId(connection, financeId);
                    String corNo = queryCorNo(connection, orgCode, corName, "", "");
                    PreparedStatement queryCre;
                    ResultSet creRs;
                    queryCre = connection.prepareStatement(queryCreSql);
                    queryCre.setString(1, SCFReqNo);
                    creRs = queryCre.executeQuery();
                    // The credit row supplies the credit number, its amount and the relation
                    // number that credit generated, which ties the loan to that credit's relation
                    // row.
                    if (creRs.next()) {
                        String creFlowNo = creRs.getString(1);//客户授信流水号
                        String creAmt = creRs.getString(2);//授信额度
                        String rcrFlowNo = creRs.getString(3);//关联流水表流水号
                        //执行插入放款操作
                        String loanFlowNo = String.valueOf(idWorker.nextId());
                        PreparedStatement insLoan;
                        insLoan = connection.prepareStatement(insertLoanSql);
                        insLoan.setString(1, loanFlowNo);
                        insLoan.setString(2, reqNo);
                        insLoan.setString(3, financeId);
                        insLoan.setString(4, userId);//需求管理员id
                        insLoan.setString(5, loaAmt);
                        insLoan.setString(6, loaLimit);
                        insLoan.setString(7, loaStartDate);
                        insLoan.setString(8, loaEndDate);
                        // Both rate columns receive loaBeginRate.
                        insLoan.setString(9, loaBeginRate);
                        insLoan.setString(10, loaBeginRate);
                        // LOA_REDITAMT is filled from the credit amount stored by credit, not from
                        // the request.
                        insLoan.setString(11, creAmt);
                        insLoan.setString(12, "2");
                        insLoan.setString(13, corNo);
                        insLoan.setString(14, corName);
                        insLoan.setString(15, "1");
                        insLoan.setString(16, "0");
                        insLoan.setString(17, "1");
                        insLoan.setString(18, creFlowNo);
                        insLoan.setString(19, rcrFlowNo);
                        insLoan.setString(20, SCFLoanNo);
                        insLoan.executeUpdate();
                        System.out.println(insLoan);

                        PreparedStatement updateReq;
                        updateReq = connection.prepareStatement(updateReqSql);
                        // Requirement state 40 and relation codes 4 and 41. The flow row below
                        // repeats them in the order 4, 41, 40.
                        updateReq.setString(1, "40");
                        updateReq.setString(2, reqNo);
                        updateReq.executeUpdate();

                        PreparedStatement updateRel;
                        updateRel = connection.prepareStatement(updateRelSql);
                        updateRel.setString(1, "4");
                        updateRel.setString(2, "41");
                        updateRel.setString(3, rcrFlowNo);
                        updateRel.executeUpdate();

                        PreparedStatement insFlow = connection.prepareStatement(insertFlowSql);
                        String rofFlowNo = String.valueOf(idWorker.nextId());
                        insFlow.setString(1, rofFlowNo);
                        insFlow.setString(2, reqNo);
                        insFlow.setString(3, corNo);
                        insFlow.setString(4, corName);
                        insFlow.setString(5, orgCode);
                        insFlow.setString(6, "2");
                        insFlow.setString(7, financeId);
                        insFlow.setString(8, userId);
                        insFlow.setString(9, "需求管理员");
                        insFlow.setString(10, "4");
                        insFlow.setString(11, "41");
                        insFlow.setString(12, "40");
                        insFlow.setString(13, rcrFlowNo);
                        insFlow.executeUpdate();
                        System.out.println(insFlow);
                    } else {
                        //该需求没有授信不允许放款
                        throw new GENEAccessException();
                    }
                } else {
                    //该需求不存在不允许放款
                    throw new GENEAccessException();
                }
            } catch (TranFailException e) {
                Trace.log("LifeComm", "-----放款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (SQLException e) {
                Trace.log("LifeComm", "-----放款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEAccessException e) {
                // A missing requirement and a missing credit both end here with the same message,
                // so the reply does not tell them apart.
                Trace.log("LifeComm", "-----放款失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonOb.put("errorMSG", "需求或授信不存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEConcurrentAccessException e) {
                Trace.log("LifeComm", "-----放款重复提交-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("SCFLoanNo", SCFLoanNo);
                jsonOb.put("errorMSG", "放款已存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            }
            if (jsonArr.size() > failed) {
                connection.rollback(savepoint);
            }
        }
        return jsonArr;
    }

    /**
     * 授信反馈单
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray credit(JSONObject paramObject, Connection connection) throws SQLException {
        // Each item needs a requirement published by pubReq for the same SCFReqNo. It creates the
        // relation, examine, credit and credit-group rows, advances the requirement, and logs four
        // flow steps.
        JSONArray jsAr = paramObject.getJSONArray("data");
        Iterator<Object> it = jsAr.iterator();
        JSONArray jsonArr = new JSONArray();
        while (it.hasNext()) {
            JSONObject jsOb = (JSONObject) it.next();
            String SCFReqNo = jsOb.getString("SCFReqNo");//请求编号(供应链系统)
            String creditNo = jsOb.getString("creditNo");//授信单号
            String orgCode = jsOb.getString("orgCode");//企业代码
            String corName = jsOb.getString("corName");//企业名称
            String financeId = jsOb.getString("financeId");//金融机构id
            String dealUser = jsOb.getString("dealUser");//业务办理人
            String userPhone = jsOb.getString("userPhone");//手机号
            String creditAmt = jsOb.getString("creditAmt");//授信金额
            String creditStartDate = jsOb.getString("creditStartDate");//开始日期
            String creditEndDate = jsOb.getString("creditEndDate");//到期日期
            String guaType = jsOb.getString("guaType");//担保方式
            Savepoint savepoint = connection.setSavepoint();
            int failed = jsonArr.size();
            try {
                // User and product are resolved, and created if missing, before the duplicate
                // check. They are rolled back with the item when it is rejected as a duplicate.
                String userId = queryUserId(connection, financeId);
                String productId = queryPro(connection, financeId);
                PreparedStatement queryCre;
                ResultSet set;
                queryCre = connection.prepareStatement(queryCreSql);
                queryCre.setString(1, SCFReqNo);
                set = queryCre.executeQuery();
                if (set.next()) {
                    //数据重复提交
                    throw new GENEConcurrentAccessException();
                }
                PreparedStatement queryReq;
                ResultSet rs;
                queryReq = connection.prepareStatement(queryReqSql);
                queryReq.setString(1, SCFReqNo);
                rs = queryReq.executeQuery();
                if (rs.next()) {
                    String reqNo = rs.getString(1);//需求单号
                    // The relation number generated here is stored in the credit row as
                    // CRE_REQBRANCHFLOWNO, which loan later reads back through queryCreSql.
                    String rcrFlowNo = String.valueOf(idWorker.nextId());
                    //生成关联明细表数据
                    PreparedStatement insRel;
                    insRel = connection.prepareStatement(insertRelSql);
                    insRel.setString(1, rcrFlowNo);
                    insRel.setString(2, reqNo);
                    insRel.setString(3, financeId);
                    insRel.setString(4, userId);
                    insRel.setString(5, "3");
                    insRel.setString(6, "30");
                    insRel.executeUpdate();
                    System.out.println(insRel);
                    //生成审批表数据
                    String freFlowNo = String.valueOf(idWorker.nextId());
                    PreparedStatement insExa;
                    insExa = connection.prepareStatement(insertExamSql);
                    insExa.setString(1, freFlowNo);
                    // The examine row links the relation row to the product found or created by
                    // queryPro.
                    insExa.setString(2, rcrFlowNo);
                    insExa.setString(3, reqNo);
                    insExa.setString(4, financeId);
                    insExa.setString(5, userId);
                    insExa.setString(6, productId);
                    insExa.executeUpdate();
                    System.out.println(insExa);

                    //生成授信表数据
                    String corNo = queryCorNo(connection, orgCode, corName, "", "");

                    String creFlowNo = String.valueOf(idWorker.nextId());
                    PreparedStatement insCred;
                    insCred = connection.prepareStatement(insertCreditSql);
                    insCred.setString(1, creFlowNo);
                    insCred.setString(2, rcrFlowNo);
                    insCred.setString(3, reqNo);
                    insCred.setString(4, financeId);
                    insCred.setString(5, userId);
                    insCred.setString(6, creditStartDate);
                    insCred.setString(7, creditEndDate);
                    insCred.setString(8, corNo);
                    insCred.setString(9, corName);
                    insCred.setString(10, dealUser);
                    insCred.setString(11, "30");
                    insCred.setString(12, creditNo);
                    insCred.setString(13, creditAmt);
                    insCred.setString(14, userPhone);
                    // Storing SCFReqNo in CRE_GYLREQNO is what makes the duplicate check above
                    // reject the same number on a later request.
                    insCred.setString(15, SCFReqNo);
                    insCred.executeUpdate();
                    System.out.println(insCred);
                    //生成授信组数据
                    PreparedStatement insGroup;
                    insGroup = connection.prepareStatement(insertCreditGroupSql);
                    insGroup.setString(1, creFlowNo);
                    insGroup.setString(2, reqNo);
                    insGroup.setString(3, creditAmt);
                    insGroup.setString(4, financeId);
                    // The group number is fixed at 1, and loan writes the same 1 into LOA_GROUPNO.
                    insGroup.setString(5, "1");
                    insGroup.setString(6, guaType);
                    insGroup.executeUpdate();
                    System.out.println(insGroup);
                    //更新需求状态
                    PreparedStatement updateReq;
                    updateReq = connection.prepareStatement(updateReqSql);
                    updateReq.setString(1, "30");
                    updateReq.setString(2, reqNo);
                    updateReq.executeUpdate();
                    //更新流水表
                    PreparedStatement updateRel;
                    updateRel = connection.prepareStatement(updateRelSql);
                    // Sets the relation row to the same two codes it was inserted with.
                    updateRel.setString(1, "3");
                    updateRel.setString(2, "30");
                    updateRel.setString(3, rcrFlowNo);
                    updateRel.executeUpdate();
                    //插入操作流水
                    PreparedStatement insFlow = connection.prepareStatement(insertFlowSql);
                    String rofFlowNo = String.valueOf(idWorker.nextId());
                    insFlow.setString(1, rofFlowNo);
                    insFlow.setString(2, reqNo);
                    insFlow.setString(3, corNo);
                    insFlow.setString(4, corName);
                    insFlow.setString(5, orgCode);
                    insFlow.setString(6, "2");
                    insFlow.setString(7, financeId);
                    insFlow.setString(8, userId);
                    insFlow.setString(9, "需求管理员");
                    insFlow.setString(10, "1");
                    insFlow.setString(11, "10");
                    insFlow.setString(12, "10");
                    insFlow.setString(13, rcrFlowNo);
                    insFlow.executeUpdate();
                    System.out.println(insFlow);
                    // Each repeat takes a new number, so the four rows stay distinct.
                    rofFlowNo = String.valueOf(idWorker.nextId());
                    insFlow.setString(1, rofFlowNo);
                    insFlow.setString(10, "2");
                    insFlow.setString(11, "20");
                    insFlow.setString(12, "20");
                    insFlow.executeUpdate();
                    System.out.println(insFlow);
                    rofFlowNo = String.valueOf(idWorker.nextId());
                    insFlow.setString(1, rofFlowNo);
                    insFlow.setString(10, "2");
                    insFlow.setString(11, "21");
                    insFlow.setString(12, "20");
                    insFlow.executeUpdate();
                    System.out.println(insFlow);
                    rofFlowNo = String.valueOf(idWorker.nextId());
                    insFlow.setString(1, rofFlowNo);
                    insFlow.setString(10, "3");
                    insFlow.setString(11, "30");
                    insFlow.setString(12, "30");
                    insFlow.executeUpdate();
                    System.out.println(insFlow);
                } else {
                    // No requirement has this SCFReqNo. The item is reported as 需求不存在, and the
                    // user and product created above are undone with it.
                    throw new GENEAccessException();
                }
            } catch (TranFailException e) {
                Trace.log("LifeComm", "-----授信失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (SQLException e) {
                Trace.log("LifeComm", "-----授信失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEAccessException e) {
                Trace.log("LifeComm", "-----授信失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("errorMSG", "需求不存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEConcurrentAccessException e) {
                Trace.log("LifeComm", "-----授信重复提交-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("errorMSG", "授信已存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            }
            if (jsonArr.size() > failed) {
                connection.rollback(savepoint);
            }
        }
        return jsonArr;
    }

    /**
     * 发布需求
     *
     * @param paramObject
     * @param connection
     * @return
     */
    private JSONArray pubReq(JSONObject paramObject, Connection connection) throws SQLException {
        // Each item becomes a new requirement for its enterprise, with a link row per selected
        // finance institution and one publication flow row. An SCFReqNo that is already stored is
        // rejected.
        JSONArray jsAr = paramObject.getJSONArray("data");
        Iterator<Object> it = jsAr.iterator();
        JSONArray jsonArr = new JSONArray();
        while (it.hasNext()) {
            JSONObject jsOb = (JSONObject) it.next();
            // getString throws JSONException when a key is missing, and no handler catches it per
            // item. The whole request then ends as "数据格式错误", and rows from earlier items are
            // rolled back. This applies to every handler.
            String SCFReqNo = jsOb.getString("SCFReqNo");//请求编号(供应链系统)
            String orgCode = jsOb.getString("orgCode");//企业代码
            String corName = jsOb.getString("corName");//企业名称
            String financeAmt = jsOb.getString("financeAmt");//融资金额
            String financeDeadLine = jsOb.getString("financeDeadLine");//融资期限
            String conName = jsOb.getString("conName");//企业联系人
            String conPhone = jsOb.getString("conPhone");//企业联系人电话
            String financePurpose = jsOb.getString("financePurpose");//融资目的
            String selectBranchValue = jsOb.getString("selectBranchValue");//以|分隔的金融机构id
            // split drops trailing empty pieces, so A|B| gives two ids. A value made only of
            // separators gives none, and an empty value gives one empty id.
            String[] branch = selectBranchValue.split("\\|");
            // These two values are read with get and bound with setObject into CRE_FINANCESTATION
            // and CRE_REMARK.
            Object msgContent = jsOb.get("msgContent");//消息内容
            Object msgRemark = jsOb.get("msgRemark");//备注
            String pubTime = jsOb.getString("pubTime");//发布日期
            String financeRate = jsOb.getString("financeRate");//融资利率
            String financeType = jsOb.getString("financeType");//融资类型
            java.util.Date now = new java.util.Date();//获取系统时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            Savepoint savepoint = connection.setSavepoint();
            int failed = jsonArr.size();
            try {

                PreparedStatement queryReq;
                ResultSet set;
                queryReq = connection.prepareStatement(queryReqSql);
                queryReq.setString(1, SCFReqNo);
                set = queryReq.executeQuery();
                if (set.next()) {
                    //数据重复提交
                    throw new GENEConcurrentAccessException();
                }
                //查询或创建核心企业信息
                String corNo = queryCorNo(connection, orgCode, corName, "", "");
                //生成核心企业融资需求
                String reqNo = LifeDBAccess.getSequenceNo(connection, "reqNo");
                // The number is the current date as yyMMdd, since substring(2) drops the century
                // digits, plus the reqNo sequence padded to four digits. Sequence value 7 gives
                // the six date digits followed by 0007. Values above 9999 make the number longer.
                reqNo = sdf.format(now).substring(2) + String.format("%04d", Integer.parseInt(reqNo));
                PreparedStatement insReq;
                insReq = connection.prepareStatement(insertReqSql);
                insReq.setString(1, reqNo);
                insReq.setString(2, corNo);
                insReq.setString(3, financeAmt);
                insReq.setString(4, financeDeadLine);
                // The flag is 1 whenever branch has a piece, which by the split rules covers every
                // value except one made only of separators.
                insReq.setString(5, branch.length > 0 ? "1" : "0");//是否定向
                insReq.setString(6, financePurpose);
                insReq.setObject(7, msgContent);
                insReq.setObject(8, msgRemark);
                insReq.setString(9, conName);
                insReq.setString(10, conPhone);
                insReq.setString(11, SCFReqNo);
                insReq.setString(12, pubTime);
                insReq.setString(13, financeRate);
                insReq.setString(14, financeRate);
                // financeType is stored in CRE_GUATYPE.
                insReq.setString(15, financeType);
                insReq.executeUpdate();
                System.out.println(insReq);
                if (branch.length > 0) {
                    // Every piece, including an empty one, is inserted, and a repeated id is
                    // inserted once for each time it appears.
                    for (String financeId : branch) {
                        PreparedStatement insFin;
                        insFin = connection.prepareStatement(insertFinSql);
                        insFin.setString(1, reqNo);
                        insFin.setString(2, financeId);
                        insFin.executeUpdate();
                    }
                }
                //插入核心企业流水信息
                PreparedStatement insReqFlow = connection.prepareStatement(insertReqFlowSql);
                String flowNo = String.valueOf(idWorker.nextId());
                insReqFlow.setString(1, flowNo);
                insReqFlow.setString(2, reqNo);
                insReqFlow.setString(3, corNo);
                insReqFlow.setString(4, corName);
                insReqFlow.setString(5, orgCode);
                // Organisation type 3 and requirement state 01, the same state the requirement row
                // is inserted with. pubTime is used as the operation time.
                insReqFlow.setString(6, "3");
                insReqFlow.setString(7, "01");
                insReqFlow.setString(8, pubTime);
                insReqFlow.executeUpdate();
                System.out.println(insReqFlow);
            } catch (TranFailException e) {
                Trace.log("LifeComm", "-----发布需求失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (SQLException e) {
                Trace.log("LifeComm", "-----发布需求失败-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonArr.add(jsonOb);
                e.printStackTrace();
            } catch (GENEConcurrentAccessException e) {
                Trace.log("LifeComm", "-----需求重复提交-----");
                JSONObject jsonOb = new JSONObject();
                jsonOb.put("SCFReqNo", SCFReqNo);
                jsonOb.put("errorMSG", "需求已存在");
                jsonArr.add(jsonOb);
                e.printStackTrace();
            }
            if (jsonArr.size() > failed) {
                // Undoes the enterprise, requirement, link and flow rows that the failed item
                // managed to write.
                connection.rollback(savepoint);
            }
        }
        return jsonArr;
    }

    /**
     * Get请求数据接口
     *
     * @param req  请求
     * @param resp 响应
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET requests are handled exactly like POST, including reading and decrypting the request
        // body.
        doPost(req, resp);
    }

    /**
     * 将汉字转换为全拼
     *
     * @param chinese
     * @return
     */
    public String changeToPY(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Surrounding whitespace is trimmed first, and each remaining character is then handled on
        // its own.
        char[] input = chinese.trim().toCharArray();
        String output = "";
        try {
            for (int i = 0; i < input.length; i++) {
                // Only characters from U+4E00 to U+9FA5 are converted. Letters, digits and
                // punctuation are copied unchanged, so 中A becomes zhongA.
                if (java.lang.Character.toString(input[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            input[i], format);
                    // A character with several readings takes the first one: lowercase, without
                    // tone, with ü written as v.
                    output += temp[0];
                } else
                    output += java.lang.Character.toString(input[i]);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error the characters converted so far are returned.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 计算相差月份
     *
     * @param dateStr1
     * @param dateStr2
     * @return
     * @throws ParseException
     */
    public Long calMonth(String dateStr1, String dateStr2)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date1 = format.parse(dateStr1);
        Date date2 = format.parse(dateStr2);
        // Both dates are parsed as midnight in the default time zone. The millisecond difference
        // is divided by 2.592E9, the milliseconds in 30 days: dates 45 days apart give 1.5,
        // rounded to 2, and dateStr2 earlier than dateStr1 gives a negative count.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        long time1 = calendar.getTimeInMillis();
        calendar.setTime(date2);
        long time2 = calendar.getTimeInMillis();
        // 按每月30天计算并四舍五入
        return Math.round((time2 - time1) / 2.592E9);
    }

    public static void main(String[] args) {

    }

}
