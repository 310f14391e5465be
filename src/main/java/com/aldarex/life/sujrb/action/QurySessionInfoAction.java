/*
 * Copies context values from one set of keys to another, pairing the comma-separated keys in
 * sessionField with those in sessionSaveField by position; both setters must be called before
 * execute.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.util.StringTokenizer;

public class QurySessionInfoAction extends LifeAction {

    /* 输入Context中的session属性key */
    private String sessionField;

    /* 输入Session保存到Context中占位Key */
    private String sessionSaveField;

	@Override
	public String execute(Context context) throws GENEException {
		StringTokenizer sessionFieldTokenizer = new StringTokenizer(this.sessionField, ",");
		StringTokenizer saveFieldTokenizer = new StringTokenizer(this.sessionSaveField, ",");
		// Stops at the shorter list: with "a,b,c" and "x,y", a goes to x and b goes to y, and c is
		// ignored.
		while (sessionFieldTokenizer.hasMoreTokens()) {
			if (!saveFieldTokenizer.hasMoreTokens()) {
				break;
			}
			try {
				// Both tokens are taken before any lookup, so a pair that fails is skipped without
				// shifting later pairs; tokens are not trimmed, so a space after a comma becomes
				// part of the key.
				String reqKey = (String)sessionFieldTokenizer.nextElement();
				String targetKey = (String)saveFieldTokenizer.nextElement();
				String value = (String)context.getDataValue(reqKey);
				context.setDataValue(targetKey, value);
			} catch (Exception ex) {
				continue;
			}
		}
		
		return "0";
	}
	
	/**
	 * @return the sessionField
	 */
	public String getSessionField() {
		return sessionField;
	}

	/**
	 * @param sessionField the sessionField to set
	 */
	public void setSessionField(String sessionField) {
		this.sessionField = sessionField;
	}

	/**
	 * @return the sessionSaveField
	 */
	public String getSessionSaveField() {
		return sessionSaveField;
	}

	/**
	 * @param sessionSaveField the sessionSaveField to set
	 */
	public void setSessionSaveField(String sessionSaveField) {
		this.sessionSaveField = sessionSaveField;
	}

}
