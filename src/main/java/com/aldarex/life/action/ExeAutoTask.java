/*
 * Sends a business request to the auto-task server as a URL-encoded HTTP POST and fails the
 * transaction unless the reply body is exactly "000000". execute first puts bsnCode under "bsn" in
 * the instance-level params map. It then adds each context field named in the '&'-separated list
 * held by paramsFiled. Next it flattens the indexed collection named by IcollFiled into
 * comma-joined values. Finally it posts the map to the address taken from the self-defined
 * settings. params is never cleared, so entries from earlier calls on the same instance stay in
 * later requests.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 将交易参数以POST方式提交到自动任务服务器
 */
public class ExeAutoTask extends LifeAction {		
	//参数分割符常量
	private static final String PARAMS_SEPERATOR = "&";
	
	//动态参数域
	private String paramsFiled;
	
	//POST请求参数
	private Map<String, String> params = new HashMap<String, String>();
	
	//请求码
	private String bsnCode;
	
	/**
	 * Name of the context element holding the IndexedCollection whose rows setIcollparam turns
	 * into request parameters.
	 */
	private String IcollFiled;
				
	public String execute(Context context) throws GENEException {
		if ("".equals(bsnCode) || bsnCode == null) {
			throw new TranFailException("LifeAction", "获取交易参数异常", false);
		}
		// bsn is added first, so a context field named "bsn" in the paramsFiled list would
		// overwrite it; later puts win.
		params.put("bsn", bsnCode);

		// If this lookup yields null, setIcollparam skips the collection through its null check.
		IndexedCollection icoll = (IndexedCollection)context.getDataElement(IcollFiled);
	
		//根据配置文件中的配置项，将需要做参数的参数传递到httpserver中
		setParams(context);
		//组合iColl
		setIcollparam(icoll, IcollFiled);
		
		//获取系统配置参数
		String url = LifeStandard.getSelfDefineSettingsValue(TEntity.autoTaskServerAddress);
		
		//提交参数
		httpPost(url, params, "utf-8");
		
		// Returns null rather than a status code. Success is signalled only by httpPost returning
		// without throwing.
		return null;
		
	}
		
	/**
	 * Sends a GET to the URL alone and, like httpPost, raises TranFailException with code EBLN5009
	 * both for transport errors and for any reply body other than "000000".
	 */
	public static void httpGet(String url, Map<String, String> params, String reqCharSet) throws TranFailException {
		String reMsg;
		try {
			HttpClient httpClient = getDefaultHttpClient(reqCharSet);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			reMsg = (EntityUtils.toString(entity, "utf-8"));
			
		} catch(Exception e) {
			throw new TranFailException("EBLN5009");
		} 
		// The body is compared whole, so any whitespace or newline around 000000 counts as
		// failure.
		if (!"000000".equals(reMsg)) {
			throw new TranFailException("EBLN5009");
		}
	}
	
	/**
	 * Copies every map entry into a form pair, encodes the pairs with reqCharSet, posts them, and
	 * reads the reply as UTF-8. For example, {bsn=per0001} becomes the body bsn=per0001. The order
	 * of the parameters follows the map's iteration order.
	 */
	public static void httpPost(String url, Map<String, String> map, String reqCharSet) throws TranFailException {
		String reMsg;
		HttpClient httpClient = getDefaultHttpClient(reqCharSet);
		try {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			HttpPost httpPost = new HttpPost(url);
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String keyString = it.next();
				list.add(new BasicNameValuePair(keyString, map.get(keyString)));
			}
			// An unsupported reqCharSet name throws here and is reported as EBLN5009, like any
			// transport failure.
			HttpEntity httpEntity = new UrlEncodedFormEntity(list, reqCharSet);
			httpPost.setEntity(httpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			reMsg = (EntityUtils.toString(entity, "utf-8"));
		} catch (Exception e) {

			throw new TranFailException("EBLN5009");
		} finally {
			// Shutting down in finally releases the connection whether the request succeeded or
			// threw, which makes each client single-use.
			httpClient.getConnectionManager().shutdown();
		}
		
		// The reply is checked after the finally block, so the connection is already released
		// before a rejected reply is reported.
		if (!"000000".equals(reMsg)) {
			throw new TranFailException("EBLN5009");
		}
	}

	/**
	 * 初始化HttpClient
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static DefaultHttpClient getDefaultHttpClient(String charset) {
		// Each call builds a new client. A null charset falls back to utf-8 for request content,
		// and expect-continue is off, so the body is sent without waiting for a 100 response.
		final DefaultHttpClient httpclient = new DefaultHttpClient();
		final HttpParams params = httpclient.getParams();
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);// HTTP协议的版本
		params.setParameter("http.useragent", "Mozilla/4.0 (compatible; MSIE 7.0; MSIE 8.0;MSIE 9.0;Windows NT 5.1)");// 用户代理
		params.setParameter("http.protocol.expect-continue", false);
		// 请求内容字符集
		params.setParameter("http.protocol.content-charset", charset == null ? "utf-8" : charset);
		// 设置重试处理，当前禁用重试
		httpclient.setHttpRequestRetryHandler(requestRetryHandler);

		// 连接基本参数 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		// Timeouts are in milliseconds: 10 seconds to connect and 20 seconds to wait for data.
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		return httpclient;
	}

	/**
	 * request重试handler
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			if (executionCount >= 0) {
				// 执行次数总不小于0，因此始终不重试
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				// 服务器丢掉了连接，那么就重试
				return true;
			}
			if (exception instanceof SSLHandshakeException) {
				// 不要重试SSL握手异常
				return false;
			}
			HttpRequest request = (HttpRequest) context.getAttribute("http.request");
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				// 请求被认为是幂等的，那么就重试
				return true;
			}
			return false;
		}

	};
	/**
	 * Reads a list such as "custNo & amt" from the field named by paramsFiled, splits it on '&',
	 * and trims each name. Each name is then added with the value of that context field, and a
	 * null value is sent as an empty string. Any lookup failure is logged and rethrown, so one bad
	 * name aborts the whole request.
	 */
	private void setParams(Context context) throws GENEException {
		if ("".equals(paramsFiled) || paramsFiled == null) {
			return;
		}
		String paramList;
		try {
			paramList = (String) context.getDataValue(paramsFiled);
		} catch (GENEException e) {
			Trace.logError("LifeAction", "获取交易参数异常", e);
			throw e;
		}
		
		// An empty list adds nothing, leaving only bsn and any collection parameters.
		if (paramList == null || "".equals(paramList)) {
			return ;
		}
		
		StringBuffer sb = new StringBuffer();
		StringTokenizer token = new StringTokenizer(paramList, PARAMS_SEPERATOR);
		while (token.hasMoreElements()) {
			String fieldName = ((String) token.nextElement()).trim();
			
			String fieldValue;
			try {
				fieldValue = (String) context.getDataValue(fieldName);
			} catch (GENEException e) {
				Trace.logError("LifeAction", "获取交易参数异常", e);
				throw e;
			}
			if (fieldValue == null) {
				fieldValue = "";
			}
			params.put(fieldName, fieldValue);
		}

		return;
	}
	
	
	/**
	 * Turns the rows into one parameter per column, named icollName.column, with the row values
	 * joined by commas. For example, rows {a=1,b=x} and {a=2,b=y} under "list" yield list.a=1,2
	 * and list.b=x,y. Row 0 seeds the map by element position. Later rows are walked through their
	 * own key sets, so a column absent from row 0 simply starts a new entry.
	 */
	public void setIcollparam(IndexedCollection icoll, String icollName) throws InvalidArgumentException, ObjectNotFoundException {
		StringBuffer sb = new StringBuffer();
		if (icoll == null || icoll.size() == 0) {
			return ;
		}
		
        KeyedCollection kcoll = (KeyedCollection)icoll.getElementAt(0);
		Map<String, String> map = new HashMap<String, String>();
		int n = kcoll.size();
		// 第一条记录，作为基准
		for (int i = 0; i < n; i++) {
			DataElement de = kcoll.getDataElement(i);
			map.put(icollName+"."+de.getName(), (String) kcoll.getDataValue(de.getName()));
		}
		// 其它条，逗号拼接
		n = icoll.size();
		for (int i = 1; i < n; i++) {
			kcoll = (KeyedCollection)icoll.getElementAt(i);
			Iterator iterator = kcoll.keySet().iterator();
			int j = kcoll.size();
			// Pulls exactly size() keys from the iterator, which relies on the key set and the
			// collection size agreeing.
			for (int k = 0; k < j; k++) {
				String key = (String)iterator.next();
				String IcollKey = icollName+"."+key;
				// A null or empty accumulated value is replaced, not appended to, so an empty
				// first value leaves no leading comma: "" then "5" gives "5".
				if (map.get(IcollKey) != null && !"".equals(map.get(IcollKey))) {
					String mapVal = map.get(IcollKey) + "," + (String)kcoll.getDataValue(key);
					map.put(IcollKey, mapVal);
				} else {
					map.put(IcollKey, (String) kcoll.getDataValue(key));
				}
			}
		}
		// 输出结果
		Iterator it = map.keySet().iterator();
		// Merged last, so a collection key overrides a same-named entry added by setParams.
		while (it.hasNext()) {
			String key = (String) it.next();
			params.put(key, map.get(key));
		}   

	}

	public String getParamsFiled() {
		return paramsFiled;
	}

	public void setParamsFiled(String paramsFiled) {
		this.paramsFiled = paramsFiled;
	}

	public String getBsnCode() {
		return bsnCode;
	}

	public void setBsnCode(String bsnCode) {
		this.bsnCode = bsnCode;
	}
	public String getIcollFiled() {
		return IcollFiled;
	}

	public void setIcollFiled(String icollFiled) {
		IcollFiled = icollFiled;
	}

	/**
	 * Posts only bsn=per0001 to a local URL to exercise httpPost outside a flow.
	 */
	public static void main(String[] args) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bsn", "per0001");
		try {
			httpPost("http://127.0.0.1:8080/autoTask/test", params, "utf-8");
			System.out.println("======================");
		} catch (TranFailException e) {
			e.printStackTrace();
		}

	}
}
