package com.aldarex.life.platform.limit;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 描述: 限额数据记录<br>
 * 功能: 记录各类限额数据，并提供客户限额模板的查询、修改和新建<br>
 * </p>
 */
public class CstLimitDao {

	/** 类型 */
	private String type;
	/** 银行ID */
	private String bankId;
	/** 渠道 */
	private String channel;
	/** 币种类型 */
	private String currencyType;
	/** 客户号 */
	private String cstNo;
	/** 账号/卡号 */
	private String accNo;
	/** 单笔限额 */
	private String singleLimit;
	/** 单笔限额状态 */
	private String singleLimitStt;
	/** 日累计限额 */
	private String daySumLimit;
	/** 日累计限额状态 */
	private String daySumLimitStt;
	/** 使用模板 */
	private String template;

	/**
	 * @return the type
	 */
	public final String getType() {
		// A plain holder. The static methods of this class never read these fields; they take all
		// their input from a LimitTemplateRecord.
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the bankId
	 */
	public final String getBankId() {
		return bankId;
	}

	/**
	 * @param bankId
	 *            the bankId to set
	 */
	public final void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/**
	 * @return the channel
	 */
	public final String getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public final void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return the currencyType
	 */
	public final String getCurrencyType() {
		return currencyType;
	}

	/**
	 * @param currencyType
	 *            the currencyType to set
	 */
	public final void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * @return the cstNo
	 */
	public final String getCstNo() {
		return cstNo;
	}

	/**
	 * @param cstNo
	 *            the cstNo to set
	 */
	public final void setCstNo(String cstNo) {
		this.cstNo = cstNo;
	}

	/**
	 * @return the accNo
	 */
	public final String getAccNo() {
		return accNo;
	}

	/**
	 * @param accNo
	 *            the accNo to set
	 */
	public final void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	/**
	 * @return the singleLimit
	 */
	public final String getSingleLimit() {
		return singleLimit;
	}

	/**
	 * @param singleLimit
	 *            the singleLimit to set
	 */
	public final void setSingleLimit(String singleLimit) {
		this.singleLimit = singleLimit;
	}

	/**
	 * @return the singleLimitStt
	 */
	public final String getSingleLimitStt() {
		return singleLimitStt;
	}

	/**
	 * @param singleLimitStt
	 *            the singleLimitStt to set
	 */
	public final void setSingleLimitStt(String singleLimitStt) {
		this.singleLimitStt = singleLimitStt;
	}

	/**
	 * @return the daySumLimit
	 */
	public final String getDaySumLimit() {
		return daySumLimit;
	}

	/**
	 * @param daySumLimit
	 *            the daySumLimit to set
	 */
	public final void setDaySumLimit(String daySumLimit) {
		this.daySumLimit = daySumLimit;
	}

	/**
	 * @return the daySumLimitStt
	 */
	public final String getDaySumLimitStt() {
		return daySumLimitStt;
	}

	/**
	 * @param daySumLimitStt
	 *            the daySumLimitStt to set
	 */
	public final void setDaySumLimitStt(String daySumLimitStt) {
		this.daySumLimitStt = daySumLimitStt;
	}

	/**
	 * @return the template
	 */
	public final String getTemplate() {
		return template;
	}

	/**
	 * @param template
	 *            the template to set
	 */
	public final void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * 加载客户限额模板信息
	 * 
	 * @param pConn
	 *            JDBC连接
	 * @param pRecord
	 *            模板记录
	 * @throws TranFailException
	 *             交易异常
	 */
	public static void loadTemplate(Connection pConn, LimitTemplateRecord pRecord) throws TranFailException {
		// 查询模板记录
		List<String> input = new ArrayList<String>();
		// Parameters bind by position, so the bank ID must come before the template number to
		// match PLT_BANKID = ? AND PLT_NO = ?.
		input.add(pRecord.getBankId());
		input.add(pRecord.getTemplateNo());

		// SQL SELECT PLT_NAME, PLT_SCOPE, PLT_CRYTYPE, PLT_SINGLEMAX, PLT_DAYMAX
		// FROM PUB_LIMIT_CST_TEMPLATE WHERE PLT_BANKID = ? AND PLT_NO = ?
		List output = LifeDBAccess.querySingleResult(pConn,
				"SELECT PLT_NAME, PLT_SCOPE, PLT_CRYTYPE, PLT_SINGLEMAX, PLT_DAYMAX FROM PUB_LIMIT_CST_TEMPLATE WHERE PLT_BANKID = ? AND PLT_NO = ?",
				input, 5);

		// 放入记录对象
		pRecord.setTemplateName((String) output.get(0));
		// Indexes follow the SELECT column order: 0 name, 1 scope, 2 currency type, 3 single
		// limit, 4 day limit. Reordering the column list means reordering these reads. The casts
		// assume every column comes back as a String.
		pRecord.setScope((String) output.get(1));
		pRecord.setCurrencyType((String) output.get(2));
		// Limits are kept as text, exactly as the template table returns them.
		pRecord.setSingleLimit((String) output.get(3));
		pRecord.setDaySumLimit((String) output.get(4));

	}

	/**
	 * 修改限额
	 * 
	 * @param pConn
	 *            JDBC连接
	 * @param pRecord
	 *            模板记录
	 * @throws TranFailException
	 *             交易异常
	 */
	public static void updateLimits(Connection pConn, LimitTemplateRecord pRecord) throws TranFailException {
		// The template row is rewritten first, then the limit rows that reference this template
		// are brought in line by scope. This method neither commits nor rolls back, so whether all
		// these statements land together depends on the commit mode of pConn.
		List<String> input;

		{
			// 更新客户限额模板表
			input = new ArrayList<String>();
			// Order matches SET PLT_SINGLEMAX, PLT_DAYMAX followed by the two WHERE keys.
			input.add(pRecord.getSingleLimit());
			input.add(pRecord.getDaySumLimit());
			// If no template row matches these keys, the template table is left unchanged, but the
			// scope-based updates below still run.
			input.add(pRecord.getBankId());
			input.add(pRecord.getTemplateNo());

			// SQL UPDATE PUB_LIMIT_CST_TEMPLATE SET PLT_SINGLEMAX = ?, PLT_DAYMAX = ? WHERE PLT_BANKID = ? AND PLT_NO = ?
			LifeDBAccess.executeSQLUpdate(pConn,
					"UPDATE PUB_LIMIT_CST_TEMPLATE SET PLT_SINGLEMAX = ?, PLT_DAYMAX = ? WHERE PLT_BANKID = ? AND PLT_NO = ?",
					input);
		}

		{
			// 根据范围更新限额表
			String scope = pRecord.getScope();

			// Calling "CB".equals(scope) keeps a null scope from throwing. Any scope other than CB
			// or PB updates the template table only.
			if ("CB".equals(scope)) {
				// 更新 CB 范围的限额表
				String bankId = pRecord.getBankId();
				String templateId = pRecord.getTemplateNo();
				String singleLimit = pRecord.getSingleLimit();
				String dayLimit = pRecord.getDaySumLimit();

				// 客户限额表
				{
					// Each limit is updated in a pair of statements. Rows with status '0' take the
					// template value outright. Rows with status '1' are only lowered, never
					// raised, and only when their own value exceeds the new one. Example with a
					// new single limit of 5000: a '0' row at 3000 becomes 5000, a '1' row at 8000
					// becomes 5000, and a '1' row at 3000 stays at 3000.
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ?
					// WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_SINGLEMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ? WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_SINGLEMAX_STT = '0'",
							input);

					// The limit value is bound twice, once for SET and once for the trailing ">
					// ?", so this list has four entries.
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(singleLimit);

					// SQL UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ?
					// WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_SINGLEMAX_STT = '1'
					// AND LIC_SINGLEMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ? WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_SINGLEMAX_STT = '1' AND LIC_SINGLEMAX > ?",
							input);

					// Status '0' and status '1' select disjoint rows, so swapping the two
					// statements of a pair does not change the result.
					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ?
					// WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_DAYMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ? WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_DAYMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(dayLimit);

					// SQL UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ?
					// WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_DAYMAX_STT = '1'
					// AND LIC_DAYMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ? WHERE LIC_TYPE = '00' AND LIC_BANKID = ? AND LIC_TEMPLATE = ? AND LIC_DAYMAX_STT = '1' AND LIC_DAYMAX > ?",
							input);
				}

				// 更新用户限额表
				{
					// User-table rows are filtered by type '10' here, not by the '00' used for the
					// customer table.
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ?
					// WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_SINGLEMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_SINGLEMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(singleLimit);

					// SQL UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ?
					// WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_SINGLEMAX_STT = '1'
					// AND LIU_SINGLEMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_SINGLEMAX_STT = '1' AND LIU_SINGLEMAX > ?",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ?
					// WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_DAYMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_DAYMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(dayLimit);

					// SQL UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ?
					// WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_DAYMAX_STT = '1'
					// AND LIU_DAYMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = '10' AND LIU_BANKID = ? AND LIU_TEMPLATE = ? AND LIU_DAYMAX_STT = '1' AND LIU_DAYMAX > ?",
							input);
				}

				// 更新账号限额表
				{
					// CB account-table rows are filtered by type '20'.
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ?
					// WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_SINGLEMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ? WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_SINGLEMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(singleLimit);

					// SQL UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ?
					// WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_SINGLEMAX_STT = '1'
					// AND LIA_SINGLEMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ? WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_SINGLEMAX_STT = '1' AND LIA_SINGLEMAX > ?",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ?
					// WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_DAYMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ? WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_DAYMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(dayLimit);

					// SQL UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ?
					// WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_DAYMAX_STT = '1'
					// AND LIA_DAYMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ? WHERE LIA_TYPE = '20' AND LIA_BANKID = ? AND LIA_TEMPLATE = ? AND LIA_DAYMAX_STT = '1' AND LIA_DAYMAX > ?",
							input);
				}

			} else if ("PB".equals(scope)) {
				// 更新 PB 范围的限额表
				String bankId = pRecord.getBankId();
				// PB scope touches only the customer and account tables; this branch has no
				// user-table update.
				String templateId = pRecord.getTemplateNo();
				String singleLimit = pRecord.getSingleLimit();
				String dayLimit = pRecord.getDaySumLimit();

				// 客户限额表
				{
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE PB_LIMIT_CST SET PLC_SINGLEMAX = ?
					// WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_SINGLEMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_CST SET PLC_SINGLEMAX = ? WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_SINGLEMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(singleLimit);

					// SQL UPDATE PB_LIMIT_CST SET PLC_SINGLEMAX = ?
					// WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_SINGLEMAX_STT = '1'
					// AND PLC_SINGLEMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_CST SET PLC_SINGLEMAX = ? WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_SINGLEMAX_STT = '1' AND PLC_SINGLEMAX > ?",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE PB_LIMIT_CST SET PLC_DAYMAX = ?
					// WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_DAYMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_CST SET PLC_DAYMAX = ? WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_DAYMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(dayLimit);

					// SQL UPDATE PB_LIMIT_CST SET PLC_DAYMAX = ?
					// WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_DAYMAX_STT = '1'
					// AND PLC_DAYMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_CST SET PLC_DAYMAX = ? WHERE PLC_TYPE = '00' AND PLC_BANKID = ? AND PLC_TEMPLATE = ? AND PLC_DAYMAX_STT = '1' AND PLC_DAYMAX > ?",
							input);
				}

				// 更新账号限额表
				{
					// Like CB, the templated PB account rows are type '20', so each account row
					// follows its template.
					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ?
					// WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_SINGLEMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ? WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_SINGLEMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(singleLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(singleLimit);

					// SQL UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ?
					// WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_SINGLEMAX_STT = '1'
					// AND PLA_SINGLEMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_ACC SET PLA_SINGLEMAX = ? WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_SINGLEMAX_STT = '1' AND PLA_SINGLEMAX > ?",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);

					// SQL UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ?
					// WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_DAYMAX_STT = '0'
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ? WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_DAYMAX_STT = '0'",
							input);

					input = new ArrayList<String>();
					input.add(dayLimit);
					input.add(bankId);
					input.add(templateId);
					input.add(dayLimit);

					// SQL UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ?
					// WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_DAYMAX_STT = '1'
					// AND PLA_DAYMAX > ?
					LifeDBAccess.executeSQLUpdate(pConn,
							"UPDATE PB_LIMIT_ACC SET PLA_DAYMAX = ? WHERE PLA_TYPE = '20' AND PLA_BANKID = ? AND PLA_TEMPLATE = ? AND PLA_DAYMAX_STT = '1' AND PLA_DAYMAX > ?",
							input);
				}

			}
		}
	}

	/**
	 * 新建模板记录
	 * 
	 * @param pConn
	 *            JDBC连接
	 * @param pRecord
	 *            模板记录
	 * @throws TranFailException
	 *             交易异常
	 */
	public static void insertTemplate(Connection pConn, LimitTemplateRecord pRecord) throws TranFailException {
		// Order must match the INSERT column list: bank ID, template number, name, scope, currency
		// type, single limit, day limit. Bank ID plus template number are the keys loadTemplate
		// and updateLimits use to find this row.
		List<String> input = new ArrayList<String>();
		input.add(pRecord.getBankId());
		input.add(pRecord.getTemplateNo());
		input.add(pRecord.getTemplateName());
		input.add(pRecord.getScope());
		input.add(pRecord.getCurrencyType());
		input.add(pRecord.getSingleLimit());
		input.add(pRecord.getDaySumLimit());

		// SQL INSERT INTO PUB_LIMIT_CST_TEMPLATE (PLT_BANKID, PLT_NO, PLT_NAME, PLT_SCOPE, PLT_CRYTYPE, PLT_SINGLEMAX, PLT_DAYMAX)
		// VALUES (?, ?, ?, ?, ?, ?, ?)
		LifeDBAccess.executeSQLUpdate(pConn,
				"INSERT INTO PUB_LIMIT_CST_TEMPLATE (PLT_BANKID, PLT_NO, PLT_NAME, PLT_SCOPE, PLT_CRYTYPE, PLT_SINGLEMAX, PLT_DAYMAX) VALUES (?, ?, ?, ?, ?, ?, ?)",
				input);

	}

}
