/*
 * Issues a form id for the session: the current time in milliseconds is stored under
 * "session_formid" and returned as an unquoted JSON number in {"formId":...}. GET requests are
 * handled the same way as POST.
 */
package com.aldarex.life.sujrb.action;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RandomDisplayServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) {
		this.doPost(req, res);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) {
		HttpSession session = req.getSession();
		String formId = String.valueOf(System.currentTimeMillis());
		session.setAttribute("session_formid", formId);
		
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		buff.append("\"formId\":").append(formId);
		buff.append("}");
		
		try {
			res.getWriter().print(buff.toString());
		} catch (IOException e) {
			// A failed write is only printed, and the session attribute has already been set by
			// then.
			e.printStackTrace();
		}
	}
}
