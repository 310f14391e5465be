package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;

import java.util.List;

/**
 * 通用写文件接口，各类型的文件生成类都要实现该接口
 */
public interface CommonDownloadFileParserInterface {

	/**
	 * 根据传入的参数写文件
	 * @param titleList
	 * 表头栏目
	 * @param recordList
	 * 记录
	 * @param fieldList
	 * 字段名称
	 * @param typeList
	 * 字段类型
	 * @param last
	 * 附加信息
	 * @param fileName
	 * 文件名称
	 * @param encoding
	 * 指定字符集
	 * @throws TranFailException
	 * 执行异常
	 */
	
	public byte [] writeToFile(List titleList, List recordList,
			List fieldList, List typeList, List last,String fileName, String encoding)
			throws TranFailException;
}
