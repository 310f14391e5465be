/*
 * Sends an SMS described by a JSON string holding mobileNos and mobileMessage, using the caller's
 * connection. It returns the sender's JSON reply with its RemainPoint entry removed.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.base.Trace;
import com.aldarex.life.platform.action.YQSendMsgUtils;

import java.sql.Connection;

/**
 * @desc 发送短信
 */
public class GQSendMsg{
    public String sendMsg(String str,Connection con) throws Exception{
        Trace.log("LifeComm", "发送短信【开始】");
        YQSendMsgUtils sendMsgUtil = new YQSendMsgUtils();
        JSONObject sendResult= new JSONObject();
        JSONObject jo = JSONObject.parseObject(str);
        String mobileNos = "";
        String mobileMessage = "";
        try{
            mobileNos = jo.getString("mobileNos");
            mobileMessage = jo.getString("mobileMessage");
        }catch (Exception e) {
            // ERROR_DATA is one of the codes GQServlet maps to a readable error message.
            throw  new Exception("ERROR_DATA");
        }
        // The connection is only passed along; closing it stays with the caller.
        String returnStr = sendMsgUtil.sendMessage(con, null, null, mobileMessage, mobileNos, null, "2", true);
        JSONObject returnJo = JSONObject.parseObject(returnStr);
        // RemainPoint is stripped so the remaining balance is not returned in the reply.
        if(returnJo.containsKey("RemainPoint")){
            returnJo.remove("RemainPoint");
        }
        returnStr = returnJo.toString();
        return returnStr;
    }
    
}
