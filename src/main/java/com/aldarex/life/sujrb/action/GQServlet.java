/*
 * Serves an HTTP endpoint whose body is an encrypted JSON request. The body is read in full,
 * decrypted with GQServletUtil and dispatched on its "type" field, and only "sendMsg" is handled.
 * The result is encrypted and written back. Any failure instead produces a plain JSON error whose
 * text is chosen from the exception message. In every case the finally block writes the response
 * and logs the raw request and the result to fsp_log_in, then commits and releases the connection.
 * GET requests are handled exactly like POST.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.action.IdWorker;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 股权平台对接接口
 */
public class GQServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * @desc sendMsg
     */
    private static final String SENDMSG = "sendMsg";
    /**
     * @desc 股权平台入参日志插入语句
     */
    private static final String INSERTLOGSQL = "INSERT INTO fsp_log_in (LMT_FLOWNO,LMT_LOGTYPE,LMT_OPTID,LMT_PARAM,LMT_RESULT) VALUES (?,?,?,?,?)";
    /**
     * @desc 流水号生成器
     */
    private IdWorker idWorker = IdWorker.getInstance();
    
    /**
     * @desc POST
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // A new helper is created for every request, so no crypto state is shared between
        // requests.
        GQServletUtil gqUtil = new GQServletUtil();
        Trace.log("LifeComm", "股权平台接口开始");
        Connection con = null;
        PrintWriter writer = null;
        String result = "";
        String param = "";
        String type = "";
        StringBuffer sb = new StringBuffer();
        JSONObject err = new JSONObject();
        try{
            request.setCharacterEncoding("utf-8");
            // 设置响应数据类型及字符编码
            response.setContentType("application/json;charset=utf-8");
            response.setCharacterEncoding("UTF-8");
            writer = response.getWriter();
            InputStream is = request.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            // Lines are joined without separators, so any line breaks in the body are dropped
            // before decryption.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            param = sb.toString();
            Trace.log("LifeComm", "股权平台接口-入参："+param);
            // Decryption failures surface through the exception message, and codes such as
            // ERROR_AESKEY or TIME_OVER are mapped below.
            String decryString = gqUtil.decryptData(param);
            Trace.log("LifeComm", "股权平台接口入参解密结果："+decryString);
            JSONObject paramJo = JSONObject.parseObject(decryString);
            type = paramJo.getString("type");
            // The connection is opened before dispatch so sendMsg can use it, and the finally
            // block reuses it for logging.
            con = LifeDBAccess.getConnection();
            // A request with no type fails here with a message that matches no code, which yields
            // the generic failure text.
            if(type.equals(SENDMSG)) {
                GQSendMsg gqSendMsg = new GQSendMsg();
                result = gqSendMsg.sendMsg(decryString, con);
                // Only a successful result is encrypted; the error JSON built below is sent in
                // plain form.
                result = gqUtil.encryptData(result);
                Trace.log("LifeComm", "servlet接口结果："+result);
            } else {
                throw new Exception("ERROR_TYPE");
            }
        } catch (Exception e) {
            // Messages are matched exactly, except phone-format errors, which are passed through
            // verbatim. For example, ERROR_TYPE yields {"ec":"0","em":"参数type类型不存在"}.
            String msg = "调取失败";
            String em = e.getMessage();
            // 参数异常返回信息
            if (em != null) {
                if (em.equals("ERROR_APPKEY")) {
                    msg = "appKey错误";
                }else if (em.equals("ERROR_TYPE")) {
                    msg = "参数type类型不存在";
                }else if (em.equals("ERROR_AESKEY")) {
                    msg = "aesKey错误";
                }else if (em.equals("ERROR_KEY")) {
                    msg = "srp或ifs提供的公钥错误";
                }else if (em.equals("ERROR_TIME")) {
                    msg = "timeStamp为空";
                }else if (em.equals("TIME_OVER")) {
                    msg = "timeStamp超时";
                }else if (em.equals("ERROR_DATA")) {
                    msg = "参数体中Data错误";
                }else if (em.equals("NONE_CORNO")) {
                    msg = "企业编号不存在";
                }else if (em.equals("NONE_REQNO")) {
                    msg = "需求编号不存在";
                }else if (em.equals("NONE_PROID")) {
                    msg = "对接产品不存在";
                }else if (em.equals("NONE_USERID")) {
                    msg = "操作员账号不存在";
                }else if (em.indexOf("手机号格式错误")>=0) {
                    msg = em;
                }
            }
            // On this path "ec" is "0", marking the reply as a failure.
            err.put("ec", "0");
            err.put("em", msg);
            result = err.toJSONString();
            Trace.log("LifeComm", "股权平台接口异常："+e);
        } finally{
            Trace.log("LifeComm", "推送股权平台接口最终数据："+result);
            writer.write(result);
            if(writer != null){
                writer.close();
            }
            PreparedStatement pstmt = null;
            try{
                // If the failure happened before a connection was opened, one is opened here so
                // the request is still logged.
                if (con == null) {
                    con = LifeDBAccess.getConnection();
                }
                pstmt = con.prepareStatement(INSERTLOGSQL);
                // The flow number comes from the shared IdWorker instance.
                String lid = String.valueOf(idWorker.nextId());
                pstmt.setString(1, lid);
                // The row stores log type "5", a fixed operation id, the raw still-encrypted body
                // and exactly what was sent to the client.
                pstmt.setString(2, "5");
                pstmt.setString(3, "http://portal.example/service/GQServlet");
                pstmt.setString(4, param);
                pstmt.setString(5, result);
                pstmt.executeUpdate();
                // 提交日志，否则连接归还时回滚
                con.commit();
            } catch (Exception e) {
                // By this point the response has already been written, so a logging failure is
                // only traced.
                Trace.log("LifeComm", "推送数据至股权平台【type："+type+"】异常："+e);
            } finally {
                LifeDBAccess.cleanResources(pstmt);
                try{
                    // Release failures are caught separately so they cannot escape doPost.
                    LifeDBAccess.releaseConnection(con);
                    Trace.log("LifeComm", "股权平台接口结束");
                }catch(TranFailException e1){
                    Trace.log("LifeComm", "推送数据至股权平台【type："+type+"】异常："+e1);
                }
            }
        }  
    }
    
    /**
     * @desc GET 交由doPost处理
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // GET requests read the body and reply exactly as POST does.
        doPost(req, resp);
    }
    
    
    
    
    
}
