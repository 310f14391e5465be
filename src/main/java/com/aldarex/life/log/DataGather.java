/*
 * Abstract base for log data-gathering actions, built on LifeJDBCAction. It holds configuration as
 * plain properties: names of request fields such as user id, org, business code, operation type,
 * flow number, error code, error content and deal result, plus flow id, primary key, log type and
 * level, and two maps. Each property is read and written through a matching getter and setter with
 * no validation. Subclasses supply the abstract methods that build before-change and after-change
 * DataElements from a Context and that resolve the primary key for a named collection; this class
 * calls none of them itself.
 */
package com.aldarex.life.log;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;
import com.aldarex.life.action.LifeJDBCAction;

import java.util.Map;

public  abstract  class DataGather  extends LifeJDBCAction{
	/**
	 * Every String property stays null until its setter runs; nothing here checks for null, empty
	 * or duplicate values.
	 */
	protected String flowId;
	protected String userIdField;
	protected String orgidField;
	protected String bsnCodeField;
	protected String opTypeField;
	protected String flowNoField;
	protected String wrongCodeField;
	protected String wrongCotentField;
	protected String userIdBy;
	protected String primaryKey;
	protected String lofId;
	protected String loafDesc;
	protected String dataType;
	protected String IcollName;
	/**
	 * Both maps start as null; their setters store the caller's map reference, so later changes
	 * the caller makes to that map are visible through these fields.
	 */
	protected Map functionIDMap= null;
	protected Map paramTypeMap= null;
	/**
	 * Like IcollName, this field differs from its setter parameter only in the case of the first
	 * letter, which is why the setter can assign it without this.
	 */
	protected String IcollQueryType;
	protected String submitIcollName;
	protected String dealResultField;
	protected String logType;
	protected String logLevel;
	
	
	
	public String getDealResultField() {
		return dealResultField;
	}
	public void setDealResultField(String dealResultField) {
		this.dealResultField = dealResultField;
	}
	public Map getParamTypeMap() {
		return paramTypeMap;
	}
	public void setParamTypeMap(Map paramTypeMap) {
		this.paramTypeMap = paramTypeMap;
	}
	public String getSubmitIcollName() {
		return submitIcollName;
	}
	public void setSubmitIcollName(String submitIcollName) {
		this.submitIcollName = submitIcollName;
	}
	public String getIcollQueryType() {
		return IcollQueryType;
	}
	public void setIcollQueryType(String icollQueryType) {
		IcollQueryType = icollQueryType;
	}
	public Map getFunctionIDMap() {
		return functionIDMap;
	}
	public void setFunctionIDMap(Map functionIDMap) {
		this.functionIDMap = functionIDMap;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getLoafDesc() {
		return loafDesc;
	}
	public void setLoafDesc(String loafDesc) {
		this.loafDesc = loafDesc;
	}
	public String getLofId() {
		return lofId;
	}
	public void setLofId(String lofId) {
		this.lofId = lofId;
	}
	public String getIcollName() {
		return IcollName;
	}
	public void setIcollName(String icollName) {
		IcollName = icollName;
	}
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String getUserIdBy() {
		return userIdBy;
	}
	public void setUserIdBy(String userIdBy) {
		this.userIdBy = userIdBy;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		this.logType = logType;
	}
	public String getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	/**
	 * Each subclass defines how the DataElement snapshot is read from the Context, and what
	 * happens when data is missing.
	 */
	public abstract DataElement getDataBeforeChange(Context context);
	public abstract DataElement getDataAfterChange(Context context);
	/**
	 * Maps a collection name to its primary-key name; the result may differ from the single
	 * configured primaryKey property.
	 */
	public abstract String getPrimaryKeyOfIColl(String icollName);
	
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}
	public void setOrgidField(String orgidField) {
		this.orgidField = orgidField;
	}
	public void setBsnCodeField(String bsnCodeField) {
		this.bsnCodeField = bsnCodeField;
	}
	public void setOpTypeField(String opTypeField) {
		this.opTypeField = opTypeField;
	}
	public void setFlowNoField(String flowNoField) {
		this.flowNoField = flowNoField;
	}
	public String getFlowId() {
		return flowId;
	}
	public String getUserIdField() {
		return userIdField;
	}
	public String getOrgidField() {
		return orgidField;
	}
	public String getBsnCodeField() {
		return bsnCodeField;
	}
	public String getOpTypeField() {
		return opTypeField;
	}
	public String getFlowNoField() {
		return flowNoField;
	}
	public String getWrongCodeField() {
		return wrongCodeField;
	}
	public void setWrongCodeField(String wrongCodeField) {
		this.wrongCodeField = wrongCodeField;
	}
	public String getWrongCotentField() {
		return wrongCotentField;
	}
	public void setWrongCotentField(String wrongCotentField) {
		this.wrongCotentField = wrongCotentField;
	}
	

}
