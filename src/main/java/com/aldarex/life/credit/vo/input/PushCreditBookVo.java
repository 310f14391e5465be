/*
 * Carries the authorisation-file upload request and builds itself from a Context whose data
 * element is a KeyedCollection, handing each key and value to ReflectUtil.setMethod.
 */
package com.aldarex.life.credit.vo.input;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.credit.util.ReflectUtil;

import java.util.Iterator;

/**
 * 征信授权书上传请求: the authorisation file's path, its type and its Base64 content.
 */
public class PushCreditBookVo extends InBaseVo {
	/** 授权书本地路径 */
	private String filePath;
	/** 文件后缀 */
	private String fileType;
	/** 授权书内容(Base64) */
	private String authFilePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getAuthFilePath() {
		return authFilePath;
	}

	public void setAuthFilePath(String authFilePath) {
		this.authFilePath = authFilePath;
	}

	/**
	 * 将context对象里面的数据，转移到 实体类的对象中
	 */
	public PushCreditBookVo contextToInBaseVo(Context context) {
		KeyedCollection keyedCollection = (KeyedCollection) context.getDataElement();
		// A new object is filled and returned; the object the method is called on is left
		// untouched.
		PushCreditBookVo vo = new PushCreditBookVo();
		try {
			Iterator<String> it = keyedCollection.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = "";
				try {
					// A null value passes the cast and stays null; only a value that is not a
					// String is replaced by the empty string.
					value = (String) keyedCollection.get(key);
				} catch (ClassCastException castExceptioin) {
					// 非字符串的值按空串处理
				}
				ReflectUtil.setMethod(vo, key, value);
			}
		} catch (Exception e) {
			// Any failure inside the loop stops the copying; keys not yet reached stay unset, and
			// the partly filled object is still returned.
			e.printStackTrace();
		}
		return vo;
	}
}
