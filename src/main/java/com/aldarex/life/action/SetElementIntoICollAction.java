/*
 * Copies values from context fields into rows of an indexed collection held in the context, either
 * appending a new row or updating existing ones. execute splits the load and save name lists with
 * the same delimiter and pairs them by position, so the value of the i-th load field goes into the
 * i-th save field of the row. The context value named by popIndexField both selects the row to
 * update and receives an index afterwards, so repeated calls can walk or extend the collection.
 * fmtDelimField is rewritten on the first call and keeps that form for later calls.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

public class SetElementIntoICollAction  extends LifeAction {
	private String iCollNameField;				/* ji dai shu ju ming */
	private String fmtDelimField;				/* fen ge dai hao */
	private String loadDataNameFmtField;		/* quan ju bian liang ming */
	private String saveDataNameFmtField;		/* set entry collection name fmt */
	private String popIndexField;
	/**
	 * When true, execute appends a new row; when false, it updates existing rows, all of them or
	 * one, depending on updateAllFlag.
	 */
	private boolean pushOrUpdateFlag;			/* tiaojian */
	private boolean updateAllFlag;
	
	@SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
		try{
			// String.split treats the delimiter as a regular expression, so a blank value or "|"
			// becomes an escaped pipe and "." becomes an escaped dot; any other value is used as a
			// regex exactly as configured.
			if ( fmtDelimField == null || "".equals(fmtDelimField.trim()) || "|".equals(fmtDelimField.trim()) ) {
			    fmtDelimField = "\\|";
			}
			if (".".equals(fmtDelimField.trim())) {
				fmtDelimField = "\\.";
			}
			if ( iCollNameField == null || loadDataNameFmtField == null ||
				 saveDataNameFmtField == null || "".equals(loadDataNameFmtField.trim()) || 
				 "".equals(saveDataNameFmtField.trim()) ||
				 (popIndexField == null) || "".equals(popIndexField.trim()) ) {
				throw new TranFailException("EBLN0000", "输入参数配置错误");
			}
			String[] loadDateNameArray = loadDataNameFmtField.split(fmtDelimField);
			String[] saveDateNameArray = saveDataNameFmtField.split(fmtDelimField);
			// Names pair by position: load "a|b" with save "x|y" puts the value of a into x and
			// the value of b into y, so unequal counts are rejected.
			if ( loadDateNameArray.length != saveDateNameArray.length ) {
				throw new TranFailException("EBLN0000", "输入参数配置错误");
			}
			int idx = 0;
			try {
				idx = Integer.parseInt((String)context.getDataValue(popIndexField));
			} catch ( NumberFormatException nfe ) {
				idx = 0;
			}
			IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollNameField);
			if ( pushOrUpdateFlag ) {
				// The new row is a clone of the collection's element template, so it starts with
				// the template's fields before the copied values are set on it.
				KeyedCollection kCollClone = (KeyedCollection)iColl.getDataElement().clone();
				for (int i = 0; i < loadDateNameArray.length; i++) {
					kCollClone.setDataValue(saveDateNameArray[i], context.getDataValue(loadDateNameArray[i]));
				}
				iColl.add(kCollClone);
				// Example: with three rows before the add, size becomes 4 and the index field gets
				// "3", the index of the new row.
				context.setDataValue(popIndexField, String.valueOf(iColl.size() - 1));
				return "0";
			} else {
				KeyedCollection kColl;
				// Every row receives the same values; the parsed index is not used and the index
				// field is left unchanged.
				if ( updateAllFlag ) {
					for (int i = 0; i < iColl.size(); i++) {
						kColl = (KeyedCollection)iColl.getElementAt(i);
						for (int j = 0; j < loadDateNameArray.length; j++) {
							kColl.setDataValue(saveDateNameArray[j], context.getDataValue(loadDateNameArray[j]));
						}
					}
					return "0";
				} else {
					kColl = (KeyedCollection)iColl.getElementAt(idx);
					for (int i = 0; i < loadDateNameArray.length; i++) {
						kColl.setDataValue(saveDateNameArray[i], context.getDataValue(loadDateNameArray[i]));
					}
					// After updating row 2 the field holds "3", so the next call updates the
					// following row.
					context.setDataValue(popIndexField, String.valueOf(idx + 1)); /* jiang ji dai shu ju qushui jishu jia yi yi wei */
					return "0";
				}				
			}
		}catch( GENEException empe ){
			Trace.logError("LifeAction",empe.getMessage(),empe);
		    throw empe;
		}
	}

	public String getICollNameField() {
		return iCollNameField;
	}

	public void setICollNameField(String string) {
		iCollNameField = string;
	}

	public String getFmtDelimField() {
		return fmtDelimField;
	}

	public void setFmtDelimField(String string) {
		fmtDelimField = string;
	}

	public String getLoadDataNameFmtField() {
		return loadDataNameFmtField;
	}

	public void setLoadDataNameFmtField(String string) {
		loadDataNameFmtField = string;
	}

	public String getSaveDataNameFmtField() {
		return saveDataNameFmtField;
	}

	public void setSaveDataNameFmtField(String string) {
		saveDataNameFmtField = string;
	}

	public String getPopIndexField() {
		return popIndexField;
	}

	public void setPopIndexField(String string) {
		popIndexField = string;
	}

	public boolean isPushOrUpdateFlag() {
		return pushOrUpdateFlag;
	}

	public void setPushOrUpdateFlag(boolean b) {
		pushOrUpdateFlag = b;
	}
	
	public boolean isUpdateAllFlag() {
		return updateAllFlag;
	}

	public void setUpdateAllFlag(boolean updateAllFlag) {
		this.updateAllFlag = updateAllFlag;
	}

}
