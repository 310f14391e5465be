/*
 * Issues a four-character pin for both GET and POST without rendering an image. Each handler
 * stores the pin as "verifyObj" and the current time under both "session_verifyObjTime" and
 * "session_verifyTime", then writes the pin in the body. These are the same session keys
 * VerifyImageDisplayServlet writes, so a request to either servlet replaces the pin the other
 * stored in that session; here session_verifyTime holds a Long rather than the client's dat
 * string.
 */
package com.aldarex.life.servlet;

import com.aldarex.gene.web.dynpassword.DynamicPasswordBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * zd 验证码生成工具
 *
 */
public class VerifyImageDisplayZdServlet extends HttpServlet {
	
	private String           verifyChars    = "345678abcdefhjkmnpqrstuvwxyABCDEFGHJKMNPQRSTUVWXY";
	
	/**
	 * 生成zd验证码
	 */
	protected void doPost(HttpServletRequest request,HttpServletResponse response) {
		int length = 4;
		
		DynamicPasswordBean dpb = new DynamicPasswordBean();
		String certifyPin = dpb.generateCertifyPin(length, verifyChars);// 生成zd码
		
		System.out.println("ZD验证码---------------" + certifyPin);
		// 将验证码写入到session中
		HttpSession session = request.getSession();
		session.setAttribute("verifyObj", certifyPin);
		long time = System.currentTimeMillis();
		session.setAttribute("session_verifyObjTime", time);
		session.setAttribute("session_verifyTime", time);
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json; charset=utf-8");
		PrintWriter out;
		try {
			out = response.getWriter();
			// 利用map类进行记录和输出
			Map map = new HashMap<>();
			map.put("certifyPin", certifyPin);
			// The body is the map's toString output, for example {certifyPin=ab3K}, with no
			// quoting of key or value.
			out.write(map.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Repeats doPost step for step; a change to one handler needs the same change in the other to
	 * keep both methods' session contents and output alike.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) {
		int length = 4;
		DynamicPasswordBean dpb = new DynamicPasswordBean();
		// 生成zd码
		String certifyPin = dpb.generateCertifyPin(length, verifyChars);
		System.out.println("ZD验证码---------------" + certifyPin);
		// 将验证码写入到session中
		HttpSession session = request.getSession();
		session.setAttribute("verifyObj", certifyPin);
		long time = System.currentTimeMillis();
		session.setAttribute("session_verifyObjTime", time);
		session.setAttribute("session_verifyTime", time);
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json; charset=utf-8");
		PrintWriter out;
		try {
			out = response.getWriter();
			Map map =new HashMap<>();
			// 利用map类进行记录和输出
			map.put("certifyPin", certifyPin);
			out.write(map.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
