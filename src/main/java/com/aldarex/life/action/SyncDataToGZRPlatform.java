/*
 * Sends credit, loan or repayment data from the context to an external platform as a signed form
 * POST and writes the platform's reply back into the context. execute loads the key, secret and
 * URL from a properties file, fills two parallel maps with the same common parameters, and lets
 * type pick which of creditData, loanData or repayData adds the method-specific ones. requestMap,
 * holding only strings, is signed with the secret; postParameters plus that sign form the body
 * actually sent. The outcome is reported only through context fields data1 to data3, never by a
 * thrown exception, and the return value is always "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.sujrb.util.SignUtils;
import com.aldarex.life.util.PropertiesFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SyncDataToGZRPlatform extends LifeJDBCAction {
    private String inputFields;
    private String outputFields;
    private String type;
    /**
     * Overwritten from gzrData.properties at the start of each execute.
     */
    private String SECRET = "";
    private String BASE_URL = "";
    private String APP_KEY = "";
    
    public String getInputFields() {
        return inputFields;
    }

    public void setInputFields(String inputFields) {
        this.inputFields = inputFields;
    }

    public String getOutputFields() {
        return outputFields;
    }

    public void setOutputFields(String outputFields) {
        this.outputFields = outputFields;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String execute(Context ctx) {
        try {
            try {
                // A failure to load the properties is caught by the generic handler below, before
                // any request is built.
                Properties gzrProperties = PropertiesFile.getProperties("/properties/gzrData.properties");
                SECRET = gzrProperties.getProperty("SECRET");
                BASE_URL = gzrProperties.getProperty("BASE_URL");
                APP_KEY = gzrProperties.getProperty("APP_KEY");
                System.out.println("开始传输=================");
                Map<String,String> requestMap = new HashMap<String,String>();
                Map<String,Object> postParameters = new HashMap<String,Object>();
                // One timestamp is shared by both maps so the signed value matches the sent one.
                String timestamp = String.valueOf(System.currentTimeMillis());
                requestMap.put("app_key", APP_KEY);
                requestMap.put("format", "json");
                requestMap.put("sign_method", "md5");
                requestMap.put("timestamp", timestamp);
                requestMap.put("v", "1.0");
                
                postParameters.put("app_key", APP_KEY);
                postParameters.put("format", "json");
                postParameters.put("sign_method", "md5");
                postParameters.put("timestamp", timestamp);
                postParameters.put("v", "1.0");
                
                // Any other type adds no method or business fields, so only the five common
                // parameters are signed and sent.
                if ("1".equals(type)) {
                    System.out.println("开始授信=================");
                    creditData(ctx, requestMap, postParameters);
                } else if ("2".equals(type)) {
                    System.out.println("开始放款=================");
                    loanData(ctx, requestMap, postParameters);
                } else if ("3".equals(type)) {
                    System.out.println("开始还款=================");
                    repayData(ctx, requestMap, postParameters);
                }
                //--------------------增加sign----------------------------
                String sign = SignUtils.signTopRequest(requestMap, SECRET);
                // The sign is computed from requestMap after the type branch, so it covers the
                // method-specific fields as well; it is added only to postParameters, which is
                // what gets sent.
                postParameters.put("sign", sign);

                //--------------------发送请求----------------------------
                System.out.println("请求地址================="+BASE_URL);
                System.out.println("发送请求==============");
                // postParameters, sign included, become the request body, sent as UTF-8 with a
                // form-urlencoded content type.
                String urlParams = MapUrlParamsUtils.getUrlParamsByMap(postParameters);
                System.out.println("参数1========="+urlParams);
                HttpPost httpPost = new HttpPost(BASE_URL);
                // A new client is created per call; its connection manager is shut down in the
                // finally block even when the request or reading the body throws.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                StringEntity entity = new StringEntity(urlParams, "utf-8");
                entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
                httpPost.setEntity(entity);

                HttpResponse response;
                String message;
                try {
                    response = httpClient.execute(httpPost);
                    // The whole reply body is read as UTF-8 text and then parsed as one JSON
                    // object.
                    message = EntityUtils.toString(response.getEntity(), "utf-8");
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                System.out.println("=======返回信息：" + message);
                // Other failures, such as a network error, a non-JSON reply or a missing key, are
                // caught below and also set ESBN000001 in data1 with the message in data2.
                JSONObject data = new JSONObject(message);
                // The URL, the sent parameter string and the raw reply are kept in the context
                // under serName, accesstoken and serResult.
                ctx.put("serName",BASE_URL);
                ctx.put("accesstoken",urlParams);
                ctx.put("serResult",data.toString());
                System.out.println("请求返回==============");
                // The code "1" branch reads message into data2 and, for type "2", also postId into
                // data3; any other code reads errMsg into data2 instead.
                if ("1".equals(data.getString("code"))) {
                    System.out.println("请求成功==============");
                    if ("2".equals(type)) {
                        //取出名单号
                        String postId = data.getString("postId");
                        ctx.setDataValue("data3", postId);
                    }
                    ctx.setDataValue("data2", data.getString("message"));
                } else {
                    ctx.setDataValue("data2", data.getString("errMsg"));
                }
                // data1 holds the platform's code. An exception raised during the call sets
                // ESBN000001 instead.
                ctx.setDataValue("data1",data.getString("code"));
                System.out.println("结束传输=================");
            } catch (GENEException e) {
                System.out.println("错误================");
                ctx.setDataValue("data1","ESBN000001");
                ctx.setDataValue("data2",e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("错误================");
                ctx.setDataValue("data1","ESBN000001");
                ctx.setDataValue("data2",e.getMessage());
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        // The outer catch absorbs anything thrown inside these handlers, such as a failing
        // setDataValue, so callers always reach this return and must read data1 to learn the
        // outcome.
        return "0";

    }

    /**
     * Adds the repayment method name and fields from the context to both maps under identical
     * keys, reading each context value once per map. The interest parameter is filled from the
     * context field "Interest", capitalised as written. A missing context field surfaces as an
     * exception handled in execute.
     */
    private void repayData(Context ctx, Map<String, String> requestMap, Map<String, Object> postParameters)
            throws ObjectNotFoundException, InvalidArgumentException {
        requestMap.put("method", "api.zhengxin.customs.repay.apply");
        requestMap.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
        requestMap.put("postId", (String) ctx.getDataValue("postId"));//名单号
        requestMap.put("repayTime", (String) ctx.getDataValue("rlDate"));//还款日期
        requestMap.put("repayAmount", (String) ctx.getDataValue("rlAmt"));//本次还款金额
        requestMap.put("principal", (String) ctx.getDataValue("principal"));//本次还款本金
        requestMap.put("interest", (String) ctx.getDataValue("Interest"));//本次还款利息
        requestMap.put("loanBalance", (String) ctx.getDataValue("loanBalance"));//贷款额度余额
        requestMap.put("isOverdue", (String) ctx.getDataValue("isOverdue"));//是否逾期
        requestMap.put("contractNumber", (String) ctx.getDataValue("loaReceiptNo"));//合同编号
        requestMap.put("loanNumber", (String) ctx.getDataValue("loanNum"));//贷款编号
        requestMap.put("fiveCategory", (String) ctx.getDataValue("fiveCategoryRepay"));//贷款五级分类
        
        postParameters.put("method", "api.zhengxin.customs.repay.apply");
        postParameters.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
        postParameters.put("postId", (String) ctx.getDataValue("postId"));//名单号
        postParameters.put("repayTime", (String) ctx.getDataValue("rlDate"));//还款日期
        postParameters.put("repayAmount", (String) ctx.getDataValue("rlAmt"));//本次还款金额
        postParameters.put("principal", (String) ctx.getDataValue("principal"));//本次还款本金
        postParameters.put("interest", (String) ctx.getDataValue("Interest"));//本次还款利息
        postParameters.put("loanBalance", (String) ctx.getDataValue("loanBalance"));//贷款额度余额
        postParameters.put("isOverdue", (String) ctx.getDataValue("isOverdue"));//是否逾期
        postParameters.put("contractNumber", (String) ctx.getDataValue("loaReceiptNo"));//合同编号
        postParameters.put("loanNumber", (String) ctx.getDataValue("loanNum"));//贷款编号
        postParameters.put("fiveCategory", (String) ctx.getDataValue("fiveCategoryRepay"));//贷款五级分类
        
    }

    /**
     * Adds the loan method name and fields to both maps under identical keys.
     */
    private void loanData(Context ctx, Map<String, String> requestMap, Map<String, Object> postParameters)
            throws GENEException {
        String state = (String) ctx.getDataValue("state");
        
        requestMap.put("method", "api.zhengxin.customs.post.apply");
        
        postParameters.put("method", "api.zhengxin.customs.post.apply");
        // A state of "305" sends only reqNo and state; any other state also sends amount, validity
        // dates, period, rate, contract and loan numbers, guarantee type and five-category value.
        if ("305".equals(state)) {
            requestMap.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
            requestMap.put("state", (String) ctx.getDataValue("state"));//名单状态
            
            postParameters.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
            postParameters.put("state", (String) ctx.getDataValue("state"));//名单状态
        } else {
            requestMap.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
            requestMap.put("state", (String) ctx.getDataValue("state"));//名单状态
            requestMap.put("approvePostAmount", (String) ctx.getDataValue("amt"));//核准名单金额
            requestMap.put("approvePostStartDate", (String) ctx.getDataValue("startdate"));//核准名单有效期起始日期
            requestMap.put("approvePostEndDate", (String) ctx.getDataValue("enddate"));//核准名单有效期终止日期
            requestMap.put("postPeriod", (String) ctx.getDataValue("limitDate"));
            requestMap.put("rate", (String) ctx.getDataValue("startRate"));//贷款利率
            requestMap.put("creditContractNum", (String) ctx.getDataValue("loaFlaFlowNo"));//授信合同编号
            requestMap.put("loanNum", (String) ctx.getDataValue("loanNum"));//贷款编号
            requestMap.put("guaranteeType", (String) ctx.getDataValue("guaType"));//担保方式
            requestMap.put("fiveCategory", (String) ctx.getDataValue("fiveCategory"));//五级分类
            
            postParameters.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
            postParameters.put("state", (String) ctx.getDataValue("state"));//名单状态
            postParameters.put("approvePostAmount", (String) ctx.getDataValue("amt"));//核准名单金额
            postParameters.put("approvePostStartDate", (String) ctx.getDataValue("startdate"));//核准名单有效期起始日期
            postParameters.put("approvePostEndDate", (String) ctx.getDataValue("enddate"));//核准名单有效期终止日期
            postParameters.put("postPeriod", (String) ctx.getDataValue("limitDate"));
            postParameters.put("rate", (String) ctx.getDataValue("startRate"));//贷款利率
            postParameters.put("creditContractNum", (String) ctx.getDataValue("loaFlaFlowNo"));//授信合同编号
            postParameters.put("loanNum", (String) ctx.getDataValue("loanNum"));//贷款编号
            postParameters.put("guaranteeType", (String) ctx.getDataValue("guaType"));//担保方式
            postParameters.put("fiveCategory", (String) ctx.getDataValue("fiveCategory"));//五级分类
        }
        
    }

    /**
     * Adds the credit method name and fields to both maps, deriving an end date from the start
     * date plus a month count and scaling the amount before either map is filled.
     */
    private void creditData(Context ctx, Map<String, String> requestMap, Map<String, Object> postParameters)
            throws GENEException {
        String startDate = (String) ctx.getDataValue("centreCreditDate");
        String centreCreditTimeLimit = (String) ctx.getDataValue("centreCreditTimeLimit");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        try {
            // If the start date is not in yyyy-MM-dd form, the error is printed and the calendar
            // keeps the current time, so the end date is counted from now.
            calendar.setTime(sdf.parse(startDate));
        } catch (ParseException e) {
            System.out.println("授信错误"+e.getMessage());
            e.printStackTrace();
        }
        String endDate = "";
        // The limit is a number of months: a limit of "12" gives the same day one year after the
        // start. An absent or empty limit leaves centerEndDate empty, and a non-numeric one throws
        // NumberFormatException, which execute's generic handler records.
        if (centreCreditTimeLimit!=null&&!"".equals(centreCreditTimeLimit)) {
            calendar.add(Calendar.MONTH, Integer.valueOf(centreCreditTimeLimit));
            endDate = sdf.format(calendar.getTime());
        }
        String centerAmount = (String) ctx.getDataValue("centreCreditAmount");
        // A blank or absent amount is sent as zero.
        if (centerAmount==null||"".equals(centerAmount)) {
            centerAmount = "0";
        }
        requestMap.put("method", "api.zhengxin.customs.credit.apply");
        requestMap.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
        requestMap.put("state", (String) ctx.getDataValue("centreApprovalResult"));//授信状态
        // The amount is divided by 10000 and sent as a double string: "250000" becomes "25.0" and
        // "0" becomes "0.0".
        requestMap.put("centerAmount", String.valueOf((Double.valueOf(centerAmount))/10000));
        // The start date is sent exactly as read from the context, not reformatted.
        requestMap.put("centerStartDate", (String) ctx.getDataValue("centreCreditDate"));
        requestMap.put("centerEndDate", endDate);
        requestMap.put("reason", (String) ctx.getDataValue("noPassReason"));
        
        postParameters.put("method", "api.zhengxin.customs.credit.apply");
        postParameters.put("reqNo", (String) ctx.getDataValue("GZReqNo"));//平台报文编号信息
        postParameters.put("state", (String) ctx.getDataValue("centreApprovalResult"));//授信状态
        postParameters.put("centerAmount", String.valueOf((Double.valueOf(centerAmount))/10000));
        postParameters.put("centerStartDate", (String) ctx.getDataValue("centreCreditDate"));
        postParameters.put("centerEndDate", endDate);
        postParameters.put("reason", (String) ctx.getDataValue("noPassReason"));
        
    }
}
