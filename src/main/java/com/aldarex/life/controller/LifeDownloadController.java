/*
 * Runs a business flow and sends the file whose path the flow puts in "downloadFile" as an
 * attachment. When a session exists, its stored context is handed to the flow. The path must exist
 * and must pass a FileAccessValidator before any bytes are sent. The validator class comes from
 * the "downloadValidatorClass" setting, or falls back to a default class, and is created once per
 * controller instance. The flow's result context is terminated in a finally block.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.download.FileAccessValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>Description: LifeDownloadController</p>
 * <p>通过文件导出下载</p>　
 */
public class LifeDownloadController extends LifeRequestController {

	private FileAccessValidator validator = null;
	
    /**
     * 执行流程并下载其返回的文件
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request,
       HttpServletResponse response) throws Exception {
    	// 启动交易监控
        if (openMonitor) {
            // Counts this request in the access monitor when monitoring is on.
            accessInfo.newAccess();
        }
    	
        Session session = null;
        Context context = null;
    	// Nothing runs and null is returned when an inputView is configured.
    	if (inputView == null) {
    		// A missing session is not an error here; the flow then runs with a null context.
    		session = doSessionCheck(request, response);
    		if (session != null) {
    			context = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
    		}
    		GENEFlowExecuteResult result = executeGENELogic(context, request, response);
    		// A flow failure is logged and rethrown wrapped in GENEException.
    		if (result.e != null) {
    			Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);
    			throw new GENEException(result.e);
    		}
    		Context resultContext = result.context;
    		try {
	    		String filePathName = (String) result.context.getDataValue("downloadFile");
	    		
	            // A null path makes the File constructor throw NullPointerException.
	            File file = new File(filePathName);
	            if (!file.exists()) {
	            	Trace.logError(GENEConstance.GENE_MVC, "文件[" + filePathName + "]不存在");
	            	throw LifeConstants.EXCEPTION_FILE_NOT_FOUND;
	            }
	            // 通过FileAccessValidator进行访问文件校验
	            getValidator().validate(filePathName, context);
	            // 获得文件的输入流
	            FileInputStream fis = null;
	            ServletOutputStream out = null;
	            try {
	                fis = new FileInputStream(file);
	                // 设置下载文件名
	                response.setHeader("Content-disposition", "attachment; filename=" + file.getName());
	                response.setHeader("Content-Length", String.valueOf(file.length()));
	                out = response.getOutputStream();
	                out.flush();
	                int i;
	                // Copies one byte per read call until end of file.
	                while ((i = fis.read()) != -1) {
	                    out.write(i);
	                }
	                out.flush();
	            } catch (IOException ex) {
	            	Trace.logError(GENEConstance.GENE_MVC, "文件下载异常", ex);
	            } finally {
	                try {
	                    if (fis != null) {
	                        fis.close();
	                    }
	                    if (out != null) {
	                        out.close();
	                    }
	                } catch (IOException e) {
	                	Trace.logWarning(GENEConstance.GENE_MVC, "文件对象关闭异常");
	                }
	            }
    		} finally {
    			resultContext.terminate();
    		}
    	} 
    	return null;
    }
    
    /**
     * Locking on the instance makes concurrent first calls create a single validator.
     */
    public FileAccessValidator getValidator() throws GENEException {
    	synchronized (this) {
	    	if (validator == null) {
	    		try {
		    		// 实例化FileAccessValidator
		    		String validatorClass = LifeStandard.getSelfDefineSettingsValue("downloadValidatorClass");
		    		if (validatorClass == null) {
		    			validatorClass = "com.aldarex.life.file.download.DefaultFileAccessValidator";
		    		}
		    		// The class needs a public no-argument constructor. Any failure leaves
		    		// validator null, so the next call tries again.
		    		validator = (FileAccessValidator) java.lang.Class.forName(validatorClass).newInstance();
	    		} catch (Exception e) {
	    			Trace.logError("LifeFile", "instantiate download file validator failed.", e);
	    			throw new GENEException("instantiate download file validator failed.", e);
	    		}
	    	}
    	}
    	return validator;
    }
}
