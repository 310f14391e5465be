/*
 * Serves download actions: each action id maps to a SimpleRequest, and doRequest checks the
 * session, runs the configured GENE flow through executeGENELogicBizFlow, then reads the platform
 * return message from the flow's context as JSON. Static helpers pull values from that message's
 * cd object: getJsonCdValueByKey fills the shared title, key and row lists, setLastList builds an
 * optional summary row, and setFormatList splits the format list. A parser chosen by file type
 * writes these into a temporary file, which is copied into the response and deleted. The static
 * lists are shared by all instances, so doRequest fills and reads them inside one lock on the
 * class.
 */
package com.aldarex.life.mvc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.GENESession;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionException;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.BizLogicException;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.mvc.InvalidInputException;
import com.aldarex.gene.web.servlet.newmvc.InChargeOfMoreActions;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.SessionKickoutException;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.parser.CommonDownloadFileParserInterface;
import com.aldarex.life.file.parser.CommonDownloadParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileViewRequestController extends GENERequestController implements InChargeOfMoreActions {
	
	/**
	 * Controller-wide switch: session checks run only when both this and the SimpleRequest's own
	 * flag are true, and doSessionCheck also uses it to decide whether a missing session manager
	 * is an error.
	 */
	private boolean checkSession = true;
	
	/**
	 * Maps action id to SimpleRequest and is filled by addSimpleRequest; it is created lazily, so
	 * it is null until the first registration, and isInCharge then answers false.
	 */
	protected Map simpleRequests;	
	
	/**
	 * These lists are static, shared by every instance and request; the helpers below clear and
	 * refill them in place, so their contents belong to whichever request last ran them.
	 */
	protected static List valuedList = new ArrayList();	//为下载文件取数准备的列表	
	protected static List titleList = new ArrayList();	//输出文件或显示时的标题列表
	protected static List outList = new ArrayList();	//下载文件取数的键值列表
	protected static List lastList = new ArrayList();	//增加最后行的输出
	
	/**
	 * Returns null because the file is written straight to the response; errors are rethrown after
	 * the finally block passes any model carried by InvalidInputException or BizLogicException to
	 * pstActionWork.
	 */
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(openMonitor) accessInfo.newAccess();
		Map model = null;
		Exception actionEx = null;
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = 
			(SimpleRequest)simpleRequests.get(actionId);
		if (simpleRequest == null) {
			throw new GENEException("SimpleRequest for " + actionId + " not found!");
		}
		try
		{
			// check the session
			Session session = null;
			// Both flags must be true; otherwise session stays null and neither the timeout check
			// nor the kickout check runs.
			if (simpleRequest.isCheckSession() && isCheckSession()) {
				session = doSessionCheck(request, response);
				if (session == null) {
					Trace.logError("LifeSession", "Session not exist or timeout");
					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
				}
				//检查认证的ID是否合法
				doSessionKickoutCheck(request, response);
			}
			
			// do pre-action work			
			preActionWork(request, session, simpleRequest);			
			
			// add session to the http servlet request
			request.setAttribute(GENEConstance.GENE_SESSION, session);

			GENEFlowExecuteResult result = executeGENELogicBizFlow(request, response, session);
			// executeGENELogicBizFlow does not throw for flow failures but records them in
			// result.e, so they are rethrown here before any download output is started.
			if (result.e != null) {
				throw result.e;
			}

			String BizReturnMes = (String)result.context.getDataValue(TEntity.platReturnMesFieldname);
			// The three settings come from the cd object of the return message; a missing one
			// comes back as an empty string, not null.
			String downLoadIcollName = getIcollNameByFiled(BizReturnMes, "downLoadIcollName");
			String formattList = getIcollNameByFiled(BizReturnMes, "dataFormate");//视图输出格式
			String fileType = getIcollNameByFiled(BizReturnMes, "downloadFileType");
			// the static lists hold one request's rows at a time
			synchronized (FileViewRequestController.class) {
				lastList = setLastList(BizReturnMes);
				List resultList = setFormatList(formattList);

				String downname  = "";            
				if(fileType != null && fileType != ""){
					 // The name is server time plus a random 0-999 plus the type: time 093015123,
					 // random 42 and type xls give 09301512342.xls. It is a relative path, so the
					 // file lands in the JVM's working directory.
					 downname = LifeStandard.getServerTime("HHmmssSSS")+new Random().nextInt(1000)+'.'+fileType;
				}
				
                // Also refills titleList and outList, which writeToFile receives next.
                List valuedRows = getJsonCdValueByKey(BizReturnMes, downLoadIcollName);            
                response.setContentType("application/x-download");
                response.setContentType("application/vnd.ms-excel;charset=GBK");
                response.setHeader("Content-Disposition","attachment;filename="+downname); 
                ServletOutputStream out = response.getOutputStream();
                CommonDownloadFileParserInterface parser = CommonDownloadParserFactory.createParser(fileType);
                // The returned byte array is reused as the copy buffer in the loop below, so its
                // length sets the chunk size.
                byte[] buffer = parser.writeToFile(titleList, valuedRows, outList, resultList, lastList, downname,"gbk");

//          所生成的文件路径
                File file = new File(downname);
                // Reads back the file the parser wrote under downname and streams it to the
                // client.
                FileInputStream fis = new FileInputStream(file);
                int readSize = 0;
                while((readSize = fis.read(buffer)) != -1){
                    out.write(buffer, 0, readSize);
                }
                out.flush();
                out.close(); 
                fis.close();
                // Runs only after the copy and close have completed.
                file.delete();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			actionEx = ex;
			
			// Only these two exception types carry a model; for any other, model stays null and
			// pstActionWork is skipped.
			if (actionEx instanceof InvalidInputException) {
				InvalidInputException inputEx = (InvalidInputException)actionEx;
				model = inputEx.getModel();
			} else if (actionEx instanceof BizLogicException) {
				BizLogicException bizEx = (BizLogicException)actionEx;
				model = bizEx.getModel();
			}
			
			throw ex;
		}
		finally
		{
			if (model != null) {
				pstActionWork(request, (Context)model.get(GENEConstance.ATTR_CONTEXT), actionEx, simpleRequest);
			}
		}

		return null;
	}

	/**
	 * Variant that returns a view instead of a file: the model holds the flow's context and its
	 * output for the request's op id, and flow errors are rethrown with that model attached so the
	 * error handling can still use it.
	 */
	protected ModelAndView executeTheFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Session session = null;
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest)simpleRequests.get(actionId);

		if (simpleRequest.isCheckSession() && isCheckSession()) {
			session = initSession(request, response);
		}

		if (isCheckDuplicateSubmit()) {
			doCheckDuplicateSubmit(request, response);
		}

		// add session to the http servlet request
		request.setAttribute(GENEConstance.GENE_SESSION, session);

		Map model = new HashMap();
		GENEFlowExecuteResult result = executeGENELogicBizFlow(request, response, session);
		model.put(GENEConstance.ATTR_CONTEXT, result.context);
		model.put(GENEConstance.ATTR_FLOW_OUTPUT, result.flow.getOutput(simpleRequest.getOpId()));

		if (result.e != null) {
			if (result.e instanceof InvalidInputException) {
				((InvalidInputException)result.e).setModel(model);
				throw result.e;
			} else if (result.e instanceof InvalidSessionException) {
				// An invalid session is dropped from the session manager before the error is
				// wrapped.
				sessionManager.removeSession(session);
				throw new BizLogicException(model, result.e);
			} else { // other exceptions
				throw new BizLogicException(model, result.e);
			}
		}

		LifePlat4MVCView view = new LifePlat4MVCView();

		return new ModelAndView(model, view);
	}

	/**
	 * Runs the SimpleRequest's flow on a clone of the flow's context, so request data does not
	 * land in the flow's own context; request data is merged in, the servlet request is added as a
	 * data field, and preContextWork runs before execute.
	 */
	protected GENEFlowExecuteResult executeGENELogicBizFlow(
		HttpServletRequest request,
		HttpServletResponse response,
		Session session) {
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest)simpleRequests.get(actionId);
		GENEFlowExecuteResult result = new GENEFlowExecuteResult();
		GENETransactionManager manager = null;
		String flowId = simpleRequest.getBizId();
		GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "begin to execute flow " + flowId + " ...");
		String opId = simpleRequest.getOpId();
		try {
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Get flow " + flowId + "  from factory...");
			GENEFlow flow = geneFactory.getGENEFlow(flowId);
			result.flow = flow;

			Context context = (Context)flow.getContext().clone();
			result.context = context;
			manager = (GENETransactionManager)context.getService(GENEConstance.TRX_SVC_NAME);
			GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG, 0, "Update the request data ...");
			doUpdateModel(request, context, flow, opId);
			doPreprocessModelData(request, context, flow, opId);
			addDataField(context, GENEConstance.SERVLET_REQUEST, request);

			preContextWork(request, context, simpleRequest);
				
			// On success the transaction manager commits; any exception is stored in result.e and
			// rolled back instead of thrown, leaving result.result unset.
			String retValue = flow.execute(context, opId);
			
			if(manager != null)
				manager.commit();
			result.result = retValue;
		}catch(Exception e) {
			e.printStackTrace();

			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to execute flow " + flowId, e);
			result.e = e;
			// rollback
			if (manager != null)
				manager.rollback();
		}

		return result;
	}
	
	public boolean isInCharge (HttpServletRequest request) {
		String actionId = (String)request.getAttribute(GENEConstance.ATTR_ACTIONID);
		boolean result = false;
		if (simpleRequests != null && simpleRequests.containsKey(actionId))
			result = true;

		return result;
	}
	
	/**
	 * A later request with the same id replaces the earlier one.
	 */
	public void addSimpleRequest(SimpleRequest simpleRequest) {
		if (simpleRequests == null)
			simpleRequests = new HashMap();

		simpleRequests.put(simpleRequest.getId(), simpleRequest);
	}

	/**
	 * Empty hooks for subclasses: preActionWork runs before the flow, preContextWork after the
	 * context is filled and before execute, and pstActionWork in doRequest's finally block.
	 */
	protected void preActionWork(HttpServletRequest request, Session session, SimpleRequest simpleRequest) throws TranFailException {}
	
	protected void pstActionWork(HttpServletRequest request, Context context, Throwable ex, SimpleRequest simpleRequest) throws TranFailException {}
	
	protected void preContextWork(HttpServletRequest request, Context context, SimpleRequest simpleRequest) throws TranFailException {}		

	/**
	 * Puts the exception under ATTR_EXCEPTION and renders it with an XML view.
	 */
	public com.aldarex.gene.web.servlet.ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
		Map error = new HashMap();
		error.put(GENEConstance.ATTR_EXCEPTION, e);		
		MVCXmlView view = new MVCXmlView();
		
		return new ModelAndView(error, view);
	}
	
	/**
	 * Kicks out a session whose id differs from the appKey request parameter by removing it and
	 * throwing SessionKickoutException; with no session, nothing happens.
	 */
	private void doSessionKickoutCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// check the session manager object
		if(sessionManager == null)
			throw new GENEException("Session manager not set for the GENE component factory! please set it in common Service and set aliasName as [GENESessionManager] parameter in web.xml");
                   
		String appKey = request.getParameter(TEntity.appKeyFieldname);
		Session session = sessionManager.getSession(request, response, false);
		if(session != null && !appKey.equals(session.getId())){
			// remove this session
			sessionManager.removeSession(session);
			throw new SessionKickoutException();
		}
	}
		
	/**
	 * Looks up the session without creating one; a missing session is a SessionException, and a
	 * found one has its last access time set to now. Returns null only when no session manager is
	 * configured, which the checks at the top allow only if checkSession is false and neither PIN
	 * option is on.
	 */
	protected Session doSessionCheck(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// check the session manager object
		if(checkSession && sessionManager == null)
			throw new GENEException("Session manager not set for the GENE component factory! please set it in common Service and set aliasName as [GENESessionManager] parameter in web.xml");
		// have session manager
		if( (isCheckVerifyPin() || isUseSoftKeyPin()) && sessionManager == null)
			throw new GENEException("Session manager not set for the GENE component factory! please set it in common Service and set aliasName as [GENESessionManager] parameter in web.xml\u951b\u5bbche GENE verifyPin and keyboard use the session to keep server side infos, please set the session manager!");
	
		if(sessionManager != null) {
			GENESession geneSession = (GENESession)sessionManager.getSession(request, response, false);
			if(geneSession == null) {
				throw new SessionException("Session not established or timeout!");			
			}
			geneSession.setLastAccessTime(System.currentTimeMillis());
			
			Session  session = sessionManager.getSession(request, response, false);
			
			if(session == null) {
				if(checkSession)
					throw new SessionException("Session not established or timeout!");
				else {
					// A new session is created only with checkSession off and a PIN option on.
					if(isCheckVerifyPin() || isUseSoftKeyPin()) {
						session = sessionManager.getSession(request, response, true);
					}
				}
			}
			return session;
		} else {
			return null;
		}
	}
	

	    /**
         * 目的:根据字段名，获取移动接口文档中的字段值
         * @param Masseage 传输给业务处理中的输入文档
         * @param Key 传输的字段名（输入参数key值）
         * @return 当key存在于文档中，则返回相应key值的内容，否则返回空
         */
        public static String getIcollNameByFiled(String Masseage,String Key){
            // Any exception, such as malformed JSON or a key absent from the cd object, is printed
            // and gives an empty string.
            try {
                if (Masseage != ""&&Key != ""){
		        //先解析移动接口RESPONSE（或request)里包含的jsonp格式内容
                    if (Masseage.indexOf("jsonFlickrFeed") != -1){
                 	int i= Masseage.indexOf("(");
                    int r=Masseage.lastIndexOf(")");
                    Masseage=Masseage.substring(i+1, r);
                    }

			JsonParser parser = new JsonParser();
			JsonObject pack = parser.parse(Masseage).getAsJsonObject();//构建一个节点为根的整体
			JsonObject jSingle = pack.get(TEntity.json_cd).getAsJsonObject();//获取整体中的单个json对象
			// toString yields JSON text, so a string value keeps its quotes until they are cut
			// below, turning "xls" into xls; numbers and nested objects come back as their JSON
			// text.
			String RequestIcoll = jSingle.get(Key).toString();
			int length = RequestIcoll.length();
			if (RequestIcoll.startsWith("\""))
				RequestIcoll = RequestIcoll.substring(1, length-1);//去除首尾引号
			return RequestIcoll;
                    }
            } catch (Exception e) {
				e.printStackTrace();
            }

            return "";
        }
        
        /**
         * 目的:根据cd段的输入文件list列表,获取移动接口文档中的字段值
         * @param BizReturnMes 传输给业务处理中的输入文档（插件）
         * @param DownloadIcoll 传输的字段名（输入参数key值）
         * @return 下载文件取数的数据行列表
         */
         public static List getJsonCdValueByKey(String BizReturnMes, String DownloadIcoll){
		        //先解析移动接口RESPONSE（或request)里包含的jsonp格式内容
                     if (BizReturnMes.indexOf("jsonFlickrFeed") != -1){
                 	int i= BizReturnMes.indexOf("(");
                    int r= BizReturnMes.lastIndexOf(")");
                    BizReturnMes=BizReturnMes.substring(i+1, r);
                    }

			JsonParser parser = new JsonParser();
			JsonObject pack = parser.parse(BizReturnMes).getAsJsonObject();//构建一个节点为根的整体
			JsonObject jSingle = pack.get(TEntity.json_cd).getAsJsonObject();//获取整体中的单个json对象
			// Unlike getIcollNameByFiled, this method lets parse errors and a missing array
			// propagate to the caller.
			JsonArray jdownlist = jSingle.get(DownloadIcoll).getAsJsonArray();//获取下载票据数组
			// Clearing in place keeps the static references that the caller passes on to the
			// parser.
			clearList(titleList);
			clearList(outList);
			clearList(valuedList);
			for(int j=0;j<jdownlist.size();j++){				
			    Map map = new HashMap();
			    // the row's own keys and values
			    Object[] nodeSet = jdownlist.get(j).getAsJsonObject().entrySet().toArray();
			    
				for(int k=0;k<nodeSet.length;k++){

				String  rule = (String)((Map.Entry)nodeSet[k]).getKey();//每个键
				com.google.gson.JsonElement node = (com.google.gson.JsonElement)((Map.Entry)nodeSet[k]).getValue();
				// A JSON null becomes an empty string.
				String  values = node.isJsonNull() ? "" : node.getAsString();//每个值，空对象转化成空字符串
					
				//遍历字段
		        	String downLoadList = getIcollNameByFiled(BizReturnMes, "downLoadList");
		            String downArray[] = downLoadList.split("&");                  
		            
		            for(int m=0;m<downArray.length;m++){
		           		if(downArray[m].equals(rule)){
		           			// 最后一行为标题行，其余为数据行
		           			if(j >= jdownlist.size()-1){
		           				System.out.println(rule+values);
		           				titleList.add(values);
		           				outList.add(rule);
		           			}
		           			if(j < jdownlist.size()-1){
		           				map.put(rule, values);
		           			}
		           		} 
		           	}	    	
		     }           
			if(j < jdownlist.size()-1){
			valuedList.add(map);
		     }
		}
		Trace.logInfo("输入的标题列表：", titleList.toString());
		Trace.logInfo("输入的参数列表：", outList.toString());
		Trace.logInfo("输入的值的列表：", valuedList.toString());
		
		
            // An empty array leaves all three lists empty.
            return valuedList;
           
        }
        
        /**
		 * 目的:清除所有存放下载文件数据的列表
		 * @param contentList 需要清空的列表
		 * @return 清空后的列表
		 */
		public static List clearList(List contentList){
			
			// Empties the list in place, so every holder of the same list sees it empty.
			while(contentList.size() > 0){				
				contentList.remove(0);
			}			
			return contentList;
		}
		
		/**
		 * 转换输出视图的格式
		 * @param formattList String dataFormate
		 * @return resultList List of String
		 */
		public static List setFormatList(String formattList ){
			List resultList = new ArrayList();	
			
			// StringTokenizer skips empty tokens, so "a & b&&c" gives [a, b, c].
			StringTokenizer toke = new StringTokenizer(formattList, "&");
			while(toke.hasMoreElements()){
				String input = ((String)toke.nextElement()).trim();
				resultList.add(input);
			}			
            return resultList;
		}
		/**
		 * 目的:增加最后一行统计信息及其相关值
		 * @param BizReturnMes 业务返回的报文
		 * @return 最后行数据的列表
		 */
		public static List setLastList(String BizReturnMes){
			clearList(lastList);
			
			// A raw text test: both names must appear somewhere after the first character of the
			// message before any cd values are read.
			if((BizReturnMes.indexOf("downloadLastData")) > 0 &&((BizReturnMes.indexOf("lastDataName")) > 0)){
				String lastData = getIcollNameByFiled(BizReturnMes,"downloadLastData");
				String lastDataName = getIcollNameByFiled(BizReturnMes,"lastDataName");

				if(lastData != "" && lastDataName != ""){

					String lastArray[] = lastData.split("&");
					String dataName[] = lastDataName.split("&");
					Map lastMap = new HashMap();

					// Pairs the k-th key of downloadLastData, whose value is read from cd, with
					// the k-th label of lastDataName: totAmt&cnt with Total&Count gives one map
					// {Total=value of totAmt, Count=value of cnt}. lastDataName needs at least as
					// many parts as downloadLastData.
					for(int k=0;k<lastArray.length;k++){
						String lastKey = dataName[k];
						String key = lastArray[k];
						String lastValue = getIcollNameByFiled(BizReturnMes,key);
						lastMap.put(lastKey, lastValue);					
					}
					// The summary row is always a single map.
					lastList.add(lastMap);
				}
			}				
			return lastList;
		}
	            
}
