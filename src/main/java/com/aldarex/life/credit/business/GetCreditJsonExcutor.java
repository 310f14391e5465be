/*
 * Fetches a company's credit report from the detail endpoint, or from a local JSON file, and
 * stores it. It batches SQL for the snapshot insert or update, the list rows and a request log
 * row. If the service returns a code other than "200", only the log row is batched. In that case a
 * TranFailException is kept in tfe and in the context under "GENEException", and it is thrown only
 * after the batch has run. Failures that are not TranFailException come back as a
 * TranFailException with code "error".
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
import com.aldarex.life.credit.util.EncryptUtils;
import com.aldarex.life.credit.util.IOUtil;
import com.aldarex.life.credit.util.TimeUtils;
import com.aldarex.life.credit.vo.input.CreditDetailVo;
import com.aldarex.life.credit.vo.output.CreditOutJsonVo;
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

public class GetCreditJsonExcutor extends BaseApiExcutor<CreditOutWhenCreditVo> {

	// 定义全局变量
	public static String[] error_table = { "mList", "tList", "fList", "bList",
			"iList", "nList", "jList", "zList", "sList", "hList", "cList",
			"rList", "kList" };
	private static String CREDIT_COMPONENT = "【【征信获取征信报告接口】】";

	@Override
	public String execute(Context context) throws GENEException {

		KeyedCollection coll = (KeyedCollection) context.getDataElement();
		String nowTime = TimeUtils.getNowTime("yyyyMMddHHmmss");
		List<String> sqlList = new ArrayList<>();
		// Carries a non-"200" failure from the response check to after the log row is saved; stays
		// null on success.
		TranFailException tfe = null;

		try {
			CreditDetailVo vo = new CreditDetailVo();
			Long timeStamp1 = TimeUtils.getNowTimeStamp();

			Properties bankDBSourceProperties = PropertiesFile
					.getProperties("/properties/creditApiPath.properties");
			// Reads creditDetailUrl and wsUser, where GetCreditICExcutor reads creditBaseUrl.
			String urlApi = bankDBSourceProperties
					.getProperty("creditDetailUrl");
			String wsUser = bankDBSourceProperties.getProperty("wsUser");
			String productMode = bankDBSourceProperties
					.getProperty("productMode");

			vo = vo.contextToInBaseVo(coll);

			if (StringUtils.isBlank(vo.getFCI_CORNO())) {
				// Clears any exception left in the context, then fails with "400" through the
				// TranFailException catch before any call or SQL.
				context.put("GENEException", null);
				tfe = new TranFailException("400", "缺少参数", false);
				throw tfe;
			}

			vo.setBusiSeq(UUID.randomUUID().toString());

			// The encrypted busiSeq is only logged; vo and the log row keep the plain value.
			String strBusiSeq = EncryptUtils.encrypt(vo.getBusiSeq(),
					"ENCRYPT_KEY_HERE");
			GENELog.log("【测试测试-流水号】", GENELog.INFO, 0,
					"BusiSeq客户端加密结果==" + strBusiSeq);

			// 根据参数判断
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "请求参数=="
					+ vo.toString());
			vo.setApiAddr(urlApi);
			vo.setWsUser(wsUser);
			String result;

			String jsonFilePath = bankDBSourceProperties
					.getProperty("jsonFilePath");

			// Only the exact string "false" reads the local file; a missing property calls
			// getReport.
			if ("false".equals(productMode)) {
				// 本地
				result = IOUtil.readLocalFile(jsonFilePath);
			} else {
				result = getReport(vo, urlApi);
			}

			List<String> paramList = Arrays.asList(new String[] { "busiSeq",
					"cardType", "cardCode", "wsUser" });

			Long timeStamp2 = TimeUtils.getNowTimeStamp();
			// Measured from before configuration loading, so reqCost includes it along with the
			// call.
			String reqCost = String.valueOf(timeStamp2 - timeStamp1);

			// 处理LIST的key
			CreditOutJsonVo outTranVo3 = new CreditOutJsonVo();
			for (int i = 0; i < error_table.length; i++) {
				// Lowercases the quoted list keys, e.g. "kList" to "klist", before either parse.
				result = result.replaceAll("\"" + error_table[i] + "\"", "\""
						+ error_table[i].toLowerCase() + "\"");
			}

			String corno = vo.getFCI_CORNO();
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "接口返回解码=="
					+ result);
			// The rewritten text is logged, then the parsed object, so a parse problem can be
			// traced to the text.
			CreditOutJsonVo out = (CreditOutJsonVo) parseStringToObject(result,
					CreditOutJsonVo.class);
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "接口返回解码=="
					+ out.toString());

			if ("200".equals(out.getReponseCode())) {
				out.setD2_alldata(result);
				CreditOutListVo listout = (CreditOutListVo) parseStringToObject(
						result, CreditOutListVo.class);
				SequenceNoGetter seqGeter = new SequenceNoGetter();

				// 设置SEQ_NO
				listout.setSeq_no(seqGeter.execute("creditDetailNo"));
				listout.setFCI_CORNO(corno);

				// 判断是否第一次插入数据
				String seqNo;
				// Keyed by company number with quotes doubled; a non-blank result is the existing
				// row's number and selects the update path.
				String testsql = "select * from "
						+ "credit_corinf_snap where fci_corno = '"
						+ StringUtils.replace(corno, "'", "''") + "'";
				SqlQueryTester tester = new SqlQueryTester(testsql);
				seqNo = tester.isHaveData();
				out.setD2_create_time(nowTime);

				if (StringUtils.isBlank(seqNo)) {
					// 如果是第一次那么就插入数据
					// 快照表设置快照SEQNO
					out.setSeq_no(seqGeter.execute("creditDetailNo"));
					out.setFCI_CORNO(corno);
					// 插入快照表
					List<String> inserList = out.toInsertSqlString();
					sqlList.addAll(inserList);
					GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0,
							"快照表数据【录入】==" + inserList);
				} else {
					// 如果不是第一次，那么就要更新数据
					out.setSeq_no(seqNo);
					out.setFCI_CORNO(corno);
					List<String> updateList = out.toUpdateSqlString();
					sqlList.addAll(updateList);
					GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0,
							"快照表数据【更新】==" + updateList);
				}

				// 插入普通表
				List<String> instrList = listout.toListSqlString();
				sqlList.addAll(instrList);
				GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "子表删除 & 插入=="
						+ instrList);
			} else {
				// The reply message is translated to the session language; the exception is not
				// thrown yet so the log row below is still written.
				Context sessionCtx = getSessionCtx(context);
				String language = (String) sessionCtx.get("session_language");

				tfe = new TranFailException(out.getReponseCode(),
						LifeStandard.getResouceDisplayAt(out.getReponseMsg(),
								language), false);
				context.put("GENEException", tfe);
			}

			Long timeStamp3 = TimeUtils.getNowTimeStamp();
			// Covers parsing and SQL building after the response arrived.
			String respCost = String.valueOf(timeStamp3 - timeStamp2);

			// 日志记录表保存
			out.setBusiSeq(vo.getBusiSeq());
			out.setFCI_CORNO(corno);
			out.setReq_data(vo.toString());
			out.setReq_api(vo.getApiAddr());
			out.setReq_cost_time(reqCost);
			out.setResp_cost_time(respCost);
			out.setOper_user(vo.getUserId());

			OutBaseVo baseVo = new OutBaseVo();
			// copyProperties(dest, orig) copies out's matching properties into baseVo, which
			// renders the log insert.
			BeanUtils.copyProperties(baseVo, out);

			sqlList.add(baseVo.toLogSqlString());
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "执行脚本=="
					+ sqlList.toString());

			// 数据库操作
			SqlExcutor sqlExcutor = new SqlExcutor();
			sqlExcutor.setBatchInsertList(sqlList);
			// The batch runs before the success check; if it throws, the generic catch reports
			// code "error" and any pending tfe is not thrown.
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
