/*
 * Writes a text response body: the error from the model if one is present, otherwise a string
 * field read from the context, with an optional replay-page entry spliced into it.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.servlet.view.AbstractView;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TextView extends AbstractView {

	private String fieldName = "responseText";
	private String exceptionName = null;
	private String replayPage = null;
	private String contentType = "text";
		
	public void render(Map model, HttpServletRequest request,
			HttpServletResponse response, String ctx) 	{
		response.addHeader("Cache-Control", "no-cache");
		// The content type defaults to "text", but the body is always UTF-8 encoded; an
		// IOException is only printed.
		response.addHeader("Content-Type", contentType);
		Context context = (Context)model.get(GENEConstance.ATTR_CONTEXT);
		Exception e = (Exception)model.get(GENEConstance.ATTR_EXCEPTION);
		
		String res = getResponse(context, e);
		try {
			response.getOutputStream().write(res.getBytes("UTF-8"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	private String getResponse(Context context, Exception e){
		String res = "";
		if(e != null){
			if(e instanceof GENEException){
				res = ((GENEException) e).getErrorCode() + ": " + ((GENEException) e).getShowMessage();
			}else{
				// A non-GENE exception without a message yields an empty body.
				res = e.getMessage() == null ? "" : e.getMessage();
			}
		}else{
			res = (String)context.get(fieldName);
			if(res == null){
				res = "";
			}else if(replayPage != null ){
				// Only the first brace changes: with replayPage p1, {"a":1} becomes
				// {"rp":"p1","a":1}; a value with no brace is left as is.
				res = res.replaceFirst("\\{", "{\"rp\":\"" + replayPage + "\",");
			}
		}
		return res;

	}

	public String getExceptionName() {
		return exceptionName;
	}

	public void setFieldName(String str) {
		fieldName = str;
	}

	public void setReplayPage(String str) {
		replayPage = str;
	}

	public void setContentType(String str) {
		contentType = str;
	}
}
