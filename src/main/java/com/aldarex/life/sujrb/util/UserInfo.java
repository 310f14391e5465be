/*
 * Mutable bean with a getter and a setter for each field. The token code turns it into JSON and
 * back with fastjson, which goes through these accessors. Renaming an accessor therefore changes
 * the JSON name, and that field is then not filled from tokens already issued.
 */
package com.aldarex.life.sujrb.util;

/**
 * 登录用户信息, carried in the login token's "user" claim as JSON.
 */
public class UserInfo {
	private String id;
	private String userType;
	private String roleType;
	private String userName;
	private String loginName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
