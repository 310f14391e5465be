/*
 * Reads, updates or seeds branch limit records through ImLimitBranchProcessor on one database
 * connection, with the operation chosen by actionType. The action holds only context field names,
 * not values. execute takes a connection from LifeDBAccess, runs the query, update or insert
 * routine, and releases the connection in finally whatever the outcome. A query fills a
 * SpecialLimitRecord key from seven fields, lets loadLimit complete it, and copies the eight limit
 * values and up to four derived values into whichever output fields are configured. An update
 * copies all fifteen fields into a record for applyLimit, while an insert needs only the bank and
 * branch fields.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.platform.limit.SpecialLimitRecord;
import com.aldarex.life.platform.limit.ImLimitBranchProcessor;

import java.sql.Connection;

/**
 * 分行额度管理使用的Action，这里排列为（银行，分行，渠道，币种）。
 */
public class ImLimitBranchProcessAction extends LifeJDBCAction {
	/**
	 * Q：查询 U：修改 I：生成初始额度
	 */
	private String actionType;

	/**
	 * 额度类型字段名
	 */
	private String typeField;

	/** 银行标识字段名 */
	private String bankIdField;

	/**
	 * 分行标识字段名
	 */
	private String branchIdField;

	/** 渠道字段名 */
	private String channelField;

	/** 币种字段名 */
	private String currencyTypeField;

	/** 范围字段名 */
	private String scopeField;
	/** 级别字段名 */
	private String rankField;

	// 以下为额度数据的字段名，值统一为String
	private String singleLimitField;
	/**
	 * Each ...Stt name holds the companion value stored next to the limit named just before it; a
	 * query passes each special one as the third argument to both pick methods.
	 */
	private String singleLimitSttField;
	private String speSingleLimitField;
	private String speSingleLimitSttField;
	private String daySumLimitField;
	private String daySumLimitSttField;
	private String speDaySumLimitField;
	private String speDaySumLimitSttField;

	/**
	 * 自身可用单笔额度字段名
	 */
	private String selfAvaiSingleLimitField;

	/**
	 * 自身可用当日累计额度字段名
	 */
	private String selfAvaiDaySumLimitField;

	/**
	 * 扣除子业务后可用单笔额度字段名
	 */
	private String subAvaiSingleLimitField;

	/**
	 * 扣除子业务后可用当日累计额度字段名
	 */
	private String subAvaiDaySumLimitField;

	/**
	 * Returns "0" whenever no exception escapes, including when actionType matches none of the
	 * three codes.
	 */
	public String execute(Context context) throws GENEException {
		Connection connection = LifeDBAccess.getConnection(context);
		try {
			// Matching is exact and case-sensitive; null or any other value runs no database call
			// but still takes and releases a connection.
			if ("Q".equals(actionType)) {
				executeQuery(context, connection);
			} else if ("U".equals(actionType)) {
				executeUpdate(context, connection);
			} else if ("I".equals(actionType)) {
				executeInsert(context, connection);
			}
		} catch (TranFailException e) {
			// TranFailException is rethrown unchanged; other GENEExceptions also propagate, and
			// the connection is released in both cases.
			throw e;
		} finally {
			// Runs after every branch, so each routine works on the connection it is given and
			// must not release it itself.
			LifeDBAccess.releaseConnection(connection);
		}
		return "0";
	}

	/**
	 * 获取指定额度
	 */
	private void executeQuery(Context context, Connection connection)
			throws GENEException {
		// Only the seven key values are set before loading; each context value is cast to String,
		// so a non-String value throws ClassCastException.
		SpecialLimitRecord info = new SpecialLimitRecord();
		info.setType((String) context.getDataValue(typeField));
		info.setRank((String) context.getDataValue(rankField));
		info.setBankId((String) context.getDataValue(bankIdField));
		info.setBranchId((String) context.getDataValue(branchIdField));
		info.setChannel((String) context.getDataValue(channelField));
		info.setCurrencyType((String) context.getDataValue(currencyTypeField));
		info.setScope((String) context.getDataValue(scopeField));
		// loadLimit fills the same record in place; the eight getters below read what it loaded.
		ImLimitBranchProcessor.loadLimit(connection, info);
		String singleLimit = info.getSingleLimit();
		String singleLimitStt = info.getSingleLimitStt();
		String speSingleLimit = info.getSpeSingleLimit();
		String speSingleLimitStt = info.getSpeSingleLimitStt();
		String daySumLimit = info.getDaySumLimit();
		String daySumLimitStt = info.getDaySumLimitStt();
		String speDaySumLimit = info.getSpeDaySumLimit();
		String speDaySumLimitStt = info.getSpeDaySumLimitStt();
		// 安全设置属性值
		trySetContextValue(context, singleLimitField, singleLimit);
		trySetContextValue(context, singleLimitSttField, singleLimitStt);
		trySetContextValue(context, speSingleLimitField, speSingleLimit);
		trySetContextValue(context, speSingleLimitSttField, speSingleLimitStt);
		trySetContextValue(context, daySumLimitField, daySumLimit);
		trySetContextValue(context, daySumLimitSttField, daySumLimitStt);
		trySetContextValue(context, speDaySumLimitField, speDaySumLimit);
		trySetContextValue(context, speDaySumLimitSttField, speDaySumLimitStt);
		// 提供子项目使用的额度
		if (selfAvaiSingleLimitField != null
				&& !"".equals(selfAvaiSingleLimitField)) {
			// Receives the normal limit, the special limit and the special limit's companion
			// value, in that order.
			String selfAvaiSingleLimit = ImLimitBranchProcessor
					.pickEffectiveLimit(singleLimit, speSingleLimit,
							speSingleLimitStt);
			context.setDataValue(selfAvaiSingleLimitField,
					selfAvaiSingleLimit);
		}
		if (selfAvaiDaySumLimitField != null
				&& !"".equals(selfAvaiDaySumLimitField)) {
			String selfAvaiDaySumLimit = ImLimitBranchProcessor
					.pickEffectiveLimit(daySumLimit, speDaySumLimit,
							speDaySumLimitStt);
			context.setDataValue(selfAvaiDaySumLimitField,
					selfAvaiDaySumLimit);
		}
		if (subAvaiSingleLimitField != null
				&& !"".equals(subAvaiSingleLimitField)) {
			// Takes the same three inputs as the effective-limit call and differs only in the
			// method used.
			String subAvaiSingleLimit = ImLimitBranchProcessor
					.pickAvailableLimit(singleLimit, speSingleLimit,
							speSingleLimitStt);
			context.setDataValue(subAvaiSingleLimitField, subAvaiSingleLimit);
		}
		if (subAvaiDaySumLimitField != null
				&& !"".equals(subAvaiDaySumLimitField)) {
			String subAvaiDaySumLimit = ImLimitBranchProcessor
					.pickAvailableLimit(daySumLimit, speDaySumLimit,
							speDaySumLimitStt);
			context.setDataValue(subAvaiDaySumLimitField, subAvaiDaySumLimit);
		}
	}

	/**
	 * 设置指定额度
	 */
	private void executeUpdate(Context context, Connection connection)
			throws GENEException {
		// Unlike the query, every one of the fifteen fields is read without the empty-name check
		// in trySetContextValue, so all of them are expected to be configured.
		SpecialLimitRecord info = new SpecialLimitRecord();
		info.setType((String) context.getDataValue(typeField));
		info.setRank((String) context.getDataValue(rankField));
		info.setBankId((String) context.getDataValue(bankIdField));
		info.setBranchId((String) context.getDataValue(branchIdField));
		info.setChannel((String) context.getDataValue(channelField));
		info.setCurrencyType((String) context.getDataValue(currencyTypeField));
		info.setScope((String) context.getDataValue(scopeField));
		info.setSingleLimit((String) context.getDataValue(singleLimitField));
		info.setSingleLimitStt((String) context
				.getDataValue(singleLimitSttField));
		info.setSpeSingleLimit((String) context
				.getDataValue(speSingleLimitField));
		info.setSpeSingleLimitStt((String) context
				.getDataValue(speSingleLimitSttField));
		info.setDaySumLimit((String) context.getDataValue(daySumLimitField));
		info
				.setDaySumLimitStt((String) context
						.getDataValue(daySumLimitSttField));
		info.setSpeDaySumLimit((String) context
				.getDataValue(speDaySumLimitField));
		info.setSpeDaySumLimitStt((String) context
				.getDataValue(speDaySumLimitSttField));
		// The whole record, keys and limit values alike, is passed in one call.
		ImLimitBranchProcessor.applyLimit(connection, info);
	}

	/**
	 * 生成分行初始额度
	 */
	private void executeInsert(Context context, Connection connection)
			throws GENEException {
		// Only these two names are read for an insert; the type, channel, currency and limit
		// fields are not used.
		String bankId = (String) context.getDataValue(bankIdField);// 获取银行标识
		String branchId = (String) context.getDataValue(branchIdField);// 获取分行标识
		ImLimitBranchProcessor
				.insertBranchLimits(connection, bankId, branchId);// 插入初始额度
	}

	/**
	 * 设置一个上下文属性（字段名可能为空），并操作其值为指定字符串
	 * 
	 * @param context
	 *            当前上下文对象
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            字段值
	 * @throws GENEException
	 *             设置字段值失败时抛出
	 */
	private void trySetContextValue(Context context, String fieldName,
			String value) throws GENEException {
		// Null and "" both mean no output field is configured, so nothing is written.
		if (fieldName == null || "".equals(fieldName)) {
			return;
		}
		context.setDataValue(fieldName, value);
	}

	/**
	 * @return Returns the actionType.
	 */
	public String getActionType() {
		return actionType;
	}

	/**
	 * @param actionType
	 *            The actionType to set.
	 */
	public void setActionType(String actionType) {
		// Expected to be "Q", "U" or "I"; any other value makes execute do no database work.
		this.actionType = actionType;
	}

	/**
	 * @return Returns the typeField.
	 */
	public String getTypeField() {
		return typeField;
	}

	/**
	 * @param typeField
	 *            The typeField to set.
	 */
	public void setTypeField(String typeField) {
		// Holds the name of a context field, not a limit type value; the same holds for every
		// other setter here.
		this.typeField = typeField;
	}

	/**
	 * @return the rankField
	 */
	public String getRankField() {
		return this.rankField;
	}

	/**
	 * @param rankField
	 *            the rankField to set
	 */
	public void setRankField(String rankField) {
		// Read by both query and update as one of the seven key values.
		this.rankField = rankField;
	}

	/**
	 * @return Returns the bankIdField.
	 */
	public String getBankIdField() {
		return bankIdField;
	}

	/**
	 * @param bankIdField
	 *            The bankIdField to set.
	 */
	public void setBankIdField(String bankIdField) {
		// One of the two names read by an insert, as well as a key for query and update.
		this.bankIdField = bankIdField;
	}

	/**
	 * @return Returns the branchIdField.
	 */
	public String getBranchIdField() {
		return branchIdField;
	}

	/**
	 * @param branchIdField
	 *            The branchIdField to set.
	 */
	public void setBranchIdField(String branchIdField) {
		// Also needed for insert, where it is passed with the bank identifier to
		// insertBranchLimits.
		this.branchIdField = branchIdField;
	}

	/**
	 * @return Returns the channelField.
	 */
	public String getChannelField() {
		return channelField;
	}

	/**
	 * @param channelField
	 *            The channelField to set.
	 */
	public void setChannelField(String channelField) {
		this.channelField = channelField;
	}

	/**
	 * @return Returns the currencyTypeField.
	 */
	public String getCurrencyTypeField() {
		return currencyTypeField;
	}

	/**
	 * @param currencyTypeField
	 *            The currencyTypeField to set.
	 */
	public void setCurrencyTypeField(String currencyTypeField) {
		this.currencyTypeField = currencyTypeField;
	}

	/**
	 * @return Returns the scopeField.
	 */
	public String getScopeField() {
		return scopeField;
	}

	/**
	 * @param scopeField
	 *            The scopeField to set.
	 */
	public void setScopeField(String scopeField) {
		this.scopeField = scopeField;
	}

	/**
	 * @return Returns the singleLimitField.
	 */
	public String getSingleLimitField() {
		return singleLimitField;
	}

	/**
	 * @param singleLimitField
	 *            The singleLimitField to set.
	 */
	public void setSingleLimitField(String singleLimitField) {
		// May be left unset for a query, where output is then skipped, but an update reads it
		// regardless.
		this.singleLimitField = singleLimitField;
	}

	/**
	 * @return Returns the singleLimitSttField.
	 */
	public String getSingleLimitSttField() {
		return singleLimitSttField;
	}

	/**
	 * @param singleLimitSttField
	 *            The singleLimitSttField to set.
	 */
	public void setSingleLimitSttField(String singleLimitSttField) {
		this.singleLimitSttField = singleLimitSttField;
	}

	/**
	 * @return Returns the speSingleLimitField.
	 */
	public String getSpeSingleLimitField() {
		return speSingleLimitField;
	}

	/**
	 * @param speSingleLimitField
	 *            The speSingleLimitField to set.
	 */
	public void setSpeSingleLimitField(String speSingleLimitField) {
		this.speSingleLimitField = speSingleLimitField;
	}

	/**
	 * @return Returns the speSingleLimitSttField.
	 */
	public String getSpeSingleLimitSttField() {
		return speSingleLimitSttField;
	}

	/**
	 * @param speSingleLimitSttField
	 *            The speSingleLimitSttField to set.
	 */
	public void setSpeSingleLimitSttField(String speSingleLimitSttField) {
		this.speSingleLimitSttField = speSingleLimitSttField;
	}

	/**
	 * @return Returns the daySumLimitField.
	 */
	public String getDaySumLimitField() {
		return daySumLimitField;
	}

	/**
	 * @param daySumLimitField
	 *            The daySumLimitField to set.
	 */
	public void setDaySumLimitField(String daySumLimitField) {
		this.daySumLimitField = daySumLimitField;
	}

	/**
	 * @return Returns the daySumLimitSttField.
	 */
	public String getDaySumLimitSttField() {
		return daySumLimitSttField;
	}

	/**
	 * @param daySumLimitSttField
	 *            The daySumLimitSttField to set.
	 */
	public void setDaySumLimitSttField(String daySumLimitSttField) {
		this.daySumLimitSttField = daySumLimitSttField;
	}

	/**
	 * @return Returns the speDaySumLimitField.
	 */
	public String getSpeDaySumLimitField() {
		return speDaySumLimitField;
	}

	/**
	 * @param speDaySumLimitField
	 *            The speDaySumLimitField to set.
	 */
	public void setSpeDaySumLimitField(String speDaySumLimitField) {
		this.speDaySumLimitField = speDaySumLimitField;
	}

	/**
	 * @return Returns the speDaySumLimitSttField.
	 */
	public String getSpeDaySumLimitSttField() {
		return speDaySumLimitSttField;
	}

	/**
	 * @param speDaySumLimitSttField
	 *            The speDaySumLimitSttField to set.
	 */
	public void setSpeDaySumLimitSttField(String speDaySumLimitSttField) {
		this.speDaySumLimitSttField = speDaySumLimitSttField;
	}

	/**
	 * @return Returns the selfAvaiSingleLimitField.
	 */
	public String getSelfAvaiSingleLimitField() {
		return selfAvaiSingleLimitField;
	}

	/**
	 * @param selfAvaiSingleLimitField
	 *            The selfAvaiSingleLimitField to set.
	 */
	public void setSelfAvaiSingleLimitField(String selfAvaiSingleLimitField) {
		// Leaving this null or empty stops the query from computing the self-available single
		// limit.
		this.selfAvaiSingleLimitField = selfAvaiSingleLimitField;
	}

	/**
	 * @return Returns the selfAvaiDaySumLimitField.
	 */
	public String getSelfAvaiDaySumLimitField() {
		return selfAvaiDaySumLimitField;
	}

	/**
	 * @param selfAvaiDaySumLimitField
	 *            The selfAvaiDaySumLimitField to set.
	 */
	public void setSelfAvaiDaySumLimitField(String selfAvaiDaySumLimitField) {
		// Leaving this null or empty stops the query from computing the self-available daily
		// total.
		this.selfAvaiDaySumLimitField = selfAvaiDaySumLimitField;
	}

	/**
	 * @return Returns the subAvaiSingleLimitField.
	 */
	public String getSubAvaiSingleLimitField() {
		return subAvaiSingleLimitField;
	}

	/**
	 * @param subAvaiSingleLimitField
	 *            The subAvaiSingleLimitField to set.
	 */
	public void setSubAvaiSingleLimitField(String subAvaiSingleLimitField) {
		// Leaving this null or empty stops the query from computing the sub-available single
		// limit.
		this.subAvaiSingleLimitField = subAvaiSingleLimitField;
	}

	/**
	 * @return Returns the subAvaiDaySumLimitField.
	 */
	public String getSubAvaiDaySumLimitField() {
		return subAvaiDaySumLimitField;
	}

	/**
	 * @param subAvaiDaySumLimitField
	 *            The subAvaiDaySumLimitField to set.
	 */
	public void setSubAvaiDaySumLimitField(String subAvaiDaySumLimitField) {
		// Leaving this null or empty stops the query from computing the sub-available daily total.
		this.subAvaiDaySumLimitField = subAvaiDaySumLimitField;
	}
}
