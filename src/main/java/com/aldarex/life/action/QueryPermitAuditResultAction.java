/*
 * Checks an applicant's figures, read from sixteen context keys, against admission thresholds
 * stored in ENGINE_ACCESS_AUDIT_APPPAR, and writes a pass flag and the failure messages back into
 * the context. execute always loads the admin-level row. When the audit type is "1" it also loads
 * the product-level and branch-level rows and merges them column by column, so the most specific
 * non-empty setting wins. The merged sixteen-value list is then compared position by position with
 * the inputs. With an audit type other than "1" or "2", the list stays empty and the check passes.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 准入审核结果查询
 * 
 */
public class QueryPermitAuditResultAction extends LifeJDBCAction {
	/**
	 * 产品流水号字段
	 */
	private String productFlowNoField;
	/**
	 * 审核类型字段
	 */
	private String auditTypeField;

	// 管理员级设置SQL
	private static final String QUERY_ADMIN_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,"
			+ "ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY"
			+ ",ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE"
			+ " FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_TYPE ='" + "1"
			+ "' AND ATR_STT='" + "0" + "'";
	// 单个分行级设置SQL
	private static final String QUERY_BRANCH_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,"
			+ "ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY"
			+ ",ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE"
			+ " FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_FINANCEID =?" + " AND ATR_TYPE='" + "2" + "' AND ATR_STT='" + "0" + "'";
	// 单个产品级设置SQL
	private static final String QUERY_PRODUCT_SQL = "SELECT ATR_CREDITSCORE,ATR_COMNUMBER,ATR_SOCIALNUMBER,ATR_REGISTCAPITAL,"
			+ "ATR_TAXPAYMENT,ATR_TOTALASSETS,ATR_OWNERSEQUITY,ATR_REVENUE,ATR_NETPROFITS,ATR_TOTALLIABILITY"
			+ ",ATR_LEVERAGE,ATR_SMLOANFANBALANCE,ATR_FINANCEGUAAMOUNT,ATR_QUALIFICATION,ATR_INDUSTRY,ATR_INDUSSTRUCTURE"
			+ " FROM ENGINE_ACCESS_AUDIT_APPPAR WHERE ATR_PROFLOWNO =?"
			+ " AND ATR_TYPE='" + "3" + "' AND ATR_STT='" + "0" + "'";

	@Override
	public String execute(Context context) throws GENEException {
		// 获取信息
		String creditScore = (String) context.getDataValue("pba_creditScore");// 信用评分
		String companyNumber = (String) context.getDataValue("pba_comNumber");// 公司人数
		String socialNumber = (String) context.getDataValue("pba_socialNumber");// 社保缴交人数
		String registCapital = (String) context.getDataValue("pba_registCapital");// 注册资本
		String taxPayment = (String) context.getDataValue("pba_taxpayment");// 纳税合计
		String totalAssets = (String) context.getDataValue("pba_totalAssets");// 总资产
		String ownersEquity = (String) context.getDataValue("pba_ownerSequity");// 所有者权益合计
		String revenue = (String) context.getDataValue("pba_revenue");// 主营业务收入
		String netProfits = (String) context.getDataValue("pba_netProfits");// 净利润
		String totalLiability = (String) context.getDataValue("pba_totalLibaility");// 负债合计
		String leverage = (String) context.getDataValue("pba_leverage");// 资产负债率
		String smLoanFanBalance = (String) context.getDataValue("pba_smloanfanbalance");// 未结清的小额贷款余额
		String financeGuaAmount = (String) context.getDataValue("pba_smprofanbalance");// 未解保的融资担保金额
		String qualification = (String) context.getDataValue("pba_qualification");// 资质
		String industry = (String) context.getDataValue("pba_industry");// 行业分类
		String industrialStructure = (String) context.getDataValue("industrialStructure");// 产业结构

		Connection conn = null;
		// Starts as a pass; each failing check sets it to false and appends its own line to
		// errorMsg, so several failures are all reported.
		boolean result = true;
		StringBuilder errorMsg = new StringBuilder("");
		try {
			// 获得数据连接
			conn = LifeDBAccess.getConnection(getDataSource());
			// Holds thresholds in the SELECT column order: 0 to 8 are minimums, 9 to 12 are
			// maximums, and 13 to 15 are comma-separated lists of allowed codes.
			List<String> compareList = new ArrayList<String>();
			// 查询结果
			List<String> resultAdminList = LifeDBAccess.querySingleResult(conn,
					QUERY_ADMIN_SQL, null, 16);
			// Audit type "1" merges product, branch and admin settings, while "2" uses the admin
			// row alone.
			if ("1".equals(auditTypeField)) {

				// productFlowNoField is the name of the context key; the value stored under it
				// binds the single ? in the product query.
				String productFlowNo = (String) context
						.getDataValue(productFlowNoField);
				ArrayList<String> productList = new ArrayList<String>();
				productList.add(productFlowNo);
				// 根据产品流水号查询
				List<String> resulProductList = LifeDBAccess
						.querySingleResult(conn, QUERY_PRODUCT_SQL, productList,
								16);

				// The branch number is always read from the fixed key "financeBranchNo" and binds
				// the ? in the branch query.
				String financeBranchNo = (String) context
						.getDataValue("financeBranchNo");
				ArrayList<String> branchList = new ArrayList<String>();
				branchList.add(financeBranchNo);
				// 根据机构代码查询
				List<String> resulBranchtList = LifeDBAccess
						.querySingleResult(conn, QUERY_BRANCH_SQL, branchList,
								16);

				// Per column, the product value is used unless it is null or empty, then the
				// branch value, then the admin value, and "" last. Example: product "" with branch
				// "600" and admin "500" gives "600" for the credit score.
				if (resulProductList.size() != 0) {
					for (int i = 0; i < resulProductList.size(); i++) {
						if (!"".equals(resulProductList.get(i))
								&& resulProductList.get(i) != null) {
							compareList.add(resulProductList.get(i));
						} else if (resulBranchtList.size() != 0) {
							if (!"".equals(resulBranchtList.get(i))
									&& resulBranchtList.get(i) != null) {
								compareList.add(resulBranchtList.get(i));
							} else if (resultAdminList.size() != 0) {
								// Admin values are tested only for null, but an empty admin value
								// still ends up as "", which later skips that check.
								if (resultAdminList.get(i) != null) {
									compareList.add(resultAdminList.get(i));
								} else {
									compareList.add("");
								}
							} else {
								compareList.add("");
							}
						} else if (resultAdminList.size() != 0) {
							if (resultAdminList.get(i) != null) {
								compareList.add(resultAdminList.get(i));
							} else {
								compareList.add("");
							}
						} else {
							compareList.add("");
						}
					}
				} else if (resulBranchtList.size() != 0) {
					// Without a product row, the same precedence applies starting from the branch
					// row.
					for (int i = 0; i < resulBranchtList.size(); i++) {
						if (!"".equals(resulBranchtList.get(i))
								&& resulBranchtList.get(i) != null) {
							compareList.add(resulBranchtList.get(i));
						} else if (resultAdminList.size() != 0) {
							if (resultAdminList.get(i) != null) {
								compareList.add(resultAdminList.get(i));
							} else {
								compareList.add("");
							}
						} else {
							compareList.add("");
						}
					}
				} else {
					// With neither a product nor a branch row, the admin list is used, its
					// null entries turned into "" as on the other paths, so unset lists pass.
					for (String s : resultAdminList) compareList.add(s == null ? "" : s);
				}
			} else if ("2".equals(auditTypeField)) {
				// 申请件审核直接根据管理员级查询
				if (resultAdminList.size() != 0) {
					// Null admin columns become "", so each later check treats an unset column as
					// "no limit".
					for (int i = 0; i < resultAdminList.size(); i++) {
						if (resultAdminList.get(i) != null) {
							compareList.add(resultAdminList.get(i));
						} else {
							compareList.add("");
						}
					}
				} else {
					// The admin list is empty here, so compareList becomes empty and every check
					// below is skipped.
					compareList = resultAdminList;
				}
			}

			// 开始判断
			try {
				// An empty list means no settings were found, so result stays true and the message
				// stays empty.
				if (compareList.size() != 0) {
					// The check fails only when the input is strictly below the threshold; an
					// equal value passes. Example: score "580" against "600" fails, while "600"
					// against "600" passes. An empty input or an empty threshold skips the check.
					if (!"".equals(compareList.get(0))
							&& compareList.get(0) != null
							&& !"".equals(creditScore)
							&& creditScore != null
							&& new BigDecimal(creditScore)
									.compareTo(new BigDecimal(compareList
											.get(0))) == -1) {
						result = false;
						errorMsg.append("信用评分低于设置的参数大小;\n");
					}
					// Head counts are parsed as integers, so a value such as "12.5" throws and is
					// reported by the catch below as unrecognised settings.
					if (!"".equals(compareList.get(1))
							&& compareList.get(1) != null
							&& !"".equals(companyNumber)
							&& companyNumber != null
							&& Integer.parseInt(companyNumber) < Integer
									.parseInt(compareList.get(1))) {
						result = false;
						errorMsg.append("公司人数低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(2))
							&& compareList.get(2) != null
							&& !"".equals(socialNumber)
							&& socialNumber != null
							&& Integer.parseInt(socialNumber) < Integer
									.parseInt(compareList.get(2))) {
						result = false;
						errorMsg.append("社保缴交人数低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(3))
							&& compareList.get(3) != null
							&& !"".equals(registCapital)
							&& registCapital != null
							&& new BigDecimal(registCapital)
									.compareTo(new BigDecimal(compareList
											.get(3))) == -1) {
						result = false;
						errorMsg.append("注册资本低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(4))
							&& compareList.get(4) != null
							&& !"".equals(taxPayment)
							&& taxPayment != null
							&& new BigDecimal(taxPayment)
									.compareTo(new BigDecimal(compareList
											.get(4))) == -1) {
						result = false;
						errorMsg.append("纳税合计低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(5))
							&& compareList.get(5) != null
							&& !"".equals(totalAssets)
							&& totalAssets != null
							&& new BigDecimal(totalAssets)
									.compareTo(new BigDecimal(compareList
											.get(5))) == -1) {
						result = false;
						errorMsg.append("资产总计低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(6))
							&& compareList.get(6) != null
							&& !"".equals(ownersEquity)
							&& ownersEquity != null
							&& new BigDecimal(ownersEquity)
									.compareTo(new BigDecimal(compareList
											.get(6))) == -1) {
						result = false;
						errorMsg.append("所有者权益合计低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(7))
							&& compareList.get(7) != null
							&& !"".equals(revenue)
							&& revenue != null
							&& new BigDecimal(revenue)
									.compareTo(new BigDecimal(compareList
											.get(7))) == -1) {
						result = false;
						errorMsg.append("主营业务收入低于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(8))
							&& compareList.get(8) != null
							&& !"".equals(netProfits)
							&& netProfits != null
							&& new BigDecimal(netProfits)
									.compareTo(new BigDecimal(compareList
											.get(8))) == -1) {
						result = false;
						errorMsg.append("净利润收入低于设置的参数大小;\n");
					}
					// From index 9 to 12 the direction reverses: compareTo == 1 fails the input
					// when it is strictly above the threshold. Example: leverage "0.75" against
					// "0.70" fails.
					if (!"".equals(compareList.get(9))
							&& compareList.get(9) != null
							&& !"".equals(totalLiability)
							&& totalLiability != null
							&& new BigDecimal(totalLiability)
									.compareTo(new BigDecimal(compareList
											.get(9))) == 1) {
						result = false;
						errorMsg.append("负债合计高于设置的参数大小;\n");
					}

					if (!"".equals(compareList.get(10))
							&& compareList.get(10) != null
							&& !"".equals(leverage)
							&& leverage != null
							&& new BigDecimal(leverage)
									.compareTo(new BigDecimal(compareList
											.get(10))) == 1) {
						result = false;
						errorMsg.append("资产负债率大于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(11))
							&& compareList.get(11) != null
							&& !"".equals(smLoanFanBalance)
							&& smLoanFanBalance != null
							&& new BigDecimal(smLoanFanBalance)
									.compareTo(new BigDecimal(compareList
											.get(11))) == 1) {
						result = false;
						errorMsg.append("未结清的小额贷款金额大于设置的参数大小;\n");
					}
					if (!"".equals(compareList.get(12))
							&& compareList.get(12) != null
							&& !"".equals(financeGuaAmount)
							&& financeGuaAmount != null
							&& new BigDecimal(financeGuaAmount)
									.compareTo(new BigDecimal(compareList
											.get(12))) == 1) {
						result = false;
						errorMsg.append("未解保的融资担保金额大于设置的参数大小;\n");
					}
					// The threshold lists allowed codes separated by commas, and the input must
					// equal one of them exactly, with no trimming. Example: "A,B" accepts "B" but
					// not " B". A null input matches nothing and so fails.
					if (!"".equals(compareList.get(13))) {
						String resultStr[] = compareList.get(13).split(",");
						int num = 0;
						for (int i = 0; i < resultStr.length; i++) {
							if (resultStr[i].equals(qualification)) {
								num++;
							}
						}
						if (num == 0) {
							result = false;
							errorMsg.append("不满足设置的资质类型;\n");
						}
					}

					if (!"".equals(compareList.get(14))) {
						String resultStr[] = compareList.get(14).split(",");
						int num = 0;
						for (int i = 0; i < resultStr.length; i++) {
							if (resultStr[i].equals(industry)) {
								num++;
							}
						}
						if (num == 0) {
							result = false;
							errorMsg.append("不满足设置的行内分类;\n");
						}
					}
					if (!"".equals(compareList.get(15))) {
						String resultStr[] = compareList.get(15).split(",");
						int num = 0;
						for (int i = 0; i < resultStr.length; i++) {
							if (resultStr[i].equals(industrialStructure)) {
								num++;
							}
						}
						if (num == 0) {
							result = false;
							errorMsg.append("不满足设置的产业结构;\n");
						}
					}
				}

			} catch (Exception e) {
				// Any exception in the comparisons, such as a non-numeric input or threshold,
				// fails the audit with one generic message. The finally block still writes the
				// flag and the message.
				result = false;
				errorMsg.append("不识别的设置信息;\n");
			} finally {
				// 结果校验
				context.setDataValue("permitAuditResult", result ? "1" : "0");
				// 错误消息
				context.setDataValue("permitAuditMessage", result ? "" : errorMsg.toString());
			}
		} catch (TranFailException se) {
			// A database failure is logged and wrapped, stored in the context under
			// "GENEException", and rethrown, so no audit result is written in that case.
			TranFailException tfe = new TranFailException(se);
			Trace.logError("LOAF", se.getMessage(), se);
			context.put("GENEException", tfe);
			throw tfe;
		} finally {
			// 关闭数据连接
			LifeDBAccess.releaseConnection(getDataSource(), conn);
		}
		// Returns "0" whether the audit passed or failed; callers read the outcome from
		// permitAuditResult and permitAuditMessage.
		return "0";
	}

	/**
	 * 设置产品流水号字段名称
	 * 
	 * @param productFlowNoField
	 *            产品流水号字段名称
	 */
	public void setProductFlowNoField(String productFlowNoField) {
		this.productFlowNoField = productFlowNoField;
	}

	/**
	 * 设置审核类型
	 * 
	 * @param auditTypeField
	 *            审核类型
	 */
	public void setAuditTypeField(String auditTypeField) {
		this.auditTypeField = auditTypeField;
	}

}
