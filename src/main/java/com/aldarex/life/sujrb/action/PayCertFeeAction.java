/*
 * Sets chargeFee in the context to the certificate fee system parameter IM_CERT_FEE, taken as a
 * string.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

/**
 * <pre>
 * 功能：计算证书费用并放入chargeFee
 * </pre>
 * 
 * <p>
 * <b>继承:</b>
 * </p>
 * com.aldarex.life.base.LifeAction
 * 
 * 
 * @see com.aldarex.life.base.LifeAction
 */
public class PayCertFeeAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		repairAndReplaceCert(context);
		return "0";
	}
	
	public void repairAndReplaceCert(Context context){
		// The flag set to "0" selects the certificate-only fee. The "1" branch instead parses
		// IM_CERT_FEE and IM_USBKEY_FEE as integers and stores their sum as a string; for example,
		// 10 and 20 give "30".
		String isbuyUsbkey = "0";
		
		if("0".equals(isbuyUsbkey)){
			String certFee = LifeStandard.getSystemParam("IM_CERT_FEE");
			context.put("chargeFee", certFee);
		}else if("1".equals(isbuyUsbkey)){
			int certFee = Integer.parseInt(LifeStandard.getSystemParam("IM_CERT_FEE"));
			int usbKeyFee = Integer.parseInt(LifeStandard.getSystemParam("IM_USBKEY_FEE"));
			String totalFee = Integer.toString(certFee+usbKeyFee); 
			context.put("chargeFee", totalFee);
		}
	}
	

}
