/*
 * Writes the HTTP response for a request that reached this view. render hands the work to renderPB
 * and only logs any exception, so nothing is thrown to the caller. renderPB reads the request URI
 * from the Context in the model and branches on the URI's last path segment. For every action
 * except tranVerificationCode.do, it writes the prepared return message from the Context as UTF-8
 * XML. For that one action, it stores the transfer-confirmation fields in the HTTP session under
 * keys built from the confirm code, then streams the verification image from the Context as an
 * uncached JPEG.
 */
package com.aldarex.life.mvc;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.web.servlet.view.ExceptionView;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LifePlat4MVCView extends ExceptionView {

	private String url; //视图对应的前台URL
	private String urlField;//url字段，需要做为参数传给前台
	private String exceptionName;//异常视图名
	private String errorCode;//页面返回码
	private String tranCode;//交易代码
	private String pkgid;//交易流水号
	

	/**
	 * 
	 * @param model:Map映射
	 * @param request:The HttpServletRequest.
	 * @param response:The HttpServletResponse.
	 * @param rootPath
	 */
	public void render(Map model, HttpServletRequest request, HttpServletResponse response, String rootPath) {
				
				// Exceptions from renderPB, including failed Context lookups, are only logged
				// here. render then returns normally, and the response may be left empty or partly
				// written.
				try {
					renderPB(model,request, response);
					return;
				} catch (Exception e) {
					Trace.logError("LifeAction", "XML视图实现类render方法处理失败", e);
				}
		
	}

/**
 * 对公众版回塞网页响应数据的方法
 * @param model
 * @param request
 * @param response
 * @throws ObjectNotFoundException 
 * @throws InvalidArgumentException 
 */
	public void renderPB(Map model, HttpServletRequest request, HttpServletResponse response)
		throws  ObjectNotFoundException, InvalidArgumentException {

		// The Context must be in the model under GENEConstance.ATTR_CONTEXT; if it is missing, the
		// next line throws a NullPointerException.
		Context context= (Context)model.get(GENEConstance.ATTR_CONTEXT);
		String uri = (String) context.getDataValue(TEntity.uriFieldname);
		//取最后一个“/”之后的部分
		int index=uri.lastIndexOf("/");
		// Keeps only the action name after the last slash, e.g. /perbank/tranVerificationCode.do
		// gives tranVerificationCode.do. With no slash, lastIndexOf returns -1 and the whole URI
		// is kept.
		String actionId=uri.substring(index+1);
		/**
		 * 如果是获取图片验证码则执行else
		 */
		if(!"tranVerificationCode.do".equals(actionId)){
			try {
				response.addHeader("Cache-Control", "no-cache");
				response.addHeader("Content-Type", "application/xml");
				String output = (String)context.getDataValue(TEntity.platReturnMesFieldname);
				// The message is encoded as UTF-8 to match nothing but this fixed choice. A null
				// message throws a NullPointerException that the surrounding catch logs.
				response.getOutputStream().write(output.getBytes("UTF-8"));
				Trace.logInfo("LifeAction", output);
			} catch (Exception e) {
				Trace.logError("LifeAction", "XML视图实现类renderPB方法处理失败", e);
			}
		}else{
			// Each session key below starts with the upper-cased confirm code, so one session can
			// hold data for several pending confirmations. A null transferConfirmCode makes
			// toUpperCase throw before anything is stored.
			String transCode = (String) context.getDataValue("transferConfirmCode");
			//交易确认凭证
    	    String sessionVerifyObj = transCode.toUpperCase() + "transferConfirmCode";
			//付款金额
    	    String payAmount = (String) context.getDataValue("payAmount");
    	    String payAmount_sessionVerifyObj = transCode.toUpperCase() + "payAmount";
    	    //收款银行账号
    	    String recAccount = (String) context.getDataValue("recAccount");
    	    String recAccount_sessionVerifyObj = transCode.toUpperCase() + "recAccount";
    	    //收款客户名称
    	    String recAccountName = (String) context.getDataValue("recAccountName");
    	    String recAccountName_sessionVerifyObj = transCode.toUpperCase() + "recAccountName";
    	  //付款银行/卡账号
    	    String payAccount = (String) context.getDataValue("payAccount");
    	    String payAccount_sessionVerifyObj = transCode.toUpperCase() + "payAccount";
			HttpSession session = request.getSession();

			long verifyObjTime = System.currentTimeMillis();
			// This key uses the confirm code as given, not upper-cased, e.g. code ab12 stores
			// ab12session_verifyObjTime next to AB12transferConfirmCode.
			session.setAttribute(transCode + "session_verifyObjTime", verifyObjTime);
			session.setAttribute(sessionVerifyObj, transCode);
			session.setAttribute(payAmount_sessionVerifyObj, payAmount);
			session.setAttribute(recAccount_sessionVerifyObj, recAccount);
			session.setAttribute(recAccountName_sessionVerifyObj, recAccountName);
			session.setAttribute(payAccount_sessionVerifyObj, payAccount);
			
			OutputStream outStream = null;
			// The image must already be in the Context under TRAN_VERIFICATION_IMAGE as a
			// BufferedImage.
			BufferedImage bimg=(BufferedImage) context.getDataValue(LifeConstants.TRAN_VERIFICATION_IMAGE);
			try {
				//设置页面输出的类型为图象文件
				outStream= response.getOutputStream();
				response.setContentType("image/jpeg");
				//设置页面不缓存
				response.setHeader("Pragma","No-cache");
				response.setHeader("Cache-Control","no-cache");
				response.setDateHeader("Expires",0);
				//创建图像输出类 
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outStream); 
				//输出图像
				encoder.encode(bimg);
				// Flushing pushes the encoded bytes out before the stream is closed in finally.
				outStream.flush();
			}catch(IOException e) {
				Trace.logError(GENEConstance.GENE_MVC, "验证码生成出错", e);
			} finally {
				// outStream stays null if getOutputStream threw, so only a stream that was
				// obtained is closed. A failure on close is logged as a warning, not thrown.
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						Trace.logWarning(GENEConstance.GENE_MVC, "HTTP数据流对象关闭异常", e);
					}
				}
			}
		}
	}

	/**
	 * 获取renderResponse内容的方法
	 * @param model
	 * @return renderResponse内容
	 * @throws GENEException
	 * @throws InvalidArgumentException 
	 */
	private String renderResponse(Map model) throws GENEException, InvalidArgumentException {		

		Context context= (Context)model.get(GENEConstance.ATTR_CONTEXT);
		return (String)context.getDataValue(TEntity.platReturnMesFieldname);
	}

	/**
	 * 视图url
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 设置视图url
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * @return the exceptionName
	 */
	public String getExceptionName() {
		return exceptionName;
	}

	/**
	 * @param exceptionName the exceptionName to set
	 */
	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	/**
	 * @return the urlField
	 */
	public String getUrlField() {
		return urlField;
	}

	/**
	 * @param urlField the urlField to set
	 */
	public void setUrlField(String urlField) {
		this.urlField = urlField;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
