/*
 * Carries the request and response details of a credit-interface call: the api, request data,
 * user, timings, response code and message. Subclasses such as CreditOutWhenCreditVo add their own
 * columns. toLogSqlString builds a row for credit_trans_log through the inherited toSqlString.
 * toListSqlString and toUpdateSqlString return null here, and subclasses override them.
 */
package com.aldarex.life.credit.vo.output;

import com.aldarex.life.credit.dao.SequenceNoGetter;
import com.aldarex.life.credit.vo.output.entity.DetailBase;

import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
* 日志输出的实体类
*/
public class OutBaseVo extends DetailBase {

	private String req_api;
	private String req_data;
	private String oper_user;
	private String req_cost_time;
	private String resp_cost_time;
	//日志需要单独生成
	private String busiSeq;
	/**
	 * CreditOutWhenCreditVo builds its update statement only when this is exactly 200.
	 */
	private String reponseCode;
	private String reponseMsg;
	protected String seq_no;
	private String FCI_CORNO;
	
	public String getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public String getFCI_CORNO() {
		return FCI_CORNO;
	}

	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}

	public String getReq_api() {
		return req_api;
	}

	public String getReq_data() {
		return req_data;
	}

	public String getOper_user() {
		return oper_user;
	}

	public String getReq_cost_time() {
		return req_cost_time;
	}

	public String getResp_cost_time() {
		return resp_cost_time;
	}

	public void setReq_api(String req_api) {
		this.req_api = req_api;
	}

	public void setReq_data(String req_data) {
		this.req_data = req_data;
	}

	public void setOper_user(String oper_user) {
		this.oper_user = oper_user;
	}

	public void setReq_cost_time(String req_cost_time) {
		this.req_cost_time = req_cost_time;
	}

	public void setResp_cost_time(String resp_cost_time) {
		this.resp_cost_time = resp_cost_time;
	}

	public String getBusiSeq() {
		return busiSeq;
	}

	public void setBusiSeq(String busiSeq) {
		this.busiSeq = busiSeq;
	}

	public String getReponseCode() {
		return reponseCode;
	}

	public void setReponseCode(String reponseCode) {
		this.reponseCode = reponseCode;
	}

	public String getReponseMsg() {
		return reponseMsg;
	}

	public void setReponseMsg(String reponseMsg) {
		this.reponseMsg = reponseMsg;
	}

	public List<String> toListSqlString() throws Exception {
		return null;
	}

	/**
	 * Returns null rather than an empty list when a subclass does not override it.
	 */
	public List<String> toUpdateSqlString() throws Exception {
		return null;
	}

	public String toLogSqlString() throws Exception {
		// BeanUtils.copyProperties(dest, orig) copies this object's readable properties into a
		// plain OutBaseVo, so only the base-class properties reach the log row and a subclass's
		// own columns stay out.
		OutBaseVo copyVo=new OutBaseVo();
		BeanUtils.copyProperties(copyVo, this);
		copyVo.setSeq_no(this.busiSeq);//交易序列号
		SequenceNoGetter seqGeter=new SequenceNoGetter();
		// The log row gets its own number from SequenceNoGetter under the key creditLogNo.
		copyVo.setSeq_no(seqGeter.execute("creditLogNo"));
		return super.toSqlString("", copyVo, "credit_trans_log");
	}
	
	
}
