/*
 * Pulls delivery status reports from the SMS platform and writes each status onto the matching SMS
 * flow record. All updates go through one prepared statement as a single batch followed by a
 * commit. On any error it rolls back, logs the cause and throws GENEException ERSMS0002, and the
 * statement and connection are released on every path.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.platform.action.YQSendMsgUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class YQGetMsgStateAction extends LifeAction {

	/**
	 * 异常码
	 */
	private static final String ERROR_CODE = "ERSMS0002";
	/**
	 * 日志组件名称
	 */
	private static final String CCC_COMPONENT = "【【获取短信状态报告（短消息平台）】】";
	/**
	 * 更新短信状态SQL
	 */
	private static final String UPDATE_MSG_STATE_SQL = "UPDATE fsp_sms_flow_info "
			+ "SET SPI_REPORTSTATUS = ? "
			+ "WHERE SPI_MSGID = ? AND SPI_MOBILES = ? AND SPI_REPORTSTATUS IS NULL ";
	/**
	 * 查询总记录数SQL
	 */
	private static final String QUERY_REPORT_COUNT_SQL = "SELECT COUNT(1) FROM fsp_sms_flow_info "
			+ "WHERE SPI_MSGID IS NOT NULL AND SPI_MSGID !=''";

	public String execute(Context in_context) throws GENEException {
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0,"开始");
		YQSendMsgUtils yqSendMsgUtils=new YQSendMsgUtils();
		// The connection is taken before the try block, and the statement is prepared before the
		// platform call, so both exist even when no reports arrive.
		Connection insertConn = LifeDBAccess.getConnection();
		PreparedStatement ps = null;
		try {
			ps = insertConn.prepareStatement(UPDATE_MSG_STATE_SQL);
			String msgStateStr=yqSendMsgUtils.getMsgState(null);
			JSONObject jsObj = JSONObject.parseObject(msgStateStr);
			if (jsObj.containsKey("ReturnStatus") && jsObj.getString("ReturnStatus").equals("Success")) {
				// 深入解析， 读取返回的详细信息部分
				String tasks = jsObj.getString("Task");
				// Task is treated as empty when it is null, "" or "[]"; then no batch runs and no
				// commit is issued.
				if(null!=tasks&&!tasks.equals("")&&!tasks.equals("[]")) {
					JSONArray jsArray = JSONArray.parseArray(tasks);
					if (jsArray.size() > 0) {
						// 按TaskID和手机号批量更新状态
						// 只更新数据库中状态为空的记录
						JSONObject job = new JSONObject();
						// Each task adds one batch entry: Status sets SPI_REPORTSTATUS, TaskID
						// matches SPI_MSGID and Mobile matches SPI_MOBILES. For example, two tasks
						// produce two updates sent in one executeBatch.
						for (int i = 0; i < jsArray.size(); i++) {
							job = jsArray.getJSONObject(i);
							ps.setString(1, yqSendMsgUtils.getJSONObjectValue(job, "Status"));
							ps.setString(2,yqSendMsgUtils.getJSONObjectValue(job, "TaskID"));
							ps.setString(3,yqSendMsgUtils.getJSONObjectValue(job, "Mobile"));
							ps.addBatch();
						}
						// 批量更新
						ps.executeBatch();
						// Commit is reached only after the whole batch has executed; an exception
						// before it sends control to the rollback in the catch block.
						insertConn.commit();
					}
				}
			}else {
		        GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "获取短信状态报告失败："+msgStateStr);
			}
		} catch (Exception e) {
			// A failure during rollback is only printed, so the original error is still reported
			// as GENEException ERSMS0002.
			try {
				insertConn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "获取短信状态报告失败："+e);
			throw new GENEException(ERROR_CODE, "获取失败");
		} finally {
			LifeDBAccess.cleanResources(ps);
			if (insertConn != null) {
				LifeDBAccess.releaseConnection(insertConn);
			}
		}
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0,"结束");
		return "0";
	}

}
