/*
 * Sends the financeAmt context value to a configured HTTP endpoint. returnJsonString wraps the
 * amount as a JSON object under the key data, and the result is passed through
 * GQServletUtil.encryptData. It is then posted to BASE_URL as a UTF-8 body labelled
 * application/json, and the response is only printed. Failures are printed and swallowed and the
 * action returns 0 in every case, so the caller cannot tell whether the push succeeded.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// 加密融资金额并推送到接口
public class GetPublishingParametersAction extends LifeAction {
    
    /**
     * The endpoint is set only through setBASE_URL and starts empty.
     */
    private String BASE_URL = "";

    @Override
    public String execute(Context context) throws GENEException {

        String financeAmt = (String)context.getDataValue("financeAmt");//贷款金额
        
        String res = returnJsonString(financeAmt);
        
        GQServletUtil gqServletUtil;
        DefaultHttpClient client = null;
        try {
            gqServletUtil = new GQServletUtil();

            String encryptData = gqServletUtil.encryptData(res);
            HttpPost httpPost = new HttpPost(BASE_URL);

            client = new DefaultHttpClient();

            StringEntity s = new StringEntity(encryptData, "utf-8");
            s.setContentType(ContentType.APPLICATION_JSON.toString());
            httpPost.setEntity(s);
            
            HttpResponse response = client.execute(httpPost);
            String returnStr =  EntityUtils.toString(response.getEntity(), "utf-8");

            System.out.println("=======返回信息："+ returnStr);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The client is created inside the try, so it is still null if encryptData throws; the
            // connection manager is shut down only when a client exists.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return "0";
    }
    
    public void setBASE_URL(String baseUrl) {
        this.BASE_URL = baseUrl;
    }

    /**
     * Example: an amount of 1000.00 gives {"data":"1000.00"}, while a null amount gives {} because
     * fastjson leaves out null values by default.
     */
    public String returnJsonString(Object data) {

        JSONObject jo = new JSONObject();

        jo.put("data", data);

        return jo.toJSONString();
    }
}
