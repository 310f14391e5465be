/*
 * Computes a bill date by moving the first bill date forward by a number of repayment periods,
 * with the period length chosen by the repayment way code. The context field names for the inputs
 * and the output are set through the setters. Every failure becomes a single TranFailException.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.util.Calendar;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetBillDateAction extends LifeAction {

	private String repaymentWay;
	private String firstBiiDate;
	private String repaymentCount;
	private String outputBillDate;

	@Override
	public String execute(Context context) throws GENEException {
		try{
			String way = (String) context.getDataValue(this.repaymentWay);
			SimpleDateFormat simpleDateFormat = null;
			String billDate = null;
			Calendar caledndar = null;
			String repaymentNum = null;
			// Way "00" skips the parsing and stores null. Any other way needs a yyyyMMdd first
			// bill date and a numeric count.
			if (!way.equals("00")){
				repaymentNum = (String) context.getDataValue(this.repaymentCount);
				simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				Date firstBillDate = simpleDateFormat.parse((String) context.getDataValue(this.firstBiiDate));
				caledndar = Calendar.getInstance();
				caledndar.setTime(firstBillDate);
			}
			// Ways 31, 32 and 33 step by 1, 3 and 6 months per repayment; for example, way 32 with
			// count 2 adds 6 months. Calendar clamps the day, so day 31 moved into a shorter month
			// lands on its last day. Any other way leaves billDate null.
			if (way.equals("31")){
				caledndar.add(Calendar.MONTH, Integer.parseInt(repaymentNum));
				billDate = simpleDateFormat.format(caledndar.getTime());
			}else if (way.equals("32")){
				caledndar.add(Calendar.MONTH, Integer.parseInt(repaymentNum) * 3);
				billDate = simpleDateFormat.format(caledndar.getTime());
			}else if (way.equals("33")){
				caledndar.add(Calendar.MONTH, Integer.parseInt(repaymentNum) * 6);
				billDate = simpleDateFormat.format(caledndar.getTime());
			}
			context.put(this.outputBillDate, billDate);
			return "0";
		}catch(Exception e){
			Trace.logError("LifeAction", "RZPT90005:金融租赁当前账单日计算异常", e);
			throw new TranFailException("RZPT90005", "金融租赁当前账单日计算异常", false);
		}
	}

	public void setRepaymentWay(String repaymentWay) {
		this.repaymentWay = repaymentWay;
	}

	public void setFirstBiiDate(String firstBiiDate) {
		this.firstBiiDate = firstBiiDate;
	}

	public void setRepaymentCount(String repaymentCount) {
		this.repaymentCount = repaymentCount;
	}

	public void setOutputBillDate(String outputBillDate) {
		this.outputBillDate = outputBillDate;
	}

}
