/*
 * Generates a BIRT report in HTML or PDF, writing it straight to the response. doRequest checks
 * the session and runs the permission and timestamp checks, then runs the flow with the session
 * context. Flow errors end the request here: an input error is rethrown as is, and others become
 * BizLogicException. From the flow context it reads the design file, format and report name, and
 * sets each design parameter's default from that context. HTML output starts with a toolbar and
 * hidden copies of the request parameters, so the browser can ask for the same report again as
 * PDF. A PDF is sent as an attachment.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeStringFilter;
import com.aldarex.life.util.BirtEngine;
import com.aldarex.util.algorithm.RandomStringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;

/**
 * <code>LifeReportRequestController</code>用于处理报表生成，生成格式包括html和pdf
 * 
 * 没有视图 
 * 
 * 有逻辑处理.
 * 
 *
 */
public class LifeReportRequestController extends LifeRequestController
{
    /**
     * These HTML fragments are written in declaration order before BIRT's embeddable HTML output,
     * all on the same response stream.
     */
    private static final String HTML_CHAR_ENCODE = "<meta http-equiv='Content-Type' content='text/html; charset=GBK' />";
    private static final String HTML_STYLE = "<link rel='stylesheet' href='birt/styles/style.css' type='text/css'>" + 
                                                      "<link rel='stylesheet' href='birt/styles/dialogbase.css' media='screen' type='text/css'/>";
    /**
     * exportReport('pdf') builds a hidden form copying every input in the "params" div, setting
     * the "format" input to the requested format. It posts the form to the URL in the "url" input,
     * targeting the hidden iframe, so the same request runs again as a PDF download.
     */
    private static final String HTML_SCRIPT = "<script type='text/javascript'>" + 
                                                      "function exportReport(format){" + 
                                                      		"if(format == 'pdf'){" + 
                                                      			"var divObj = document.createElement( 'div' );" + 
                                                      			"var bodyObj = document.body;" + 
                                                      			"if( !bodyObj )bodyObj = document.createElement('body');" + 
                                                      			"bodyObj.appendChild( divObj );" + 
                                                      			"divObj.style.display = 'none';" + 
                                                      			"var formObj = document.createElement( 'form' );" + 
                                                      			"divObj.appendChild( formObj );" + 
                                                      		"var paramContainer = document.getElementById('params');" + 
                                                      		"var oParams = paramContainer.getElementsByTagName('input');" + 
                                                    			"if( oParams ){" + 
                                                    			 		"for( var i=0;i<oParams.length;i++ ){" + 
                                                    			 			"var param = document.createElement( 'input' );" + 
                                                    					"formObj.appendChild( param );" + 
                                                    					"param.TYPE = 'hidden';" +
                                                    					"param.name= oParams[i].name; " +
                                                     					"if(param.name == 'format'){" +
                                                     						"param.value= format}" +
                                                     					"else{" +
                                                     						"param.value= oParams[i].value;}}} " +
                                                      			"formObj.method = 'post';" + 
                                                    				"formObj.action = document.getElementById('url').value;" + 
                                                    				"formObj.target = 'exportIframe';" + 
                                                    				"formObj.submit();" +
                                                    		"} " + 
                                                      "}" +
                                                      "</script>";
    private static final String HTML_TABLE_HEAD = "<table cellspacing='1px' cellpadding='1px' width='100%' class='birtviewer_toolbar'>" + 
                                                         "<tr><td></td></tr><tr>";
    /**
     * Fragments with Chinese titles are encoded as GBK when written, to match the charset declared
     * in the meta tag.
     */
    private static final String HTML_EXPORT_TOOL = "<td width='6px'/><td width='15px'><input type='image' name='export' src='birt/images/Export.gif' title='生成pdf' alt='生成pdf' class='birtviewer_clickable' onclick=exportReport('pdf')></td>";
    private static final String HTML_PRINT_TOOL = "<td width='6px'/><td width='15px'><input type='image' name='print' src='birt/images/Print.gif' title='打印报表' alt='打印报表' class='birtviewer_clickable' onclick='window.print();'></td>";
    private static final String HTML_OTHER_TOOL = "<td align='right'></td><td width='6px'/>";
    private static final String HTML_TABLE_TAIL = "</tr></table>";
    private static final String HTML_PARAMETER_HEAD = "<div id='params' style='display:none'>";
    private static final String HTML_PARAMETER_TAIL = "</div>";
    /**
     * Target of the export form, so the PDF download does not replace the report page.
     */
    private static final String HTML_IFRAME = "<iframe name='exportIframe' style='display:none'></iframe>";

    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        if (openMonitor)
        {
            accessInfo.newAccess();
        }
        // ----------会话检查-------------------
        Session session = doSessionCheck(request, response);
        // No valid session means a timeout, thrown as the shared LifeConstants exception before
        // any flow runs.
        if (session == null)
        {
            // 未经登录
            Trace.logError("LifeSession", "Session not exist or timeout");
            throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
        }
        Context sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
        // Permission and timestamp checks run only when the session has a context; without one the
        // flow still runs with a null context.
        if(sessionContext != null)
        {
        	// 执行权限校验和提交时间戳校验
        	preActionWork(request, sessionContext);
		}
        // 会话检查-----------------------

        Map model = new HashMap();
        model.put(GENEConstance.ATTR_CONTEXT, sessionContext);

        // 实际执行处理逻辑
        GENEFlowExecuteResult result = executeGENELogic(sessionContext, request, response);

        // 交易处理完毕，将上下文置于ModelAndView上
        model.put(GENEConstance.ATTR_CONTEXT, result.context);
        // 处理结果及异常
        if (result.e != null)
        {
            // Input errors are rethrown unwrapped. A session error also removes the session, and
            // every other error is wrapped with the model.
            if (result.e instanceof InvalidInputException)
            {
                // 如果输入校验出错，只是将异常抛出，由forward页面程序再次处理
                throw result.e;
            }
            if (result.e instanceof InvalidSessionException)
            {
                // 登录出错，终止该进行交易处理的错误会话
                sessionManager.removeSession(session);
                throw new BizLogicException(model, result.e);
            }
            
            throw new BizLogicException(model, result.e);
        }
        // ----------------------------------------------
        // 以上操作是执行Action和View共用部分.
        // -------------------------------------------------
        // ----------报表处理逻辑--------------------------------------
        Context context = result.context;
        // The finally block below terminates the flow context whether or not rendering succeeds.
        try
        {
            ServletContext appContext = request.getSession().getServletContext();
            // All three values come from the flow's output context, not straight from the request.
            String designFile = (String) context.getDataValue("designFile");
            String format = (String) context.getDataValue("format");
            String reportFile = (String) context.getDataValue("reportFile");

            try
            {
                OutputStream os = response.getOutputStream();
                IReportEngine birtReportEngine = BirtEngine.getBirtEngine(appContext);//从报表引擎中获取
                // The design is resolved under WEB-INF/mvcs, then the context path, then reports.
                // For context path "/app" and designFile "a/b.rptdesign" that is
                // ".../WEB-INF/mvcs/app/reports/a/b.rptdesign".
                IReportRunnable design = birtReportEngine.openReportDesign(resolveDesignPath(appContext.getRealPath("WEB-INF/mvcs" + request.getContextPath() + "/reports"), designFile));
                
        		//取出传入参数中所有的参数名称
        		ReportDesignHandle designHandle = (ReportDesignHandle) design.getDesignHandle();
        		List allParameter = designHandle.getAllParameters();
        		// 遍历所有的参数名称,取得传入的参数值
        		for(int i = 0 ; i < allParameter.size() ; i++)
        		{
        			ScalarParameterHandle phandle = (ScalarParameterHandle)allParameter.get(i);
        			String parameterName = phandle.getName();
        			// A parameter missing from the context becomes "". Setting defaults on the
        			// design handle is how the flow values reach the run, since no parameter
        			// values are passed to the task.
        			String parameterValue = (String)context.getDataValue(parameterName) == null ? "" : (String)context.getDataValue(parameterName);
        			//将传入的参数值设成该参数的默认值
        			phandle.setDefaultValue(parameterValue);
        		}

                IRunAndRenderTask task = birtReportEngine.createRunAndRenderTask(design);
                HTMLRenderOption options = new HTMLRenderOption();
                options.setBaseImageURL(request.getContextPath() + "/images");
                options.setImageDirectory(appContext.getRealPath("/images"));
                // A missing format, or "html" in any letter case, renders HTML; any other value
                // renders PDF.
                if (format == null || "html".equalsIgnoreCase(format))
                {
                    response.setContentType("text/html");
                    options.setOutputFormat("html");
                    options.setEmbeddable(true);
                    // The wrapper is written before task.run so it comes first in the stream,
                    // ahead of the report body; ASCII-only fragments use the platform default
                    // encoding.
                    os.write(HTML_CHAR_ENCODE.getBytes());
                    os.write(HTML_STYLE.getBytes());
                    os.write(HTML_SCRIPT.getBytes());
                    os.write(HTML_TABLE_HEAD.getBytes());
                    os.write(HTML_EXPORT_TOOL.getBytes("GBK"));
                    os.write(HTML_PRINT_TOOL.getBytes("GBK"));
                    os.write(HTML_OTHER_TOOL.getBytes());
                    os.write((HTML_TABLE_TAIL).getBytes());
                    // The request URL is HTML-filtered and kept in the hidden "url" input, which
                    // exportReport posts back to.
                    os.write(("<input type='hidden' id='url' value='" + LifeStringFilter.filterHtmlTag(request.getRequestURL().toString()) + "'>").getBytes());
                    os.write(HTML_PARAMETER_HEAD.getBytes());
                    Map parameterMap = request.getParameterMap();
                    Set set = parameterMap.keySet();
                    Iterator it = set.iterator();
                    while (it.hasNext())
                    {
                        // Each request parameter name and its first value are HTML-filtered and
                        // echoed as a hidden input, including "format", which the script
                        // overrides.
                        String paramName = LifeStringFilter.filterHtmlTag((String) it.next());
                        String paramValue = LifeStringFilter.filterHtmlTag(request.getParameter(paramName));
                        os.write(("<input type='hidden' name='" + paramName + "' value='" + paramValue + "'>").getBytes("GBK"));
                    }
                    os.write(HTML_PARAMETER_TAIL.getBytes());
                    os.write(HTML_IFRAME.getBytes());
                    os.flush();
                }
                else
                {
                    response.setContentType("application/pdf");
                    // The attachment name comes from getFileName, so each download gets a unique
                    // timestamped name.
                    response.setHeader("Content-Disposition", "attachment; filename=" + getFileName(reportFile + ".pdf"));
                    options.setOutputFormat("pdf");
                }
                options.setOutputStream(os);
                task.setRenderOption(options);
                try
                {
                    // The task is closed even when rendering throws.
                    task.run();
                }
                finally
                {
                    task.close();
                }
            }
            catch (IOException ex)
            {
                // I/O failures become TranFailException with code EBLN0000; BIRT failures below
                // get the same code.
                Trace.logError(GENEConstance.GENE_MVC, "报表生成失败", ex);
                throw new TranFailException("EBLN0000", ex.getMessage(), ex);
            }
            catch (BirtException be)
            {
                Trace.logError(GENEConstance.GENE_MVC, "报表生成失败", be);
                throw new TranFailException("EBLN0000", be.getMessage(), be);
            }
        }
        finally
        {
        	// 上下文销毁
            context.terminate();
        }
        // The response has already been written, so no model or view is returned to render.
        return null;
    }
    
    /**
     * 进入交易前的工作：执行交易权限检查，并检查提交时间戳是否合法
     * */
    @Override
    protected void preActionWork(HttpServletRequest request, Context sessionContext)
            throws TranFailException
    {
		// 执行交易权限检查
		LifeAccessCenter.checkUserPrivilege(request, getName(), sessionContext);
		// 检查提交时间戳是否合法
		LifeAccessCenter.checkSubmitTimestamp(request, sessionContext);
    }

    /**
     * Both paths are made canonical so that "..", links and redundant separators are resolved. A
     * designFile like "../x" is rejected, because its target no longer starts with the reports
     * directory plus a separator. The path returned is the plain joined string.
     */
    private static String resolveDesignPath(String reportDir, String designFile) throws IOException
    {
        String designPath = reportDir + "/" + designFile;
        File base = new File(String.valueOf(reportDir)).getCanonicalFile();
        File target = new File(designPath).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator))
        {
            throw new IOException("Report design file not found: " + designFile);
        }
        return designPath;
    }

    /**
     * The result is the server time as 17 digits (yyyyMMddHHmmssSSS), five characters from
     * RandomStringUtils, "_" and the name. For "sales.pdf" that gives "<17 digits><5
     * chars>_sales.pdf".
     */
    protected String getFileName(String fileName)
    {
        // 按规则重新命名后返回
        return LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + RandomStringUtils.random(5, "0-9|A-Z|a-z", null) + "_" + fileName;
    }
}
