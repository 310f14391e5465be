/*
 * Keeps process-wide loaf settings in static fields with defaults, which initLoafConfig overwrites
 * from a configuration map; keys missing from the map leave the current value.
 */
package com.aldarex.life.loaf;

import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.util.Map;

/**
 * 描述：loaf基类</p>
 */

public class LoafConfig {

	/**
	 * 数据库产商 "DB2":DB2，"ORACLE":ORACLE
	 */
	public static String DB_TYPE = LoafConstants.DB_TYPE_ORACLE;

	/**
	 * 比较文件产生路径
	 */
	public static String COMPARE_FILE_PATH = "";

	/**
	 * 变更值展示模板
	 */
	public static String CHANGE_TIP_TEMPLATE = "<span class='changedInfo' title='修改前数据为：$originalValue'>$newValue</span>";

	/**
	 * 私有化构造函数
	 */
	private LoafConfig() {

	}

	/**
	 * 初始化配置信息
	 * 
	 * @param configInfos
	 *            配置信息
	 */
	public static void initLoafConfig(Map configInfos) throws TranFailException {
		// 配置初始化
		String dbType;
		if ((dbType = (String) configInfos
				.get(LoafConstants.DB_TYPE_NAME)) != null) {
			DB_TYPE = dbType;
		}

		String compareFilePathName;
		if ((compareFilePathName = (String) configInfos.get(LoafConstants.COMPARE_FILE_PATH_NAME)) != null) {
			// The path is made to end in a separator and then gets compare/ under it; e.g.
			// "/data/loaf" becomes "/data/loaf/compare/" where File.separator is "/".
			if (!(compareFilePathName.endsWith("/") || compareFilePathName.endsWith("\\"))) {
				compareFilePathName += File.separator;
			}
			COMPARE_FILE_PATH = compareFilePathName + "compare" + File.separator;
		}

		String loafConfigFileName;
		if ((loafConfigFileName = (String) configInfos.get(LoafConstants.LOAF_CONIFG_FILE_NAME)) != null) {
			// 初始化表映射关系
			DataMappingProvider.initTableConfig(loafConfigFileName);
		}
		
		String changeTipTemplate;
		// An empty template is ignored, while the other settings accept any non-null value.
		if ((changeTipTemplate = (String) configInfos.get(LoafConstants.CHANGE_TIP_TEMPLATE)) != null && changeTipTemplate.length() > 0) {
			CHANGE_TIP_TEMPLATE = changeTipTemplate;
		}
	}

}
