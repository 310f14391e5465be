/*
 * Streams one server file to the client as an attachment, using a relative path that a
 * session-checked business flow supplies. doRequest checks the session when both the action and
 * the controller demand it, then runs the flow. It joins the fileDownloadPath setting with the
 * flow's downloadPath value, strips fragments from the result, and refuses files that are missing
 * or resolve outside the base folder. The validator built by getValidator runs before the bytes
 * are copied. preContextWork and addBusinessInfo fill the session context from the MVCEntity
 * stored under the appKey request parameter.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENEFlowExecuteResult;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.controller.LifeClientRequest;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.download.FileAccessValidator;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;
import com.aldarex.life.platform.util.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <b>Summary: </b>文件下载控制器类
 * <p>
 * <b>Description: </b>文件下载控制器是一个独立的通用控制器组件，
 * 用以控制文件的下载服务
 */
public class MultifileDownLoadController extends XMLViewRequestController {
	/**
	 * Built lazily by getValidator; volatile so that the double-checked null test sees a fully
	 * published instance from other threads.
	 */
	private volatile FileAccessValidator validator = null;

	@Override
	public ModelAndView doRequest(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// The action id selects this action's SimpleRequest settings, which decide below whether a
		// session is required.
		String action = (String) req.getAttribute(GENEConstance.ATTR_ACTIONID);
		SimpleRequest simpleRequest = (SimpleRequest) (simpleRequests
				.get(action));

		if (openMonitor) {
			accessInfo.newAccess();
		}

		try {
			// session check
			Session session = null;
			// A session is checked only when both the action and this controller require it;
			// otherwise session stays null for preActionWork and the flow.
			if (simpleRequest.isCheckSession() && isCheckSession()) {
				session = doSessionCheck(req, res);
				if (session == null) {
					// session is not exist or timeout, return a special page
					Trace.logError("LifeSession",
							"Session not exist or timeout");
					throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
				}
			}

			// action pre-work
			preActionWork(req, session, simpleRequest);

			GENEFlowExecuteResult result = executeGENELogicBizFlow(req, res,
					session);
			// A flow failure is carried in the result rather than thrown, so it is logged and
			// rethrown here before any file work starts.
			if (result.e != null) {
				Trace.logError(GENEConstance.GENE_MVC, result.e.getMessage(), result.e);
				throw new GENEException(result.e);
			}
			Context context = result.context;

			try {

				// 文件下载
				context.get("downLoadType");

				String basePath = LifeStandard
						.getSelfDefineSettingsValue("fileDownloadPath");
				// The flow's path is appended as plain text, so the base and the path need a
				// separator between them: a base of /data/files and a path of a.txt give
				// /data/filesa.txt, which the folder check then rejects.
				String fileName = basePath + (String) context.get("downloadPath");
				// the file is opened, logged and validated from the cleaned path
				fileName = fileName.replaceAll("main.jsp", "")
						.replaceAll("\\.\\.", "");
				// The base folder is stripped the same way so that it compares like for like with
				// the file path.
				File baseDir = new File(String.valueOf(basePath)
						.replaceAll("main.jsp", "").replaceAll("\\.\\.", ""));
				File file = new File(fileName);
				// Missing files and files outside the base folder are reported the same way, with
				// the same not-found exception.
				if (!file.exists() || !isInsideFolder(baseDir, file)) {
					Trace.logError(
							GENEConstance.GENE_MVC,
							new StringBuilder("文件[").append(fileName).append(
									"]不存在").toString());
					throw LifeConstants.EXCEPTION_FILE_NOT_FOUND;
				}
				// Runs only after the existence and folder checks pass, with the cleaned path and
				// the flow context.
				this.getValidator().validate(fileName, context);

				FileInputStream inToUser = null;
				ServletOutputStream outToUser = null;
				try {
					inToUser = new FileInputStream(file);
					String fileLeftName = file.getName();

					// Firefox and Safari get the UTF-8 bytes of the name reinterpreted as
					// ISO-8859-1 for the header; every other agent gets a URL-encoded name. A
					// missing User-Agent becomes the text "null" through String.valueOf and falls
					// to the URL-encoded branch.
					if (String.valueOf(req.getHeader("User-Agent")).toLowerCase().indexOf(
							"firefox") > 0) {
						fileLeftName = new String(
								fileLeftName.getBytes("UTF-8"), "ISO8859-1");
					} else if (String.valueOf(req.getHeader("User-Agent")).toLowerCase()
							.indexOf("safari") > 0) {
						fileLeftName = new String(
								fileLeftName.getBytes("UTF-8"), "ISO8859-1");
					} else {
						fileLeftName = URLEncoder.encode(fileLeftName,
								"UTF-8");
					}

					// reset clears any buffered output and headers so only the attachment headers
					// below are sent; the response must not be committed yet.
					res.reset();

					res.setHeader("Content-disposition",
							new StringBuilder("attachment;").append(
									" filename=\"").append(fileLeftName)
									.append("\"").toString());
					// Content-Length comes from the file size on disk, so the copy loop has to
					// send every byte unchanged.
					res.setHeader("Content-Length", String.valueOf(file
							.length()));
					res.setContentType("application/octet-stream");

					outToUser = res.getOutputStream();
					outToUser.flush();

					int aRead;
					// Copies one byte per read call until read returns -1 at end of file.
					while ((aRead = inToUser.read()) != -1) {
						outToUser.write(aRead);
					}
					outToUser.flush();
					return null;
				} catch (IOException ex) {
					// An IOException during the copy is logged and not rethrown, so the method
					// falls through to return null, as on success.
					Trace.logError(GENEConstance.GENE_MVC, "文件下载异常", ex);
				} finally {
					// Both streams are closed here even when the copy fails; a failed close is
					// only logged.
					try {
						if (inToUser != null)
							inToUser.close();
						if (outToUser != null)
							outToUser.close();
					} catch (IOException e) {
						Trace
								.logWarning(GENEConstance.GENE_MVC,
										"文件对象关闭异常");
					}
				}
			} finally {
				// The flow context is terminated on every exit from the file block, including the
				// success return and the not-found throw.
				context.terminate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return null;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A trailing separator is
	 * added to the base so that a sibling such as /data/files2/x does not pass as inside
	 * /data/files.
	 */
	private static boolean isInsideFolder(File baseDir, File target)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * Double-checked locking builds the validator once per controller from the
	 * downloadValidatorClass setting, with DefaultFileAccessValidator when that setting is unset.
	 * The class needs an accessible no-argument constructor. If instantiation fails the field
	 * stays null, so the next call tries again.
	 */
	public FileAccessValidator getValidator() throws GENEException {
		if (this.validator == null) {
			synchronized (this) {
				if (this.validator == null) {
					try {
						String vld = LifeStandard
								.getSelfDefineSettingsValue("downloadValidatorClass");
						if(vld==null)vld="com.aldarex.life.file.download.DefaultFileAccessValidator";
						this.validator = (FileAccessValidator) Class
								.forName(
										vld)
								.newInstance();
					} catch (Exception e) {
						Trace.logError("LifeFile",
								"instantiate download file validator failed.",e);
						throw new GENEException(
								"instantiate download file validator failed.",e);
					}
				}
			}
		}

		return this.validator;
	}

	@Override
	protected void preContextWork(HttpServletRequest request,
			Context sessionContext, SimpleRequest simpleRequest)
			throws TranFailException {
		// Business info is added only for requests that go through the session check, the same
		// condition doRequest uses.
		if ((simpleRequest != null) && simpleRequest.isCheckSession()
				&& isCheckSession()) {
			addBusinessInfo(request, sessionContext, simpleRequest);
		}
	}

	private void addBusinessInfo(HttpServletRequest request,
			Context sessionContext, SimpleRequest simpleRequest)
			throws TranFailException {
		if (simpleRequest != null) {
			// The appKey parameter is the session id under which PBPAYEstablishSessionController
			// stored the MVCEntity, both as a session attribute and in sessionData_cache.
			String appKey = request
					.getParameter(TEntity.appKeyFieldname);
			Session session = (Session) sessionManager.getSessions().get(
					appKey);
			MVCEntity mvcEntity;
			String cacheServiceFlag = LifeStandard
					.getSelfDefineSettingsValue("cacheServiceFlag");
			// Any cacheServiceFlag other than exactly "true", including an unset one, reads the
			// entity from the session attribute.
			if(!"true".equals(cacheServiceFlag)){
				mvcEntity = (MVCEntity) session
				.getAttribute(appKey);
				
			}else {
				Cache sessionCache;
				try {
					sessionCache = LifeStandard
					.getCache("sessionData_cache");
				} catch (TranFailException e) {
					e.printStackTrace();
					throw new TranFailException(e);
				}
				mvcEntity =(MVCEntity) sessionCache.get(appKey);
			}
			
			

			String bankId = mvcEntity.getBankId();
			mvcEntity.getChannel();

			String responseFormat = request
					.getParameter(TEntity.responseFormat);
			String uri = request.getRequestURI();
			String requestMethod = request.getMethod();
			
			// A bank id missing from the entity falls back to the one derived from the request,
			// and the data source is looked up from the resulting id.
			if (bankId == null) {
				bankId = PlatformUtil.getBankId(request);
			}
			String dataSourceName = LifePlatManager
					.getBankDBSource(bankId);

			LifeClientRequest.getClientIP(request);
			PlatformUtil.getBankId4LinkLAN(request);

			// The appKey is stored both as session id and as app key; the channel is fixed to
			// CBChannel and the login flag to isSign_NO.
			sessionContext
					.put(TEntity.sessionIdFieldName, appKey);
			sessionContext.put(TEntity.bankIdFieldName, bankId);
			sessionContext.put(TEntity.appKeyFieldname, appKey);
			sessionContext.put(TEntity.uriFieldname, uri);
			sessionContext.put(TEntity.channelFieldname,
					TEntity.CBChannel);
			sessionContext.put(TEntity.responseFormat,
					responseFormat);
			sessionContext.put(TEntity.requestMethod, requestMethod);
			sessionContext.put(TEntity.IS_LOGIN,
					TEntity.isSign_NO);
			sessionContext.put(TEntity.dataSourceName,
					dataSourceName);
			sessionContext.put(TEntity.language,
					mvcEntity.getLanguage());
		}

	}

}
