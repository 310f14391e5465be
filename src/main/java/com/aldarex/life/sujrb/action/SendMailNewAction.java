/*
 * Builds an HTML email from a template filled with a context value, optionally attaches one file,
 * and sends it over authenticated SMTP. Each input is read from the context under a field name set
 * through a setter, so those names must be configured before execute runs. The template is filled
 * before the try block. Address parsing, message assembly and sending run inside it, where any
 * failure is logged and rethrown as TranFailException EBPB0902. The private helpers scan text for
 * ${...} placeholders and substitute context values.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.parser.FileParserUtil;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import sun.misc.BASE64Encoder;

/**
 * 发送HTML邮件,可带附件
 * 
 * 
 */
public class SendMailNewAction extends LifeAction {

	/**
	 * Each of these holds the name of a context data field rather than the value; execute resolves
	 * each one through context.getDataValue.
	 */
	private String smtpHost; //smtp服务器地址
	private String mailFromField;// 发件人地址
	private String filePathField; // 附件文件路径
	private String fileNameField;//附件名称

	private String userNameField;//用户名
	private String passwordField;//密码
	private String subjectField;//邮箱主题
	private String mailToListField; //收件人
	private String[] TOS;//收件人地址列表
	private String contentField;//邮箱内容

	public String execute(Context context) throws GENEException {
		Properties props = new Properties();
		String host = (String) context.getDataValue(smtpHost);
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", "true");
		// getDefaultInstance returns the shared default session, which keeps the properties from
		// its first creation, so the host is also passed explicitly to connect below.
		Session session = Session.getDefaultInstance(props);
		// 调试输出会包含认证信息,不开启
		session.setDebug(false);
		MimeMessage message = new MimeMessage(session);
		
		//邮箱内容
		String mailHtml = ReadHTML.reMailString();
		String content = (String) context.getDataValue(contentField);
		mailHtml = mailHtml.replace("<b>", content);
		mailHtml = mailHtml.replace("szyqjrb1", "<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;");
		mailHtml = mailHtml.replace("szyqjrb2", "<span style='font-size:20px'>");
		mailHtml = mailHtml.replace("szyqjrb3", "</span>");
		try {
			String from = (String) context.getDataValue(mailFromField);
			Address fromAD=new InternetAddress(from, "示例平台");  
			message.setFrom(fromAD);
			//收件人
			String to = (String) context.getDataValue(mailToListField);
			// The recipients come as one comma-separated string, and each piece is parsed by
			// InternetAddress, so one malformed entry or a null list aborts the whole send.
			TOS = to.split(",");
			InternetAddress[] sendTo = new InternetAddress[TOS.length];
			for (int i = 0; i < TOS.length; i++) {
				sendTo[i] = new InternetAddress(TOS[i]);
			}
			message.addRecipients(Message.RecipientType.TO, sendTo);
			//邮箱主题
			String subject = (String) context.getDataValue(subjectField);
			message.setSubject(subject);

			Multipart multipart = new MimeMultipart();
			//邮箱内容
			BodyPart contentPart = new MimeBodyPart();
			contentPart.setContent(mailHtml, "text/html;charset=utf-8");
			multipart.addBodyPart(contentPart);
			//附件文件路径
			String filePath = (String) context.getDataValue(filePathField);
			// A null or empty path skips the attachment; otherwise the file becomes a second part
			// after the HTML body, and FileDataSource takes its content type from the file name.
			if (filePath != null && !filePath.isEmpty()) {
				BodyPart messageBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource(filePath);
				messageBodyPart.setDataHandler(new DataHandler(source));

				BASE64Encoder enc = new BASE64Encoder();
				String fileName = (String) context.getDataValue(fileNameField);
				fileName = (fileName == null) ? "" : fileName;
				// The name is written as an RFC 2047 encoded word, its GBK bytes Base64-encoded
				// inside =?GBK?B?...?=, so non-ASCII names survive in the header; a missing name
				// is encoded as the empty string.
				messageBodyPart.setFileName("=?GBK?B?" + enc.encode(fileName.getBytes("GBK")) + "?=");

				multipart.addBodyPart(messageBodyPart);
			}
			message.setContent(multipart);
			message.saveChanges();
			Transport transport = session.getTransport("smtp");
			String userName = (String) context.getDataValue(userNameField);
			String password = (String) context.getDataValue(passwordField);
			// The inner try makes close run even when connect or sendMessage throws, and that
			// exception still reaches the outer catch; getAllRecipients here returns the TO list
			// added above.
			try {
				transport.connect(host, userName, password);
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Trace.logError("LifeAction","EBPB0902::发送邮件失败", e);
			throw new TranFailException("EBPB0902","发送邮件失败",false);
		}
		return "0";
		
	}

	
/**
 * 检查变量并处理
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

			// indexOf from lastTagPos finds the occurrence searchTag just returned, so the text
			// since the previous tag is copied unchanged.
			subContent.append(logStr.substring(lastTagPos, logStr.indexOf(tag, lastTagPos)));

			if (fieldStr.indexOf("|") >= 0) {
				// 包含格式化的数据

				fieldName = fieldStr.split("\\|")[0];
				try {
					fieldValue = (String) context.getDataValue(fieldName);
				} catch (GENEException gene) {
				}

				String format = fieldStr.split("\\|")[1];
				format = ((format == null) || (format.length() == 0)) ? null : format;

				subContent.append(FileParserUtil.transformFormat(fieldValue, format));
			} else {
				// 不需要格式
				fieldName = fieldStr;
				try {
					subContent.append((String) context.getDataValue(fieldName));
				} catch (GENEException gene) {
				}
			}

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
	private static String searchTag(String str, int index, String startWith, String endWith) {
		int index1 = str.indexOf(startWith, index);
		if (index1 == -1) {
			// 没有标记
			return "NOTAG";
		}
		int index2 = str.indexOf(endWith, index);
		if (index2 == -1) {
			// 不完整的标记
			return "NOTAG";
		}

		if (index2 == index1 + 2) {
			// 中间没有内容的空标记
			return "";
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

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getMailFromField() {
		return mailFromField;
	}

	public void setMailFromField(String mailFromField) {
		this.mailFromField = mailFromField;
	}

	public String getFilePathField() {
		return filePathField;
	}

	public void setFilePathField(String filePathField) {
		this.filePathField = filePathField;
	}

	public String getFileNameField() {
		return fileNameField;
	}

	public void setFileNameField(String fileNameField) {
		this.fileNameField = fileNameField;
	}

	public String getUserNameField() {
		return userNameField;
	}

	public void setUserNameField(String userNameField) {
		this.userNameField = userNameField;
	}

	public String getPasswordField() {
		return passwordField;
	}

	public void setPasswordField(String passwordField) {
		this.passwordField = passwordField;
	}

	public String getSubjectField() {
		return subjectField;
	}

	public void setSubjectField(String subjectField) {
		this.subjectField = subjectField;
	}




	public String getMailToListField() {
		return mailToListField;
	}


	public void setMailToListField(String mailToListField) {
		this.mailToListField = mailToListField;
	}

	public String getContentField() {
		return contentField;
	}

	public void setContentField(String contentField) {
		this.contentField = contentField;
	}

}
