/*
 * Builds a query-string URL from parameter names and values, sends it through
 * MVCRequestLifePlatUtil with UTF-8 encoding, and stores the reply under
 * TEntity.platReturnMesFieldname. Empty settings stop execute with a TranFailException before any
 * request is made. Any error while building or sending the URL instead stores a fixed XML failure
 * reply and returns "-1".
 */
package com.aldarex.life.action;

import java.net.URLEncoder;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.httpclient.MVCRequestLifePlatUtil;

/**
 * 请求到第三方平台的action
 * 
 * 
 */
public class Http2ThirdAppAction extends LifeAction {

	/**
	 * 请求的参数域名称
	 */
	private String prarmsField;
	/**
	 * 请求的参数值
	 */
	private String valueField;
	/**
	 * 请求的url
	 */
	private String requestUrl;

	public String execute(Context context) throws GENEException {
		String prarms = this.prarmsField;
		// valueField names the context entry that holds the "|"-separated values, matched to the
		// names by position.
		String value = (String) context.get(valueField);
		String reqUrl = this.requestUrl;

		// 1.参数判断不能为空
		judgeNull(prarms, value, reqUrl);

		// 2.发送到biz
		String reValue = null;
		try {
			StringBuffer platUrl = new StringBuffer();
			platUrl.append(reqUrl).append("?");
			// split drops trailing empty strings, so a value list such as "a|" yields one element.
			// Having fewer values than names throws ArrayIndexOutOfBoundsException, which lands in
			// the failure branch.
			String[] parArr = prarms.split("\\|");
			// 参数值取自固定字符串
			String[] valueArr = value.split("\\|");

			for (int i = 0; i < parArr.length; i++) {
				String key = parArr[i];
				String values = valueArr[i];
				// format参数名换成wt
				if (key.equals("format")) {
					key = "wt";
				}
				// appKey参数名换成GENE_SID
				if (key.equals("appKey")) {
					key = "GENE_SID";
				}
				// Only the values are URL-encoded. For example, names "format|appKey" with values
				// "json|k 1" produce "?wt=json&GENE_SID=k+1".
				platUrl.append(key).append("=").append(URLEncoder.encode(values, "utf-8"));
				if (i != parArr.length - 1) {
					platUrl.append("&");
				}
			}
			reValue = MVCRequestLifePlatUtil.getReqToPlat(platUrl.toString(),
					"utf-8", "utf-8");

			Trace.log("MVC2PlatFormAction", "BIZ返回报文:" + reValue);
			context.put(TEntity.platReturnMesFieldname, reValue);
			return "0";
		} catch (Exception e) {
			e.printStackTrace();
			reValue = getFailReValue();
			context.put(TEntity.platReturnMesFieldname, reValue);
			Trace.log("MVC2PlatFormAction", "BIZ返回报文:" + reValue);
			return "-1";
		}

	}

	private void judgeNull(String prarms, String value, String reqUrl)
			throws TranFailException {
		// 1.参数判断不能为空
		if (prarms == null || "".equals(prarms)) {
			throw new TranFailException("EBLN0000", "参数域不能为空", false);
		}
		if (value == null || "".equals(value)) {
			throw new TranFailException("EBLN0000", "值域不能为空", false);
		}
		if (reqUrl == null || "".equals(reqUrl)) {
			throw new TranFailException("EBLN0000", "请求url不能为空", false);
		}
	}

	private String getFailReValue() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root><ec>111111</ec><em>系统错误</em><cd></cd></root>";
	}

	public void setPrarmsField(String prarmsField) {
		this.prarmsField = prarmsField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

}
