/*
 * Sends an SMS by resolving the phone number from the context, expanding the configured content
 * template with context values, and drawing a flow number from a database sequence. The three
 * values are put into the context under fixed keys before HttpCommAction.execute is called, which
 * performs the send. Any exception on this path, including one thrown by the superclass, becomes
 * TranFailException EBPB0902.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.HttpCommAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.parser.FileParserUtil;

public class SendShortMsgAction extends HttpCommAction {

	// 短信数据

	// 【变量】:短信手机号
	private String smsPhoneNoField;
	// 【规则】:短信内容格式化：内容中已经加了${}加[]只是为了说明，例如${accNo}这个变量表示里面包含了一个变量accNo的值。
	private String smsContentFormat;


	/**
	 * 发送短信交易执行方法
	 */
	@Override
	public String execute(Context context) throws TranFailException {
		
		try {
			// 短信接收的手机号
			String smsPhoneNo = (String) context.getDataValue(smsPhoneNoField);
			
			// 短信内容
			String smsContent = variableAnalyzer(context, smsContentFormat);
			
			// 流水号，以PB+序列号方式生成
			String smsFlowNo = "PB" + LifeDBAccess.getSequenceNo("PB_SMS_FLOW_NO");
			
			// ------------------------以下三个方法为了配合通讯模板准备的-----------------------------------------------------
			
			//  下级发送短信的Host层需要一个Context内容，这里是为了给下级准备的DynamicContext提供查询变量的标识
			//  smsPhoneNo = ${smsPhoneNo}   smsContent = ${smsContent}   smsFlowNo ${smsFlowNo}  这三个是PB约定的位置
			context.put("smsPhoneNo", smsPhoneNo);
			context.put("smsContent", smsContent);
			context.put("smsFlowNo", smsFlowNo);
			
			return super.execute(context);
		} catch (Exception ex) {

			Trace.logError("LifeAction","EBPB0902::发送手机短信失败", ex);
			throw new TranFailException("EBPB0902","发送手机短信失败",false);
		}
		
	}

	// ---------------------------------------------其他方法---------------------------------------------------------------------
	
	/**
	 * 检查变量并处理
	 * 
	 * @param logStr
	 * @return
	 */
	private static String variableAnalyzer(Context context, String logStr) {
		int lastTagPos = 0;

		String fieldValue = "";
		String fieldName;
		StringBuffer subContent = new StringBuffer();

		String tag = searchTag(logStr, 0, "${", "}");

		while (!tag.equals("NOTAG")) {
			String fieldStr = trimTag(tag, "${", "}");

			// indexOf from lastTagPos finds the occurrence searchTag just returned, so the literal
			// text before it is copied unchanged.
			subContent.append(logStr.substring(lastTagPos, logStr
					.indexOf(tag, lastTagPos)));

			if (fieldStr.indexOf("|") >= 0) {
				// 包含格式化的数据

				fieldName = fieldStr.split("\\|")[0];
				try {
					fieldValue = (String) context.getDataValue(fieldName);
				} catch (GENEException gene) {
					fieldValue = "";
				}

				String format = fieldStr.split("\\|")[1];
				format = ((format == null) || (format.length() == 0)) ? null
						: format;

				subContent
						.append(FileParserUtil.transformFormat(fieldValue,
								format));
			} else {
				// 不需要格式
				fieldName = fieldStr;
				try {
					subContent.append((String) context
							.getDataValue(fieldName));
				} catch (GENEException gene) {
				}
			}

			// Scanning resumes in the template just after this tag; inserted values go only to the
			// output, so they are never scanned for tags.
			lastTagPos = logStr.indexOf(tag, lastTagPos) + tag.length();

			tag = searchTag(logStr, lastTagPos, "${", "}");
		}

		// 加上最后一段
		subContent.append(logStr.substring(lastTagPos, logStr.length()));

		return subContent.toString();
	}

	/**
	 * 搜索标记
	 * 
	 * @param index
	 *            开始压标
	 * @param startWith
	 *            起始标记字符
	 * @param endWith
	 *            结束标记字符
	 * @return
	 */
	private static String searchTag(String str, int index, String startWith,
			String endWith) {
		int index1 = str.indexOf(startWith, index);
		if (index1 == -1) {
			// 没有标记
			return "NOTAG";
		}
		int index2 = str.indexOf(endWith, index1);
		if (index2 == -1) {
			// 不完整的标记
			return "NOTAG";
		}

		if (index2 == index1 + 2) {
			// 中间没有内容的空标记
			return startWith + endWith;
		}

		return str.substring(index1, index2 + endWith.length());
	}

	/**
	 * 去除标签内容提取
	 * 
	 * @param tag
	 * @param startWith
	 * @param endWith
	 * @return
	 */
	private static String trimTag(String tag, String startWith, String endWith) {
		int index1 = tag.indexOf(startWith);
		int index2 = tag.indexOf(endWith);

		return tag.substring(index1 + startWith.length(), index2).trim();
	}
	
	// ---------------------------------------------set get 方法---------------------------------------------------------------------
	
	public String getSmsPhoneNoField() {
		return smsPhoneNoField;
	}

	public void setSmsPhoneNoField(String smsPhoneNoField) {
		this.smsPhoneNoField = smsPhoneNoField;
	}

	public String getSmsContentFormat() {
		return smsContentFormat;
	}

	public void setSmsContentFormat(String smsContentFormat) {
		this.smsContentFormat = smsContentFormat;
		
	}
}
