/*
 * Validates one transfer request held in a Context and writes derived values back into it. execute
 * reads the payer, payee, transfer type, amount and optional payee details from context keys whose
 * names come in through the setters. It runs its checks in a fixed order, and isSingleTran picks
 * how a failure is reported. In single mode each failing check puts errorMessage into the context
 * and returns "0". In batch mode the early checks throw TranFailException, the later ones only set
 * errorMessage, and on success it adds payer details, taken from the iAccountInfo list in
 * bsnDataMap, plus fixed currency and channel codes. Every normal return is "0", so callers must
 * read errorMessage to tell success from failure. Helpers query agreement and registered-payee
 * tables, check owner rights on the payer account, and classify card numbers by prefix and length.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.cache.CacheService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 批量转账付款账户校验
 */
public class BatchTransCHKAction extends LifeAction{
	/**
	 * Each *Field value is the name of a context key, not the data itself; execute calls
	 * context.get with these names, so they must be set through the setters before execute runs.
	 */
	private String payAccountField;
	private String recAccountField;
	private String recAccountNameField;//收款人姓名field
	private String recAccountOpenBankField;//收款账户开户行
	private String unionBankNoField;//大小额联行号field
	private String tranTypeField;
	private String newBusinessTypeField;
	private String tranAmtField;
	private String payRemField;
	private String postScriptField;
	private String recMobileField;
	private String currencyTypeField;
	//根据交易日期、付款帐号、收款帐号、交易类型查询可用 的记录
	private String QUERY_REC_ACCKIND="SELECT PIA_RECBANKNO, PIP_PAYTYPECODE" +
			" FROM PB_INTER_ACCINF,PB_INTER_PAYTYPE WHERE PIA_PAYBIZTYPE=PIP_PAYVARIETYCODE" +
			" AND PIA_PAYACCNO=? AND PIA_RECACCNO=? AND PIA_PAYBIZTYPE=?" +
			" AND PIA_STARTDATE<=? AND (PIA_EXPIREDATE IS NULL OR RTRIM(PIA_EXPIREDATE)='' OR PIA_EXPIREDATE>=?)" +
			" AND PIA_CONTRACTSTATUS='0' AND PIA_CONTRACTTYPE='0'" +
			" AND PIP_OPERATIONTYPE='02'";
	
	//根据cstNo、payAccount查询TransferControl中已录的收款人账户
	private String QUERY_RECCOUNT="SELECT  TCT_RECACCNO FROM PB_TRANSFERCONTROL" +
			" WHERE TCT_CSTNO=? AND TCT_PAYACCNO=?";
	/**
	 * Instance state shared by execute and the context key errorMessage; it holds the message of
	 * the most recent failing check.
	 */
	private String errorMessage= "";
	//是否为单笔转账
	private boolean isSingleTran=true;

	/**
	 * 输入参数说明：
	 * 1、customerId：客户号
	 * 2、payAccountField：付款账号field
	 * 3、recAccountField：收款账号field
	 * 4、tranTypeField：交易类型field	 
	 * 5、tranAmtField:交易金额field
	 * 6、payRemField:付款备注信息field
	 * 7、postScriptField:收款附言信息field 
	 * 8、recMobileField:收款人手机号field 
	 * 输出参数说明：
	 * 1、acctype：账户类型
	 * 2、payAccountOpenNode：开户网点
	 * 3、payAccountOpenBank：开户行
	 * 4、payAccountName：付款人姓名
	 * 5、errorMessage：要显示的错误信息
	 * 
	 * @throws GENEException 批量转账校验不通过
	 * 
	 */
	public String execute(Context context) throws GENEException{
		// Cleared first so a message left over from an earlier call on this instance cannot leak
		// into this result.
		errorMessage="";
		String customerId = (String)context.get("customerId");//从context对象中获取客户号
		String payAccount = (String)context.get(payAccountField);//从context对象中获取付款账号
		String recAccount = (String)context.get(recAccountField);//从context对象中获取收款账号
		String tranType=(String)context.get(tranTypeField);//从context对象中获取交易类型	
		String tranAmt = (String)context.get(tranAmtField);//从context对象中获取交易金额	
		context.get(currencyTypeField);		
		// Publishes the empty message up front, so a run that passes every check leaves
		// errorMessage empty in the context.
		context.put("errorMessage", errorMessage);
		String recAccountOpenBank=null;
		// Runs before the empty checks and in both modes: an open-bank name containing 人民银行 fails
		// here even when the account fields are blank.
		if(recAccountOpenBankField!=null){
			recAccountOpenBank=(String)context.get(recAccountOpenBankField);//收款人账户开户行
			if(recAccountOpenBank!=null&& recAccountOpenBank.contains("人民银行")){
				errorMessage="收款账号开户行信息有误，请重新选择。";
				if(!isSingleTran){
					throw new TranFailException("EBPB0230",errorMessage);	
				}else{
					context.put("errorMessage", errorMessage);
					return "0";
				}
			}
		}
		
		// "".equals(x) is false for null, so the separate ==null tests are what catch missing
		// values; for example a blank tranType fails with EBPB0213 in batch mode.
		if("".equals(payAccount)||payAccount==null||"".equals(recAccount)||recAccount==null||"".equals(tranType)||tranType==null){
			errorMessage= "对不起，付款账号、收款账号或者转账类型不能为空";
			if(!isSingleTran){
				throw new TranFailException("EBPB0213",errorMessage);	
			}else{
				context.put("errorMessage", errorMessage);
				return "0";
			}					
		}
		//收款人账号规则
		if(!recAccountIsNum(recAccount)){
			errorMessage="收款账号必须是长度为6-32位的数字";
			if(!isSingleTran){
				throw new TranFailException("EBPB0224",errorMessage);				
			}else{
				context.put("errorMessage", errorMessage);
				return "0";
			}
		}	
		//检查出收款人账户如果同付款人账户相等，则校验不通过。
		if(recAccount.equals(payAccount)){
			errorMessage="对不起,付款账户和收款账户不能相同！";
			if(!isSingleTran){
				throw new TranFailException("PB020100",errorMessage);	
			}else{
				context.put("errorMessage", errorMessage);
				return "0";
			}
		}	
		//转账金额格式的校验
		if(tranAmt!=null&&!validatorAmtFormat(tranAmt)){
			errorMessage="输入金额格式有误";
			if(!isSingleTran){
				throw new TranFailException("PB020299",errorMessage);	
			}else{
				context.put("errorMessage", errorMessage);
				return "0";
			}
		}
		//根据付款账户取付款账户信息
		KeyedCollection payKcoll=getPayKcoll(customerId, payAccount,context);
		//根据tranType检测转账类型是否符合收款账户权限
		try{
			// The payer record was fetched just above from bsnDataMap and is null if the account
			// is not in iAccountInfo. errorMessage is set before parseInt runs, so a
			// NumberFormatException caught below throws EBPB0218 with the batch message.
			if(!isSingleTran){
				errorMessage="交易类型填写不符合收付款账户要求,只能为0-5中的一个";
				// Batch accepts integers 0 to 5: "7" throws EBPB0218 directly, and "abc" throws a
				// NumberFormatException that the catch turns into the same code.
				if(Integer.parseInt(tranType)>5||Integer.parseInt(tranType)<0){
					throw new TranFailException("EBPB0218",errorMessage);
				}
			}else{
				//如果转账类型不符合收款账户规则提示错误信息
				errorMessage="交易类型填写不符合收付款账户要求,只能为(0,1,4)中的一个";
				// Single mode takes only "0", "1" or "4" and never parses the value, so no
				// exception comes from this branch.
				if(!"0".equals(tranType)&&!"1".equals(tranType)&&!"4".equals(tranType)){
					context.put("errorMessage", errorMessage);
					return "0";
				}
			}
		}catch(NumberFormatException e){
				// Only the batch branch calls parseInt, so only batch requests reach this throw.
				throw new TranFailException("EBPB0218",errorMessage);
		}
		if(!isSingleTran){
			//对大小额联行号和跨行联行号输入值的校验
			String unionBankNo=(String)context.get(unionBankNoField);
			// Reads the field named by unionBankNoField. A mismatch only records the
			// message and does not return, so a later failing check replaces it; if none fails,
			// the method still returns "0" with this message set.
			if("1".equals(tranType)||"4".equals(tranType)){
				// A null number becomes "" so the matcher does not fail on null; "" then fails the
				// 10-to-12-digit rule.
				if(unionBankNo==null){
					unionBankNo="";
				}else{
					unionBankNo=unionBankNo.trim();
				}

				// matches() already needs the whole string, so this accepts exactly 10 to 12
				// digits: "1234567890" passes and a 9-digit value fails.
				Pattern p= Pattern.compile("^[0-9]{10,12}");
				Matcher m=p.matcher(unionBankNo);
				if("1".equals(tranType)){
					if(!m.matches()){
						errorMessage="大小额联行号填写错误,必须为10-12位数字";
						context.put("errorMessage", errorMessage);
					}
				}else{
					if(!m.matches()){
						errorMessage="人行参与机构号填写错误,必须为10-12位数字";
						context.put("errorMessage", errorMessage);
					}
				}
			}	
		}		
		// Writes to the fixed keys "tranType" and "newBusinessType", not to the configured field
		// names. Batch type 4 gets C200/02001, types 0 and 1 get empty strings in either mode, and
		// every other case leaves the keys as they are.
		if("4".equals(tranType)&&!isSingleTran){
			//跨行转账：C200	02001
			context.put("tranType", "C200");
			context.put("newBusinessType", "02001");	
		}else if("0".equals(tranType)||"1".equals(tranType)){
			context.put("tranType", "");
			context.put("newBusinessType", "");
		}
		//校验转账金额
		if(!isSingleTran){
			//如果转账金额格式不符合要求，提示错误信息
			if(tranAmt== null||!this.validatorTranAmt(tranAmt)){
				// A null amount, skipped by the format check, fails here. Both bounds are
				// inclusive: "0.01" passes, while "0.00" and "10000000000" fail. Unlike the
				// earlier batch checks this sets the message and returns instead of throwing.
				errorMessage="转账金额必须大于等于0.01或小于等于9,999,999,999.00元";
				context.put("errorMessage", errorMessage);
				return "0";
			}		
		}

		//对收款人手机号、收款人姓名、开户行、摘要、备注等校验
		if(!isSingleTran){
			// The mobile number is optional: null or blank is skipped. isMobile sees the untrimmed
			// value, so " 13800000000" fails while "13800000000" passes.
			if(recMobileField!=null){
				//收款人手机号
				String recMobile=(String)context.get(recMobileField);
				if(recMobile!=null&&recMobile.trim().length()>0){
					if(!isMobile(recMobile)){
						errorMessage="收款人手机号输入有误";
						context.put("errorMessage", errorMessage);
						return "0";
					}
				}

			}
			//收款人姓名
			if(recAccountNameField!=null){
				// length() counts UTF-16 chars. A null name passes, "" is rejected, and a name of
				// only spaces passes.
				String recAccountName=(String)context.get(recAccountNameField);
				if(recAccountName!=null&&recAccountName.length()>50){
					errorMessage="收款人姓名不能超过50个字符";
					context.put("errorMessage", errorMessage);
					return "0";
				}
				if("".equals(recAccountName)){
					errorMessage="收款人姓名为空";
					context.put("errorMessage", errorMessage);
					return "0";
				}
			}
			//账户开户行
			if(recAccountOpenBankField!=null){
				// Reads the open-bank field again for the batch length limit of 100 chars; the
				// 人民银行 check already ran at the top.
				recAccountOpenBank=(String)context.get(recAccountOpenBankField);
				if(recAccountOpenBank!=null&&recAccountOpenBank.length()>100){
					errorMessage="收款账户开户行不能超过100个字符";
					context.put("errorMessage", errorMessage);
					return "0";
				}
			}
			//付款备注
			if(payRemField!=null){
				// The payment remark and the postscript below share one 30-char limit and one
				// message, so the message does not say which field failed.
				String payRem=(String)context.get(payRemField);
				if(payRem!=null&&payRem.length()>30){
					errorMessage="备注或附言长度不能超过30个字符";
					context.put("errorMessage", errorMessage);
					return "0";
				}		
			}		
			//收款备注
			if(postScriptField!=null){
				String postScript=(String)context.get(postScriptField);
				if(postScript!=null&&postScript.length()>30){
					errorMessage="备注或附言长度不能超过30个字符";
					context.put("errorMessage", errorMessage);
					return "0";
				}		
			}
		}
		// payKcoll is null when the payer account is not in iAccountInfo; then none of these four
		// payer keys is written, but the method still returns "0".
		if(!isSingleTran&&payKcoll!=null){
			//账户类型
			context.put("acctype", payKcoll.get("accountType"));
			//开户网点
			context.put("payAccountOpenNode", payKcoll.get("openBranch"));
			//开户行
			context.put("payAccountOpenBank", payKcoll.get("branchName"));
			//付款人姓名
			context.put("payAccountName", payKcoll.get("accountName"));
		}
		// Batch rows always get these fixed values, whatever was read from currencyTypeField.
		if(!isSingleTran){
			context.put("currencyType", "01");
			context.put("srcChannel", "PB");
		}
		// Reached when no check returned early; a mismatched union bank number can still leave
		// errorMessage set here.
		return "0";
	} 
	/**
	 * 验证是否是手机号
	 * @param mobile
	 * @return
	 */
	private boolean isMobile(String mobile){
		// Needs exactly 11 digits starting with 1: "13800000000" passes, a 10-digit value fails.
		Pattern p= Pattern.compile("^1[0-9]{10}");
		Matcher m=p.matcher(mobile);
		if(!m.matches()){
			return false;
		}
		return true;
	}

	/**
	 * 转账金额校验，大于等于0.01元且小于等于9,999,999,999.00元校验
	 * @param tranAmtInput
	 * @return
	 */
	private boolean validatorTranAmt(String tranAmtInput) {	
		BigDecimal tranAmtBig;
		// compareTo ignores scale, so "9999999999.00" equals maxAmt and passes, while
		// "9999999999.01" fails.
		BigDecimal minAmt = new BigDecimal("0.01");
		BigDecimal maxAmt	=	new BigDecimal("9999999999");
		try{
			tranAmtBig = new BigDecimal(tranAmtInput);
			if (tranAmtBig.compareTo(minAmt)<0 || tranAmtBig.compareTo(maxAmt)>0){
				return false;
			}			
		}catch (Exception e){
			return false;
		}
		return true;
	}
	/**
	 * 转账金额格式校验
	 * @param tranAmt-String
	 * @return
	 */
	private boolean validatorAmtFormat(String tranAmt) {
		// Checks digits only: at most 13 before an optional dot and 2 after it; signs and
		// separators such as "1,000" fail.
		Pattern p= Pattern.compile("[0-9]{0,13}\\.?[0-9]{0,2}");
		Matcher m=p.matcher(tranAmt);
		if(!m.matches()){
			return false;
		}
		return true;
	}

	/**
	 * 根据交易日期（yyyyMMdd）、付款账号(借)、收款账号、交易类型查询联行信息表，判断收款人账户是否可用
	 * 如果返回false则是对不起，录入文件选择的收款账号未签立相应的支付协议
	 * @param accountNo String
	 * @param recAccount String
	 * @param newBusinessType String
	 * @return boolean
	 * @throws TranFailException
	 */
	private boolean isRecType(String accountNo,String recAccount,String newBusinessType,Context context)throws TranFailException{
		// Looks up an active payment agreement for today. The first matching row's bank number and
		// pay-type code go into the context as unionBankNo and tranType. No row, an SQLException,
		// or a TranFailException from getting the time or connection all give false.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			try{
				// The one yyyyMMdd date is bound to both date placeholders, so a row must start on
				// or before today and have a null, blank or not-yet-passed expiry date.
				String localTime=LifeStandard.getServerTime("yyyyMMdd");
				conn = LifeDBAccess.getConnection();
				stmt = conn.prepareStatement(QUERY_REC_ACCKIND);	
				stmt.setString(1, accountNo);
				stmt.setString(2, recAccount);
				stmt.setString(3, newBusinessType);
				stmt.setString(4, localTime);
				stmt.setString(5, localTime);			
				rs = stmt.executeQuery();
				// Only the first row is read; any further matching rows are ignored.
				if(!rs.next()){
					return false;
				}else{
					String unionBankNo =	rs.getString(1);
					String tranType = rs.getString(2);
					context.put("tranType", tranType);
					context.put("unionBankNo", unionBankNo);
				}
			}catch(SQLException e){
				Trace.logWarn("LifeAction", "对不起，录入文件选择的收付款账号未签立相应的支付协议",e);
				return false;
			}finally{
				// The inner finally closes the statement and result set, and the outer finally
				// releases the connection, so both are freed whichever return runs.
				LifeDBAccess.cleanResources(stmt,rs);
			}
			return true;
		}catch(TranFailException e){
			Trace.logWarn("LifeAction", " 对不起，录入文件选择的收付款账号未签立相应的支付协议",e);
			return false;
		}finally{
			LifeDBAccess.releaseConnection(conn);
		}
	}
	/** 
	 * 根据卡号判断账户类别
	 * @param accountNo
	 * @return int
	 */
	public int isGDBAcc(String accountNo){
		//准贷记卡账号数组
		String[] quasiCreditPrefixes = {"623506","406365","406366","428911","436768","436769",
				"436770","436771","487013","491032","491033","491034","491035",	
				"491036","491037","491038","493427","518364","520152","520382",
				"523961","523966","528931","541709","541710","548844","552794",
				"558894","622555","622556","622557","622558","622559","622560",
				"625071","625072","625073","628259","628260","625805","625806",
				"625807","625808","625809","625810","520152","520382","622555",
				"622556"};
		// substring throws StringIndexOutOfBoundsException for numbers shorter than 6 chars.
		// Return codes: 0 allowed, 3 rejected, 1 or 4 from digits 7 to 9, and 2 for anything
		// unmatched.
		String accFixed4= accountNo.substring(0,4);
		String accFixed6= accountNo.substring(0,6);
		String accFixed1= accountNo.substring(0,1);
		//钱包贷记卡19位，直接允许
		if(("623506".equals(accFixed6)||"622568".equals(accFixed6)||"9111".equals(accFixed4)||
				"621462".equals(accFixed6))&&accountNo.length()==19){
			// For example "623506" followed by 13 more digits (19 in all) returns 0 here; a
			// 16-digit 623506 number falls to the next check and returns 3 before the prefix loop
			// runs.
			return 0;
		}else if("685800".equals(accFixed6)&&(accountNo.length()==18||accountNo.length()==19)){
			//二类电子账户18或19位，直接允许
			return 0;
		}
		//钱包卡长度不是19位，拒绝
		if(("623506".equals(accFixed6)||"622568".equals(accFixed6)||"9111".equals(accFixed4)||
				"621462".equals(accFixed6))&&accountNo.length()!=19){
			return 3;
		}else if("685800".equals(accFixed6)&&accountNo.length()!=18&&accountNo.length()!=19){
			//不符合二类电子账户规则
			return 3;
		}else if("1".equals(accFixed1)&&accountNo.length()==18){
			//卡号为18位且1开头，第七到第九位在500-900之间为三类，否则为一类
			String accFixed3= accountNo.substring(6,9);
			// Digits 7 to 9 are indexes 6 to 8: a number starting "100000600" gives 600, which
			// returns 4, while 499 returns 1. A non-digit there makes parseInt throw
			// NumberFormatException.
			if(Integer.parseInt(accFixed3)>=500&&Integer.parseInt(accFixed3)<=900){
				//4是三类
				return 4;
			}else{
				//1是一类
				return 1;
			}			
		}
		
		//准贷记卡前缀：16位返回0，其他长度返回3
		for(int i=0;i<49;i++){
			// The loop bound of 49 equals the array length. The first matching prefix decides the
			// result, 0 for 16 digits and 3 for any other length, so the repeated prefixes do not
			// change it.
			if(quasiCreditPrefixes[i].equals(accFixed6)&&accountNo.length()==16){
				return 0;
			} else if(quasiCreditPrefixes[i].equals(accFixed6)&&accountNo.length()!=16){
				//如果准贷记卡，提示错误信息
				return 3;
			}
			
		}
		// A number that matches no rule, such as a 19-digit number with an unlisted prefix,
		// returns 2.
		return 2;
	}
	
	
	/**
	 * 根据卡号前六位取校验1.金额贷记卡,2.准贷记卡
	 * @param accountNo String
	 * @return boolean true是
	 *
	 */
	public boolean isCrediCard(String accountNo){
		//准贷记卡账号数组
		String[] quasiCreditPrefixes = {"406365","406366","428911","436768","436769",
				"436770","436771","487013","491032","491033","491034","491035",	
				"491036","491037","491038","493427","518364","520152","520382",
				"523961","523966","528931","541709","541710","548844","552794",
				"558894","622555","622556","622557","622558","622559","622560",
				"625071","625072","625073","628259","628260","625805","625806",
				"625807","625808","625809","625810","520152","520382","622555",
				"622556"};
		// Gives true only for a listed prefix with length exactly 16; any other length gives
		// false. The bound of 48 equals this array's length.
		String accFixed6= accountNo.substring(0,6);
		for(int i=0;i<48;i++){
			if(quasiCreditPrefixes[i].equals(accFixed6)&&accountNo.length()==16){
				return true;
			}
		}
		return false;
	}

	/**
	 * 校验付款账户是否为本人账户
	 * @param customerId
	 * @param payAccount
	 * @param recAccount
	 * @param service
	 * @param context
	 * @return
	 */
	private int checkOwnerAndRecaccount(String customerId,String payAccount,String recAccount,CacheService service,Context context)throws GENEException{

		// Codes: 6 when the payer is absent or has another owner value; 4 for owner "0" with an
		// unlisted type; for listed types, chars 2 to 4 of right decide. "000" gives 7, "100"
		// gives 0 only if the payee is another owner-0 account (else 1), "110" gives 0, "010"
		// gives 8 if it is (else 0), and others check the registered payees (0 if listed, else 2).
		IndexedCollection accountIcoll=(IndexedCollection)service.load(customerId, null).get("iAccountInfo");
		service.load(customerId, null).get("certType");
		service.load(customerId, null).get("certNo");
		for(int i=0;i<accountIcoll.size();i++){	
			KeyedCollection kColl =(KeyedCollection) accountIcoll.getElementAt(i);
			String tempAccountNo=(String)kColl.getDataValue("accountNo");
			if(payAccount.equals(tempAccountNo)){
				//取账户信息
				String owner =(String)kColl.getDataValue("owner");
				String right=(String)kColl.getDataValue("right");
				String accountType = (String)kColl.getDataValue("accountType");
				if("0".equals(owner)){
					if("21".equals(accountType)||"41".equals(accountType)||"28".equals(accountType)||"30".equals(accountType)){									
						// right must have at least 5 chars or substring throws; for example
						// "11100" gives "100".
						String right2=right.substring(2,5);
						if("000".equals(right2)){
							return 7;
						}
						if("100".equals(right2)){
							for(int j=0;j<accountIcoll.size();j++){
								KeyedCollection kColl2 =(KeyedCollection) accountIcoll.getElementAt(j);
								String tempRecAccount=(String)kColl2.getDataValue("accountNo");
								String owner2 =(String)kColl2.getDataValue("owner");
								if(tempRecAccount.equals(recAccount)&&"0".equals(owner2)){
									return 0;
								}
							}
							return 1;
						}
						if("110".equals(right2)){
							return 0;
						}
						if("010".equals(right2)){
							for(int j=0;j<accountIcoll.size();j++){
								KeyedCollection kColl2 =(KeyedCollection) accountIcoll.getElementAt(j);
								String tempRecAccount=(String)kColl2.getDataValue("accountNo");
								String owner2 =(String)kColl2.getDataValue("owner");
								if(tempRecAccount.equals(recAccount)&&"0".equals(owner2)){
									return 8;
								}
							}
							return 0;
						}
						//判断收款人是否为已录账户
						List recAccountList=this.queryRecAccount(customerId, payAccount);
						if(recAccountList==null){
							return 2;
						}else{
							int len=recAccountList.size();
							for(int k=0;k<len;k++){
								if(recAccount.equals(recAccountList.get(k))){
									return 0;
								}
							}

						}
						return 2;
					}else{
						return 4;
					}
				}else if("1".equals(owner)||"2".equals(owner)){
					// For owner "1" or "2": owner "2" in single mode gives 9, right exactly "1"
					// gives 5, and anything else gives 0.
					if(isSingleTran&& "2".equals(owner)){
						return 9;
					}
					if("1".equals(right)) return 5;
					return 0;
				}
				break;
			}
		}
		return 6;
	}
	/**
	 * 校验付款账户是否为本人账户
	 * @param customerId
	 * @param payAccount
	 * @param recAccount
	 * @param context
	 * @return
	 * @throws GENEException 
	 */
	private int checkOwnerAndRecaccount(String customerId,String payAccount,String recAccount,Context context)throws GENEException{

        // Same decision table and codes as the CacheService overload; only the account list source
        // differs, coming here from the bsnDataMap entry in the context.
        Map bsnDataMap = (Map) context.get(
            "bsnDataMap");
		IndexedCollection accountIcoll=(IndexedCollection)bsnDataMap.get("iAccountInfo");
		bsnDataMap.get("certType");
		bsnDataMap.get("certNo");
		for(int i=0;i<accountIcoll.size();i++){	
			KeyedCollection kColl =(KeyedCollection) accountIcoll.getElementAt(i);
			String tempAccountNo=(String)kColl.getDataValue("accountNo");
			if(payAccount.equals(tempAccountNo)){
				//取账户信息
				String owner =(String)kColl.getDataValue("owner");
				String right=(String)kColl.getDataValue("right");
				String accountType = (String)kColl.getDataValue("accountType");
				if("0".equals(owner)){
					if("21".equals(accountType)||"41".equals(accountType)||"28".equals(accountType)||"30".equals(accountType)){									
						String right2=right.substring(2,5);
						if("000".equals(right2)){
							return 7;
						}
						if("100".equals(right2)){
							for(int j=0;j<accountIcoll.size();j++){
								KeyedCollection kColl2 =(KeyedCollection) accountIcoll.getElementAt(j);
								String tempRecAccount=(String)kColl2.getDataValue("accountNo");
								String owner2 =(String)kColl2.getDataValue("owner");
								if(tempRecAccount.equals(recAccount)&&"0".equals(owner2)){
									return 0;
								}
							}
							return 1;
						}
						if("110".equals(right2)){
							return 0;
						}
						if("010".equals(right2)){
							for(int j=0;j<accountIcoll.size();j++){
								KeyedCollection kColl2 =(KeyedCollection) accountIcoll.getElementAt(j);
								String tempRecAccount=(String)kColl2.getDataValue("accountNo");
								String owner2 =(String)kColl2.getDataValue("owner");
								if(tempRecAccount.equals(recAccount)&&"0".equals(owner2)){
									return 8;
								}
							}
							return 0;
						}
						//判断收款人是否为已录账户
						List recAccountList=this.queryRecAccount(customerId, payAccount);
						if(recAccountList==null){
							return 2;
						}else{
							int len=recAccountList.size();
							for(int k=0;k<len;k++){
								if(recAccount.equals(recAccountList.get(k))){
									return 0;
								}
							}

						}
						return 2;
					}else{
						return 4;
					}
				}else if("1".equals(owner)||"2".equals(owner)){
					if(isSingleTran&& "2".equals(owner)){
						return 9;
					}
					if("1".equals(right)) return 5;
					return 0;
				}
				break;
			}
		}
		return 6;
	}
	/**
	 * 根据付款账户从iAccountInfo得到付款账户对应的accKoll
	 * @return payKcoll KeyedCollection
	 * @throws GENEException 
	 */
	private KeyedCollection getPayKcoll(String customerId,String payAccount,CacheService service)throws GENEException {
		// Returns the first iAccountInfo entry whose accountNo equals payAccount, or null if none
		// does.
		KeyedCollection payKcoll=null;
		IndexedCollection accountIcoll=(IndexedCollection)service.load(customerId, null).get("iAccountInfo");
		for(int i=0;i<accountIcoll.size();i++){
			KeyedCollection	kColl =(KeyedCollection) accountIcoll.getElementAt(i);
			String tempAccountNo=(String)kColl.getDataValue("accountNo");
			if(payAccount.equals(tempAccountNo)){
				payKcoll=kColl;
				break;
			}
		}
		return payKcoll;		
	}
	/**
	 * 根据付款账户从bsnDataMap的iAccountInfo得到付款账户对应的payKcoll
	 * @return payKcoll KeyedCollection
	 * @throws GENEException 
	 */
	private KeyedCollection getPayKcoll(String customerId,String payAccount,Context context)throws GENEException{
		// Same first-match search as the CacheService overload, reading iAccountInfo from the
		// context's bsnDataMap; execute uses this overload.
		KeyedCollection payKcoll=null;
        Map bsnDataMap = (Map) context.get(
            "bsnDataMap");
		IndexedCollection accountIcoll=(IndexedCollection)bsnDataMap.get("iAccountInfo");
		for(int i=0;i<accountIcoll.size();i++){
			KeyedCollection	kColl =(KeyedCollection) accountIcoll.getElementAt(i);
			String tempAccountNo=(String)kColl.getDataValue("accountNo");
			if(payAccount.equals(tempAccountNo)){
				payKcoll=kColl;
				break;
			}
		}
		return payKcoll;		
	}
	/**
	 * 依据CSTNO、payAccount查询TransferControl中已录的收款人账户
	 * 如果返回null则是没有设置约定转入帐号
	 * @param customerId
	 * @param payAccount
	 * @return
	 * @throws TranFailException
	 */
	public List<String> queryRecAccount(String customerId,String payAccount)throws TranFailException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Result rows are added in the order the query returns them.
		List<String> recAccountList=new ArrayList<String>();
		// Marks that at least one row was read, so an empty result returns null instead of an
		// empty list; callers see null, never an empty list.
		boolean sign=false;
		try{
			try{
				conn = LifeDBAccess.getConnection();
				stmt = conn.prepareStatement(QUERY_RECCOUNT);	
				stmt.setString(1, customerId);
				stmt.setString(2, payAccount);	

				rs = stmt.executeQuery();

				while(rs.next()){
					sign=true;
					String recAccount=rs.getString(1);
					recAccountList.add(recAccount);
				}					
				if(!sign){
					return null;
				}
			}catch(SQLException e){
				Trace.logWarn("LifeAction", "对不起，您没有设置约定转入账号",e);
				// A database error also returns null, so callers cannot tell it apart from having
				// no registered payees.
				return null;
			}finally{
				LifeDBAccess.cleanResources(stmt,rs);
			}
		}catch(TranFailException e){
			Trace.logWarn("LifeAction", " 对不起，您没有设置约定转入账号",e);
			return null;
		}finally{
			LifeDBAccess.releaseConnection(conn);
		}
		return recAccountList;
	}

	public boolean isOtherCurrencyCridCard(String recAccount,Context context){		
		// Reads the customer's session_iCreditCurrencyType from the cache and looks up the
		// currency-code string stored under the first 6 digits of recAccount.
		CacheService service = (CacheService)context.getService("CacheService");
        String customerId = (String) context.get("customerId");

		KeyedCollection kColl =(KeyedCollection)service.load(customerId, null).get("session_iCreditCurrencyType");
		String fix =recAccount.substring(0,6);
		String currencyTypes = (String)kColl.get(fix);
		// Plain substring search: true when "156" appears nowhere in the stored string, false when
		// it appears anywhere in it.
		int index = currencyTypes.indexOf("156");
		if(-1 == index){
			return true;
		}
		return false ;
	}


	/**
	 * 收款帐号规则检查：长度为6~32位的数字
	 * @param recAccount
	 * @return
	 */
	public boolean recAccountIsNum(String recAccount){
		// Length is checked before the pattern, so "12345" fails without any matching; "[0-9]*"
		// with matches() needs every char to be a digit.
		if(recAccount.length()<=32&&recAccount.length()>=6){
			Pattern p= Pattern.compile("[0-9]*");
			Matcher m=p.matcher(recAccount);		
			if(!m.matches()){	
				return false;
			}else{
				return true;
			}		
		}else{
			return false;
		}
	}

	public void setPayAccountField(String payAccountField) {
		this.payAccountField = payAccountField;
	}



	public void setRecAccountField(String recAccountField) {
		this.recAccountField = recAccountField;
	}



	public void setTranTypeField(String tranTypeField) {
		this.tranTypeField = tranTypeField;
	}


	public void setIsSingleTran(String isSingleTran) {
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
		// turns on batch mode.
		this.isSingleTran = Boolean.valueOf(isSingleTran);
	}

	public void setTranAmtField(String tranAmtField) {
		this.tranAmtField = tranAmtField;
	}

	public String getPayRemField() {
		return payRemField;
	}


	public void setPayRemField(String payRemField) {
		this.payRemField = payRemField;
	}


	public String getPostScriptField() {
		return postScriptField;
	}


	public void setPostScriptField(String postScriptField) {
		this.postScriptField = postScriptField;
	}


	public String getRecMobileField() {
		return recMobileField;
	}


	public void setRecMobileField(String recMobileField) {
		this.recMobileField = recMobileField;
	}
	public String getRecAccountNameField() {
		return recAccountNameField;
	}

	public void setRecAccountNameField(String recAccountNameField) {
		this.recAccountNameField = recAccountNameField;
	}

	public String getUnionBankNoField() {
		return unionBankNoField;
	}

	public void setUnionBankNoField(String unionBankNoField) {
		this.unionBankNoField = unionBankNoField;
	}

	public String getNewBusinessTypeField() {
		return newBusinessTypeField;
	}

	public void setNewBusinessTypeField(String newBusinessTypeField) {
		this.newBusinessTypeField = newBusinessTypeField;
	}

	public String getRecAccountOpenBankField() {
		return recAccountOpenBankField;
	}

	public void setRecAccountOpenBankField(String recAccountOpenBankField) {
		this.recAccountOpenBankField = recAccountOpenBankField;
	}

	public void setCurrencyTypeField(String currencyTypeField) {
		this.currencyTypeField = currencyTypeField;
	}

}
