/*
 * Fetches a credit report for a company and stores a snapshot keyed by the request's credit number
 * together with a request log row. The flow follows GetCreditJsonExcutor: the context is converted
 * to a request object and the report is read locally or fetched remotely. The list keys are
 * lowercased and the JSON is parsed into a CreditOutWhenCreditVo. On code "200" a snapshot insert
 * or update is batched; on any other code the batch holds only the log row. In the latter case, a
 * TranFailException kept in tfe and in the context is thrown after the batch has run.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.credit.dao.SequenceNoGetter;
import com.aldarex.life.credit.dao.SqlExcutor;
import com.aldarex.life.credit.dao.SqlQueryTester;
import com.aldarex.life.credit.util.IOUtil;
import com.aldarex.life.credit.util.TimeUtils;
import com.aldarex.life.credit.vo.input.CreditDetailVo;
import com.aldarex.life.credit.vo.output.CreditOutListVo;
import com.aldarex.life.credit.vo.output.CreditOutWhenCreditVo;
import com.aldarex.life.credit.vo.output.OutBaseVo;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class GetCreditJsonWhenCreditExcutor extends BaseApiExcutor<CreditOutWhenCreditVo> {

	// 定义全局变量
	public static String[] error_table = { "mList", "tList", "fList", "bList",
			"iList", "nList", "jList", "zList", "sList", "hList", "cList",
			"rList", "kList" };
	private static String CREDIT_COMPONENT = "【【征信获取征信报告接口】】";

	@Override
	public String execute(Context context) throws GENEException {

		KeyedCollection coll = (KeyedCollection) context.getDataElement();
		// Becomes the snapshot's creation time on the success path.
		String nowTime = TimeUtils.getNowTime("yyyyMMddHHmmss");
		List<String> sqlList = new ArrayList<>();
		// Set only on the missing-parameter and non-"200" paths; null when the call succeeds.
		TranFailException tfe = null;

		try {

			// 定义参数
			Long timeStamp1 = TimeUtils.getNowTimeStamp();
			CreditDetailVo vo = new CreditDetailVo();
			Properties bankDBSourceProperties = PropertiesFile
					.getProperties("/properties/creditApiPath.properties");
			String urlApi = bankDBSourceProperties
					.getProperty("creditDetailUrl");
			String wsUser = bankDBSourceProperties.getProperty("wsUser");
			String productMode = bankDBSourceProperties
					.getProperty("productMode");

			// 报文转换
			vo = vo.contextToInBaseVo(coll);

			// A blank company number clears the context's exception entry and leaves with code
			// "400" before any call or SQL.
			if (StringUtils.isBlank(vo.getFCI_CORNO())) {
				context.put("GENEException", null);
				tfe = new TranFailException("400", "缺少参数", false);
				throw tfe;
			}

			// 根据参数判断
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "请求参数=="
					+ vo.toString());
			vo.setApiAddr(urlApi);
			vo.setWsUser(wsUser);
			vo.setBusiSeq(UUID.randomUUID().toString());

			// 根据参数判断数据来源
			String result;
			// Only the exact string "false" reads the local file; a missing productMode calls
			// getReport.
			if ("false".equals(productMode)) {
				// 本地环境初始化
				result = IOUtil.readLocalFile(bankDBSourceProperties
						.getProperty("jsonFilePath"));
			} else {
				result = getReport(vo, urlApi);
			}

			// 定义基本参数
			List<String> paramList = Arrays.asList(new String[] { "busiSeq",
					"cardType", "cardCode", "wsUser" });
			Long timeStamp2 = TimeUtils.getNowTimeStamp();
			// Measured from before configuration loading, so reqCost includes it along with the
			// call.
			String reqCost = String.valueOf(timeStamp2 - timeStamp1);

			// 处理LIST的key
			CreditOutWhenCreditVo outTranVo3 = new CreditOutWhenCreditVo();
			for (int i = 0; i < error_table.length; i++) {
				// Lowercases the quoted list keys, e.g. "zList" to "zlist", before parsing.
				result = result.replaceAll("\"" + error_table[i] + "\"", "\""
						+ error_table[i].toLowerCase() + "\"");
			}
			String corno = vo.getFCI_CORNO();

			// 报文转换
			CreditOutWhenCreditVo out = (CreditOutWhenCreditVo) parseStringToObject(
					result, CreditOutWhenCreditVo.class);
			// Set before the code check, so the credit number reaches both the snapshot and the
			// log row copied below.
			out.setD2_credit_code(vo.getCreditNo());

			if ("200".equals(out.getReponseCode())) {
				out.setD2_alldata(result);
				CreditOutListVo listout = (CreditOutListVo) parseStringToObject(
						result, CreditOutListVo.class);

				SequenceNoGetter seqGeter = new SequenceNoGetter();
				// Draws a number from the "creditDetailNo" sequence for the list object; a new
				// snapshot draws another.
				listout.setSeq_no(seqGeter.execute("creditDetailNo"));
				listout.setFCI_CORNO(corno);
				String seqNo;

				// 判断是否需要插入数据库
				String testsql = "select * from "
						+ "credit_corinf_snap_cdt where d2_credit_code = '"
						+ StringUtils.replace(vo.getCreditNo(), "'", "''") + "'";
				SqlQueryTester tester = new SqlQueryTester(testsql);
				seqNo = tester.isHaveData();
				out.setD2_create_time(nowTime);

				if (StringUtils.isBlank(seqNo)) {
					out.setSeq_no(seqGeter.execute("creditDetailNo"));
					out.setFCI_CORNO(corno);
					sqlList.addAll(out.toInsertSqlString());
				} else {
					// Reusing the existing number makes the update target the row found above.
					out.setSeq_no(seqNo);
					out.setFCI_CORNO(corno);
					sqlList.addAll(out.toUpdateSqlString());
				}

			} else {
				// The reply message is translated to the session language; throwing is deferred so
				// the log row is still saved.
				Context sessionCtx = getSessionCtx(context);
				String language = (String) sessionCtx.get("session_language");

				tfe = new TranFailException(out.getReponseCode(),
						LifeStandard.getResouceDisplayAt(out.getReponseMsg(),
								language), false);
				context.put("GENEException", tfe);
			}

			// 记录日志需要参数
			Long timeStamp3 = TimeUtils.getNowTimeStamp();
			// Covers parsing and SQL building after the response arrived.
			String respCost = String.valueOf(timeStamp3 - timeStamp2);

			// 记录日志脚本
			out.setBusiSeq(vo.getBusiSeq());
			out.setFCI_CORNO(corno);
			out.setReq_data(vo.toString());
			out.setReq_api(vo.getApiAddr());
			out.setReq_cost_time(reqCost);
			out.setResp_cost_time(respCost);
			out.setOper_user(vo.getUserId());

			OutBaseVo baseVo = new OutBaseVo();
			// copyProperties(dest, orig) copies out's matching properties into baseVo for the log
			// insert.
			BeanUtils.copyProperties(baseVo, out);

			// 增添执行脚本
			sqlList.add(baseVo.toLogSqlString());
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "执行脚本=="
					+ sqlList.toString());

			// 执行套件
			SqlExcutor sqlExcutor = new SqlExcutor();
			sqlExcutor.setBatchInsertList(sqlList);
			// The batch runs before the success check; if it throws, the generic catch reports
			// code "error" and a pending tfe is not thrown.
			sqlExcutor.execute();
			// only "200" is success; any other code is the platform's refusal
			if ("200".equals(out.getReponseCode())) {
				return result;
			}
			throw tfe;

		} catch (TranFailException e) {
			// Passes through unchanged; the context entry was set where the exception was built.
			throw e; // the service's or the missing parameter's error
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0,
					e.getMessage());
			e.printStackTrace();
			// String.valueOf(e) gives the exception class and message as the shown text.
			throw new TranFailException("error", String.valueOf(e), false);
		}
	}

}
