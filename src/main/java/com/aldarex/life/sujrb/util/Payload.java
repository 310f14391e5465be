package com.aldarex.life.sujrb.util;

import java.util.Date;

/**
 * What a login token carries: its id, the user and the expiry.
 */
public class Payload<T> {
	private String id;
	private T userInfo;
	private Date expiration;

	public void setId(String id) {
		this.id = id;
	}

	public T getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(T userInfo) {
		this.userInfo = userInfo;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}
}
