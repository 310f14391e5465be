/*
 * Turns the result of a request, held in the model map, into a JSON or XML body and writes it
 * straight to the servlet response. render works out a language from the request parameter or the
 * context, then hands off to renderPB. renderPB builds JSON unless the format is exactly "XML".
 * renderMB is a second entry point; its XML branch first stores tranCode and pkgid in instance
 * fields, which getXMLResponseForMB then reads. Each builder calls dealError to reduce a model
 * exception, a context errorCode or a hostReturnCode to an ec/em pair, then copies context data
 * into a cd section.
 */
package com.aldarex.life.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.session.SessionException;
import com.aldarex.gene.web.servlet.view.ExceptionView;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.error.ErrorMessageJDBC;
import com.aldarex.life.format.LifeStringFilter;
import com.aldarex.life.util.GENEDataUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;

/**
 * One instance is shared by every call. url, urlField and errorCode act as configuration set
 * through the setters. tranCode and pkgid are per-call state written only by renderMB, which is
 * why that method is synchronized.
 */
public class XMLView extends ExceptionView {
    
	/*xml数据按节点格式返回(即按照数据元素的传输要求格式封装)*/
	private static final int XML_FORMAT_ELEMENT = 1;
	/*xml数据按属性格式返回*/
	@SuppressWarnings("unused")
	private static final int XML_FORMAT_ATTRIBUTE = 2;
	/**
	 * A fixed redirect address that always wins. Only when it is null do the builders look up rp
	 * in the context under the name held in urlField; if both are null, no rp entry is written.
	 */
	private String url;
	private String urlField;
	/** 异常名称 */
	private String exceptionName;
    /** 错误码 */
    private String errorCode;

    /**
     * Holds whatever the last XML call of renderMB stored. getXMLResponseForMB prints it in the sc
     * element, and leaves cd empty when it equals MB0000.
     */
    private  String tranCode; 
    
    private String pkgid;
	
	/**
	 * 视图解析流程
	 */
	@SuppressWarnings("deprecation")
	public void render(Map model, HttpServletRequest request,
			HttpServletResponse response, String rootPath) {
		
		// The headers are added before the output stream is obtained and written, so they are part
		// of the response whichever format is produced.
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Content-Type", "application/xml");

		try {
			
			String srcChannel = (String)request.getAttribute("srcChannel");
		
		    //根据格式进行输出
	         String responseFormat  = ServletRequestUtils.getStringParameter(request, "format");
	         
	         //获取语言参数
	         Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
	         String language;
	         // Language is taken from the request parameter first, then from the context. Any
	         // exception here, such as a null context, falls back to ZH_CN. An empty context value
	         // stays empty, and dealError later defaults it to ZH_CN.
	         try {
	             language=request.getParameter(TEntity.language);
	             if (StringUtils.isEmpty(language)) {
	                 language = (String) context.getDataValue(TEntity.language);
	             }
             } catch (Exception e) {
                language="ZH_CN";
            }
	        // Both branches call renderPB with the same arguments, so the channel only decides
	        // whether the missing-channel line carrying actionId is logged first.
	        if("JRB".equals(srcChannel)){
	        	
	        	renderPB(model, request, response,responseFormat,language);
	        	
	        }else {
				String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);

				Trace.logInfo("LifeAction", "XML视图实现类render方法找不到渠道标识,actionId:" + actionId);
				renderPB(model, request, response,responseFormat,language);
			}
			
		}catch (Exception e) {
			
			Trace.logError("LifeAction","XML视图实现类render方法处理失败",e);
			
		}
	}
	
	/**
	 * 根据格式（XML或JSON）返回输出内容
	 */
	public void renderPB(Map model, HttpServletRequest request,HttpServletResponse response,String responseFormat,String language) {
		try {
			String actionId = (String) request.getAttribute(GENEConstance.ATTR_ACTIONID);
			
			//根据格式对response内容进行封装
					
			String data;
			// StringUtils.equals is case-sensitive and null-safe, so only the exact value "XML"
			// selects XML. "JSON", null, "xml" and any other value all produce the JSON envelope.
			if (StringUtils.equals(responseFormat,"JSON")) {
				data = renderJSONResponse(model, response,language,actionId);
	        }else if (StringUtils.equals(responseFormat,"XML")) {
	        	data = getXMLResponse(model,XML_FORMAT_ELEMENT);
	        }else {
	        	data = renderJSONResponse(model, response,language,actionId);
	        }
				
			
			OutputStream out = response.getOutputStream();
			// The body is encoded as UTF-8, matching the encoding declared in the XML header. The
			// stream is written but not closed here.
			out.write(data.getBytes("UTF-8"));
			
			Trace.logInfo("LifeAction",data);
			
		}catch (Exception e) {
			
			// Failures are only logged. If the error happens after the write, the client may
			// already hold a partial body.
			Trace.logError("LifeAction","XML视图实现类renderPB方法处理失败",e);
			
		}
		
	}
	
	
	/**
	 * 根据格式（XML或JSON）返回输出内容
	 */

	public synchronized void renderMB(Map model, HttpServletRequest request,HttpServletResponse response,String responseFormat) {
		
		try {
			
//			根据格式对response内容进行封装
					
					String data;
					
					if (StringUtils.equals(responseFormat,"JSON")) {
						
						data = renderJSONResponseMB(model, response);
						
		            }else if (StringUtils.equals(responseFormat,"XML")) {
		            	
		            	//取出交易码和包号
		            	
		            	tranCode = ServletRequestUtils.getStringParameter(request, "tranCode");
		            	pkgid = ServletRequestUtils.getStringParameter(request, "pkgid");
		            	
		            	// getXMLResponseForMB reads tranCode and pkgid from the fields just set,
		            	// so they must be assigned before this call; renderMB is synchronized,
		            	// as one view bean serves every request.
		            	data = getXMLResponseForMB(model,XML_FORMAT_ELEMENT);
		            	
		            }else {
						
		            	// Any format other than JSON or XML takes the XML path with the attribute
		            	// format. In that path sc and pkgid are skipped, and each element is
		            	// written with its own toString.
		            	data = getXMLResponseForMB(model,XML_FORMAT_ATTRIBUTE);
						
					}
					
			OutputStream out = response.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			Trace.logInfo("LifeAction",data);
			
		}catch (Exception e) {
			
			Trace.logError("LifeAction","XML视图实现类renderMB方法处理失败",e);
			
		}
		
	}
	
	/**
	 * 将context中的信息封装到JSON中
	 * @param model
	 * @param response
	 * @return 封装如下信息 {"ec":"000000","em":"交易成功","rp":"","cd":{}}
	 * @throws IOException
	 */
	private String renderJSONResponse(Map model, HttpServletResponse response,String language,String actionId) throws IOException {
		
		String syn = null;
		
		//读取context
		Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
		
		KeyedCollection output = (KeyedCollection)model.get(GENEConstance.ATTR_FLOW_OUTPUT);
		
		// actionId is passed as the business code, so any error that dealError records is tagged
		// with the action that ran.
		LifeErrorInfo errorInfo = dealError(model,language,actionId);
		
        String rp = url;
		
		StringBuffer buf = new StringBuffer("");
		
		// Context data is copied only when dealError reports success, that is ec "0". For example,
		// an exception maps ec to EBLN0000, buf stays empty, and cd becomes "".
		if (null != context && "0".equals(errorInfo.getErrorCode())) {
			
			boolean flag;
			
			// Strips HTML tags from the context data in place before serialising, so anything that
			// reads the context afterwards sees the filtered values.
			LifeStringFilter.filterHtmlTagFromKeyedCollection((KeyedCollection)context.getDataElement());
			
			syn = (String)context.get("synCacheSessionData");
			
			if(rp == null && urlField != null){
				
				rp = (String)context.get(urlField);
				
			}
			// When the flow output holds exactly one key, errorCode, the loop below is skipped and
			// cd is written as {}.
			buf.append("{");
			
			//将context中的所有内容均转换为kcoll输出
			//只有产生出错信息时才仅输出errorCode与errorMessage
			if(output == null || !(output.containsKey("errorCode")) || output.size() != 1){
				
				KeyedCollection kColl = (KeyedCollection)context.getDataElement();
				
				flag = true;
				String dataName;
				DataElement ele;
				String str;
				for(int i = 0;i < kColl.size();i++){
					
					try {
						
						ele = kColl.getDataElement(i);
						
						dataName = ele.getName();
						
						// An element is copied when no output collection exists, or when output
						// names it, and its name is not filtered. packageId is copied regardless
						// of output.
						if(((output == null || output.containsKey(dataName)) && (!isFilterValue(dataName))) || "packageId".equals(dataName)){
							
							str = ele.toJSon();
							
							if(str != null && str.length() > 0){
								
								// flag is true until the first pair is written, so commas go only
								// between pairs. Elements a and b give {"a":...,"b":...}.
								if(!flag){
									buf.append(",");
								}else{
									flag = false;
								}
								
								buf.append("\"").append(dataName).append("\":");
								buf.append(str);
								
							}
							
						}
						
					} catch (InvalidArgumentException e) {

					}
					
				}
			}
			
			buf.append("}");
		}
		
		// Each optional entry ends with a comma because cd always follows. A success with no
		// redirect gives {"ec":"0","em":"","cd":{...}}.
		StringBuffer sb = new StringBuffer("{");
		
		/* 错误码 */
		sb.append("\"ec\":\"").append(errorInfo.getErrorCode()).append("\",");
		/* 错误信息 */
		sb.append("\"em\":\"").append(errorInfo.getShowMsgJSON()).append("\",");
		
		if(rp != null){
			/* 重定向地址 */
			sb.append("\"rp\":\"").append(rp).append("\",");
		}
		
		if(syn != null){
			/* 是否实时缓存数据 */
			sb.append("\"syn\":\"").append(syn).append("\",");
		}
		
		if(buf.length() > 0){
			/* 响应数据*/
			sb.append("\"cd\":").append(buf.toString());
		}else{
			// Reached when there is no context or ec is not "0", so clients still receive a cd
			// key.
			sb.append("\"cd\":\"\"");
		}

		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * 将context中的信息封装到JSON中
	 * @param model
	 * @param response
	 * @return 封装如下信息 {"ec":"000000","em":"交易成功","rp":"","cd":{}}
	 * @throws IOException
	 */
	private String renderJSONResponseMB(Map model, HttpServletResponse response) throws IOException {
		
		
		//读取context
		Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
		
		//从context中取得错误代码错误信息
		KeyedCollection output =(KeyedCollection)model.get(GENEConstance.ATTR_FLOW_OUTPUT);
		
		//调用处理错误信息的方法
		LifeErrorInfo errorInfo = dealError(model,"","");	
		
		/*重定向地址（若转向url存在则输出重定向地址与当前渠道多流水号）*/
		String rp = url;
		
		StringBuffer buf = new StringBuffer("");
		
		// Unlike renderJSONResponse, data is copied whatever the error code is. There is no HTML
		// filtering, no packageId exception and no syn entry.
		if (null != context) {
			
			//过滤开关
			boolean flag;
			
			//取出重定向地址
			if(rp == null && urlField != null){
				
				rp = (String)context.get(urlField);
				
			}
			buf.append("{");
			
			//将context中的所有内容均转换为kcoll输出
			//只有产生出错信息时才仅输出errorCode与errorMessage
			if(output == null || !(output.containsKey("errorCode")) || output.size() != 1){
					
					KeyedCollection kColl = (KeyedCollection)context.getDataElement();
					
					flag = true;
					String dataName;
					DataElement ele;
					String str;
					for(int i = 0;i < kColl.size();i++){
						
						try {
							
							ele = kColl.getDataElement(i);
							
							dataName = ele.getName();
							
							if((output == null || output.containsKey(dataName)) && (!isFilterValue(dataName))){
								
								if(ele instanceof IndexedCollection){
									// Any indexed collection is written under the key result
									// instead of its own name.
									dataName = "result";
								}
								
								str = ele.toJSon();
								
								if(str != null && str.length() > 0){
									
									if(!flag){
										buf.append(",");
									}else{
										flag = false;
									}
									
									buf.append("\"").append(dataName).append("\":");
									buf.append(str);
									
								}
								
							}
							
						} catch (InvalidArgumentException e) {

						}
						
					}
				
			}
			
			buf.append("}");
		}
		
		StringBuffer sb = new StringBuffer("{");

		/* 错误码 */
		sb.append("\"ec\":\"").append(errorInfo.getErrorCode()).append("\",");
		/* 错误信息 */
		sb.append("\"em\":\"").append(errorInfo.getShowMsgJSON()).append("\",");
		
		if(rp != null){
			/* 重定向地址 */
			sb.append("\"rp\":\"").append(rp).append("\",");
		}
		
		
		/* 响应数据*/
		sb.append("\"cd\":").append(buf.toString());

		sb.append("}");
		
		return sb.toString();
	}
	
	
	private String getXMLResponse(Map model,int xmlFormat) {
		
		String syn = null;
		
		StringBuffer sb = new StringBuffer();
		
		//读取context
		Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
		
		//从context中取得错误代码错误信息
		KeyedCollection output =(KeyedCollection)model.get(GENEConstance.ATTR_FLOW_OUTPUT);
		
		//调用处理错误信息的方法
		LifeErrorInfo errorInfo = dealError(model,"","");
		
		//XML头
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		
		//XML起始标签
		sb.append("<root>");
		
		/* 错误码 */
		sb.append("<ec>").append(errorInfo.getErrorCode()).append("</ec>");
		/* 错误信息 */
		sb.append("<em>").append(errorInfo.getShowMsg()).append("</em>");
		
		/*重定向地址*/
		String rp = url;
        // The cd element is produced only when a context exists; without one the root holds just
        // ec, em and any rp.
        StringBuffer cd = new StringBuffer("");
        
		if (null != context) {
            
			syn = (String)context.get("synCacheSessionData");
			
			
			if(rp == null && urlField != null){
				
				rp = (String)context.get(urlField);
				
			}
						
			//cd中的数据
			cd.append("<cd>");
			// The same single-errorCode test as the JSON path decides whether data is copied.
			// Here, however, data is copied even when ec is not "0".
			if(output == null || !output.containsKey("errorCode") || output.size() != 1){
	
				KeyedCollection contextData = (KeyedCollection)context.getDataElement();
				// In attribute format, each selected element is appended with its own toString. In
				// element format, cd, the context data and output are handed to
				// GENEDataUtils.getXML, which appends into cd.
				if(xmlFormat != XML_FORMAT_ELEMENT){
					Iterator values = contextData.values().iterator();
					while(values.hasNext()){
						DataElement ele = (DataElement)values.next();
						String dataName = ele.getName();
						if(output != null && !output.containsKey(dataName)){
							continue;
						}
						if(isFilterValue(dataName)){
							continue;
						}
						cd.append(ele.toString());
					}
				}else{
					GENEDataUtils.getXML(cd,contextData,output);
				}
			}
			
			cd.append("</cd>");
			
		}
		
		/* 重定向地址 */
		if(rp != null){
			// The children of root are written in a fixed order: ec, em, rp, syn, then cd.
			sb.append("<rp>").append(rp).append("</rp>");
		}
		
		//异步更新数据到session cache中
		if(syn != null){
			
			sb.append("<syn>").append(syn).append("</syn>");
			
		}
		
		//cd中的数据
		sb.append(cd.toString());
		
		//XML结束标签
		sb.append("</root>");
		
		return sb.toString();
	}
	
	
	private String getXMLResponseForMB(Map model,int xmlFormat) {
		
		StringBuffer sb = new StringBuffer();
		
		//读取context
		Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
		
		//从context中取得错误代码错误信息
		KeyedCollection output =(KeyedCollection)model.get(GENEConstance.ATTR_FLOW_OUTPUT);
		
		//调用处理错误信息的方法
		LifeErrorInfo errorInfo = dealError(model,"","");
		
		//XML头
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		
		//XML起始标签
		sb.append("<root>");
		
		/* 错误码 */
		sb.append("<ec>").append(errorInfo.getErrorCode()).append("</ec>");
		/* 错误信息 */
		sb.append("<em>").append(errorInfo.getShowMsg()).append("</em>");
		
		/*重定向地址*/
		String rp = url;
        StringBuffer cd = new StringBuffer("");
        
		if (null != context) {
			
			if(rp == null && urlField != null){
				
				rp = (String)context.get(urlField);
				
			}
			
			// sc and pkgid are XML-escaped and are only emitted for the element format. They land
			// after em and before rp.
			if(xmlFormat == XML_FORMAT_ELEMENT){
				
				sb.append("<sc>").append(StringEscapeUtils.escapeXml(tranCode)).append("</sc>");
			
				sb.append("<pkgid>").append(StringEscapeUtils.escapeXml(pkgid)).append("</pkgid>");
			}
			
			//cd中的数据
			cd.append("<cd>");
			if((output == null || !output.containsKey("errorCode") || output.size() != 1)){
			  // For transaction code MB0000 no data is copied, so cd is written as an empty
			  // element.
			  if(!(StringUtils.equals(tranCode,"MB0000"))){
	
				KeyedCollection contextData = (KeyedCollection)context.getDataElement();
				if(xmlFormat != XML_FORMAT_ELEMENT){
					Iterator values = contextData.values().iterator();
					while(values.hasNext()){
						DataElement ele = (DataElement)values.next();
						String dataName = ele.getName();
						if(output != null && !output.containsKey(dataName)){
							continue;
						}
						if(isFilterValue(dataName)){
							continue;
						}
						cd.append(ele.toString());
					}
				}else{
					
					GENEDataUtils.getXML(cd,contextData,output);
				}
			  }
			}
			
			cd.append("</cd>");
			
		}

		
		/* 重定向地址 */
		if(rp != null){
			sb.append("<rp>").append(rp).append("</rp>");
		}
		
		//cd中的数据
		sb.append(cd.toString());
		
		//XML结束标签
		sb.append("</root>");
		
		return sb.toString();
	}
	
	/**
	 * 处理错误信息
	 * @param model
	 * @return
	 */
	public LifeErrorInfo dealError(Map model,String language,String businessCode){
		
		//默认语言
		if(StringUtils.isEmpty(language)){
			// An empty language, as passed by the XML and MB paths, falls back to ZH_CN before any
			// error lookup.
			language="ZH_CN";
		}
		
		Context context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
		
		Exception exception = (Exception)model.get(GENEConstance.ATTR_EXCEPTION);
		
		LifeErrorInfo errorInfo=null;
		
		//读取context中的errorCode(在流程中可能被自动赋值为errorCode)
		String ec0 = "";
		if(null != context){
	      ec0 = (String)context.get("errorCode");
		}
		
		//用来输出到errmsg域中的errorCode
		String ec = "0";
		String errorMsg="";//给showMsg赋值各种buMsg
		
		//判错
		if(exception != null){
			// A configured errorCode overrides the exception type entirely. Its message comes from
			// LifeStandard for the language, or from the exception message if the lookup yields
			// nothing.
			if(this.errorCode!=null && !"".equals(errorCode)){//如果errorMapping为业务定义异常的配置,则该就解析成Life的错误码
				ec=this.errorCode;
				errorInfo=LifeStandard.getErrorInfo(ec,language);
				errorMsg = errorInfo!=null?errorInfo.getShowMsg():"";
				if("".equals(errorMsg)||errorMsg==null) errorMsg = exception.getMessage();
			}else if(exception instanceof SessionException){	 //服务端超时
				ec=((GENEException)exception).getErrorCode();
				// Session codes null, empty, 20000 or 20100 all become EBLN1000. This lookup is
				// made without a language.
				if(ec==null || "20000".equals(ec) || "20100".equals(ec) || "".equals(ec)){
					ec = "EBLN1000";//超时设置为这个
				}
				errorInfo=LifeStandard.getErrorInfo(ec);
				errorMsg = errorInfo!=null?errorInfo.getShowMsg():"";
				if("".equals(errorMsg)||errorMsg==null) errorMsg = ((GENEException)exception).getShowMessage();
			}else if (exception instanceof GENEException) {//GENEException
				ec=((GENEException)exception).getErrorCode();
				if(ec==null || "20000".equals(ec) || "".equals(ec)){
					ec = "EBLN0000";
				}else if("20100".equals(ec)){                       //业务错误时从showMessage中抽取错误码
					 String errorCodeTemp = ((GENEException)exception).getShowMessage();    //模型传来的错误码（EXXXX）
					 try{
						 ec = this.getErrCodeFromMsg(errorCodeTemp);            //从showMessage中抽取错误码
					 }catch(Exception e){
						 ec = "20100";
					 }
					 if("20100".equals(ec)) 
						 ec = "EBLN0000";
				}	
				errorInfo=LifeStandard.getErrorInfo(ec,language);
				errorMsg = errorInfo!=null?errorInfo.getShowMsg():"";
				if("".equals(errorMsg)||errorMsg==null) errorMsg = ((GENEException)exception).getShowMessage();
			} else{
				// Any exception outside the GENE types maps to EBLN0000, and its own message is
				// the fallback.
				ec = "EBLN0000";    //其余异常
				errorInfo=LifeStandard.getErrorInfo(ec,language);
				errorMsg = errorInfo!=null?errorInfo.getShowMsg():"";
				if("".equals(errorMsg)||errorMsg==null) errorMsg = exception.getMessage();
			}
		}else if(ec0!=null && !"".equals(ec0)){		//Life错误码
			ec = ec0;
			errorInfo=LifeStandard.getErrorInfo(ec0,language);
			if(errorInfo!=null) errorMsg = errorInfo.getShowMsg();
			// If LifeStandard has no message for the context code, the context's errorMessage is
			// used instead.
			if("".equals(errorMsg)||errorMsg==null) errorMsg = (String)context.get("errorMessage");
		}else if(null != context){
			// Priority order is: an exception first, then a non-empty errorCode in the context,
			// then hostReturnCode. If none of them is set, or there is no context, ec stays "0".
			String retCode = (String)context.get("hostReturnCode");
			// A host return code is passed through as ec with hostErrorMessage, with no
			// LifeStandard lookup.
			if(retCode!=null && !"".equals(retCode)){
				ec = retCode;
				errorMsg = (String)context.get("hostErrorMessage");
			}			
		}
		//记录错误信息
		if(ec.equals("EBLN0000")){			
			ErrorMessageJDBC.recordErrorMessage(businessCode, ec, exception != null ? exception.getMessage() : errorMsg);
		}else {
			if(!ec.equals("0") && !ec.startsWith("RZPT") && !"EBLN1000".equals(ec)
					&& !LifeStandard.containsErrCode(ec, language)){
				ErrorMessageJDBC.recordErrorMessage(businessCode, ec, errorMsg);
			}
		}
		// A fresh LifeErrorInfo is returned; the lookups above only supplied the message text. A
		// null message becomes "".
		errorInfo = new LifeErrorInfo(ec,null ,errorMsg==null?"":errorMsg,0,null,null);
		return errorInfo;
	}
	
	/**
	 * 判断指定的DataElement名称是否需要过滤
	 * @param dataName
	 * @return
	 */
	public static boolean isFilterValue(String dataName) {
		// The array is rebuilt on every call. The match is exact and case-sensitive, and a null
		// name returns false.
		String[] filterNames = new String[]{
			"empFlow_Exception",
			"_ServletRequest",
			"GENEException"
		};
		
		for(int i = 0;i < filterNames.length;i++){
			if(filterNames[i].equals(dataName)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 从异常或者流程结束原因中取得错误代码
	 * @param errorMsg
	 * @return
	 */
	public static String getErrCodeFromMsg(String errorMsg) {
		String errCode = "";
		//取出错误代码
		if(StringUtils.isNotEmpty(errorMsg) && StringUtils.indexOf(errorMsg, "error_code") >= 0){
			// The test looks for "error_code", but the offset uses "error_code:", whose 11
			// characters are skipped to reach the code. The code ends at the next "]". A missing
			// "]" makes substring throw, which dealError catches.
			int begPos = StringUtils.indexOf(errorMsg, "error_code:") + 11;			
			int endPos = StringUtils.indexOf(errorMsg, "]", begPos);
			errCode = errorMsg.substring(begPos,endPos);
		}
		return errCode;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		// A non-null url makes urlField irrelevant, because every builder consults the context
		// only when url is null.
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

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		// A non-empty value makes dealError report this code for any exception, ahead of the
		// session and GENE handling.
		this.errorCode = errorCode;
	}

}
