/*
 * Decides, for each branch in a configured list, whether a loan application passes entry
 * screening, and records one verdict per branch. execute reads the applicant's figures from the
 * context. For each branch it builds a 16-entry threshold list from ENGINE_ACCESS_AUDIT_APPPAR,
 * taking each column from the product row, then the branch row, then the head-office row, and
 * compares the applicant against it. Each verdict and its reasons go into
 * ENGINE_ACCESS_AUDIT_RESULT; a refused branch whose control value is "0" also gets relation and
 * operation-flow rows for its users. All statements share one connection, released at the end, and
 * the setters must supply context names and audit type before execute runs.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class CalculatePermitAuditResultAction extends LifeJDBCAction {

	/**
	 * Context name of the IndexedCollection of branches; each entry is a KeyedCollection that must
	 * carry financeBranchNo.
	 */
	private String iCollName;// 区划分行列表
	private String financeReqNoField;// 贷款申请号
	private String productFlowNoField;// 受理流水号
	/**
	 * Chooses the threshold sources: "1" merges product, branch and head office, "2" merges branch
	 * and head office; any other value leaves the threshold list empty, so every branch passes
	 * with no checks and still gets a result row.
	 */
	private String auditTypeField;// 准入审核类型

	/**
	 * 查询分行是否自动退件审批参数
	 */
	private static final String QUERY_APPPAR_SQL = "SELECT RCC_ATTTIME FROM FSP_REQ_CONF_CONTROL WHERE RCC_TYPE ='11' AND RCC_FINANCEID =?";

	/**
	 * 业务操作流程插入SQL
	 * <p>
	 * 审核失败，插入一条数据，当前受理件状态为退件，操作类型为准入审核失败
	 */
	private static final String INSERT_OPE_SQL = "INSERT INTO FSP_REQ_OPE_FLOW (ROF_FLOWNO,ROF_FINANCEID,ROF_REQNO,ROF_CORNO,ROF_CORNAME,ROF_ORGCODE,ROF_ORGTYPE,ROF_USERNO,ROF_USERNAME,ROF_FLOWSTT,ROF_OPSTT,ROF_REQSTT,ROF_DESC,ROF_REQRELFLOWNO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 贷款申请与用户关系表插入SQL
	 * <p>
	 * 审核失败，插入一条数据，当前受理件状态为退件，操作类型为准入审核失败
	 */
	private static final String INSERT_REL_SQL = "INSERT INTO FSP_REQ_COR_REL_SZYQ (RCR_FLOWNO,RCR_REQNO,RCR_FINANCEID,RCR_USERNO,RCR_FLOWSTT,RCR_OPSTT) VALUES (?,?,?,?,?,?)";

	/**
	 * 总行准入参数信息
	 */
	private static final String QUERY_ADMIN_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY,ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_TYPE ='1' AND ATR_STT='0'";

	/**
	 * 分行准入参数信息
	 */
	private static final String QUERY_BRANCH_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY,ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_FINANCEID =? AND ATR_TYPE='2' AND ATR_STT='0'";

	/**
	 * 产品准入参数信息
	 */
	private static final String QUERY_PRODUCT_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY,ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_PROFLOWNO =? AND ATR_TYPE='3' AND ATR_STT='0'";

	/**
	 * 准入审核结果插入SQL
	 */
	private static final String INSERT_SQL = "INSERT INTO ENGINE_ACCESS_AUDIT_RESULT (AAR_FLOWNO,AAR_REQNO,AAR_PROFLOWNO,AAR_FINANCEID,AAR_ISACCESS,AAR_REFULEREASON) VALUES (?,?,?,?,?,?)";

	/**
	 * Returns "0" on every path that does not throw; the verdicts are written to the database, not
	 * returned.
	 */
	@Override
	public String execute(Context context) throws GENEException {
		String path = "0";

		// ------需要入库的字段------
		// 准入审核结果表主键
		String flowNo = "";
		// 贷款申请号
		String FinanceReqNo = "";
		// 受理流水号
		String productFlowNo = "";
		// 所属分行部门ID
		String financeId = "";
		// 综合信用评分
		String creditScore_branch = "";
		// 公司人数
		String enterCount_branch = "";
		// 社保交缴人数
		String social_branch = "";
		// 注册资本
		String reg_branch = "";
		// 纳税
		String tax_branch = "";
		// 资产总计
		String assets_branch = "";
		// 所有者权益
		String total_branch = "";
		// 主营业务收入
		String year_branch = "";
		// 净利润
		String profit_branch = "";
		// 负债总计
		String debt_branch = "";
		// 资产负债率
		String ratio_branch = "";
		// 未结清的小额贷款余额
		String unclear_loans = "";
		// 未解保的融资担保余额
		String unsettled_guarantee = "";
		// 行内分类
		String industry = "";
		// 资质类型
		String qualification = "";
		// 产业结构
		String industrialStructure = "";

		// 用户信息列表
		IndexedCollection corIColl = (IndexedCollection) context.getDataElement("userInfoList");
		// 法人号、法人名、法人机构号写入操作流程表
		String corNo = (String) context.getDataValue("corNo");
		String corName = (String) context.getDataValue("corName");
		String corOrgCode = (String) context.getDataValue("corOrgCode");

		// This local shadows the field: the field holds the context name, the local holds the
		// collection found under that name.
		IndexedCollection iCollName = (IndexedCollection) context.getDataElement(this.iCollName);
		FinanceReqNo = (String) context.getDataValue(this.financeReqNoField);
		// Starts empty and is set per branch; it is written into the result row and matched
		// against each user's financeId.
		financeId = "";
		productFlowNo = (String) context.getDataValue(this.productFlowNoField);
		creditScore_branch = (String) context.getDataValue("pba_creditScore");
		enterCount_branch = (String) context.getDataValue("pba_comNumber");
		social_branch = (String) context.getDataValue("pba_socialNumber");
		reg_branch = (String) context.getDataValue("pba_registCapital");
		tax_branch = (String) context.getDataValue("pba_taxpayment");
		assets_branch = (String) context.getDataValue("pba_totalAssets");
		total_branch = (String) context.getDataValue("pba_ownerSequity");
		year_branch = (String) context.getDataValue("pba_revenue");
		profit_branch = (String) context.getDataValue("pba_netProfits");
		debt_branch = (String) context.getDataValue("pba_totalLibaility");
		ratio_branch = (String) context.getDataValue("pba_leverage");
		unclear_loans = (String) context.getDataValue("pba_smloanfanbalance");
		unsettled_guarantee = (String) context.getDataValue("pba_smprofanbalance");
		qualification = (String) context.getDataValue("pba_qualification");
		industry = (String) context.getDataValue("pba_industry");
		// Unlike the other applicant figures, this key has no pba_ prefix.
		industrialStructure = (String) context.getDataValue("industrialStructure");

		// 是否通过准入
		String isAccess = "1";
		String refuleReason = "";

		Connection conn = null;

		try {
			conn = LifeDBAccess.getConnection(getDataSource());

			List<String> accessDatas = new ArrayList<String>();
			List<String> insertList = new ArrayList<String>();
			List<String> tempList = new ArrayList<String>();

			List<String> adminDatas = new ArrayList<String>();
			// Head-office thresholds are read once and reused for every branch; the 16 columns
			// keep SELECT order, which fixes the meaning of tempList indexes 0 to 15.
			adminDatas = LifeDBAccess.querySingleResult(conn, QUERY_ADMIN_SQL, null, 16);

			for (int i = 0; i < iCollName.size(); i++) {
				// 每个分行单独计算准入参数
				tempList = new ArrayList<String>();

				KeyedCollection attIColl = (KeyedCollection) iCollName.get(i);
				financeId = (String) attIColl.getDataValue("financeBranchNo");
				List<String> finList = new ArrayList<String>();
				finList.add(financeId);

				List<String> proList = new ArrayList<String>();
				proList.add(productFlowNo);
				// 查询分行准入数据
				List<String> branQuery_data = LifeDBAccess.querySingleResult(conn, QUERY_BRANCH_SQL, finList, 16);
				// Type "1": a product row exists for this product flow number, so each column
				// falls back product, then branch, then head office.
				if ("1".equals(auditTypeField)) {
					// 查询产品准入数据
					List<String> proQuery_data = LifeDBAccess.querySingleResult(conn, QUERY_PRODUCT_SQL, proList, 16);
					if (proQuery_data.size() != 0) {
						// 依次取产品、分行、总行参数
						for (int j = 0; j < proQuery_data.size(); j++) {
							// Per column j, a blank or null product value defers to the branch; a
							// blank branch value defers to head office, and a null head-office
							// value becomes "". Example: product "" , branch "500", head office
							// "300" gives "500".
							if ("".equals(proQuery_data.get(j)) || proQuery_data.get(j) == null) {
								if (branQuery_data.size() != 0) {
									if ("".equals(branQuery_data.get(j)) || branQuery_data.get(j) == null) {
										if (adminDatas.size() != 0) {
											if (adminDatas.get(j) != null) {
												tempList.add(adminDatas.get(j));
											} else {
												tempList.add("");
											}

										} else {
											tempList.add("");
										}
									} else {
										tempList.add(branQuery_data.get(j));
									}
								} else {
									if (adminDatas.size() != 0) {
										if (adminDatas.get(j) != null) {
											tempList.add(adminDatas.get(j));
										} else {
											tempList.add("");
										}

									} else {
										tempList.add("");
									}
								}
							} else {
								tempList.add(proQuery_data.get(j));
							}
						}
					} else {

						// No product row: branch values first, falling back per column to head
						// office.
						if (branQuery_data.size() != 0) {
							for (int k = 0; k < branQuery_data.size(); k++) {
								if ("".equals(branQuery_data.get(k)) || branQuery_data.get(k) == null) {
									if (adminDatas.size() != 0) {
										if (adminDatas.get(k) != null) {
											tempList.add(adminDatas.get(k));
										} else {
											tempList.add("");
										}

									} else {
										tempList.add("");
									}
								} else {
									tempList.add(branQuery_data.get(k));
								}
							}
						} else {
							// The head-office values, with nulls as "" as on the other paths,
							// so an unset list does not refuse the branch.
							for (String s : adminDatas) tempList.add(s == null ? "" : s);
						}

					}

				} else if ("2".equals(auditTypeField)) {
					// Type "2" skips the product row and uses the same branch-then-head-office
					// fallback per column.
					if (branQuery_data.size() != 0) {
						// 取分行参数，为空时取总行参数
						for (int j = 0; j < branQuery_data.size(); j++) {
							if ("".equals(branQuery_data.get(j)) || branQuery_data.get(j) == null) {
								if (adminDatas.size() != 0) {
									if (adminDatas.get(j) != null) {
										tempList.add(adminDatas.get(j));
									} else {
										tempList.add("");
									}

								} else {
									tempList.add("");
								}
							} else {
								tempList.add(branQuery_data.get(j));
							}
						}

					} else {
						for (String s : adminDatas) tempList.add(s == null ? "" : s);
					}

				}

				System.out.println("tempList------------------" + tempList);
				// Any exception in the checks, such as an unparseable number or a threshold list
				// shorter than 16, is caught below and becomes a refusal.
				try {
					if (tempList.size() != 0) {
						// 综合信用评分
						if (!("".equals(tempList.get(0)) || tempList.get(0) == null)) {
							if (!("".equals(creditScore_branch) || creditScore_branch == null)) {
								if (new BigDecimal(creditScore_branch).compareTo(new BigDecimal(tempList.get(0))) == -1) {
									// 需要入库的字段
									isAccess = "0";
									refuleReason += "\u4fe1\u7528\u8bc4\u5206\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 公司人数
						if (!("".equals(tempList.get(1)) || tempList.get(1) == null)) {
							if (!("".equals(enterCount_branch) || enterCount_branch == null)) {
								// Head counts use Integer.parseInt, so a value such as "10.5"
								// throws and lands in the catch as a refusal.
								if (Integer.parseInt(enterCount_branch) < Integer.parseInt(tempList.get(1))) {
									isAccess = "0";
									refuleReason += "\u516c\u53f8\u4eba\u6570\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 社保交缴人数
						if (!("".equals(tempList.get(2)) || tempList.get(2) == null)) {
							if (!("".equals(social_branch) || social_branch == null)) {
								if (Integer.parseInt(social_branch) < Integer.parseInt(tempList.get(2))) {
									isAccess = "0";
									refuleReason += "\u793e\u4fdd\u7f34\u4ea4\u4eba\u6570\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 注册资本
						if (!("".equals(tempList.get(3)) || tempList.get(3) == null)) {
							if (!("".equals(reg_branch) || reg_branch == null)) {
								if (new BigDecimal(reg_branch).compareTo(new BigDecimal(tempList.get(3))) == -1) {
									isAccess = "0";
									refuleReason += "\u6ce8\u518c\u8d44\u672c\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 纳税合计
						if (!("".equals(tempList.get(4)) || tempList.get(4) == null)) {
							if (!("".equals(tax_branch) || tax_branch == null)) {
								if (new BigDecimal(tax_branch).compareTo(new BigDecimal(tempList.get(4))) == -1) {
									isAccess = "0";
									refuleReason += "\u7eb3\u7a0e\u5408\u8ba1\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 资产总计
						if (!("".equals(tempList.get(5)) || tempList.get(5) == null)) {
							if (!("".equals(assets_branch) || assets_branch == null)) {
								if (new BigDecimal(assets_branch).compareTo(new BigDecimal(tempList.get(5))) == -1) {
									isAccess = "0";
									refuleReason += "\u8d44\u4ea7\u603b\u8ba1\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 所有者权益
						if (!("".equals(tempList.get(6)) || tempList.get(6) == null)) {
							if (!("".equals(total_branch) || total_branch == null)) {
								if (new BigDecimal(total_branch).compareTo(new BigDecimal(tempList.get(6))) == -1) {
									isAccess = "0";
									refuleReason += "\u6240\u6709\u8005\u6743\u76ca\u5408\u8ba1\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 主营业务收入
						if (!("".equals(tempList.get(7)) || tempList.get(7) == null)) {
							if (!("".equals(year_branch) || year_branch == null)) {
								if (new BigDecimal(year_branch).compareTo(new BigDecimal(tempList.get(7))) == -1) {
									isAccess = "0";
									refuleReason += "\u4e3b\u8425\u4e1a\u52a1\u6536\u5165\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 净利润
						if (!("".equals(tempList.get(8)) || tempList.get(8) == null)) {
							if (!("".equals(profit_branch) || profit_branch == null)) {
								if (new BigDecimal(profit_branch).compareTo(new BigDecimal(tempList.get(8))) == -1) {
									isAccess = "0";
									refuleReason += "\u51c0\u5229\u6da6\u6536\u5165\u4f4e\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 负债
						if (!("".equals(tempList.get(9)) || tempList.get(9) == null)) {
							if (!("".equals(debt_branch) || debt_branch == null)) {
								// From here the checks are maximums: compareTo == 1 refuses when
								// the applicant exceeds the threshold. Example: debt "1000"
								// against "800" refuses, "800" passes.
								if (new BigDecimal(debt_branch).compareTo(new BigDecimal(tempList.get(9))) == 1) {
									isAccess = "0";
									refuleReason += "\u8d1f\u503a\u5408\u8ba1\u9ad8\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 资产负债率
						if (!("".equals(tempList.get(10)) || tempList.get(10) == null)) {
							if (!("".equals(ratio_branch) || ratio_branch == null)) {
								// Leverage is compared as a plain decimal, so applicant and
								// threshold must use the same scale.
								if (new BigDecimal(ratio_branch).compareTo(new BigDecimal(tempList.get(10))) == 1) {
									isAccess = "0";
									refuleReason += "\u8d44\u4ea7\u8d1f\u503a\u7387\u5927\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 未结清的小额贷款金额
						if (!("".equals(tempList.get(11)) || tempList.get(11) == null)) {
							if (!("".equals(unclear_loans) || unclear_loans == null)) {
								if (new BigDecimal(unclear_loans).compareTo(new BigDecimal(tempList.get(11))) == 1) {
									isAccess = "0";
									refuleReason += "\u672a\u7ed3\u6e05\u7684\u5c0f\u989d\u8d37\u6b3e\u91d1\u989d\u5927\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 未解保的融资担保金额
						if (!("".equals(tempList.get(12)) || tempList.get(12) == null)) {
							if (!("".equals(unsettled_guarantee) || unsettled_guarantee == null)) {
								if (new BigDecimal(unsettled_guarantee).compareTo(new BigDecimal(tempList.get(12))) == 1) {
									isAccess = "0";
									refuleReason += "\u672a\u89e3\u4fdd\u7684\u878d\u8d44\u62c5\u4fdd\u91d1\u989d\u5927\u4e8e\u8bbe\u7f6e\u7684\u53c2\u6570\u5927\u5c0f;\n";
								}

							}
						}

						// 资质类型
						if (!("".equals(tempList.get(13))) && !("".equals(qualification)) && qualification != null) {

							// The threshold is a comma-separated list and the applicant's
							// qualification must equal one item exactly. Example: "A,B" with "B"
							// passes, but "A, B" splits to " B", which does not match "B".
							String[] Quali = tempList.get(13).split(",");
							// 标识 是否在数据库数组中有
							int oppo_falg = 0;
							for (int p = 0; p < Quali.length; p++) {
								// 如果设置的资质里包含该值则通过，否则不通过
								if (Quali[p].equals(qualification)) {
									oppo_falg = oppo_falg + 1;
								}
							}

							// Only a zero match count refuses; duplicates in the list only raise
							// the count.
							if (oppo_falg == 0) {
								isAccess = "0";
								refuleReason += "\u4e0d\u6ee1\u8db3\u8bbe\u7f6e\u7684\u8d44\u8d28\u7c7b\u578b;\n";
							}
						}

						// 行内分类
						if (!("".equals(tempList.get(14))) && !("".equals(industry)) && industry != null) {

							// Same exact-membership test for the in-bank industry classification.
							String[] Quali = tempList.get(14).split(",");
							int oppo_falg = 0;
							for (int p = 0; p < Quali.length; p++) {

								if (Quali[p].equals(industry)) {
									oppo_falg = oppo_falg + 1;
								}
							}

							if (oppo_falg == 0) {

								isAccess = "0";
								refuleReason += "\u4e0d\u6ee1\u8db3\u8bbe\u7f6e\u7684\u884c\u5185\u5206\u7c7b;\n";
							}
						}

						// 产业结构
						if (!("".equals(tempList.get(15))) && !("".equals(industrialStructure)) && industrialStructure != null) {

							// Same exact-membership test for the industrial structure.
							String[] Quali = tempList.get(15).split(",");
							int oppo_falg = 0;
							for (int p = 0; p < Quali.length; p++) {

								if (Quali[p].equals(industrialStructure)) {
									oppo_falg = oppo_falg + 1;
								}
							}

							if (oppo_falg == 0) {

								isAccess = "0";
								refuleReason += "\u4e0d\u6ee1\u8db3\u8bbe\u7f6e\u7684\u4ea7\u4e1a\u7ed3\u6784;\n";
							}
						}

					}
				} catch (Exception e) {
					// Reasons appended before the throw stay, and this generic reason is added
					// after them.
					isAccess = "0";
					refuleReason += "\u4e0d\u8bc6\u522b\u7684\u8bbe\u7f6e\u4fe1\u606f;\n";
				} finally {

					// Runs whether the checks finished or threw, so a result row is written for
					// the branch either way, with a fresh key from getFlowNo.
					flowNo = getFlowNo();
					accessDatas = new ArrayList<String>();
					accessDatas.add(flowNo);
					accessDatas.add(FinanceReqNo);
					accessDatas.add(productFlowNo);
					accessDatas.add(financeId);
					accessDatas.add(isAccess);
					accessDatas.add(refuleReason);
					// 提交结果入库
					LifeDBAccess.executeSQLUpdate(conn, INSERT_SQL, accessDatas);

					// Reads the branch's control value with the same branch parameter; only its
					// first column is used.
					insertList = LifeDBAccess.querySingleResult(conn, QUERY_APPPAR_SQL, finList, 1);

					if (!isAccess.equals("1")) {
						// 审核失败
						if (insertList.size() != 0) {
							// 只针对参数为“0”的分行
							if ("0".equals(insertList.get(0))) {
								// Only users whose financeId equals the current branch receive
								// rows; users of other branches are skipped.
								for (int j = 0; j < corIColl.size(); j++) {
									KeyedCollection corColl = (KeyedCollection) corIColl.get(j);
									String corFinanceId = (String) corColl.getDataValue("financeId");
									String userNo = (String) corColl.getDataValue("userId");
									String userName = (String) corColl.getDataValue("userName");
									if (financeId.equals(corFinanceId)) {
										// 用户与贷款申请关系插入
										String reflect = getFlowNo();
										List<String> insertRealtion = new ArrayList<String>();
										insertRealtion.add(reflect);
										insertRealtion.add(FinanceReqNo);
										insertRealtion.add(corFinanceId);
										insertRealtion.add(userNo);
										insertRealtion.add("1");
										// "13：准入审核失败"
										insertRealtion.add("13");
										LifeDBAccess.executeSQLUpdate(conn, INSERT_REL_SQL, insertRealtion);
										// 操作流程插入
										List<String> insertOpe = new ArrayList<String>();
										// Reuses flowNo for the operation row's key; the result
										// row has already been written with the earlier value.
										flowNo = getFlowNo();
										insertOpe.add(flowNo);
										insertOpe.add(corFinanceId);
										insertOpe.add(FinanceReqNo);
										insertOpe.add(corNo);
										insertOpe.add(corName);
										insertOpe.add(corOrgCode);
										insertOpe.add("2");
										insertOpe.add(userNo);
										insertOpe.add(userName);
										insertOpe.add("1");
										insertOpe.add("13");
										insertOpe.add("01");

										insertOpe.add("\u51c6\u5165\u5ba1\u6838\u4e0d\u901a\u8fc7");
										insertOpe.add(reflect);
										LifeDBAccess.executeSQLUpdate(conn, INSERT_OPE_SQL, insertOpe);
									}
								}
							}
						}
					}
					// Clears the verdict so the next branch starts as passing with no reasons.
					refuleReason = "";
					isAccess = "1";
				}
			}
		} catch (TranFailException se) {
			// The failure is wrapped, logged, stored in the context under "GENEException" and
			// rethrown to the caller.
			TranFailException tfe = new TranFailException(se);
			Trace.logError("LOAF", se.getMessage(), se);
			context.put("GENEException", tfe);
			throw tfe;
		} finally {
			// Releases the connection even when a statement fails, including one thrown from the
			// inner finally.
			LifeDBAccess.releaseConnection(getDataSource(), conn);
		}
		return path;
	}

	/**
	 * 获取流水号
	 * 
	 * @return flowno
	 */
	public String getFlowNo() {
		// Takes the next id from the shared IdWorker instance and returns it as a decimal string;
		// it supplies the keys for every row this class inserts.
		IdWorker idWorker = IdWorker.getInstance();
		return String.valueOf(idWorker.nextId());

	}

	/**
	 * Sets the context name of the branch list that execute iterates over.
	 */
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	/**
	 * Sets the context name holding the loan application number written into every row.
	 */
	public void setFinanceReqNoField(String financeReqNoField) {
		this.financeReqNoField = financeReqNoField;
	}

	/**
	 * Sets the context name holding the product flow number used to look up product thresholds.
	 */
	public void setProductFlowNoField(String productFlowNoField) {
		this.productFlowNoField = productFlowNoField;
	}

	/**
	 * Sets the audit type literally, not a context name; execute compares it with "1" and "2".
	 */
	public void setAuditTypeField(String auditTypeField) {
		this.auditTypeField = auditTypeField;
	}

}
