/*
 * Answers every GET or POST with the same UTF-8 JSON body, an object with "message" set to
 * "success" and a "user" object holding a fixed "account" value. The request content is never
 * read.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.life.base.Trace;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AuthorizeServlet extends HttpServlet{
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        Trace.log("LifeComm", "-----\u5f00\u59cb\u83b7\u53d6\u6570\u636e-----");
        JSONObject resultObj = new JSONObject();
        JSONObject user = new JSONObject();
        // The content type and charset must be set before getWriter is called, because the
        // writer's encoding is fixed at that point.
        response.setContentType("application/json;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
        try {
            user.put("account", "\u4e3b\u7ba1\u673a\u6784");
            resultObj.put("message", "success");
            resultObj.put("user", user);
            PrintWriter out = response.getWriter();
            out.write(resultObj.toString());
            out.close();
            Trace.log("LifeComm", "-----\u6388\u6743\u6210\u529f-----");
        } catch (IOException e) {
            // An I/O failure is only printed, so the client may receive an empty response.
            e.printStackTrace();
        }

    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET delegates to POST, so both methods return the same body.
        this.doPost(req ,resp);
    }
}
