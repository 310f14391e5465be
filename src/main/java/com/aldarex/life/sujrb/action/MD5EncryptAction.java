/*
 * Computes digests from context fields named in three comma-separated lists and writes each result
 * to a named output field. The i-th entries of userName, password and passwordNew form one triple:
 * the user name field, the password field and the output field. Md5SecurityModule.digest combines
 * the two input values, and any failure becomes TranFailException PBPUB004.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.softEncode.Md5SecurityModule;

import java.util.StringTokenizer;

import org.apache.axis.utils.StringUtils;

/**
 * <p>Description: MD5加密</p>
 * 
 */
public class MD5EncryptAction extends LifeAction{

	/**
	 * These three fields hold comma-separated context field names, not the values themselves.
	 */
	private String userName;
	private String password;
	private String passwordNew;


	/**
	* 业务处理方法的实现
	*/
	public String execute(Context context) throws GENEException {
		//检验程序
		if(StringUtils.isEmpty(userName) 
				|| StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(passwordNew))
			throw new TranFailException("PBPUB002", "MD5加密必输域为空");
		
		StringTokenizer userNameSt = new StringTokenizer(userName,",");
		StringTokenizer passwordSt = new StringTokenizer(password,",");
		StringTokenizer passwordNewSt = new StringTokenizer(passwordNew,",");
		// Pairing stops at the shortest list, e.g. "u1,u2" with "p1" processes only the first
		// triple.
		while(userNameSt.hasMoreTokens() && passwordSt.hasMoreTokens() && passwordNewSt.hasMoreTokens()){
			String userNameField = (String)userNameSt.nextElement();
			String passwordField = (String)passwordSt.nextElement();
			String passwordNewField = (String)passwordNewSt.nextElement();
			String userNameTemp = (String) context.getDataValue(userNameField);
			String passwordTemp = (String) context.getDataValue(passwordField);
			if(StringUtils.isEmpty(userNameTemp) || StringUtils.isEmpty(passwordTemp)){
			}
			
			// This local shadows the field, which keeps its list of output field names.
			String passwordNew = "";
			try {
				passwordNew = Md5SecurityModule.digest(userNameTemp, passwordTemp);
			} catch (Exception e) {
				throw new TranFailException("PBPUB004", "MD5加密失败");
			}
			// Writes the digest into the field named by the current passwordNew token.
			context.setDataValue(passwordNewField, passwordNew);
		}
		
		return "0";
	}

	/*
	 * 各个变量的赋值方法
	 */
	public void setUserName(String userName) {
		this.userName = userName;	
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPasswordNew(String passwordNew) {
		this.passwordNew = passwordNew;
	}

}
