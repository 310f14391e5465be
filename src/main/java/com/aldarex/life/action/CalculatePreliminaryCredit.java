/*
 * Computes a preliminary credit trial for one company: a loan amount, term and rate, each from a
 * configured formula evaluated as JavaScript. execute loads the company's figures into a variable
 * map, then loads formula configurations of several levels, chosen by role and by whether a branch
 * and product were given. Each loader copies the variable map, adds qualification,
 * emerging-industry and rating values through addExpression, and files the copy under the
 * formula's design type in expressionMap. A calculator picks the most specific formula for each
 * design type, substitutes variables with convert and evaluates them with calculateExpressValue;
 * execute then writes the results by position into the fields named by setOutputFields.
 */
package com.aldarex.life.action;

import com.ibm.icu.math.BigDecimal;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * <p><b>Title 初步授信试算</b></p>
 */
public class CalculatePreliminaryCredit extends LifeJDBCAction {


    /** 字段输出分隔符 */
    private static final String FIELD_SEPERATOR = "||";
    /**
     * Type-1 formulas keyed by design type ("1" amount, "2" term, "3" rate, per the calculators'
     * comments). Because it is static, every instance shares it, and it holds whatever the latest
     * execute loaded in the default role branch. productCal and getProductCredit read it as their
     * last fallback, so it must be assigned before either runs; the else branch in execute does
     * that.
     */
    static Map<String, String> finanicalAllMap = null;
    static List<String> financialList = null;

    /**
     * Context field names in the order the results are written: the first name receives the
     * amount, the second the term, the third the rate. It stays null until setOutputFields is
     * called, and in that case execute refuses to run.
     */
    private List outputFields;
    // 查询数据
    private static final String QUERY_DATA = "SELECT PCI_CDSCOUNT,PCI_COMCOUNT,PCI_SOCCOUNT,PCI_REGCAP,PCI_ASSCOUNT,PCI_EQUCOUNT," +
			"PCI_DEBCOUNT,PCI_BUSCOUNT,PCI_PROCOUNT,PCI_LIACOUNT,PCI_ATPCOUNT,PCI_ASFCOUNT,PCI_AFGCOUNT," +
			"ccs.cl,ccs.cl1 FROM FSP_COR_INF_SZYQ fci " +
            "LEFT JOIN credit_corinf_snap ccs ON ccs.FCI_CORNO = fci.FCI_CORNO " +
			"WHERE fci.FCI_CORNO =?";
    //查询最新一年的财务数据
    private static final String QUERY_OTHER_DATA ="SELECT " +
			"t.FID_TOTALACCESTS," +
			"t.FID_PAIDINCAPITAL," +
			"t.FID_OPERATINGINCOME," +
			"t.FID_NETPROFITS " +
			"FROM (" +
			"SELECT FCI_CORNO,FID_TOTALACCESTS,FID_PAIDINCAPITAL,FID_OPERATINGINCOME,FID_NETPROFITS,FID_YEAR,FID_STT FROM fsp_cor_inf_szyq LEFT JOIN data_import_details_financialdata ON PCI_ORGCODE = FID_ORGCODE " +
			"UNION ALL " +
			"SELECT FCI_CORNO,FID_TOTALACCESTS,FID_PAIDINCAPITAL,FID_OPERATINGINCOME,FID_NETPROFITS,FID_YEAR,FID_STT FROM fsp_cor_inf_szyq LEFT JOIN data_import_details_financialdata ON PCI_ORGCODE != FID_ORGCODE AND PCI_ORGANCODEEP = FID_ORGANCODEEP " +
			"UNION ALL " +
			"SELECT FCI_CORNO,FID_TOTALACCESTS,FID_PAIDINCAPITAL,FID_OPERATINGINCOME,FID_NETPROFITS,FID_YEAR,FID_STT FROM fsp_cor_inf_szyq LEFT JOIN data_import_details_financialdata ON PCI_ORGCODE != FID_ORGCODE AND PCI_ORGANCODEEP != FID_ORGANCODEEP AND PCI_NAMECN = FID_CORNAME" +
			")t " +
			"WHERE t.FCI_CORNO=? AND t.FID_STT='0' " +
			"ORDER BY t.FID_YEAR DESC " +
			"LIMIT 1";
    //按金融机构查询公式配置(类型6)
	private static final String QUARY_BANK_ALL = "SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY='1' " +
			"AND CDA_TYPE ='6' " +
			"AND CDA_FINANCEID =? " +
			"GROUP BY CDA_DESIGNTYPE ";
    //按金融机构和产品查询公式配置(类型7)
	private static final String QUARY_BANK="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY='1' " +
			"AND CDA_TYPE ='7' " +
			"AND CDA_FINANCEID =? " +
			"AND CDA_PROFLOWNO =? " +
			"GROUP BY CDA_DESIGNTYPE ";
    //查询所有出口公式配置(类型4)
	private static final String QUERY_EXPORT_ALL="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY = '1' AND CDA_TYPE ='4' " +
			"GROUP BY CDA_DESIGNTYPE";
    //按金融机构和产品查询出口公式配置(类型5)
	private static final String QUERY_EXPORT="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY = '1' AND CDA_TYPE ='5' " +
			"AND CDA_FINANCEID =? " +
			"AND CDA_PROFLOWNO =? " +
			"GROUP BY CDA_DESIGNTYPE";
    //查询所有公式配置(类型1)
	private static final String QUERY_FINANICAL_ALL="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY = '1' AND CDA_TYPE ='1' " +
			"GROUP BY CDA_DESIGNTYPE";
    //查询所有公式配置(类型2)
	private static final String QUERY_FINANICAL="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY = '1' AND CDA_TYPE ='2' " +
			"GROUP BY CDA_DESIGNTYPE";
    //按金融机构和产品查询公式配置(类型3)
	private static final String QUERY_PRODUCT="SELECT CDA_DESIGNTYPE,CDA_DESIGNFORMULAS,CDA_FLOWNO FROM engine_credit_decision_apppar " +
			"WHERE CDA_ISPUTAWAY = '1' AND CDA_TYPE ='3' " +
			"AND CDA_FINANCEID =? " +
			"AND CDA_PROFLOWNO =? " +
			"GROUP BY CDA_DESIGNTYPE";
    //查询客户信用定级结果
	private static final String QUERY_RATING="SELECT scoreinfo_rating FROM credit_score " +
			"WHERE cs_corNo=?";
    //查询企业资质类型
	private static final String QUERY_QUELIFICATIONTYPE="SELECT CMA_QUELIFICATIONTYPE " +
			"FROM (" +
			"SELECT CMA_QUELIFICATIONTYPE,CMA_STT,CMA_QUELIFICATIONSTT,FCI_CORNO FROM fsp_cor_inf_szyq  INNER JOIN data_import_details_corcmaf ON PCI_ORGCODE = CMA_ORGCODE " +
            "UNION ALL " +
            "SELECT CMA_QUELIFICATIONTYPE,CMA_STT,CMA_QUELIFICATIONSTT,FCI_CORNO FROM fsp_cor_inf_szyq  INNER JOIN data_import_details_corcmaf ON PCI_ORGCODE != CMA_ORGCODE AND PCI_ORGANCODEEP = CMA_ORGANCODEEP " +
            "UNION ALL " +
            "SELECT CMA_QUELIFICATIONTYPE,CMA_STT,CMA_QUELIFICATIONSTT,FCI_CORNO FROM fsp_cor_inf_szyq  INNER JOIN data_import_details_corcmaf ON PCI_ORGCODE != CMA_ORGCODE AND PCI_ORGANCODEEP != CMA_ORGANCODEEP AND PCI_NAMECN = CMA_CORNAME "+
			") t " +
			"WHERE t.CMA_STT='0' AND t.CMA_QUELIFICATIONSTT='0' AND t.FCI_CORNO=?";
    //查询是否属于新兴产业
	private static final String QUERY_EMERGINGINDUSTRY="SELECT FCBI_EMERGINGINDUSTRY FROM " +
			"(SELECT FCBI_EMERGINGINDUSTRY,FCI_CORNO FROM fsp_cor_inf_szyq LEFT JOIN fsp_cor_base_info ON PCI_ORGCODE = FCBI_ORGCODE " +
            "UNION ALL " +
            "SELECT FCBI_EMERGINGINDUSTRY,FCI_CORNO FROM fsp_cor_inf_szyq  LEFT JOIN fsp_cor_base_info ON PCI_ORGCODE != FCBI_ORGCODE AND PCI_ORGANCODEEP = FCBI_ORGANCODEEP " +
            "UNION ALL " +
            "SELECT FCBI_EMERGINGINDUSTRY,FCI_CORNO FROM fsp_cor_inf_szyq LEFT JOIN fsp_cor_base_info ON PCI_ORGCODE != FCBI_ORGCODE AND PCI_ORGANCODEEP != FCBI_ORGANCODEEP AND PCI_NAMECN = FCBI_CORNAME"+
			") t " +
			"WHERE t.FCI_CORNO=? and FCBI_EMERGINGINDUSTRY is not null";
    //根据公式流水号和类型查询表达式
	private static final String QUERY_EXPRESSION="SELECT GROUP_CONCAT(CDE_NAME),GROUP_CONCAT(CDE_CODE),GROUP_CONCAT(CDE_VALUE),CDE_ALIAS FROM engine_credit_decision_expression " +
			"WHERE CDE_CDAFLOWNO=? and CDE_TYPE=? GROUP BY CDE_ALIAS ";

    /**
     * Flow number of the product-level configuration row being processed. While it is empty, the
     * cal helpers look up expressions under curNo instead. execute resets it so that one call's
     * product does not carry into the next.
     */
    private String proNo = "";//产品编号
    /**
     * Flow number of the current non-product configuration row, set by getCompetentBankCommon and
     * getBankCommon just before they call addExpression.
     */
    private String curNo = "";
    //存储表达式成果值
    private Map expressionMap = new HashMap();
    /**
     * Single-element list holding the company number. execute sets it, and the loaders bind it as
     * the parameter of the qualification, emerging-industry and rating queries.
     */
    private List<String> companyNoList;

    /**
     * Returns "0" on success. Any failure is logged, stored in the context under "GENEException"
     * as a TranFailException and rethrown.
     */
    public String execute(Context context) throws GENEException {
        String returnMessage = "0";
        // outputFields is set only by setOutputFields; without it there would be nowhere to put
        // the results.
        if(outputFields==null||"".equals(outputFields)){
            throw new TranFailException("存储输出结果的数据域名称不能为空");
        }
        String productFlowNo =(String)context.getDataValue("productFlowNo");
        String companyNo =(String)context.getDataValue("companyNo");//客户编号
        String financeBranchNo =(String)context.getDataValue("financeBranchNo");//金融机构编号
        String roleId =(String)context.getDataValue("roleId");
        // These instance fields carry state between helper calls, so they are reset here.
        // Otherwise a second execute on the same instance would reuse the previous product flow
        // number and expression maps.
        proNo= "";//产品编号
        curNo = "";
        //存储表达式成果值
        expressionMap = new HashMap();

        Connection con = null;
        try {
            con = LifeDBAccess.getConnection(getDataSource());
            //存放界面显示的字段值
            List resultList = null;
            // The loaders read the field rather than a parameter, so it must be assigned before
            // any of them runs.
            List<String> companyNoList=new ArrayList<String>();
            companyNoList.add(companyNo);
            this.companyNoList=companyNoList;
            //查询数据 基础数据
            List dataList = LifeDBAccess.querySingleResult(con, QUERY_DATA, companyNoList, 15);
            //查询数据 其他数据
            List dataOtherList = LifeDBAccess.querySingleResult(con, QUERY_OTHER_DATA, companyNoList, 4);
            // Appending keeps the base figures at positions 0 to 14 and the financial figures at
            // 15 to 18, which is the layout getDataMap reads by position.
            dataList.addAll(dataOtherList);
            Map<String,String> dataMap = getDataMap(dataList); //表达式中的字段名称 盛放其CODE
            // Roles 000001 and 000009 use type-2 general and type-3 product formulas, role 000010
            // uses types 4 and 5, and any other role uses type 1, plus types 6 and 7 when a branch
            // or product is given. In each branch the general loader runs first. getProductExp
            // sets proNo, which would redirect the general configurations' expression lookups, and
            // its expressionMap entries must overwrite the general ones for the same design type.
            if("000001".equals(roleId)||"000009".equals(roleId)){
                Map<String,String> centreAllMap = getCompetentBankCommon(con,QUERY_FINANICAL,dataMap);
                Map<String,String> centreProMap = getProductExp(con,QUERY_PRODUCT,financeBranchNo,productFlowNo,dataMap);
                resultList = centre(expressionMap,centreProMap,centreAllMap);
            }else if("000010".equals(roleId)){
                Map<String,String> exportAllMap = getCompetentBankCommon(con,QUERY_EXPORT_ALL,dataMap);
                Map<String,String> exportProMap = getProductExp(con,QUERY_EXPORT,financeBranchNo,productFlowNo,dataMap);
                resultList = exportCal(expressionMap,exportProMap,exportAllMap);
            }else{
                // Stored in the static field because productCal and getProductCredit read it there
                // rather than taking it as a parameter.
                finanicalAllMap = getCompetentBankCommon(con,QUERY_FINANICAL_ALL,dataMap);
                // The type-1 configuration decides alone only when both branch and product are
                // missing. If just one of them is present, the bank and product path still runs
                // and binds the missing value as given.
                if((financeBranchNo==null||"".equals(financeBranchNo))&&(productFlowNo==null||"".equals(productFlowNo))){
                    resultList = getProductCredit(expressionMap);
                }else{
                    //银行分值清单集合
                    Map<String,String> bankAllMap = new HashMap<String, String>();
                    Map<String,String> productMap = new HashMap<String, String>();//产品信息
                    bankAllMap = getBankCommon(con,QUARY_BANK_ALL,financeBranchNo,dataMap);
                    productMap = getProductExp(con, QUARY_BANK, financeBranchNo, productFlowNo, dataMap);
                    resultList = productCal(expressionMap,productMap,bankAllMap);
                }
            }
            // Results are copied by position, so output field i receives result i. With more field
            // names than results, get throws, and the handler below turns that into a
            // TranFailException.
            int dateSize = this.outputFields.size();
            for (int i = 0; i < dateSize; i++) {
                context.put((String) outputFields.get(i), resultList.get(i));
            }

        } catch (Exception gene) {
            // Every exception, including SQL and script failures that escaped the helpers, is
            // wrapped so callers see a single TranFailException type.
            TranFailException tfe = new TranFailException(gene);
            Trace.logError("LOAF", gene.getMessage(), gene);
            context.put("GENEException", tfe);
            throw tfe;
        } finally {
            // Runs on both success and failure, so the connection is returned even when the
            // wrapped exception is thrown.
            LifeDBAccess.releaseConnection(getDataSource(), con);
        }
        return returnMessage;
    }

    /**
     * Adds the scoring values for the qualification, emerging-industry and rating expressions to
     * dataMap, each under its expression alias, using the flow number chosen from proNo or curNo.
     * The order matters only when two aliases coincide: the later helper's value wins, so rating
     * overrides emerging industry, which overrides qualification.
     */
    private Map<String,String> addExpression(Connection con,Map<String,String> dataMap,List<String> listNumber){

        //资质等级
        dataMap = calQuelificationtype(con, dataMap, listNumber);
        //新兴产业
        dataMap = calEmergingindustry(con, dataMap, listNumber);
        //客户信用定级
        dataMap = calRating(con, dataMap, listNumber);
        return dataMap;
    }
    /**
     * 计算客户信用定级加分
     * @param con
     * @param dataMap
     * @return
     */
    private Map<String,String> calRating(Connection con,Map<String,String> dataMap,List<String> listNumber){
        String flowNo;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // A non-empty proNo means a product-level configuration is being processed, so its flow
        // number takes precedence over curNo's.
        if("".equals(proNo)){
            flowNo = curNo;
        }else{
            flowNo = proNo;
        }
        try{
            List recordList = LifeDBAccess.querySingleResult(con, QUERY_RATING, listNumber, 1);
            ps = con.prepareStatement(QUERY_EXPRESSION);
            ps.setString(1,flowNo);
            ps.setString(2, "14");
            rs = ps.executeQuery();
            while (rs.next()) {
                // The GROUP_CONCAT columns are split on commas and paired by position, which holds
                // only while no name or value itself contains a comma.
                String[] nameList = rs.getString(1).split(",");
                String[] valueList = rs.getString(3).split(",");
                String expression = rs.getString(4);

                //添加默认逻辑，如果没有读取定级数据则用1代替
                if(recordList.size()==0){
                    dataMap.put(expression,"1");
                    continue;
                }

                int i=0;
                for (; i < nameList.length; i++) {
                    // Matched against the names column, unlike the emerging-industry helper, which
                    // matches codes.
                    if(recordList.get(0).equals(nameList[i])){//公式名称
                        dataMap.put(expression, valueList[i]);//公式名称和值对应的
                        break;
                    }
                }

                //如果循环到最后一条还是找不到对应的值，则用默认值1
                if(i==nameList.length){
                    dataMap.put(expression,"1");
                }

            }
        }catch (Exception ex){
            Trace.logError("LOAF", ex.getMessage(), ex);
        }finally{
            LifeDBAccess.cleanResources(ps,rs);
        }
        return dataMap;
    }

    //新兴产业
    private Map<String,String> calEmergingindustry(Connection con,Map<String,String> dataMap,List<String> listNumber){
        String flowNo;
        PreparedStatement ps = null;
        ResultSet rs = null;
        if("".equals(proNo)){
            flowNo = curNo;
        }else{
            flowNo = proNo;
        }
        try{
            // The query keeps only rows with a non-null value, tried by organisation code, then
            // alternate code, then name. An empty list therefore means none of the three join
            // rules found a value.
            List recordList = LifeDBAccess.querySingleResult(con, QUERY_EMERGINGINDUSTRY, listNumber, 1);
            ps = con.prepareStatement(QUERY_EXPRESSION);
            ps.setString(1,flowNo);
            ps.setString(2, "7");
            rs = ps.executeQuery();
            while (rs.next()) {
                String[] codeList = rs.getString(2).split(",");
                String[] valueList = rs.getString(3).split(",");
                String expression = rs.getString(4);

                //添加默认逻辑，如果没有读取新兴产业数据则用1代替
                if(recordList.size()==0){
                    dataMap.put(expression,"1");
                    continue;
                }

                int i=0;
                for (; i < codeList.length; i++) {
                    if(recordList.get(0).equals(codeList[i])){
                        dataMap.put(expression, valueList[i]);//公式名称和值对应的
                        break;
                    }
                }

                //如果循环到最后一条还是找不到对应的值，则用默认值1
                if(i==codeList.length){
                    dataMap.put(expression,"1");
                }

            }
        }catch (Exception ex){
            Trace.logError("LOAF", ex.getMessage(), ex);
        }finally{
            LifeDBAccess.cleanResources(ps,rs);
        }
        return dataMap;
    }


    //企业资质等级
    private Map<String,String> calQuelificationtype(Connection con,Map<String,String> dataMap,List<String> listNumber){
        String flowNo;
        if("".equals(proNo)){
            flowNo = curNo;
        }else{
            flowNo = proNo;
        }
        List<List<String>> resultList;
        List<String> seqList = new ArrayList<String>();
        try{
            // A company can hold several qualifications, so all rows are fetched; the first column
            // of each row is one type.
            List<List> dataList = LifeDBAccess.queryMultipleResult(con, QUERY_QUELIFICATIONTYPE, listNumber, 1);
            // Parameters are bound in list order, flow number first and expression type second, to
            // match QUERY_EXPRESSION's placeholders. Four columns come back: names, codes, values
            // and alias.
            seqList.add(0,flowNo);
            seqList.add(1,"4");
            resultList = LifeDBAccess.queryMultipleResult(con, QUERY_EXPRESSION, seqList, 4);
            for (int j = 0; j < resultList.size(); j++) {
                String[] codeList = resultList.get(j).get(1).split(",");
                String[] valueList = resultList.get(j).get(2).split(",");
                String expression = resultList.get(j).get(3);

                int i=0;
                for (; i < codeList.length; i++) {
                    int z=0;
                    int size=dataList.size();

                    for (;z<size;z++){
                        if(dataList.get(z).get(0).equals(codeList[i])){
                            dataMap.put(expression, valueList[i]);//公式名称和值对应的
                            break;
                        }
                    }

                    // z stops short of size only when the inner loop broke on a match. This break
                    // then ends the search over codes too, which leaves i below codeList.length
                    // and skips the default.
                    if(z!=size){
                        break;
                    }

                }

                //添加默认逻辑，如果没有读取资质数据则用1代替
                if(i==codeList.length){
                    dataMap.put(expression,"1");
                }
            }
        }catch (Exception ex){
            Trace.logError("LOAF", ex.getMessage(), ex);
        }finally{
            LifeDBAccess.cleanResources(null,null);
        }
        return dataMap;
    }

    /**
     * 读取公式配置，并为每种公式类型计算表达式字段值
     * @param con
     * @param sql
     * @param dataMap
     * @return
     */

    private Map<String,String> getCompetentBankCommon(Connection con,String sql, Map<String,String> dataMap){

        PreparedStatement ps = null;
        ResultSet rs = null;
        // Maps each design type, as text, to its formula text; the calculators choose formulas
        // from this map.
        Map<String, String> rowData = new HashMap<String, String>();
        Map<String, String> mapNew;
        List<String> resultList = new ArrayList<String>();
        try {
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                mapNew = new HashMap<String, String>();
                // Each configuration gets its own copy of the base variables, so the alias values
                // added for one design type do not leak into another's map.
                mapNew.putAll(dataMap);

                // Read as an int and turned back into text, so a design type stored as 01 would
                // become the key "1" that the calculators look up.
                int key = rs.getInt(1);
                String value = rs.getString(2);
                rowData.put(key+"", value);
                // Must be set before addExpression, which reads curNo (while proNo is empty) to
                // find this configuration's expressions.
                curNo = rs.getString(3);
                mapNew = addExpression(con, mapNew, companyNoList);
                if(expressionMap.containsKey(key + "")){
                    expressionMap.remove(key+"");
                }
                // A later loader for the same design type replaces this entry; this is how
                // product-level variables supersede general ones.
                expressionMap.put(key+"",mapNew);
            }
        } catch (SQLException e) {
            Trace.logError("LOAF",e.getMessage(), e);
        }finally{
            LifeDBAccess.cleanResources(ps, rs);
        }
        return rowData;
    }


    /**
     * 读取指定金融机构的公式配置
     * @param con
     * @param sql
     * @param financeBranchNo
     * @param dataMap
     * @return
     */

    private Map<String,String> getBankCommon(Connection con,String sql, String financeBranchNo, Map<String,String> dataMap){

        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> rowData = new HashMap<String, String>();
        Map<String, String> mapNew;
        ArrayList<String> financeBranchNoList = new ArrayList<String>();
        // The single finance branch number fills the one placeholder of the type-6 query.
        financeBranchNoList.add(financeBranchNo);
        try {
            ps = con.prepareStatement(sql);
            if(financeBranchNoList.size()>0){
                fillStringInput(financeBranchNoList,ps);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                mapNew = new HashMap<String, String>();
                mapNew.putAll(dataMap);

                int key = rs.getInt(1);
                String value = rs.getString(2);
                rowData.put(key+"", value);
                // Set before addExpression for the same reason as in getCompetentBankCommon: the
                // expressions are looked up under this flow number.
                curNo = rs.getString(3);
                mapNew = addExpression(con, mapNew, companyNoList);
                if(expressionMap.containsKey(key + "")){
                    expressionMap.remove(key+"");
                }
                expressionMap.put(key+"",mapNew);
            }
        } catch (SQLException e) {
            Trace.logError("LOAF", e.getMessage(), e);
        }finally{
            LifeDBAccess.cleanResources(ps, rs);
        }
        return rowData;
    }


    /**
     * Loads product-level formulas for the branch and product. It works like the other loaders,
     * except that the flow number goes to proNo. Every later addExpression call in this execute,
     * general-level ones included, would then look up expressions under a product flow number.
     */
    private Map<String,String> getProductExp(Connection con,String sql,String financeBranchNo,String productFlowNo,Map<String,String> dataMap){

        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> rowData = new HashMap<String, String>();
        Map<String, String> mapNew;
        ArrayList<String> dataList = new ArrayList<String>();
        dataList.add(financeBranchNo);
        // Binding order must match the query: finance branch first, product flow number second.
        dataList.add(productFlowNo);
        try {
            ps = con.prepareStatement(sql);
            if(dataList.size()>0){
                fillStringInput(dataList,ps);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                mapNew = new HashMap<String, String>();
                mapNew.putAll(dataMap);

                int key = rs.getInt(1);
                String value = rs.getString(2);
                rowData.put(key+"", value);
                proNo = rs.getString(3);
                mapNew = addExpression(con, mapNew, companyNoList);
                if(expressionMap.containsKey(key + "")){
                    expressionMap.remove(key+"");
                }
                expressionMap.put(key+"",mapNew);
            }
        } catch (SQLException e) {
            Trace.logError("LOAF", e.getMessage(), e);
        }finally{
            LifeDBAccess.cleanResources(ps, rs);
        }
        return rowData;
    }



    /**
     * Binds each list element as a string, element 0 to parameter 1, so the list order must follow
     * the placeholder order; an empty list binds nothing.
     */
    public static void fillStringInput(List inputList,PreparedStatement statement) throws SQLException{
        int inputSize = inputList.size();

        for (int i = 1; i <= inputSize; i++)
        {
            statement.setString(i, (String) inputList.get(i-1));
        }
    }


    /**
     * <p><b>Description: 将查询结果转换为表达式字段与取值的映射，空值记为0</b></p>
     * @param dataList
     */
    private Map<String,String> getDataMap(List dataList){
        Map<String,String> map = new HashMap<String, String>();
        for (int i = 0; i < dataList.size(); i++) {
            // Replaces null or empty figures with "0" in the caller's list itself, so a missing
            // figure still puts a number into the formula.
            if(dataList.get(i) == null||"".equals(dataList.get(i))){
                dataList.set(i,"0");
            }
        }
        // Positions follow QUERY_DATA's select order, and several variable names differ from their
        // columns. Position 6 (PCI_DEBCOUNT) becomes LIATOTAL, and positions 13 and 14 (ccs.cl,
        // ccs.cl1) become TOTALCREDITAMT and CREDITAMT. A list with fewer than 15 values makes
        // these gets throw.
        map.put("CDSCOUNT",(String) dataList.get(0));
        map.put("COMCOUNT",(String) dataList.get(1));
        map.put("SOCCOUNT",(String) dataList.get(2));
        map.put("REGCAPITAL", (String) dataList.get(3));
        map.put("ASSCOUNT",(String) dataList.get(4));
        map.put("EQUCOUNT",(String) dataList.get(5));
        map.put("LIATOTAL",(String) dataList.get(6));
        map.put("BUSCOUNT",(String) dataList.get(7));
        map.put("PROCOUNT",(String) dataList.get(8));
        map.put("LIACOUNT",(String) dataList.get(9));
        map.put("ATPCOUNT",(String) dataList.get(10));
        map.put("SMALLLOANCOUNT",(String) dataList.get(11));
        map.put("FINASSURANCE",(String) dataList.get(12));
        map.put("TOTALCREDITAMT",(String) dataList.get(13));
        map.put("CREDITAMT",(String) dataList.get(14));
        // The four financial figures are present only when the latest-year query added values.
        // Otherwise, formulas that use them keep those names unsubstituted, evaluation raises a
        // script error, and the result is empty.
        if(dataList.size()>15){
            map.put("TOTALACCESTS",(String) dataList.get(15));
            map.put("PAIDINCAPITAL",(String) dataList.get(16));
            map.put("OPERATINGINCOME",(String) dataList.get(17));
            map.put("NETPROFITS",(String) dataList.get(18));
        }
        return map;
    }

    /**
     * Builds the amount, term and rate results, in that order, for roles 000001 and 000009; for
     * each design type the type-3 product formula wins over the type-2 general one. A missing
     * formula, or a variable with a null value, yields "", so each design type normally fills one
     * slot and positions stay aligned with outputFields.
     */
    private List<String> centre(Map<String,Map> expressionMap,Map<String,String>centreProMap,Map<String,String> centreAllMap){
        String express=null;
        String expressDead=null;
        String expressRate=null;
        List<String> result = new ArrayList<String>();
        //贷款额度表达式
        if(centreProMap.containsKey("1")){
            String obj = centreProMap.get("1");
            // expressionMap holds the variables from the last loader that saw design type 1. That
            // is the product level whenever it defines this type, so the formula and its variables
            // come from the same level.
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else if(centreAllMap.containsKey("1")){
            String obj = centreAllMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else{
            result.add("");
        }
        // express stays null only on the no-formula path above, which has already added its empty
        // slot.
        if(express!=null){
            if("".equals(express)){
                result.add("");
            }else{
                result.add(calculateExpressValue(express,"1"));
            }
        }

        //贷款期限表达式
        if(centreProMap.containsKey("2")){
            String obj = centreProMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else if(centreAllMap.containsKey("2")){
            String obj = centreAllMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else{
            result.add("");
        }

        if(expressDead !=null){
            if("".equals(expressDead)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressDead,"2"));
            }
        }

        //贷款利率
        if(centreProMap.containsKey("3")){
            String obj = centreProMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else if(centreAllMap.containsKey("3")){
            String obj = centreAllMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else{
            result.add("");
        }

        if(expressRate !=null){
            if("".equals(expressRate)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressRate,"3"));
            }
        }
        return result;
    }

    /**
     * Same selection as centre, for role 000010: the type-5 product formula wins over the type-4
     * general one.
     */
    private List<String> exportCal(Map<String,Map> expressionMap,Map<String,String> exportProMap,Map<String,String> exportAllMap){
        String express=null;
        String expressDead=null;
        String expressRate=null;
        List<String> result = new ArrayList<String>();
        //贷款额度表达式
        if(exportProMap.containsKey("1")){
            String obj = exportProMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else if(exportAllMap.containsKey("1")){
            String obj = exportAllMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else{
            result.add("");
        }
        if(express!=null){
            if("".equals(express)){
                result.add("");
            }else{
                result.add(calculateExpressValue(express,"1"));
            }
        }

        //贷款期限表达式
        if(exportProMap.containsKey("2")){
            String obj = exportProMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else if(exportAllMap.containsKey("2")){
            String obj = exportAllMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else{
            result.add("");
        }

        if(expressDead !=null){
            if("".equals(expressDead)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressDead,"2"));
            }
        }

        //贷款利率
        if(exportProMap.containsKey("3")){
            String obj = exportProMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else if(exportAllMap.containsKey("3")){
            String obj = exportAllMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else{
            result.add("");
        }

        if(expressRate !=null){
            if("".equals(expressRate)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressRate,"3"));
            }
        }
        return result;
    }

    /**
     * Three-level fallback for the default role when a branch or product is given: the type-7
     * product formula, then the type-6 bank formula, then the static type-1 formulas. Example: if
     * only the bank and type-1 levels define design type 2, the bank formula is used with the bank
     * loader's variables, because that loader ran after the type-1 loader.
     */
    private List<String> productCal(Map<String,Map> expressionMap,Map<String,String> productMap,Map<String,String> bankAllMap){
        String express=null;
        String expressDead=null;
        String expressRate=null;
        List<String> result = new ArrayList<String>();
        //贷款额度表达式
        if(productMap.containsKey("1")){
            String obj = productMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else if(bankAllMap.containsKey("1")){
            String obj = bankAllMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);
        }else if(finanicalAllMap.containsKey("1")){
            String obj = finanicalAllMap.get("1");
            express = convert((Map<String,String>)expressionMap.get("1"),obj);

        }else{
            result.add("");
        }
        if(express!=null){
            if("".equals(express)){
                result.add("");
            }else{
                result.add(calculateExpressValue(express,"1"));
            }
        }


        //贷款期限表达式
        if(productMap.containsKey("2")){
            String obj = productMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else if(bankAllMap.containsKey("2")){
            String obj = bankAllMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else if(finanicalAllMap.containsKey("2")){
            String obj = finanicalAllMap.get("2");
            expressDead = convert((Map<String,String>)expressionMap.get("2"),obj);
        }else{
            result.add("");
        }

        if(expressDead !=null){
            if("".equals(expressDead)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressDead,"2"));
            }
        }

        //贷款利率
        if(productMap.containsKey("3")){
            String obj = productMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else if(bankAllMap.containsKey("3")){
            String obj = bankAllMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else if(finanicalAllMap.containsKey("3")){
            String obj = finanicalAllMap.get("3");
            expressRate = convert((Map<String,String>)expressionMap.get("3"),obj);
        }else{
            result.add("");
        }

        if(expressRate !=null){
            if("".equals(expressRate)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressRate,"3"));
            }
        }
        return result;
    }

    /**
     * Used when neither a branch nor a product is given: only the static type-1 formulas apply,
     * evaluated with the variables their loader stored in the passed map.
     */
    private List<String> getProductCredit(Map<String,Map> financialMap){
        String express=null;
        String expressDead=null;
        String expressRate=null;
        List<String> result = new ArrayList<String>();
        //贷款额度表达式
        if(finanicalAllMap.containsKey("1")){
            String obj = finanicalAllMap.get("1");
            express = convert((Map<String,String>)financialMap.get("1"),obj);
        }else{
            result.add("");
        }
        if(express!=null){
            if("".equals(express)){
                result.add("");
            }else{
                result.add(calculateExpressValue(express,"1"));
            }
        }


        //贷款期限表达式
        if(finanicalAllMap.containsKey("2")){
            String obj = finanicalAllMap.get("2");
            expressDead = convert((Map<String,String>)financialMap.get("2"),obj);
        }else{
            result.add("");
        }

        if(expressDead !=null){
            if("".equals(expressDead)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressDead,"2"));
            }
        }

        //贷款利率
        if(finanicalAllMap.containsKey("3")){
            String obj = finanicalAllMap.get("3");
            expressRate = convert((Map<String,String>)financialMap.get("3"),obj);
        }else{
            result.add("");
        }

        if(expressRate !=null){
            if("".equals(expressRate)){
                result.add("");
            }else{
                result.add(calculateExpressValue(expressRate,"3"));
            }
        }
        return result;
    }
    /**
     * <p><b>Description: 转换表达试</b></p>
     * @param map
     * @param express
     * @return
     */
    private String convert(Map<String,String> map, String express){
        for (String keyName : map.keySet()) {
            if(express.indexOf(keyName)!=-1){
                if(map.get(keyName)==null){
                    return "";
                }
                // The key is used as a regular expression and the value as a replacement string,
                // so a backslash or dollar sign in either is interpreted rather than copied
                // literally. Only whole names match, so CREDITAMT leaves TOTALCREDITAMT alone.
                express = express.replaceAll("\\b" + keyName + "\\b", map.get(keyName));
            }
        }
        return express;
    }
    /**
     * <p><b>Description: 计算表达试</b></p>
     * @param expression
     * @return
     */
    private String calculateExpressValue(String expression,String type){
        // A new manager and engine are created on each call, so no variables from one evaluation
        // are visible to the next.
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine se = manager.getEngineByName("js");
        String value = null;
        try{
            // The result is cast to Number. A formula that yields a string or nothing throws a
            // runtime exception that is not caught here and reaches execute.
            Double obj = ((Number) se.eval(expression)).doubleValue();
            if(Double.POSITIVE_INFINITY!=obj&&Double.NEGATIVE_INFINITY!=obj&&!Double.isNaN(obj)){
                BigDecimal bd = new BigDecimal(obj);
                // With half-up rounding, 1234.5 becomes 1235 for design types 1 and 2.
                if("1".equals(type)||"2".equals(type)){
                    value = String.valueOf(bd.setScale(0, BigDecimal.ROUND_HALF_UP));
                }else{
                    value = String.valueOf(bd.setScale(4, BigDecimal.ROUND_HALF_UP));
                }
            }else{
                value = "";
            }

        }catch(ScriptException ex){
            Trace.logError("LOAF", ex.getMessage(), ex);
            value = "";
        }
        return value;
    }


    /**
     * 重新设置set方法 以||分隔的输出字段
     * @param outputFields
     */
    public void setOutputFields(String outputFields){
        List result = new ArrayList();
        // StringTokenizer treats each character of "||" as a delimiter. So "amount||term||rate"
        // and "amount|term|rate" both give three names, and empty names between separators are
        // dropped.
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        // Replaces any earlier list; execute later matches these names to the results by position.
        this.outputFields = result;
    }

}
