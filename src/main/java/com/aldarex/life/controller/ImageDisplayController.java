/*
 * Runs the configured business flow for a live session, stores the payee account, payee name,
 * amount and confirmation code from the flow's context in that session, then streams the context's
 * image to the client as an uncached JPEG. The confirmation code is stored under a key that ends
 * with the context's trxCode, so each transaction keeps its own code. preContextWork overrides a
 * hook of the parent controller; when it is given a SimpleRequest it fills the context from
 * request data and the MVC session entity. Once the flow has produced a context, that context is
 * terminated on every path, and doRequest returns null after writing the response itself.
 */
package com.aldarex.life.controller;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.MVCDataParseUtil;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;
import com.aldarex.life.platform.util.PlatformUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: ImageDisplayController</p>
 * <p>通过flow内的一个常量来决定返回的是否是一个图片</p>　
 * <p>转账的时候，生成的图片信息，需要加上收付款相关的信息，到时候确认的时候从session中获取，完成本次交易的安全验证。</p>
 */
public class ImageDisplayController extends XMLViewRequestController {

	/**
	 * Context key that holds the BufferedImage; it defaults to "image" and can be changed through
	 * setImageField.
	 */
	private String imageField = "image";
	
	/**
	 * These four names are used both as context keys to read and as session attribute names to
	 * write.
	 */
	private String recAccountNoField="recAccount";
	private String recAccountNameField="recAccountName";
	private String payAmountField="payAmount";
	private String transferConfirmCodeField="transferConfirmCode";

	/**
	 * @see com.aldarex.gene.web.servlet.mvc.GENERequestController#doRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		Session session = null;
		// Without a session the flow is never run, and the shared timeout exception is thrown
		// instead.
		if ((session = doSessionCheck(request, response)) == null) {
			Trace.logError("LifeSession", "Session not exist or timeout");
			throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
		}
		GENEFlowExecuteResult execResult = null;
		// A flow failure carried in the result is rethrown as it is, before the try block, so
		// terminate is not reached on this path.
		if ((execResult = executeGENELogicBizFlow(request, response, session)).e != null) {
			throw execResult.e;
		}
		Context context = execResult.context;
		OutputStream out = null;
		
		try {
			String recAccount = (String)context.get(recAccountNoField);
			String recAccountName = (String)context.get(recAccountNameField);
			String payAmount = (String)context.get(payAmountField);
			String trxCode = (String)context.get("trxCode");
			
			BufferedImage image = (BufferedImage) execResult.context.get(imageField);
			String transferConfirmCode = (String) execResult.context.get(transferConfirmCodeField);
			// The session is written before the image is checked, so the transfer details are
			// stored even when no image was produced.
			prepareTransferConfirmCodeSession(session,recAccount,recAccountName,payAmount,transferConfirmCode,trxCode);
			// A missing image is only logged; the outer finally still terminates the context.
			if (image == null) {
				Trace.logError(GENEConstance.GENE_MVC, "图片生成出错");
				return null;
			}
			try {
				out = response.getOutputStream();

				// Expires set to 0 (the epoch) together with the no-cache headers makes each
				// request fetch a fresh image.
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);

				response.setContentType("image/jpeg");
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				encoder.encode(image);

				out.flush();

			} catch (IOException e) {
				Trace.logError(GENEConstance.GENE_MVC, "图片生成出错", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		} finally {
			context.terminate();
		}
		return null;
	}
	
	/**
	 * Each value is stored only when it is non-null, so a null leaves any earlier session value in
	 * place. For example, trxCode "T01" gives the key "transferConfirmCode_T01", and a null
	 * trxCode gives "transferConfirmCode_null".
	 */
	protected void prepareTransferConfirmCodeSession(Session session,String recAccount,String recAccountName,String payAmount,String transferConfirmCode,String trxCode){
		
		if(recAccount!=null){
			session.setAttribute(recAccountNoField,recAccount);
		}
		if(recAccountName!=null){
			session.setAttribute(recAccountNameField,recAccountName);
		}
		if(payAmount!=null){
			session.setAttribute(payAmountField,payAmount);
		}
		if(transferConfirmCode!=null){
			session.setAttribute(transferConfirmCodeField+"_"+trxCode,transferConfirmCode);
		}
		
	}

	/**
	 * @param imageField The imageField to set.
	 */
	public void setImageField(String imageField) {
		this.imageField = imageField;
	}

	@Override
	protected void preContextWork(HttpServletRequest request, Context context, SimpleRequest simRequest)
	throws TranFailException {
		// The session is found by the appKey request parameter, and its MVCEntity is stored under
		// that same key as an attribute name.
		if (simRequest != null) {
			// for mvc form
			String sessionKey = request.getParameter(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions().get(sessionKey);
			MVCEntity mvcSession = (MVCEntity) session.getAttribute(sessionKey);
			String bankId = mvcSession.getBankId();
			String channel = mvcSession.getChannel();
			String responseFormat = request.getParameter(TEntity.responseFormat);
			String uri = request.getRequestURI();
			String method = request.getMethod();
			String queryString = null;
			Map paramsMap = null;
			// A POST stores the parsed parameter map under "paramsMap". Any other method stores
			// the raw query string.
			if ("POST".equalsIgnoreCase(method)) {
				paramsMap = MVCDataParseUtil.getPostParamsMap(request);
				context.put("paramsMap", paramsMap);
			} else {
				queryString = request.getQueryString();
				context.put(TEntity.queryStringFieldname, queryString);
			}
			String clientIP = LifeClientRequest.getClientIP(request);
			String bankId4LinkVLAN = PlatformUtil.getBankId4LinkLAN(request);

			// The session key is stored under both the session-id field and the app-key field.
			context.put(TEntity.sessionIdFieldName, sessionKey);
			context.put(TEntity.bankIdFieldName, bankId);
			context.put(TEntity.appKeyFieldname, sessionKey);
			context.put(TEntity.uriFieldname, uri);
			context.put(TEntity.channelFieldname, TEntity.JRBChannel);
			context.put(TEntity.responseFormat, responseFormat);
			context.put(TEntity.requestMethod, method);
			context.put(TEntity.IS_LOGIN, TEntity.isSign_NO);
			// Further request values are copied in after the fixed fields above.
			MVCDataParseUtil.setValueFromMVC(request, context);
		}
	}
}
