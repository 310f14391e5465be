/*
 * Works out a transfer charge fee from a bank's fee rule in IM_FEE_ITEM and stores it in the
 * context as chargeFee. execute reads the amount and the transfer type through the context field
 * names configured in payAmount and remitType. For types 0 and 1 it calls
 * calculatePerBankChargeFee, which loads the rule through queryFeeItem and applies a fixed,
 * percentage or tiered calculation. An empty type or any other type yields 0.00.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Description: 计算代付手续费<br>
 */

public class CalculateTransferFeeAction extends LifeJDBCAction{
	
	/**
	 * Rule for type 0 (FEN_BSNCODE '1'); the bank filter is appended at call time. The five
	 * columns are read back by position, so their order must match the indexes used in
	 * calculatePerBankChargeFee.
	 */
	private static final String PERBANK_REGUL_TRANS_SQL = "select FEN_MODE,FEN_AMOUNT,FEN_MINAMOUNT,FEN_MAXAMOUNT,FEN_AMOUNTSTR from IM_FEE_ITEM where  FEN_BSNCODE='1' and FEN_TYPE in (0,1)";

	private static final String PERBANK_HURRY_TRANS_SQL = "select FEN_MODE,FEN_AMOUNT,FEN_MINAMOUNT,FEN_MAXAMOUNT,FEN_AMOUNTSTR from IM_FEE_ITEM where  FEN_BSNCODE='2' and FEN_TYPE in (0,1)";
	
	/**
	 * Holds the name of the context field that carries the amount, not the amount itself;
	 * remitType works the same way.
	 */
	private String payAmount ; //交易金额
	
	private String remitType ; //交易类型
	
	private String accountNo;
	
	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getRemitType() {
		return remitType;
	}

	public void setRemitType(String remitType) {
		this.remitType = remitType;
	}
	
	public String execute(Context ctx) throws GENEException {

		// Both field names are configuration and must be set; a missing one fails with
		// GENEException before any lookup.
		if (payAmount == null) {
			throw new GENEException("CalculateTransferFeeAction define error, paramater named payAmount not set!");
		}
		if (remitType == null) {
			throw new GENEException("CalculateTransferFeeAction define error, paramater named remitType not set!");
		}
		
		if(((String)ctx.getDataValue(remitType)) == null || "".equals(((String)ctx.getDataValue(remitType)))) {
			ctx.setDataValue("chargeFee", "0.00");
			return "0";
		}
		int remitTypeNum = Integer.parseInt((String)ctx.getDataValue(remitType));
		String newPayAmount = (String) ctx.getDataValue(payAmount);
		ctx.getDataValue(accountNo);
		String bankId = (String) ctx.getDataValue("bankId");
		String chargeFee;
		// Only types 0 and 1 have fee rules, and the bank comes from the fixed context key bankId.
		if(remitTypeNum == 0 || remitTypeNum == 1) {
			chargeFee = this.calculatePerBankChargeFee(remitTypeNum, newPayAmount, ctx,bankId);
			ctx.setDataValue("chargeFee", chargeFee);
			return "0";
		}else {
			ctx.setDataValue("chargeFee", "0.00");
			return "0";
		}
	}

	private String calculatePerBankChargeFee(int tranType, String tranAmount,
			Context ctx,String bankId) throws GENEException {
		String sql = null;
		List resultList = null;
		
		if(tranType == 0) {// 普通代付
			sql = PERBANK_REGUL_TRANS_SQL + " and FEN_BANKID = ?";
			resultList = this.queryFeeItem(sql, bankId);
		}else if(tranType == 1) {// 加急代付
			sql = PERBANK_HURRY_TRANS_SQL + " and FEN_BANKID = ?";
			resultList = this.queryFeeItem(sql, bankId);
		}
		BigDecimal fee = new BigDecimal(0);
		// When the bank has no rule row, fee stays zero and 0.00 is returned. Mode values other
		// than 0, 2 and 3 also leave it at zero.
		if(resultList.size()!=0) {
			int mode = Integer.parseInt((String) resultList.get(0));
			BigDecimal amount = new BigDecimal((String) resultList.get(1));
			BigDecimal minAmount = new BigDecimal((String) resultList.get(2));
			BigDecimal maxAmount = new BigDecimal((String) resultList.get(3));
			String amountstr = (String)resultList.get(4);
    		BigDecimal money = new BigDecimal(tranAmount);
			if(mode == 0) {//单笔固定
				fee = amount;
			}else if(mode == 2) {//单笔按比例
				// FEN_AMOUNT is a percentage here, clamped to FEN_MINAMOUNT and FEN_MAXAMOUNT. For
				// example, 0.5 on 10000 gives 50, which becomes 20 under a maximum of 20. A
				// product exactly equal to a bound returns that bound.
				BigDecimal percent = amount.divide(new BigDecimal(100));
				if((percent.multiply(money)).compareTo(minAmount) <= 0) {
					fee = minAmount;
				}else if((percent.multiply(money)).compareTo(maxAmount) >= 0) {
					fee = maxAmount;
				}else {
					fee = percent.multiply(money);
				}
			}else if(mode == 3){//按步长收费
				// FEN_AMOUNTSTR holds '|'-separated tiers, each written as limit,type,value,extra.
				// It must hold exactly six tiers of at most four fields each, because the array is
				// fixed at 6 by 4 and the sixth limit is always parsed. An empty string leaves fee
				// at zero.
				String[][] feeShow = new String[6][4];
				if(amountstr==null||amountstr.trim().length()==0){
					//无阶梯时费用

				}else {
					String[] stepStr = amountstr.split("\\|");
					for(int i = 0 ;i<stepStr.length;i++){
		    			String[] detail = stepStr[i].split("\\,");
		    			for(int l=0;l<detail.length;l++){
		    				feeShow[i][l]=detail[l];
			    			}
		    		}
		    		// Amounts above the sixth limit use the sixth tier; otherwise the first tier
		    		// whose limit is at least the amount applies. Type 1 charges value plus extra.
		    		// Type 2 charges value per ten thousand of the amount plus extra: tier
		    		// 5000,2,5,1 on 4000 gives 4000 × 0.0005 + 1 = 3.
		    		if(money.compareTo(new BigDecimal(feeShow[5][0]))>0){
		    			//大于最高金额
		    			if(Integer.parseInt(feeShow[5][1])==1){//按额度
		    				fee = new BigDecimal(feeShow[5][2]).add(new BigDecimal(feeShow[5][3]));
		    			}else if(Integer.parseInt(feeShow[5][1])==2){//按比例
		    				fee = money.multiply(new BigDecimal(feeShow[5][2]).divide(new BigDecimal(10000))).add(new BigDecimal(feeShow[5][3]));
		    			}
		    		}else{
			    		for(int l=0;l<6;l++){
			    			if(money.compareTo(new BigDecimal(feeShow[l][0]))<=0){
			    				if(Integer.parseInt(feeShow[l][1])==1){
			    					fee = new BigDecimal(feeShow[l][2]).add(new BigDecimal(feeShow[l][3]));
			    				}
			    				if(Integer.parseInt(feeShow[l][1])==2){
			    					fee = money.multiply(new BigDecimal(feeShow[l][2]).divide(new BigDecimal(10000))).add(new BigDecimal(feeShow[l][3]));
			    				}
			    				break;
			    			}
			    		}
		    		}
				}
	    			
			}
			
		}
		
		// Scale 2, rounded half up, e.g. 3.125 becomes 3.13.
		return fee.divide(new BigDecimal("1"),2,BigDecimal.ROUND_HALF_UP).toString();
	}
	
	private List getResult(String sql, Context context) throws GENEException { 
		Connection con = LifeDBAccess.getConnection(getDataSource());
		List resultList = new ArrayList();
		try {
			resultList = LifeDBAccess.querySingleResult(con, sql, null, 5);
		}finally {
			LifeDBAccess.releaseConnection(getDataSource(), con);
		}
		
		return resultList;
	}

	/**
	 * Binds bankId as the only parameter and returns the five columns of the first matching row as
	 * strings, or an empty list when nothing matches; further rows are ignored. SQL errors become
	 * GENEException, close errors are dropped, and the connection is released on every path.
	 */
	private List queryFeeItem(String sql, String bankId) throws GENEException {
		Connection con = LifeDBAccess.getConnection(getDataSource());
		List resultList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			ps.setString(1, bankId);
			rs = ps.executeQuery();
			if (rs.next()) {
				for (int i = 1; i <= 5; i++) {
					resultList.add(rs.getString(i));
				}
			}
		} catch (SQLException e) {
			throw new GENEException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				// ignore close failure
			}
			LifeDBAccess.releaseConnection(getDataSource(), con);
		}
		return resultList;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

}
