/* Stand-in for the GENE framework (com.aldarex.gene): keeps the sessions, found by the id a request carries. */
package com.aldarex.gene.session;

import com.aldarex.gene.core.Context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SessionManager {

	/** The session of the request (or of the id given as a String); null when none and create is false. */
	Session getSession(Object request, Object response, boolean create);

	/** The live sessions by id. */
	Map getSessions();

	void removeSession(Session session);

	void removeSession(String sessionId);

	/** The url with the session id appended when sessions are traced by a request field. */
	String encodeURL(HttpServletRequest request, HttpServletResponse response, String url, String method);

	String encodeURL(HttpServletRequest request, Context context, String url, String params);

	/** The hidden form field that carries the session id, or "". */
	String getAppendPostField(HttpServletRequest request, String formName);
}
