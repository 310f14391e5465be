/*
 * Groups the debit-card rows returned by the host into one view record per account number, each
 * holding a list of its sub-accounts, and writes them into the view list named by iViewAcc.
 * execute reads the host rows named by iHostAcc and the alias rows from the parent context's
 * iAccountInfo. prepareView then walks the host rows in order. The first row for an account fills
 * a new record through putViewAccount with its main fields and alias. Each later row for that
 * account only adds one more sub-account entry to that record.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/** 
 * 将主机返回的借记卡信息与数据服务器的账户别名进行合并。
 * 将每个借记卡账号下的结算户、各币种信息放入subAccountInfo数据域中
 */
public class FormatHostAccountInfoAction extends LifeAction {
	private String iViewAcc;
	private String iHostAcc;
	public final static String NULL_RETURN_VALUE = "-1";
	
	public String execute(Context context) throws GENEException {
		Context parent = context.getParent();
		IndexedCollection accountIcoll = (IndexedCollection)parent.getDataElement("iAccountInfo");//账户别名数据。
		IndexedCollection hostAccountIcoll = (IndexedCollection)context.getDataElement(iHostAcc);//主机返回的借记卡信息
		IndexedCollection viewAccountIcoll = (IndexedCollection)context.getDataElement(iViewAcc);//放入贷款业务域的客户借记卡信息
		return prepareView(hostAccountIcoll, viewAccountIcoll, accountIcoll);
	}
	
	/**
	 * 假定主机返回的数据是以式样看打包的，
	 * 即同一账号汇总数据所携的结算户、子户数据是先后排列的，凡是遇到
	 * 不同的主账号，即将数据分行显示。这里有一风险，即如果不同的
	 * 主账号返回的结算户是相同的，而从帐户却是不同的。暂接受该
	 * 风险。同样，也有可能在同样的主账号下返回不同的结算户，
	 * 这同样是一个风险，但暂接受该种风险，不对这二个风险进行进一步处理。
	 * @param hostAccountIcoll
	 * @param viewAccountIcoll
	 * @throws GENEException
	 */
	public String prepareView(IndexedCollection hostAccountIcoll,
			                  IndexedCollection viewAccountIcoll,
			                  IndexedCollection accountIcoll)
	throws GENEException {
		// The view list is emptied first, so it ends up holding only what this call builds. If
		// nothing is built, a TranFailException is raised.
		viewAccountIcoll.removeAll();
		try {
			for(int i = 0; i < hostAccountIcoll.size(); i++) {
				KeyedCollection hostKColl = (KeyedCollection)hostAccountIcoll.getElementAt(i);
				// One scratch element is fetched per host row but filled only when the account is
				// new. A clone of it, not the element itself, goes into the list.
				KeyedCollection viewKColl = (KeyedCollection)viewAccountIcoll.getDataElement();

				if(viewAccountIcoll.size() > 0) {					
					boolean existFlag = false;//该主机返回的账号是否存在于viewAccountIcoll有效集合中
					String accountNo = (String)hostKColl.getDataValue("accountNo");
					// The search covers every record built so far, so a repeated account joins its
					// record even when rows for other accounts come between.
					for(int j = 0; j < viewAccountIcoll.size(); j++) {//查找已存在的相同账号
						KeyedCollection viewKColl1 = (KeyedCollection)viewAccountIcoll.getElementAt(j);
						if(accountNo.equals(viewKColl1.getDataValue("accountNo"))) {
							putViewAccount(viewKColl1, hostKColl, false, accountIcoll);//若存在，则修改存在的键值对象（存在同一账户的不同结算户或同一结算户的不同币种信息）
							existFlag = true;
							break;
						}
					}
					if(!existFlag) {
						putViewAccount(viewKColl, hostKColl, true, accountIcoll);//将新账户信息存入viewKColl
						viewAccountIcoll.addDataElement((KeyedCollection)viewKColl.clone());
					}
				} else {
					// With nothing built yet there is nothing to search, so the first host row
					// always starts a new record.
					putViewAccount(viewKColl, hostKColl, true, accountIcoll);
					viewAccountIcoll.addDataElement((KeyedCollection)viewKColl.clone());
				}
			}
			if(viewAccountIcoll.size() == 0 ) {
				Trace.logWarning("LifeAction", "主机返回的账号列表为空");
				throw new TranFailException("主机返回的账号列表为空", false);
			}
			return "0";
		} catch(GENEException e) {
			// A GENEException raised while building is logged here and rethrown unchanged.
			Trace.logError("LifeAction", "格式化主机返回的账户信息异常", e);
			throw e;
		}
	}
	
	/**
	 * 将主机返回的一借记卡结算户或币种放入贷款业务借记卡数据结构中
	 * 包括一个或多个结算户，每个结算户包括一个或多个币种信息。
	 * @param viewKColl
	 * @param hostKColl
	 * @param mainFlag true：将主机返回的新借记卡主信息和结算户信息放入直接借记卡数据域中
	 *                      false：仅仅将新账户的结算户和币种信息放入直接借记卡数据域中
	 * @throws GENEException
	 */
	public void putViewAccount(KeyedCollection viewKColl, KeyedCollection hostKColl, 
			                   boolean mainFlag, IndexedCollection accountIcoll)
	throws GENEException {
		//subAccountKColl为结算户的数据域，一个结算户由一个该对象构成
		IndexedCollection subAccountIColl = (IndexedCollection)viewKColl.getDataElement("iSubAccountInfo");
		
		//若传入的要设置新账号的主信息（标识方式为mainFlag），则将新账户的非具体结算户信息放入该账户的域中。
		if(mainFlag) {
			// For a new account the main fields are copied and the element's sub-account list is
			// cleared. This keeps entries already in that list from being carried into the new
			// account.
			String accoutNo = (String)hostKColl.getDataValue("accountNo");
			
			viewKColl.setDataValue("accountNo", accoutNo);
			viewKColl.setDataValue("accountName", hostKColl.getDataValue("accountName"));
			viewKColl.setDataValue("accountType", hostKColl.getDataValue("accountType"));
			viewKColl.setDataValue("alipayState", hostKColl.getDataValue("alipayState"));
			viewKColl.setDataValue("ebankSignFlag", hostKColl.getDataValue("ebankSignFlag"));
			viewKColl.setDataValue("accountAlias", fetchAlias(accoutNo, accountIcoll));
			//初始化该账户的结算户数据为新数据
			subAccountIColl.removeAll();
		}
		
		// Every call, whether the account is new or not, adds exactly one sub-account entry from
		// this host row. The host's productNote is stored as depositType.
		KeyedCollection subAccountKColl = (KeyedCollection)subAccountIColl.getDataElement();
		subAccountKColl.setDataValue("subAccountNo", hostKColl.getDataValue("subAccountNo"));
		subAccountKColl.setDataValue("cashFlag", hostKColl.getDataValue("cashFlag"));
		subAccountKColl.setDataValue("openNode", hostKColl.getDataValue("openNode"));
		subAccountKColl.setDataValue("currencyType", hostKColl.getDataValue("currencyType"));
		subAccountKColl.setDataValue("savingPeriod", hostKColl.getDataValue("savingPeriod"));
		subAccountKColl.setDataValue("interestEndDate", hostKColl.getDataValue("interestEndDate"));
		subAccountKColl.setDataValue("interestRate", hostKColl.getDataValue("interestRate"));
		subAccountKColl.setDataValue("balance", hostKColl.getDataValue("balance"));
		subAccountKColl.setDataValue("balanceAvailable", hostKColl.getDataValue("balanceAvailable"));
		subAccountKColl.setDataValue("state", hostKColl.getDataValue("state"));
		//增加包括贷款标志在内的信息，另外增加结算户币种信息
		subAccountKColl.setDataValue("depositType", hostKColl.getDataValue("productNote"));
		//将主机传过来的结算户和币种信息置入查询域中。
		subAccountIColl.addDataElement((KeyedCollection)subAccountKColl.clone());
	}
	
	
	//由账号从账户别名数据中获取别名
	public String fetchAlias(String accountNo, IndexedCollection accountIcoll)
		throws GENEException{
		String accAlias="";
		// The scan does not stop at a match, so with duplicate account numbers the last alias
		// wins. An account with no alias row gets an empty string.
		for(int i = 0; i < accountIcoll.size(); i++) {
		  KeyedCollection accountKcoll = (KeyedCollection)accountIcoll.getElementAt(i);
		  if(accountNo.equals(accountKcoll.getDataValue("accountNo"))){
			accAlias = (String)accountKcoll.getDataValue("accountAlias");
		  }
		}		  
		return accAlias;		                      
	}

	public String getIViewAcc() {
		return iViewAcc;
	}

	public void setIViewAcc(String viewAcc) {
		iViewAcc = viewAcc;
	}

	public String getIHostAcc() {
		return iHostAcc;
	}

	public void setIHostAcc(String hostAcc) {
		iHostAcc = hostAcc;
	}
}
