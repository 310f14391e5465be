/*
 * Shared string constants for the service platform: message field names, four of them taken from
 * TEntity so both use the same keys. Also defined are one-letter action types, application type
 * and scope codes, order-state codes, limit-handling action codes, and a switch, type and bank
 * code.
 */
package com.aldarex.life.platform.base;

import com.aldarex.life.base.TEntity;

/**
 * <pre>
 * 功能描述:服务平台应用的常量定义
 * </pre>
 */
public class PlatformConstants {
	
	//报文字段名定义。复用TEntity里的定义。
	public static final String FIELD_BANK_ID = TEntity.bankIdFieldName;
	public static final String FIELD_CHANNEL = TEntity.channelFieldname;
	public static final String FIELD_CST_NO = TEntity.customerIdFieldname;
	public static final String FIELD_USER_ID = TEntity.userIdFieldname;
	public static final String FIELD_PAY_ACC_NO = "payAccount";
	public static final String FIELD_PAY_AMOUNT = "payAmount";
	public static final String FIELD_CURRENCY_TYPE = "currencyType";
	public static final String FIELD_ORDER_FLOW_NO = "orderFlowNo";
	public static final String FIELD_ORDER_STATE = "orderState";
	public static final String FIELD_BSN_CODE = "bsnCode";
	
	/**
	 * Action types are one-letter codes for query, update and insert.
	 */
	public static final String ActionType_QUERY = "Q";
	public static final String ActionType_UPDATE = "U";
	public static final String ActionType_INSERT = "I";
	
	public static final String APP_TYPE_CB = "CB";
	public static final String APP_TYPE_PB = "PB";
	public static final String APP_TYPE_IM = "IM";
	public static final String APP_TYPE_AT = "AT";
	
	/**
	 * Scope codes repeat the CB, PB and IM application type values.
	 */
	public static final String IMLIMITBRANCHINFO_SCOPE_CB = "CB";
	public static final String IMLIMITBRANCHINFO_SCOPE_PB = "PB";
	public static final String IMLIMITBRANCHINFO_SCOPE_IM = "IM";
	
	//定期流水状态
	public static final String ORDER_STATE_50 = "50";	// 用于确认支付成功 
	public static final String ORDER_STATE_40 = "40";
	public static final String ORDER_STATE_41 = "41";
	public static final String ORDER_STATE_01 = "01"; // 支付失败
	
	/**
	 * The submit and landing groups reuse the codes 0, 1 and 2, so a value must be compared
	 * against the constants of its own group.
	 */
	public static final String LMT_OVER_ACT_REFUSE = "0"; //超限处置动作 拒绝
	public static final String LMT_OVER_ACT_HANDLE = "1"; //超限处置动作 调度
	public static final String LMT_SUBMIT_ACT_FREE = "0"; //提交限额 不控制
	public static final String LMT_SUBMIT_ACT_CHECK = "1"; //提交限额 仅检查
	public static final String LMT_SUBMIT_ACT_CHECKSUM = "2"; //提交限额 检查并累加
	public static final String LMT_LANDING_ACT_FREE = "0"; //落地限额 不控制
	public static final String LMT_LANDING_ACT_CHECK = "1"; //落地限额 仅检查
	public static final String LMT_LANDING_ACT_CHECKSUM = "2"; //落地限额 检查并累加
	
	public static final String SWITCH_LIST_SC004 = "SC004";
	public static final String TYPE_10 = "10";
	public static final String BANK_2 = "2";
	
}
