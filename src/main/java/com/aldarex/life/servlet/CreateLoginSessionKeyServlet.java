/*
 * On GET, generates a 32-character random string, stores it in the session as "sessionKey" and
 * writes it as the response body with caching disabled. If getting the writer throws IOException,
 * the attribute is removed again, so the session does not keep a key the client never received.
 */
package com.aldarex.life.servlet;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.Trace;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ocx.GetRandom;

public class CreateLoginSessionKeyServlet extends HttpServlet {
	protected void doGet(HttpServletRequest request, HttpServletResponse response)	{
		String szBuf = GetRandom.generateString(32);
		HttpSession cSession = request.getSession();
		cSession.setAttribute("sessionKey", szBuf);
		
		PrintWriter pResIO=null;
		try {
			response.setHeader("Pragma", "No-cache");
	        response.setHeader("Cache-Control", "no-cache");
	        response.setDateHeader("Expires", 0);
	        String szResEncoding;
	        // Content type and charset are set only when the request declared an encoding;
	        // otherwise the container defaults apply.
	        if ((szResEncoding = request.getCharacterEncoding()) != null) {
				response.setCharacterEncoding(szResEncoding);
				response.setContentType("text/xml; charset=" + szResEncoding);
			}
	        pResIO = response.getWriter();
			pResIO.write(szBuf);
		} catch (IOException ex) {
			Trace.logError(GENEConstance.GENE_MVC, "sessionKey生成出错",ex);
			cSession.removeAttribute("sessionKey");
		} finally {
			if (pResIO != null) {
				pResIO.close();
			}
		}
	}
}
