/*
 * Marks each credit row in the collection named by iCollName with modifyFlag "1" (modifiable) or
 * "0" (not modifiable). For each row it looks up the guarantee types stored for its creFlowNo.
 * Type "6" checks for records of that creFlowNo with FCP_KKDSTT other than "0"; any other type
 * counts fsp_loan rows that match the row's reqNo and the context's userBranchId. Any nonzero
 * count makes the row not modifiable. One connection is opened per row and released in a finally
 * block.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * 设置额度是否可修改标志
 * 输入：reqNo， userBranchId法人编号， creFlowNo额度流水号
 * 配置参数：
 * iCollName额度列表在上下文中的数据域名
 * 担保方式为6（统一授信）时查询该额度的统一授信记录，否则查询引用该申请的贷款记录；
 * 查到记录则不可修改，否则可修改
 */
public class CreditModifyJudgeAction extends LifeJDBCAction {

	/**
	 * Context name of the IndexedCollection of credit rows, set through setICollName.
	 */
	private String iCollName;
	private String dataSource = "ebank_ds";
	
	
	private static final String ERROR_CODE_POOL = "EBLN0011";

	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection icoll = null;
			KeyedCollection kcoll = null;
			
			icoll = (IndexedCollection) context.getDataElement(iCollName);
			// An empty list returns "1" and marks nothing; otherwise "0" is returned once every
			// row has its flag.
			if(icoll.size() == 0){
				return "1";
			}
			
			for(int j=0;j<icoll.size();j++){
				kcoll = (KeyedCollection)icoll.getElementAt(j);
				
				String reqNo = (String) kcoll.getDataValue("reqNo");
				// userBranchId comes from the context, not the row, and is matched against
				// LOA_FINANCEID in the loan query.
				String userBranchId = (String)context.getDataValue("userBranchId");
				String creFlowNo = (String)kcoll.getDataValue("creFlowNo");
				boolean modifyFlag = true;//是否可修改标识.true可修改，false不可修改
				String creSQL = "select FCP_CREGUATYPE FROM fsp_credit_group_szyq where FCP_CREFLOWNO = ?";
				Connection connection = null;
				try {
					List input = new LinkedList();
					LoafQueryInterface jpmCQuery = null;
					PreparedStatement ps = null;
					ResultSet resultSet = null;
					
					try {
						connection = LifeDBAccess.getConnection(getDataSource());
						ps = connection.prepareStatement(creSQL);
						ps.setString(1, creFlowNo);
						resultSet = ps.executeQuery();
						
						String guaType = null; //担保方式
						// One creFlowNo can match several type rows. Each is checked in turn until
						// one reports a reference.
						while (resultSet.next()) {
							guaType = resultSet.getString(1);//查得担保方式，若为6是统一授信
							
							String finalSQL;//引用标识
							if(guaType.equals("6")){//是统一授信
								// For type "6" the count looks at the same credit table,
								// restricted to type "6" with a status other than "0"; for other
								// types it counts loans that cite this request number.
								finalSQL = "SELECT COUNT(1) FROM fsp_credit_group_szyq where FCP_CREFLOWNO = ? AND FCP_CREGUATYPE='6' AND FCP_KKDSTT<>'0'";
							}else{//非统一授信
								finalSQL = "SELECT count(1) FROM fsp_loan WHERE LOA_REQNO = ? AND LOA_FINANCEID = ?";
							}
							PreparedStatement guaTypePs = null;
							ResultSet guaTypeRs = null;
							try {
								guaTypePs = connection.prepareStatement(finalSQL);
								if(guaType.equals("6")){
									guaTypePs.setString(1, creFlowNo);
								}else{
									guaTypePs.setString(1, reqNo);
									guaTypePs.setString(2, userBranchId);
								}
								guaTypeRs = guaTypePs.executeQuery();
								
								// An empty result or a count of "0" moves on to the next type row.
								// Only a nonzero count clears the flag and breaks out, so
								// modifyFlag stays true when no type row or no reference is found.
								// The finally block still closes guaTypePs on continue and break.
								if(!guaTypeRs.next()){
									continue;
								}
								String countValue = guaTypeRs.getString(1);
								if(countValue.equals("0")){//没有查到数据说明没有引用过
									continue;
								}
								//查到数据说明引用过授信
								modifyFlag = false;
								break;
								
								
							} catch (SQLException ex) {
								throw new TranFailException("EBLN0000", ex);
							}finally {
								LifeDBAccess.cleanResources(guaTypePs, guaTypeRs);
							}
						}
						

					} catch (SQLException ex) {
						// SQL failures from either query are rethrown as TranFailException with
						// code EBLN0000.
						throw new TranFailException("EBLN0000", ex);
					} finally {
						LifeDBAccess.cleanResources(ps, resultSet);
					}

				} catch (GENEException empe) {
					Trace.logError("LOAF", empe.getMessage(), empe);
					throw empe;
				} finally {
					// Runs whether the queries succeeded or threw, so each row's connection is
					// handed back before the next row takes one.
					LifeDBAccess.releaseConnection(getDataSource(), connection);
				}
				
				if(modifyFlag){//可修改
					((KeyedCollection)icoll.getElementAt(j)).setDataValue("modifyFlag", "1");
				}else{//不可修改
					((KeyedCollection)icoll.getElementAt(j)).setDataValue("modifyFlag", "0");
				}
				
			}
		} catch (GENEException e) {
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}

		return "0";
	}



	public void setICollName(String collName) {
		iCollName = collName;
	}
	
}
