/*
 * Sends a transaction message to a bank gateway over HTTP and unpacks the reply into the context,
 * or, when the readLocalFile bank setting is "true", formats the request and then unpacks a canned
 * reply read from a text file instead. On the live path, execute builds a header with prepareData,
 * embeds it in the formatted request, and adds a fixed-width length prefix. It then calls
 * sendAndWait, checks the reply's length and gateway flag, and unformats the body. Finally
 * dealResult turns a non-zero host return code into a TranFailException. Every failure is logged
 * and stored in the context under "GENEException" before it propagates. All request and reply
 * logging goes through print, which masks configured password fields first.
 */
package com.aldarex.life.action;

import com.aldarex.gene.comm.http.HttpResource;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.format.GENEFormatException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.HttpCommunicationException;
import com.aldarex.life.exception.TranFailException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis.utils.StringUtils;

public class HttpCommActionNew extends LifeAction{
	
	public static final boolean MASK_PASSWORD = true;
	public static final String MASK_BEGIN_TAG = "<password>";
	public static final String MASK_END_TAG = "</password>";
	public static final String MASK_CONTENT = "<password>****</password>";
	
	/**
	 * Timeout in milliseconds (60 seconds) passed to sendAndWait.
	 */
	private static final int DEFAULT_TIMEOUT = 60 * 1000;
	
	/**
	 * Width of the zero-padded decimal length prefix: it is written in front of each request and
	 * read back from the start of each reply.
	 */
	private static final int REQUEST_LENGTH= 8;
	
	private static final String ERROR_CODE_PACK = "EBLN0010";
	private static final String ERROR_CODE_POOL = "EBLN0011";
	private static final String ERROR_CODE_LOSEDATA = "EBLN0012";
	private static final String ERROR_CODE_TIMEOUT = "EBLN0013";
	private static final String ERROR_CODE_UNPACK = "EBLN0014";
	private static final String ERROR_CODE_GATEWAY = "EBLN0015";

	/**
	 * Host code: prepareData writes it to head_bsncode, and readLocalFile uses it as the file name
	 * of the canned reply.
	 */
	private String hostCode;
	private String sendFormatName;
	private String receiveFormatName;
	/**
	 * When set, the raw reply body is stored under this data name instead of being unformatted
	 * with receiveFormatName.
	 */
	private String recMsgDataName;
	
	/**
	 * 交易结果代码
	 */
	public static final String FIELD_HOST_RETURN_CODE = "hostReturnCode";
	public static final String FIELD_HOST_ERROR_MESSAGE = "hostErrorMessage";
	
	/**
	 * 执行行为
	 */
	public String execute(Context context) throws GENEException {
		String readLocalFile = LifeStandard.getBankSettingsValue("readLocalFile");
		if("true".equals(readLocalFile)){
			return localMeg(context);
		}else{
			try{
				/**
				 * 发送网关，选择返回路由
				 * 
				 */
				
				String bankId  = "";
				// An empty bank id falls back to the default gateway id, and the gateway resource
				// name is then looked up from that id.
				if(StringUtils.isEmpty(bankId)){
					//默认transaction 里面的gw address
					bankId="070000";
				}
				String httpResource = LifePlatManager.getBankGateway(bankId);
				HttpResource service = (HttpResource)context.getService(httpResource);
				if(service==null){
					throw new TranFailException(ERROR_CODE_POOL,"无法获取通讯服务");
				}
				System.out.println("=================================================="+service.getId());
				
				
				String head = null;			
				/* 准备报头 */	    	
				try {
					head = prepareData(context);				 
				} catch (GENEException e) {
					throw new TranFailException(ERROR_CODE_PACK,"准备报头数据出错",e);
				}
				/* 打包发送信息 */
				FormatElement formatElement = context.getFormat(sendFormatName);
				if(formatElement == null){
					throw new TranFailException(ERROR_CODE_PACK,"发送报文格式未定义");
				}
				String sendMessage = null;				
				try {				
					sendMessage = (String)formatElement.format(context);
				} catch (GENEFormatException e) {
					throw new TranFailException(ERROR_CODE_PACK,"发送报文格式化失败",e);
				}		
				if(sendMessage == null){
					sendMessage = "";
				}
				String tempHSendMessage = "";
				String tempBSendMessage = sendMessage;
				// The header from PUBSendFormat starts with an XML declaration. When the request
				// has a <root> element, the text up to and including "?>" is cut off the header,
				// and the header is spliced in just after <root>. For example,
				// "<?xml?><root><a/></root>" becomes "<?xml?><root>" + header + "<a/></root>".
				// Without <root>, the whole header goes in front of the request.
				if(sendMessage.indexOf("<root>")!=-1){
					tempHSendMessage=sendMessage.substring(0, sendMessage.indexOf("<root>")+6);
					tempBSendMessage=sendMessage.substring( sendMessage.indexOf("<root>")+ 6);
					head=head.substring(head.indexOf("?>")+2);
				}
				
				/*组装报头和报文*/
				sendMessage = tempHSendMessage + head + tempBSendMessage;
				// The prefix counts encoded bytes, not characters, and keeps the last 8 digits.
				// For example, a 123-byte message gives "00000000123", which is cut to "00000123".
				String lenStr = "00000000"+String.valueOf(sendMessage.getBytes().length);
				sendMessage = lenStr.substring(lenStr.length()-REQUEST_LENGTH) + sendMessage ;
				print("网银请求报文：\n"+sendMessage);
				/* 发送信息 */
				String receivedMessage = null;		
				try {				
					receivedMessage = service.sendAndWait(sendMessage,DEFAULT_TIMEOUT);
				} catch (GENEException e) {
					throw new TranFailException(ERROR_CODE_TIMEOUT,"网关通信超时",e);
				}
		
				/* 检查返回信息的正确性 */
				if(receivedMessage == null || receivedMessage.trim().length()<88 || receivedMessage.length()<90){
					throw new TranFailException(ERROR_CODE_LOSEDATA,"返回报文长度异常");
				}
				print("网关返回报文：\n"+receivedMessage);
				/* 抽取返回信息并解包 */
				String getGWReturn=receivedMessage.substring(89,90);
				String gwName= null;//校验网关的返回
				// If the character at offset 89 is not "Y" and characters 10 to 17 start with
				// "gw", the reply is treated as a gateway error. Everything from offset 88 becomes
				// the exception message.
				if(!"Y".equals(getGWReturn)){
					gwName=receivedMessage.substring(10,18);
					if(gwName.startsWith("gw")){
						String errorStack="";
						try {
							errorStack=receivedMessage.substring(88);
						}catch(Exception e){					
						}					
						throw new TranFailException(ERROR_CODE_GATEWAY,errorStack);
					}
				}
				
				int length = 0;
				try {
					
					length = Integer.parseInt(receivedMessage.substring(0,REQUEST_LENGTH));
				} catch (NumberFormatException e) {
					throw new TranFailException(ERROR_CODE_LOSEDATA,e.getMessage());
				}
				String tmp = receivedMessage.substring(REQUEST_LENGTH);
				// The declared length must equal the character count after the prefix. For
				// example, "00000005hello" passes, while "00000005hell" fails as lost data.
				if(length != tmp.length()){
					throw new TranFailException(ERROR_CODE_LOSEDATA,"返回报文长度异常");
				}
				receivedMessage = receivedMessage.substring(REQUEST_LENGTH);
				try {
					if(recMsgDataName!=null){
						context.setDataValue(recMsgDataName,receivedMessage);
					}else{
						formatElement = context.getFormat(receiveFormatName);
						if(formatElement == null){
							throw new TranFailException(ERROR_CODE_UNPACK,"接收报文格式未定义");
						}
						try{						
							formatElement.unFormat(receivedMessage,context);
						}catch(GENEFormatException e){
							throw new TranFailException(ERROR_CODE_UNPACK,"返回报文解包失败",e);
						}
					}						
				}catch (Exception e) {
					throw new TranFailException(ERROR_CODE_UNPACK,e);
				}								
			}catch(TranFailException e){	
				Trace.logError("LifeAction",e.getShowMessage(),e);
				context.put("GENEException",e);
				throw new HttpCommunicationException(e);
			}
			
			try{
				dealResult(context);
			}catch(TranFailException e){
				Trace.logError("LifeAction",e.getShowMessage(),e);
				context.put("GENEException",e);
				throw e;
			}
			
			return "0";	
		}
	}
	/**
	 * 读取虚拟服务数据
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	private String localMeg(Context context) throws TranFailException{
		/* 打包发送信息 */
		FormatElement formatElement=null;
		try{
			formatElement = context.getFormat(sendFormatName);		
		}catch(Exception e){
			throw new TranFailException(ERROR_CODE_PACK,"发送报文格式未定义");
		}
		if(formatElement == null){
			Trace.logError("LifeAction",ERROR_CODE_PACK+"：发送报文格式未定义");
			throw new TranFailException(ERROR_CODE_PACK,"发送报文格式未定义");
			
		}
		String sendMessage = null;				
		try {				
			sendMessage = (String)formatElement.format(context);
			print("----上送报文----\n"+sendMessage+"\n");
		} catch (GENEFormatException e) {
			Trace.logError("LifeAction",ERROR_CODE_PACK+"：发送报文格式化失败",e);
			throw new TranFailException(ERROR_CODE_PACK,"发送报文格式化失败",e);
		}		
		//读取虚拟服务
		String localMessage = readLocalFile();
		print("----返回报文----\n"+localMessage+"\n");
		/* 抽取返回信息并解包 */
		formatElement = context.getFormat(receiveFormatName);
		if(formatElement == null){
			Trace.logError("LifeAction",ERROR_CODE_PACK+"：接收报文格式未定义");
			throw new TranFailException(ERROR_CODE_PACK,"接收报文格式未定义");
		}
		try{						
			formatElement.unFormat(localMessage,context);
		}catch(Exception e){
			Trace.logError("LifeAction",ERROR_CODE_PACK+"：返回报文解包失败",e);
			throw new TranFailException(ERROR_CODE_PACK,"返回报文解包失败",e);
		}	
		return "0";
	}
	
	/**
	 * 设置报文默认请求参数列表
	 * @return 参数列表
	 */
	protected List getReqHeadParams(){
		List params = new ArrayList();
		
	    params.add("$gatewayData.gwPkgType,2");
	    params.add("$gatewayData.gwTrxCode,8");
		params.add("$gatewayData.gwMsgType,1");
		params.add("$gatewayData.gwReqTime,14");
		params.add("$gatewayData.gwFlwNo,8");
		params.add("$gatewayData.gwReqChannel,2");//请求渠道
		params.add("$gatewayData.gwBrchETellerNo,8");
		params.add("$gatewayData.gwRsCode,6");
		params.add("$gatewayData.gwReserveMe,32");
		params.add("$gatewayData.gwRsResultFlag,1");
		params.add("$gatewayData.hBrchNo,3");
		params.add("$gatewayData.hBrchClrNo,7");
		params.add("$gatewayData.hBrchETellerNo,8");
		 
		return params;
	}
	
	/**
	 * 从上线文中获取头信息.
	 * @param context 上线文信息,包括请求网关的字段值
	 * @return String 这个网关头信息
	 */
	protected String getGWHead(Context context,List headParams) throws GENEException{
		StringBuffer result = new StringBuffer();
		if(headParams != null){
			for(int i =0 ;i < headParams.size(); i++){
				int index;
				int len;
				String param = (String)headParams.get(i);
				boolean isField = param.startsWith("$");
				if(isField){
					index = param.indexOf(",");					
					len = Integer.parseInt(param.substring(index+1).trim());
					// The data path is the text between "$" and the first comma.
					StringBuffer temp = new StringBuffer((String)context.getDataValue(param.substring(1,index)));
					if(temp.length()<len){
						for(int k=temp.length();k<len;k++){
							temp.append(" ");
						}
						result.append(temp);
					}else if(temp.length()>len){
						result.append(temp.substring(0,len));
					}else{
						result.append(temp);
					}
					
					
					
				}else{
					index = param.indexOf(",");					
					len = Integer.parseInt(param.substring(index+1).trim());
					StringBuffer temp = new StringBuffer(param.substring(0,index));
					if(temp.length()<len){
						for(int k=temp.length();k<len;k++){
							temp.append(" ");
						}
						result.append(temp);
					}else if(temp.length()>len){
						result.append(temp.substring(0,len));
					}else{
						result.append(temp);
					}
				}
			}		
		}
		return result.toString();
	}

	/**
	 * 准备报头.
	 * @param context 上线文信息,包括请求网关的字段值
	 * @return String 报头信息
	 * @throws GENEException
	 */
	protected String prepareData(Context context) throws GENEException {		
		String sequenceNo = LifeStandard.getServerTime("yyyyMMdd");
		Connection connection = null;
		try{
			connection = LifeDBAccess.getConnection("ebank_ds");
			sequenceNo = sequenceNo + LifeDBAccess.getSequenceNo(connection,"REQ_PACK_FLOW_NO");
		}catch(GENEException empe){
			Trace.logError("LifeAction",empe.getMessage(),empe);
			throw empe;
		}finally{
			LifeDBAccess.releaseConnection("ebank_ds",connection);
		}
		String language = null;
		// Both a failed lookup and an empty value fall back to the language ZH_CN.
		try{		
			language = (String)context.getDataValue(TEntity.language); 		
		}catch(Exception e){
			language = "ZH_CN";
		}
		if(StringUtils.isEmpty(language)){
			language = "ZH_CN";
			Trace.logInfo("LifeAction","获取语言标识失败,默认为ZH_CN");
		}
		// The head_* entries are the inputs that PUBSendFormat reads when it formats the header.
		context.put("head_sendFlow", sequenceNo);
		context.put("head_channel", "03");
		context.put("head_language", language);
		context.put("head_bsncode", hostCode);
		context.put("head_tranDate", LifeStandard.getServerTime("yyyyMMdd"));
		context.put("head_tranTime", LifeStandard.getServerTime("HHmmss"));
		String customerId = (String)context.get("customerId");
		// A null or blank customerId is replaced by the fixed customer number 9999999999 in
		// head_custNo. head_customerId still receives the raw value.
		if(customerId != null && !customerId.trim().equals("")){
			context.put("head_custNo", customerId);
		}else{
			context.put("head_custNo", "9999999999");
		}
		context.put("head_custId", "0");
		context.put("head_oprater", "e931");
		context.put("head_bankId", context.get("bankId"));
		context.put("head_customerId", context.get("customerId"));
		context.put("head_userId", context.get("userId"));
		FormatElement format = context.getFormat("PUBSendFormat");
		return (String)format.format(context);
	}

	/**
	 * 处理返回信息正确性.
	 * 没有报错，代表正确，否则会抛出异常
	 * @param context
	 * @throws TranFailException
	 */
	private void dealResult(Context context) throws TranFailException{
		String hostReturnCode;
		if((hostReturnCode = (String)context.get(FIELD_HOST_RETURN_CODE))==null){
			throw new TranFailException("EBLN0000","无法获取交易结果代码" + FIELD_HOST_RETURN_CODE);
		}

		int result;
		try{
			result = Integer.parseInt(hostReturnCode);
			if(result == 0){
				try {
					context.setDataValue(FIELD_HOST_RETURN_CODE, "0");
				} catch (ObjectNotFoundException e1) {
					e1.printStackTrace();
				} catch (InvalidArgumentException e1) {
					e1.printStackTrace();
				}
			}
		}catch(NumberFormatException npe){
			result = -1;
		}

		if(result != 0){//对外交易结果代码非'0'
			String hostErrorMessage = null;
			
			try{
				hostErrorMessage = (String)context.getDataValue(FIELD_HOST_ERROR_MESSAGE);
			}catch (GENEException e) {
				Trace.logWarning("LifeAction",e.getMessage(),e);
			}	
			// The message comes from hostErrorMessage in the context when present. Otherwise it
			// comes from the configured error table for the return code, and an unknown code
			// throws "未知的错误代码" instead.
			if(hostErrorMessage == null){							
				LifeErrorInfo error = LifeStandard.getErrorInfo(hostReturnCode);
				if(error == null){
					throw new TranFailException(hostReturnCode,"未知的错误代码");
				}
				hostErrorMessage = error.getShowMsg();
			} 

			TranFailException ex = new TranFailException(hostReturnCode,hostErrorMessage);
			context.put("GENEException",ex);
			throw ex;
		}
	}
	
	/**
	 * mask message.
	 * @param message
	 * @return
	 */
	private String maskMessage(String message) {
		
		String fields = LifeStandard.getBankSettingsValue("PasswordFields_Masked");
		Vector passVector = getSegmentsStr(fields, ",");
		for (int i=0; i< passVector.size(); i++) {
			String field = (String) passVector.elementAt(i);
			
			String MASK_BEGIN_TAG = field.trim();
			String MASK_END_TAG = field.trim();
			
			if (!"".equals(MASK_BEGIN_TAG)) {
				MASK_BEGIN_TAG = "<"+MASK_BEGIN_TAG+">";
				MASK_END_TAG = "</"+MASK_END_TAG+">";
				
				String MASK_CONTENT = MASK_BEGIN_TAG + "******" + MASK_END_TAG;
				
				int tagBeginPos=-1, tagEndPos=-1;
				
				tagBeginPos = message.indexOf(MASK_BEGIN_TAG);
				// A begin tag with no matching end tag after it stops the loop, and that span is
				// left unmasked.
				while ( tagBeginPos >=0 && (tagEndPos = message.indexOf(MASK_END_TAG, tagBeginPos)) >= 0) {
					// find tag, construct new string;
					message = message.substring(0, tagBeginPos) + 
							MASK_CONTENT + 
							message.substring(tagEndPos + MASK_END_TAG.length());
					// Searching again after the inserted mask lets the loop move past the replaced
					// text to the next occurrence.
					tagBeginPos = message.indexOf(MASK_BEGIN_TAG, tagBeginPos + MASK_CONTENT.length());
				}
			}
			
		}
		
		return message;		
	}
	
	/**
	 * Reads WEB-INF/virtualhost/<hostCode>.txt under the application root and joins its lines with
	 * no line separators. A missing file is logged first. Opening it then throws, which is caught,
	 * so any read error ends with null being returned.
	 */
	private String readLocalFile(){

		InputStreamReader read=null;
		BufferedReader in=null;
		
		String message=null;
		FileInputStream file = null;
		try{
			String rootPath = LifeStandard.getRootPath();
			
			String virtualHostFileName=rootPath+"WEB-INF/virtualhost/"+hostCode+".txt";
			File virtualHostFile=new File(virtualHostFileName);
			if(!virtualHostFile.exists()){
				Trace.logError("LifeFile","读取本地文件出错");
			}

			file = new FileInputStream(virtualHostFile);
			read = new InputStreamReader(file);
			in = new BufferedReader(read);
			StringBuffer sb = new StringBuffer();             
			String row;
			while((row=in.readLine())!=null){            
				sb = sb.append(row);             
			}
			message=sb.toString();
		}catch(Exception e){
			Trace.logError("LifeFile","读取本地文件出错",e);
		}finally{ 
			// The streams are closed in the finally block whatever happened, and close errors are
			// ignored.
			try{
				if(in!=null){
					in.close();
				}
				if(read!=null){
					read.close();
				}
				if(file!=null){
					file.close();
				}
			}catch(IOException e){
			}
		}
		return message; 
	}
	private void print (String message){
		Trace.logDebug("LifeHTTP",maskMessage(message));
	}
	
	/**
	 * 设置主机代码.
	 * @param hostCode 请求主机代码
	 */
	public void setHostCode(String hostCode){
		this.hostCode = hostCode;
	}

	/**
	 * 设置发送报文格式Bean.
	 * @param sendFormatName 发送报文格式Bean名称
	 */
	public void setSendFormatName(String sendFormatName){
		this.sendFormatName = sendFormatName;
	}

	/**
	 * 设置接收报文格式Bean.
	 * @param receiveFormatName 接收报文格式Bean名称
	 */
	public void setReceiveFormatName(String receiveFormatName){
		this.receiveFormatName = receiveFormatName;
	}

	/**
	 * set rec msg data name.
	 * @param recMsgDataName
	 */
	public void setRecMsgDataName(String recMsgDataName) {
		this.recMsgDataName = recMsgDataName;
	}
	/**
	 * 分解字符串到vector
	 * @param str
	 * @param token
	 * @return
	 */
	private static Vector getSegmentsStr(String str, String token) {
		Vector vocter = new Vector(1);
    	String des;
		StringTokenizer st = new StringTokenizer(str, token);
		while (st.hasMoreTokens()) {
			des = st.nextToken();
    		vocter.addElement(des);
    	}
    	return vocter;
    }

	
}
