/*
 * Fetches the credit report for the company number in the request and stores it. The report comes
 * from a local JSON file or from the remote service. execute turns the framework context into a
 * request object and passes it to execore. execore times the call, lowercases the list keys in the
 * JSON and parses the text twice: once into a snapshot object and once into a list object. It then
 * runs one SQL batch holding the snapshot insert or update, the list rows and a request log row.
 * This happens only when the response code is "200"; any other code throws a TranFailException and
 * writes nothing.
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

public class GetCreditICExcutor extends BaseApiExcutor<CreditOutWhenCreditVo> {

	// 全局变量
	public static String[] error_table = { "mList", "tList", "fList", "bList",
			"iList", "nList", "jList", "zList", "sList", "hList", "cList",
			"rList", "kList" };
	private static String CREDIT_COMPONENT = "【【征信获取征信报告接口】】";

	/**
	 * Precondition: FCI_CORNO must be non-blank, checked before configuration is read, so a
	 * missing number fails with code "400" and no call is made.
	 */
	public String execore(CreditDetailVo vo) throws Exception {

		String result = "";
		Long timeStamp1 = TimeUtils.getNowTimeStamp();
		// Stored later as the snapshot's creation time.
		String nowTime = TimeUtils.getNowTime("yyyyMMddHHmmss");
		List<String> sqlList = new ArrayList<>();

		if (StringUtils.isBlank(vo.getFCI_CORNO())) {
			throw new TranFailException("400", "缺少参数", false);
		}

		// 定义所需参数
		Properties bankDBSourceProperties = PropertiesFile
				.getProperties("/properties/creditApiPath.properties");
		String urlApi = bankDBSourceProperties.getProperty("creditBaseUrl");
		String productMode = bankDBSourceProperties
				.getProperty("productMode");
		String jsonFilePath = bankDBSourceProperties
				.getProperty("jsonFilePath");

		List<String> paramList = Arrays.asList(new String[] { "busiSeq",
				"cardType", "cardCode", "wsUser" });

		// A fresh random busiSeq per call ties this request to its log row.
		vo.setBusiSeq(UUID.randomUUID().toString());
		vo.setApiAddr(urlApi);

		// 根据参数判断
		GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "请求参数=="
				+ vo.toString());

		// Only the exact string "false" selects the local file; a missing productMode property
		// falls through to the remote call.
		if ("false".equals(productMode)) {
			// 本地
			result = IOUtil.readLocalFile(jsonFilePath);
		} else {
			result = getICInfo(vo, urlApi);
		}
		Long timeStamp2 = TimeUtils.getNowTimeStamp();
		// Covers configuration loading and the call, measured in getNowTimeStamp's units.
		String reqCost = String.valueOf(timeStamp2 - timeStamp1);

		// 处理处理LIST的key
		CreditOutJsonVo outTranVo3 = new CreditOutJsonVo();
		for (int i = 0; i < error_table.length; i++) {
			// Only the quoted form is replaced, so a quoted string value that is exactly "mList"
			// would be lowercased as well; the keys hold only letters, so replaceAll's regex
			// matches them literally.
			result = result.replaceAll("\"" + error_table[i] + "\"", "\""
					+ error_table[i].toLowerCase() + "\"");
		}

		String corno = vo.getFCI_CORNO();
		// 将String转换成需要的对象
		CreditOutJsonVo out = (CreditOutJsonVo) parseStringToObject(result,
				CreditOutJsonVo.class);

		// 根据返回码,判断接口是否成功
		if ("200".equals(out.getReponseCode())) {

			// The snapshot keeps the whole rewritten JSON text.
			out.setD2_alldata(result);
			// 将json转换成需要对象
			CreditOutListVo listout = (CreditOutListVo) parseStringToObject(
					result, CreditOutListVo.class);
			SequenceNoGetter seqGeter = new SequenceNoGetter();

			// 设置SEQ_NO
			listout.setSeq_no(seqGeter.execute("creditDetailNo"));
			listout.setFCI_CORNO(corno);

			// 判断是否第一次插入数据
			String seqNo;
			// Doubling single quotes keeps a number like A'B inside the SQL literal; a non-blank
			// result is reused as the snapshot's seq_no, so one snapshot row is kept per company
			// number.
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
				sqlList.addAll(out.toInsertSqlString());
			} else {
				// 如果不是第一次，那么就要更新数据
				out.setSeq_no(seqNo);
				out.setFCI_CORNO(corno);
				sqlList.addAll(out.toUpdateSqlString());

			}

			// 插入普通表
			sqlList.addAll(listout.toListSqlString());
			Long timeStamp3 = TimeUtils.getNowTimeStamp();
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
			// copyProperties(dest, orig) copies the matching properties of out into baseVo, which
			// renders the log insert.
			BeanUtils.copyProperties(baseVo, out);

			sqlList.add(baseVo.toLogSqlString());
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "执行脚本=="
					+ sqlList.toString());

			// 数据库操作
			SqlExcutor sqlExcutor = new SqlExcutor();
			// One batch, in order: snapshot statements, list rows, log row.
			sqlExcutor.setBatchInsertList(sqlList);
			sqlExcutor.execute();
		} else {
			// 调用不成功时的操作
			throw new TranFailException(out.getReponseCode(),
					out.getReponseMsg(), false);
		}

		// Returns the key-rewritten JSON, not the text as received.
		return result;
	}

	@Override
	public String execute(Context context) throws GENEException {

		KeyedCollection coll = (KeyedCollection) context.getDataElement();
		String result = "";

		try {
			CreditDetailVo vo = new CreditDetailVo();

			// contextToInBaseVo returns the populated object, which replaces the empty one.
			vo = vo.contextToInBaseVo(coll);
			result = execore(vo);

		} catch (TranFailException e) {
			// The message is translated to the session language and left in the context under
			// "GENEException" before rethrowing.
			Context sessionCtx = getSessionCtx(context);
			String language = (String) sessionCtx.get("session_language");
			e.setShowMessage(LifeStandard.getResouceDisplayAt(
					e.getShowMessage(), language));
			context.put("GENEException", e);
			throw e;
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0,
					e.getMessage());
			e.printStackTrace();
			// Any other failure is logged and rethrown unchecked.
			throw new RuntimeException(e);
		}

		return result;
	}

}
