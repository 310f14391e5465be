/*
 * Writes audit-log records for configured flows by taking a snapshot of a flow's data before it
 * runs and comparing it with the data after it runs. Configurations are registered with
 * addDataGather under their flow id. checkAccess looks one up by access item id and stores it,
 * together with the before snapshot, in the Context under the two __ keys. endAccess reads both
 * back, takes the after snapshot and, unless the deal flag suppresses logging, removes the keys.
 * standDealDataField gathers operator, time, business code, error and other values from the
 * Context and builds a readable change text with getComparedData; insertLogToDataBase then writes
 * one PUB_AUDIT_LOG row with four BLOB columns.
 */
package com.aldarex.life.log;

import com.aldarex.gene.accesscontrol.GENEAccessController;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeDBLobUtil;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

public class LogAccessController extends GENEAccessController {
	/**
	 * Maps flow id to its DataGather configuration. It is created by the first addDataGather call,
	 * so checkAccess needs at least one configuration added before it runs.
	 */
	private Map logConfigMap = null;

	/**
	 * @return the systemType
	 */
	public String getSystemType() {
		return systemType;
	}

	/**
	 * @param systemType
	 *            the systemType to set
	 */
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	/**
	 * Context key under which checkAccess leaves the matched DataGather for endAccess; endAccess
	 * removes it after writing.
	 */
	public static final String FIELD_DATAGATHER = "__DATAGATHER";

	/**
	 * Context key holding the before-change snapshot taken in checkAccess; endAccess reads it and
	 * then removes it.
	 */
	public static final String FIELD_DATA_BEFORE_CHANGE = "__DATABEFORECHANGE";

	/**
	 * Byte limit, counted in UTF-8, for the error message written to ALG_ERRORMSG; see the
	 * truncation in insertLogToDataBase.
	 */
	private static final int MAX_ERROR_MESSAGE_LENGTH = 100;

	// 用于区分不同的系统
	private String systemType;

	/**
	 * Does nothing; the before snapshot is captured in checkAccess instead, which receives the
	 * Context and the access item id.
	 */
	public void beginAccess(Object obj) {
	}

	public Object checkAccess(Context ctx, Object requestObject, String accessItemId)
			throws GENEException {
		// Configurations are keyed by flow id in addDataGather, so accessItemId must equal a
		// DataGather's flow id for the access to be audited. Otherwise null is returned and
		// nothing is stored in the Context.
		DataGather dataGather = (DataGather) logConfigMap.get(accessItemId);
		if (dataGather == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "没有为"
					+ accessItemId + "配置审记日志");
			return null;
		}
		// 获取修改之前的数据保存在上下文中
		DataElement dataBeforeChange = dataGather.getDataBeforeChange(ctx);
		// Set-or-add lets the same Context pass through several audited accesses: an existing
		// field is overwritten and a missing one is created.
		if (ctx.containsKey(FIELD_DATA_BEFORE_CHANGE)) {
			ctx.setDataValue(FIELD_DATA_BEFORE_CHANGE, dataBeforeChange);
		} else {
			ctx.addDataField(FIELD_DATA_BEFORE_CHANGE, dataBeforeChange);
		}
		// 在访问后处理数据添加到上下文
		if (ctx.containsKey(FIELD_DATAGATHER)) {
			ctx.setDataValue(FIELD_DATAGATHER, dataGather);
		} else {
			ctx.addDataField(FIELD_DATAGATHER, dataGather);
		}
		return ctx;
	}

	/**
	 * Runs after the flow. It skips logging for the listed deal flags; otherwise it compares the
	 * stored before snapshot with a fresh after snapshot and writes one or more audit rows.
	 */
	@Override
	public void endAccess(Object ctx, long beginTimeStamp) {
		super.endAccess(ctx, beginTimeStamp);
		Context context = (Context) ctx;
		String dealFlag = "";
		try {
			// A missing or invalid dealFlag leaves the flag empty. The empty flag is not in the
			// skip list, so the record is still written.
			dealFlag = (String) context.getDataValue("dealFlag");
		} catch (ObjectNotFoundException e) {
			Trace.logDebug("EBCB", "由于工作日延迟，不需处理");
		} catch (InvalidArgumentException e) {
			Trace.logDebug("EBCB", "由于工作日延迟，不需处理");
		}
		// Returning here also leaves __DATAGATHER and __DATABEFORECHANGE in the Context; the next
		// checkAccess overwrites them.
		if ("11".equals(dealFlag) || "12".equals(dealFlag)
				|| "13".equals(dealFlag) || "14".equals(dealFlag)
				|| "31".equals(dealFlag) || "32".equals(dealFlag)
				|| "33".equals(dealFlag) || "34".equals(dealFlag)) {
			// 以上处理标志不记录审计日志
			return;
		}
		// Both values were stored by checkAccess. The after snapshot is taken now, once the flow
		// has changed the data.
		DataGather dataGather = (DataGather) context
				.get(LogAccessController.FIELD_DATAGATHER);
		DataElement dataBeforeChange = (DataElement) context
				.get(LogAccessController.FIELD_DATA_BEFORE_CHANGE);
		DataElement dataAfterChange = dataGather.getDataAfterChange(context);

		// Row-by-row list mode: each list row becomes its own audit record, and standDealDataField
		// uses the row's primary-key value as the flow number.
		if ("iColl".equals(dataGather.getDataType())
				&& "single".equals(dataGather.getIcollQueryType())) {
			// 针对列表对于前后两次的数据做标识，逐条记录新增、删除和修改的数据
			if (dataBeforeChange != null && dataAfterChange != null) {
				// 将列表按主键转换成Map
				HashMap descMap = getDesc(dataGather.getLoafDesc());
				// The primary key is looked up through the loafDesc map to get the row field name,
				// so loafDesc must be set in this mode and should contain an entry for the primary
				// key.
				Map mapBeforeChange = convertToMap(
						(IndexedCollection) dataBeforeChange,
						(String) descMap.get(dataGather.getPrimaryKey()));
				Map mapAfterChange = convertToMap(
						(IndexedCollection) dataAfterChange,
						(String) descMap.get(dataGather.getPrimaryKey()));
				// First pass: every before row is paired with the after row that has the same key.
				// A missing partner is passed as null, which the comparison logs as a deletion.
				Iterator it = mapBeforeChange.entrySet().iterator();
				while (it.hasNext()) {
					// 获取map的Key-Value值
					Map.Entry entry = (Map.Entry) it.next();
					KeyedCollection kCollBeforeChange = (KeyedCollection) entry
							.getValue();
					String primaryValue = (String) entry.getKey();
					KeyedCollection kCollAfterChange = (KeyedCollection) mapAfterChange
							.get(primaryValue);
					if (kCollBeforeChange != null && kCollAfterChange != null) {
						standDealDataField(context, dataGather,
								kCollBeforeChange, kCollAfterChange);
					} else {
						if (kCollBeforeChange == null) {
							standDealDataField(context, dataGather, null,
									kCollAfterChange);
						} else {
							standDealDataField(context, dataGather,
									kCollBeforeChange, null);
						}

					}
				}
				// Rows found only after the change are logged as additions.
				Iterator itAfter = mapAfterChange.entrySet().iterator();
				while (itAfter.hasNext()) {
					Map.Entry entry = (Map.Entry) itAfter.next();
					// Keys already handled in the first pass are skipped, so each key yields
					// exactly one record.
					if (!mapBeforeChange.containsKey(entry.getKey())) {
						standDealDataField(context, dataGather, null,
								(KeyedCollection) entry.getValue());
					}
				}
			} else {
				// When both snapshots are empty, one record with no change text is still written.
				if (dataBeforeChange == null && dataAfterChange == null) {
					standDealDataField(context, dataGather, null, null);
				} else {
					// When only one side exists, every row of that side is logged on its own: as
					// an addition when only the after side exists, as a deletion when only the
					// before side exists.
					if (dataBeforeChange == null) {
						IndexedCollection iColl = (IndexedCollection) dataAfterChange;
						for (int i = 0; i < iColl.size(); i++) {
							KeyedCollection kcoll = (KeyedCollection) iColl
									.get(i);
							standDealDataField(context, dataGather, null, kcoll);
						}
					} else {
						IndexedCollection iColl = (IndexedCollection) dataBeforeChange;
						for (int i = 0; i < iColl.size(); i++) {
							KeyedCollection kcoll = (KeyedCollection) iColl
									.get(i);
							standDealDataField(context, dataGather, kcoll, null);
						}
					}
				}
			}
		} else {
			// Any other configuration writes a single record for the whole snapshot pair.
			standDealDataField(context, dataGather, dataBeforeChange,
					dataAfterChange);
		}
		// Removing the keys here means they do not remain in the Context after this access.
		context.removeDataElement(LogAccessController.FIELD_DATAGATHER);
		context.removeDataElement(LogAccessController.FIELD_DATA_BEFORE_CHANGE);
	}

	/**
	 * Builds and writes one audit row for one before/after pair. Each value read from the Context
	 * falls back to an empty string when its field is missing or invalid, rather than aborting the
	 * record.
	 */
	public void standDealDataField(Context context, DataGather dataGather,
			DataElement dataBeforeChange, DataElement dataAfterChange) {

		// 操作员
		String userId = "";
		try {
			userId = (String) context.getDataValue(dataGather
					.getUserIdField());
		} catch (ObjectNotFoundException e1) {
			userId = "";
		} catch (InvalidArgumentException e1) {
			userId = "";
		}
		// 获取客户机构部门ID
		String customerId = "";
		try {
			customerId = (String) context.getDataValue(dataGather
					.getOrgidField());
		} catch (ObjectNotFoundException e1) {
			customerId = "";
		} catch (InvalidArgumentException e1) {
			customerId = "";
		}

		// 获取操作时间
		String nowDate = LifeStandard.getServerTime("yyyyMMddHHmmss");

		// 获取业务类型
		String functionId = "";
		try {
			// Without a configured business-code field, the flow's currentBusinessCode value is
			// used.
			if (dataGather.getBsnCodeField() == null) {
				functionId = (String) context.getDataValue("currentBusinessCode");
			} else {
				functionId = (String) context.getDataValue(dataGather
						.getBsnCodeField());
			}
		} catch (ObjectNotFoundException e1) {
			functionId = "";
		} catch (InvalidArgumentException e1) {
			functionId = "";
		}

		// 获取操作类型
		String opType = "";
		try {
			// With no operation-type field configured, the type defaults to "4". A field that is
			// configured but absent gives an empty string instead.
			if (dataGather.getOpTypeField() != null) {
				opType = (String) context.getDataValue(dataGather
						.getOpTypeField());
			} else {
				opType = "4";
			}
		} catch (ObjectNotFoundException e) {
			opType = "";
		} catch (InvalidArgumentException e) {
			opType = "";
		}

		String flowNo = "";
		// 获取业务流水号
		try {
			// Left empty when no flow-number field is configured; the row-by-row list mode below
			// overrides it in either case.
			if (dataGather.getFlowNoField() != null) {
				flowNo = (String) context.getDataValue(dataGather
						.getFlowNoField());
			}
		} catch (ObjectNotFoundException e) {
			flowNo = "";
		} catch (InvalidArgumentException e) {
			flowNo = "";
		}
				HashMap descMap = null;
		// descMap stays null without loafDesc. The list branch below dereferences it, so
		// row-by-row list configurations need loafDesc.
		if(dataGather.getLoafDesc()!=null){
			descMap = getDesc(dataGather.getLoafDesc());
		}
		
		if ("iColl".equals(dataGather.getDataType())) {
			if ("single".equals(dataGather.getIcollQueryType())) {
				// The row's primary-key value serves as the flow number; it is taken from the
				// before row when present, otherwise from the after row.
				flowNo = getFlowNo(
						(KeyedCollection) dataBeforeChange,
						(KeyedCollection) dataAfterChange,
						(String) descMap.get(dataGather.getPrimaryKey()));
			}
		}
		
		// 错误ID
		String wrongCode = "";
		try {
			GENEException exception;
			// A flow exception stored in the Context takes precedence over the configured
			// error-code field; with neither, the code is empty.
			if ((exception = (GENEException) context
					.getDataValue(GENEConstance.GENE_FLOW_EXCEPTION_FIELD)) != null) {
				wrongCode = exception.getErrorCode();
			} else {
				wrongCode = (String) context.getDataValue(dataGather
						.getWrongCodeField());
			}

		} catch (ObjectNotFoundException e1) {
			wrongCode = "";
		} catch (InvalidArgumentException e1) {
			wrongCode = "";
		}

		// 错误内容
		String wrongContent = "";
		try {
			GENEException exception;
			// Same precedence for the message: the exception text comes first, then the configured
			// content field, which is read only when it is named and non-empty.
			if ((exception = (GENEException) context
					.getDataValue(GENEConstance.GENE_FLOW_EXCEPTION_FIELD)) != null) {
				wrongContent = exception.getMessage();
			} else if (dataGather.getWrongCotentField() != null
					&& !"".equals(dataGather.getWrongCotentField())) {
				wrongContent = (String) context.getDataValue(dataGather
						.getWrongCotentField());
			}

		} catch (ObjectNotFoundException e1) {
			wrongContent = "";
		} catch (InvalidArgumentException e1) {
			wrongContent = "";
		}

		// 被授权人
		String userIdBy = "";
		if (dataGather.getUserIdBy() != null) {
			try {
				userIdBy = (String) context.getDataValue(dataGather
						.getUserIdBy());
			} catch (ObjectNotFoundException e1) {
				userIdBy = "";
			} catch (InvalidArgumentException e1) {
				userIdBy = "";
			}
		}

		// IP地址
		String userIp = "";
		try {
			// The client IP comes from a fixed Context name, session_userRemoteIP, not from the
			// configuration.
			userIp = (String) context.getDataValue("session_userRemoteIP");
		} catch (ObjectNotFoundException e1) {
			userIp = "";
		} catch (InvalidArgumentException e1) {
			userIp = "";
		}

		// 日志类型
		String logType = dataGather.getLogType();

		// 日志级别
		String logLevel = dataGather.getLogLevel();

		// 操作结果判断
		String dealResultField = dataGather.getDealResultField();
		String permissionToDatabase = "";
		// Read only when a deal-result field is configured; the value is written to ALG_DEALTYPE.
		if (dealResultField != null) {
			try {
				permissionToDatabase = (String) context
						.getDataValue(dealResultField);
			} catch (ObjectNotFoundException e1) {
				permissionToDatabase = "";
			} catch (InvalidArgumentException e1) {
				permissionToDatabase = "";
			}
		}

		StringBuffer strBuff = new StringBuffer();
		// A comparison failure, such as mismatched before/after types, is only logged. Whatever
		// text was appended before the failure is still stored.
		try {
			getComparedData(dataGather, dataBeforeChange, dataAfterChange,
					strBuff);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
					"获取日志数据错误", e);
		}

		// 取得数据中的字段名列表
		String keyContent = getKeyContent(dataBeforeChange, dataAfterChange);

		// 修改前的数据
		String beforChangeTodataBase = "";
		// Full dumps of both sides go to the BEFORECHANGE and AFTERCHANGE columns, independent of
		// the compared text. A DataField side matches neither instanceof test, so its dump stays
		// empty.
		if (dataBeforeChange != null) {
			if (dataBeforeChange instanceof KeyedCollection) {
				beforChangeTodataBase = getKcollStr(
						(KeyedCollection) dataBeforeChange,descMap);
			}
			if (dataBeforeChange instanceof IndexedCollection) {
				beforChangeTodataBase = getIcollStr(
						(IndexedCollection) dataBeforeChange,descMap);
			}
		}
		// 修改后的数据
		String afterChangeTodataBase = "";
		if (dataAfterChange != null) {
			if (dataGather.getLoafDesc() != null) {
				descMap = getDesc(dataGather.getLoafDesc());
			}
			if (dataAfterChange instanceof KeyedCollection) {
				afterChangeTodataBase = getKcollStr(
						(KeyedCollection) dataAfterChange,descMap);
			}
			if (dataAfterChange instanceof IndexedCollection) {
				afterChangeTodataBase = getIcollStr(
						(IndexedCollection) dataAfterChange,descMap);
			}
		}
		// 将获取到的值保存数据库中
		insertLogToDataBase(systemType, userId, customerId, nowDate,
				functionId, opType, flowNo, wrongCode, wrongContent,
				keyContent, strBuff.toString(), userIdBy, userIp, logType, logLevel,
				permissionToDatabase, beforChangeTodataBase,
				afterChangeTodataBase);

	}

	/**
	 * Returns the primary-key value of the before row if there is one, else of the after row, and
	 * returns empty when both are null. A before row wins even if it lacks the key: the result is
	 * then empty, and the after row is not tried.
	 */
	public String getFlowNo(KeyedCollection dataBeforeChange,
			KeyedCollection dataAfterChange, String primaryKey) {
		String flowNo = "";
		if (dataBeforeChange != null) {
			try {
				flowNo = (String) dataBeforeChange.getDataValue(primaryKey);
			} catch (ObjectNotFoundException e) {
				flowNo = "";
			} catch (InvalidArgumentException e) {
				flowNo = "";
			}
		} else {
			if (dataAfterChange != null) {
				try {
					flowNo = (String) dataAfterChange.getDataValue(primaryKey);
				} catch (ObjectNotFoundException e) {
					flowNo = "";
				} catch (InvalidArgumentException e) {
					flowNo = "";
				}
			}
		}
		return flowNo;

	}

	/**
	 * Lists the field names of the before data, or of the after data when before is null, joined
	 * by commas. For example, fields a and b give "a,b" in the collection's iteration order. A
	 * list uses only its first row's names, and a DataField yields its own name.
	 */
	public String getKeyContent(DataElement dataBeforeChange,
			DataElement dataAfterChange) {
		String keyContent = "";
		DataElement tempCollection = dataBeforeChange != null ? dataBeforeChange
				: dataAfterChange;
		if (tempCollection == null)
			return keyContent;
		if (tempCollection instanceof DataField) {
			keyContent = tempCollection.getName();
		} else if (tempCollection instanceof KeyedCollection) {
			KeyedCollection keyColl = (KeyedCollection) tempCollection;
			// 获取map的Key-Value值
			Iterator it = keyColl.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				if (keyContent == null || "".equals(keyContent))
					keyContent = key;
				else
					keyContent += "," + key;
			}
		} else {
			// Anything that is neither a DataField nor a KeyedCollection is treated as an
			// IndexedCollection; an empty list leaves the result empty.
			IndexedCollection icoll = (IndexedCollection) tempCollection;
			if (icoll != null && icoll.size() > 0) {
				KeyedCollection keyColl = (KeyedCollection) icoll
						.getElementAt(0);
				// 获取map的Key-Value值
				Iterator it = keyColl.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					if (keyContent == null || "".equals(keyContent))
						keyContent = key;
					else
						keyContent += "," + key;
				}
			}
		}
		return keyContent;
	}

	/**
	 * Parameter names are shifted against their content. standDealDataField passes the business
	 * code as opType, which is written to ALG_BSNCODE, and the operation type as actionType, which
	 * is written to ALG_OPTYPE.
	 */
	public void insertLogToDataBase(String systemType, String userId,
			String customerId, String operateTime, String opType,
			String actionType, String flowNo, String wrongCode,
			String wrongContent, String keyContent, String changeLogContent,
			String userIdBy, String userIp, String logType, String logLevel,
			String permissionType, String before, String after) {

		// 获取数据库连接: a connection of its own, outside the flow's transaction, so that its commit
		// or rollback leaves the flow's work alone
		Connection conn = null;
		try {
			// The connection comes from the ebank_ds data source in the root Context with
			// auto-commit off, so the insert below must be committed explicitly.
			conn = ((DataSource) LifeStandard.getRootContext().getService("ebank_ds")).getConnection();
			conn.setAutoCommit(false);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Without a connection, the record is dropped after an error log, and the caller is not
		// told.
		if (conn == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0,
					"获取数据库连接失败，审计日志未记录");
			return;
		}

		// 获取下一个序列号作为主键
		String logId = "";
		try {
			// If the sequence call fails, the id stays empty and the insert is still attempted
			// with it.
			logId = LifeDBAccess.getSequenceNo(conn, "PUB_LOG_NO");
		} catch (TranFailException e1) {
			e1.printStackTrace();
		}

		// 如果错误信息内容超过MAX_ERROR_MESSAGE_LENGTH个字节，则截取前MAX_ERROR_MESSAGE_LENGTH个字节
		try {
			if (wrongContent != null) {
				byte[] temp = wrongContent.getBytes("UTF-8");
				if (temp.length > MAX_ERROR_MESSAGE_LENGTH) {
					int cut = MAX_ERROR_MESSAGE_LENGTH;
					// temp[cut] is the first byte left out. While it is a UTF-8 continuation byte
					// (10xxxxxx), cut steps back so no character is split. Example: 40 three-byte
					// characters make 120 bytes. temp[100] is the second byte of character 34 and
					// temp[99] starts it, so cut becomes 99 and 33 whole characters remain.
					while (cut > 0 && (temp[cut] & 0xC0) == 0x80) {
						cut--;
					}
					byte[] temp2 = new byte[cut];
					System.arraycopy(temp, 0, temp2, 0, cut);
					wrongContent = new String(temp2, "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		// Column names and values are matched by position, so the two arrays must keep the same
		// order and length (15 each). The blob arrays below follow the same rule, with 4 each.
		String[] normalFeildArray = { "ALG_LOGID", "ALG_SYSID", "ALG_USERID",
				"ALG_ORGID", "ALG_OPTIME", "ALG_BSNCODE", "ALG_OPTYPE",
				"ALG_FLOWNO", "ALG_ERRORCODE", "ALG_ERRORMSG", "ALG_USERIDBY",
				"ALG_USERIP", "ALG_LOGTYPE", "ALG_LEVEL", "ALG_DEALTYPE" };
		String[] normalValueArray = { logId, systemType, userId, customerId,
				operateTime, opType, actionType, flowNo, wrongCode,
				wrongContent, userIdBy, userIp, logType, logLevel,
				permissionType };
		String[] blobFeildArray = { "ALG_KEYINF", "ALG_CHANGEINF",
				"ALG_BEFORECHANGE", "ALG_AFTERCHANGE" };
		String[] blobValueArray = { keyContent, changeLogContent, before,
				after };
		try {
			// The commit happens only if insertBlob returns normally. A TranFailException triggers
			// a rollback, and a failed commit is only printed.
			LifeDBLobUtil.insertBlob(conn, "PUB_AUDIT_LOG", "ALG_LOGID",
					logId, normalFeildArray, normalValueArray, blobFeildArray,
					blobValueArray);

			try {
				conn.commit();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		} catch (TranFailException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			e.printStackTrace();
		} finally {
			// 释放数据库连接
			try {
				// Released in finally, so the connection is handed back whether the insert
				// succeeded or not.
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
		} // end try-catch-finally
	}

	// 工作流配置
	public void addDataGather(DataGather dataGather) {
		// A second DataGather with the same flow id replaces the first; the flow id is the key
		// that checkAccess looks up.
		if (logConfigMap == null)
			logConfigMap = new HashMap();
		logConfigMap.put(dataGather.getFlowId(), dataGather);
	}

	/**
	 * Dumps one row as lines of "name:value", one line per field. Every entry must be a DataField,
	 * and a null value prints as "null".
	 */
	public String getKcollStr(KeyedCollection kColl, HashMap loafDesc) {
		StringBuffer strBuff = new StringBuffer();
		if (kColl != null) {
			Iterator it = kColl.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				DataField dataField = (DataField) entry.getValue();
				String fieldName = dataField.getName();
				String fieldValue = (String) dataField.getValue();
				strBuff.append(fieldName);
				strBuff.append(":");
				strBuff.append(fieldValue);
				strBuff.append("\n");
			}
		}
		return strBuff.toString();
	}

	/**
	 * Concatenates the same name:value lines for every row, with no separator between rows. Null
	 * rows are skipped, and an empty or null list gives an empty string.
	 */
	public String getIcollStr(IndexedCollection icoll, HashMap loafDesc) {
		StringBuffer strBuff = new StringBuffer();
		if (icoll != null && icoll.size() > 0) {
			for (int i = 0; i < icoll.size(); i++) {
				KeyedCollection kColl = (KeyedCollection) icoll.getElementAt(i);
				if (kColl != null) {
					Iterator it = kColl.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						DataField dataField = (DataField) entry.getValue();
						String fieldName = dataField.getName();
						String fieldValue = (String) dataField.getValue();
						strBuff.append(fieldName);
						strBuff.append(":");
						strBuff.append(fieldValue);
						strBuff.append("\n");
					}
				}
			}
		}
		return strBuff.toString();
	}

	/**
	 * 获取数据日志
	 * 
	 * @param dataGather
	 * @param dataBefore
	 * @param dataAfter
	 * @param strBuff
	 * @throws InvalidArgumentException
	 * @throws TranFailException
	 */
	private void getComparedData(DataGather dataGather, DataElement dataBefore,
			DataElement dataAfter, StringBuffer strBuff)
			throws TranFailException, InvalidArgumentException {
		// 日志类型为0时不比较数据，直接返回
		if ("0".equals(dataGather.getLogType()))
			return;
		// descMap is built here the same way getDesc builds it. Only the list branch needs it, to
		// find the primary-key field name.
		HashMap descMap = new HashMap();
		String desc = dataGather.getLoafDesc();
		if (desc != null) {
			String[] split = desc.split("\\|");
			for (int i = 0; i < split.length; i++) {
				descMap.put(split[i].split("=")[0], split[i].split("=")[1]);
			}
		}
		
		// Dispatch depends on whichever side is non-null, testing DataField, then KeyedCollection,
		// then IndexedCollection; elements of any other type add nothing.
		if (dataBefore == null && dataAfter == null) {
			return;
		} else if (dataBefore instanceof DataField
				|| dataAfter instanceof DataField) {
			// A DataField can only be compared with a DataField after it, or nothing (a deletion).
			// Any other after-value throws below.
			if (dataAfter == null || dataAfter instanceof DataField) {

				// A new field is written as plain "name:value", without before/after labels.
				if (dataBefore == null) {
					DataField dataFieldAfter = (DataField) dataAfter;
					String fieldNameAfter = dataFieldAfter.getName();
					String fieldValueAfter = (String) dataFieldAfter.getValue();
					strBuff.append(fieldNameAfter);
					strBuff.append(":");
					strBuff.append(fieldValueAfter);
					strBuff.append("\n");
					return;
				} else {
					if (dataAfter == null) {
						DataField dataFieldBefore = (DataField) dataBefore;
						String fieldNameBefore = dataFieldBefore.getName();
						String fieldValueBefore = (String) dataFieldBefore
								.getValue();
						strBuff.append(fieldNameBefore);
						strBuff.append(":");
						strBuff.append("修改前值为 ");
						strBuff.append(fieldValueBefore);
						strBuff.append("\t修改后值为 ");
						strBuff.append("删除");
						strBuff.append("\n");
						return;
					} else {
						// A change is logged only when the values differ. A null before value with
						// a non-null after value counts as a change and prints "null".
						DataField dataFieldBefore = (DataField) dataBefore;
						String fieldNameBefore = dataFieldBefore.getName();
						String fieldValueBefore = (String) dataFieldBefore
								.getValue();
						DataField dataFieldAfter = (DataField) dataAfter;
						String fieldValueAfter = (String) dataFieldAfter
								.getValue();

						// 若修改前、后值都为null则不记录到日志当中
						// 若修改前、后值都不为null，并且修改前、后值都相等则不记录到日志当中
						if ((fieldValueBefore != null && fieldValueBefore
								.equals(fieldValueAfter))
								|| (fieldValueBefore == null && fieldValueAfter == null)) {
							return;
						} else {
							strBuff.append(fieldNameBefore);
							strBuff.append(":");
							strBuff.append("修改前值为 ");
							strBuff.append(fieldValueBefore);
							strBuff.append("\t修改后值为 ");
							strBuff.append(fieldValueAfter);
							strBuff.append("\n");
							return;
						}
					}
				}
			} else {
				throw new TranFailException("EBLN0000", "为"
						+ dataGather.getFlowId() + "配置的修改前修改后的数据类型不一致，无法比较");
			}
		} else if (dataBefore instanceof KeyedCollection
				|| dataAfter instanceof KeyedCollection) {
			// The after-value must also be a KeyedCollection, or nothing (a deletion).
			if (dataAfter != null && !(dataAfter instanceof KeyedCollection)) {
				throw new TranFailException("EBLN0000", "为"
						+ dataGather.getFlowId() + "配置的修改前修改后的数据类型不一致，无法比较");
			}
			// A missing side is replaced by an empty collection after its 【新增】 or 【删除】 marker is
			// written, so the field loop below compares every field against null.
			if (dataBefore == null) {
				strBuff.append("【新增】\n");
				dataBefore = new KeyedCollection();
			}
			if (dataAfter == null) {
				strBuff.append("【删除】\n");
				dataAfter = new KeyedCollection();
			}
			KeyedCollection kCollBefore = (KeyedCollection) dataBefore;
			// The clone of the after side loses each field that the before loop visits, so what
			// remains afterwards are fields that exist only after the change.
			KeyedCollection kCollAfterClone = (KeyedCollection) ((KeyedCollection) dataAfter)
					.clone();
			// 获取map的Key-Value值
			Iterator it = kCollBefore.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				DataElement valueBefore = (DataElement) entry.getValue();
				String field = (String) entry.getKey();
				// a field gone after the change (all of them in a deletion) is compared with nothing
				DataElement valueAfter = ((KeyedCollection) dataAfter).containsKey(field)
						? ((KeyedCollection) dataAfter).getDataElement(field) : null;
				getComparedData(dataGather, valueBefore, valueAfter, strBuff);
				kCollAfterClone.remove(field);
			}

			// Fields present only after the change are logged as new by recursing with a null
			// before value.
			if (!kCollAfterClone.isEmpty()) {
				it = kCollAfterClone.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					DataElement valueAfter = (DataElement) entry.getValue();
					getComparedData(dataGather, null, valueAfter, strBuff);
				}
			}
			return;
		} else if (dataBefore instanceof IndexedCollection
				|| dataAfter instanceof IndexedCollection) {
			// Both sides must be lists here, so a null after value is rejected too. A null before
			// value is allowed: it becomes an empty map, which makes every after row an addition.
			if (!(dataAfter instanceof IndexedCollection)) {
				throw new TranFailException("EBLN0000", "为"
						+ dataGather.getFlowId() + "配置的修改前修改后的数据类型不一致，无法比较");
			}
			strBuff.append("【列表】\n");
			IndexedCollection iCollBefore = (IndexedCollection) dataBefore;
			// 将列表按主键转换成Map
			Map mapBefore = convertToMap(iCollBefore, (String) descMap.get(dataGather.getPrimaryKey()));
			IndexedCollection iCollAfter = (IndexedCollection) dataAfter;
			// 将列表按主键转换成Map
			Map mapAfter = convertToMap(iCollAfter, (String) descMap.get(dataGather.getPrimaryKey()));
			Map mapAfterClone = (Map) ((HashMap) mapAfter).clone();

			// Records are numbered across both passes. Example: before keys {A, B} and after keys
			// {B, C} give A as a deletion and B as a modification, numbered 1 and 2 in map
			// iteration order, then C as record 3, an addition. A modification header is written
			// even when the two rows turn out equal.
			Iterator it = mapBefore.entrySet().iterator();
			int count = 0;
			while (it.hasNext()) {
				count++;
				// 获取map的Key-Value值
				Map.Entry entry = (Map.Entry) it.next();
				KeyedCollection valueBefore = (KeyedCollection) entry.getValue();
				String field = (String) entry.getKey();
				KeyedCollection valueAfter = (KeyedCollection) mapAfter
						.get(field);
				if (valueAfter == null) {
					strBuff.append("记录" + count + "：删除" + "\n");
				} else {
					strBuff.append("记录" + count + "：修改" + "\n");
				}
				getComparedData(dataGather, valueBefore, valueAfter, strBuff);
				mapAfterClone.remove(field);
			}
			if (!mapAfterClone.isEmpty()) {
				it = mapAfterClone.entrySet().iterator();
				while (it.hasNext()) {
					count++;
					strBuff.append("记录" + count + "：新增" + "\n");
					Map.Entry entry = (Map.Entry) it.next();
					KeyedCollection valueAfter = (KeyedCollection) entry
							.getValue();
					getComparedData(dataGather, null, valueAfter, strBuff);
				}
				return;
			}
			return;
		} else {
			return;
		}
	}

	// 将对象元素是KeyedCollection的IndexedCollection转换为Map，以每个KeyedCollection的主键值为key，便于修改前后的数据对比
	private Map convertToMap(IndexedCollection iColl,String primaryKey) {
		// Rows that share a primary value collapse to the last one, and a null list gives an empty
		// map. Callers cast the result to HashMap, so it must stay one.
		Map map = new HashMap();
		if (iColl != null) {
			int length = iColl.size();
			for (int i = 0; i < length; i++) {
				KeyedCollection kColl = (KeyedCollection)iColl.getElementAt(i);
				String primaryValue = (String) kColl.get(primaryKey);
				map.put(primaryValue, kColl);
			}
		}
		return map;
	}
	
	/**
	 * Parses "k1=v1|k2=v2" into {k1=v1, k2=v2}. Each segment needs an "=", or indexing [1] throws;
	 * a third "=" part is dropped ("a=b=c" gives a→b); and the argument must not be null.
	 */
	public HashMap getDesc(String loafDesc) {
		HashMap descMap = new HashMap();
		String[] split = loafDesc.split("\\|");
		for (int i = 0; i < split.length; i++) {
			descMap.put(split[i].split("=")[0], split[i].split("=")[1]);
		}
		return descMap;
	}
}
