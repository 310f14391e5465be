/*
 * Takes a collection of company numbers from the context and loads each company's details from the
 * database. It sends them with applicant data to an external credit-checking service as a signed
 * JSON request, using the address and credentials from a properties file. The reply is split into
 * per-table row lists, written to the database, and its result rows are optionally copied into an
 * output collection. execute drives the flow; initRequestParam fills the instance fields that the
 * signing step, sendRequest and handleReturnData read later, so it must run first. Once a
 * connection is taken, each call writes one row to fsp_log_in and commits in a finally block.
 */
package com.aldarex.life.sujrb.action;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.action.IdWorker;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.util.PropertiesFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * <pre>
 * 类名称：GetCorCreditCheckingAction   
 * 类描述：  获取企业信用审查风险数据接口
 * </pre>
 */
public class GetCorCreditCheckingAction extends LifeAction {

	/**
	 * These public fields hold names of context data elements, not the values; execute and
	 * initRequestParam resolve them through the context. corNos must name an IndexedCollection.
	 */
	public String corNos;	//待查询的企业编号
	
	public String applyMatter;	//申请事项
	public String applyUserName;	//申请人
	
	public String applyDateStart;	//申请开始日期
	public String applyDateEnd; //申请结束日期
	public String applyUnit;	//申请单位
	
	/**
	 * Names the output IndexedCollection; when null or empty, no output collection is cleared or
	 * filled.
	 */
	public String results;	//返回集合
	
	private static final String ERROR_CODE = "ERCCC0001";
	
	private static final String CCC_COMPONENT = "【【获取企业信用审查数据接口】】";
	
	private static final String INSERT_LOG_SQL = "INSERT INTO fsp_log_in (LMT_FLOWNO,LMT_LOGTYPE,LMT_OPTID,LMT_PARAM,LMT_RESULT) VALUES (?,?,?,?,?)";	//手动添加内置日志表日志
	
	private IdWorker idWorker = IdWorker.getInstance();
	
	/**
	 * Keyed by company number; each value map must contain "uscc", which handleReturnData uses to
	 * map reply companies back to company numbers.
	 */
	private Map<String,Map<String,String>> corDetailMap;	//查询的待评企业信息
	
	/**
	 * Becomes the message of the GENEException thrown by execute; initRequestParam resets it to ""
	 * on every call.
	 */
	private String errorMsg;	//错误信息
	
	/**
	 * Resolved values go into both the request body and the signature source, so the two always
	 * carry identical text.
	 */
	private String applyMatterValue;	//申请事项
	private String applyUserNameValue;	//申请人
	private String applyDateStartValue;	//申请开始日期
	private String applyDateEndValue;	//申请结束日期
	private String applyUnitValue;	//申请单位
	
	/**
	 * Loaded from the properties file on every call, selected by the configured profile prefix.
	 */
	private String url;	//URL
	private String appId;	//APPID
	private String userName;	//接口调用用户名
	private String password;	//接口调用密码
	
	//申请事项（无传入时使用该默认值）
	private static final String CHECK_MATTER_DEFAULT = "信用审查";
	
	//申请人（无传入时使用该默认值）
	private static final String APPLY_USER_DEFAULT = "";
	
	//申请单位（无传入时使用该默认值）
	private static final String APPLY_UNIT_DEFAULT = "";
	
	/**
	 * Returns "0" on success. Any failure after the connection is taken still passes through the
	 * logging finally block before a GENEException reaches the caller.
	 */
	@SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "开始");
		
		String returnResult = "";	//返回结果
		
		IndexedCollection corNoIColl;	//获取的企业编号集合
		// A null or empty collection goes straight to the else branch and throws without opening a
		// connection.
		if((corNoIColl=(IndexedCollection)context.get(corNos))!=null&&corNoIColl.size()!=0){
			IndexedCollection outputIColl = null;
			if(results!=null&&!"".equals(results)){
				// Cleared before the call, so on failure the output collection is left empty
				// rather than holding stale rows.
				outputIColl = (IndexedCollection)context.getDataElement(results);	//获取输出集合
				outputIColl.clear();	//清空集合
			}
			
			// Must run before the body and signature are built, because both read the fields it
			// sets; it also resets errorMsg and corDetailMap left from an earlier call.
			initRequestParam(context);	//初始化请求参数
			
			//数据库初始化
			Connection connection = null;
			
			GetCorCreditCheckingUtil util = new GetCorCreditCheckingUtil();
			
			JSONObject paramJo = new JSONObject();
			
			JSONArray array = new JSONArray();
			
			// Taken outside the try so the finally block can still write the log row and release
			// it.
			connection = LifeDBAccess.getConnection();
			try{
				corDetailMap = util.getCorDetail(corNoIColl,connection);	//获取企业详细信息
				
				// The empty-message exception is caught below, where the preset errorMsg is kept
				// as the thrown message.
				if(corDetailMap.size() == 0){
					errorMsg = "待查询的企业不存在";
					throw new Exception("");
				}else{
					// The same array instance feeds the body's "info" and the signature's info
					// part, so both serialize identically.
					array = JSONUtil.parseArray(JSONUtil.toJsonStr(corDetailMap.values()));
					
					paramJo.put("apply_matter", applyMatterValue);	//申请事项
					paramJo.put("apply_username", applyUserNameValue);		//申请人名称
					paramJo.put("apply_date_start", applyDateStartValue);	//申请日期起
					paramJo.put("apply_date_end", applyDateEndValue);	//申请日期止至
					paramJo.put("apply_unit", applyUnitValue);	//申请单位
					paramJo.put("info", array);	//企业信息数组
					
					String sign;
					
					// Milliseconds divided by 1000 with integer division, e.g. 1234567890123
					// becomes "1234567890". This value and the nonce are sent again as headers by
					// sendRequest.
					String nowSeconds = String.valueOf(new Date().getTime()/1000);	//获取当前距1970年01月01日 00:00:00总秒数（除以1000）
					String nonce = String.valueOf(idWorker.nextId());	//获取唯一标识码
					
					// Keys appear in alphabetical order, each value wrapped in double quotes
					// except info, which is the raw JSON array text. The timestamp and nonce are
					// appended with no separator. Changing the order, quoting or fields alters the
					// MD5 hex digest.
					String signSource = "apply_date_end=\"" + applyDateEndValue +
							"\"&apply_date_start=\"" + applyDateStartValue + 
							"\"&apply_matter=\"" + applyMatterValue +
							"\"&apply_unit=\"" + applyUnitValue +
							"\"&apply_username=\"" + applyUserNameValue +
							"\"&info=" + array.toString() + nowSeconds + nonce;
					sign = cn.hutool.crypto.SecureUtil.md5(signSource); //签名信息
					
					// Throws on any status other than 200; that exception is handled by the catch
					// below.
					returnResult = sendRequest(paramJo.toString(),nowSeconds,nonce,sign);	//发送信用审查风险接口请求
					
					Map<String, List<Map<String, String>>> handledMap = new HashMap<String, List<Map<String, String>>>();	//处理后的集合
					// An empty map means the reply's data object was empty; nothing is then
					// written or copied.
					handledMap = handleReturnData(returnResult,connection);	//处理返回结果
					if(handledMap.size()>0){
						util.executeDataToDataBase(handledMap, connection);
						// Only "result_info" rows, one per returned company, are copied to the
						// output collection.
						if(outputIColl!=null&&handledMap.containsKey("result_info")){
							util.parseListToIcoll(handledMap.get("result_info"), outputIColl);
						}
					}
				}
			}catch(Exception e){
				// Every exception, including the GENEException from handleReturnData, is rethrown
				// as a GENEException carrying errorMsg or the default text.
				if(errorMsg == null || "".equals(errorMsg)){
					errorMsg = "接口调用失败";
				}
				GENELog.log(CCC_COMPONENT,GENELog.INFO,0,"接口异常："+e);
				throw new GENEException(ERROR_CODE,errorMsg);
			}finally{
				//手动操作内置日志表
				PreparedStatement insLog = null;
				// Runs on success and on failure. paramJo may still be empty and returnResult ""
				// if the failure came before the request was sent.
				try{
					insLog = connection.prepareStatement(INSERT_LOG_SQL);
					String logNo = String.valueOf(idWorker.nextId());	//获取流水号
					insLog.setString(1, logNo);
					insLog.setString(2, "6");
					insLog.setString(3, url);	//用外部接口地址当做日志表的操作人/客户端
					insLog.setString(4, paramJo.toString());	//参数为请求集合
					
					String returnStr = "";
					
					// Only the first 500 characters are stored; a 1200-character reply keeps
					// characters 0 to 499.
					if(returnResult.length()>500){
						returnStr = returnResult.substring(0,500);
					}else{
						returnStr = returnResult;
					}
					
					insLog.setString(5, returnStr);	//返回结果（只存前500字符）
					insLog.executeUpdate();
					
					// JDBC commit applies to the log insert together with any other uncommitted
					// statements on this connection.
					connection.commit();	//提交语句
				}catch(SQLException e){
					e.printStackTrace();
					// Under Java finally rules, a GENEException thrown here replaces any exception
					// already propagating from the catch above.
					throw new GENEException(ERROR_CODE,"".equals(errorMsg) ? "接口调用失败" : errorMsg);
				}finally{
					LifeDBAccess.cleanResources(insLog);
					if(connection != null){
						LifeDBAccess.releaseConnection(connection);
					}
				}
			}
		}else{
			throw new GENEException(ERROR_CODE,"待查询的企业列表不能为空");
		}
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "结束");
		return "0";
	}

	/**
	 * 方法描述：   初始化请求参数
	 * 返回值类型：void    
	 * @param context
	 * @throws ObjectNotFoundException
	 * @throws InvalidArgumentException
	 */
	private void initRequestParam(Context context) throws ObjectNotFoundException, InvalidArgumentException {
		
		// Instance fields outlive one call, so every per-call value is reset before being resolved
		// again.
		corDetailMap = null;	//待评企业信息初始化
		errorMsg = "";	//保存错误信息
		
		applyMatterValue = "";	//申请事项
		applyUserNameValue = "";	//申请人
		
		applyDateStartValue = "";	//申请开始日期
		applyDateEndValue = "";	//申请结束日期
		
		applyUnitValue = "";	//申请单位
		
		Date nowDate = new Date();	//获取当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	//格式化日期
		
		//设置申请结束日期
		if(applyDateEnd!=null&&!"".equals(applyDateEnd.trim())){
			// toString turns any non-string context value into its text form, which is then used
			// as is in the body and signature.
			applyDateEndValue = context.getDataValue(applyDateEnd).toString();
		}else{
			applyDateEndValue = sdf.format(nowDate);
		}
		
		//设置申请开始日期（默认为申请结束日期三年前）
		if(applyDateStart!=null&&!"".equals(applyDateStart.trim())){
			applyDateStartValue = context.getDataValue(applyDateStart).toString();
		}else{
			// Parses the first four characters as the year, subtracts 3 and keeps the rest
			// unchanged, so the end value must start with a four-digit year. A leap year minus 3
			// is never a leap year, hence the 02-29 check that follows, for both the dashed and
			// the compact date form.
			applyDateStartValue = String.valueOf((Integer.parseInt(applyDateEndValue.substring(0, 4)))-3)+applyDateEndValue.substring(4);
			if(applyDateStartValue.endsWith("02-29")||applyDateStartValue.endsWith("0229")){	//三年前不是闰年
				applyDateStartValue = applyDateStartValue.substring(0, applyDateStartValue.length()-2)+"28";
			}
		}
		
		
		//设置申请事项
		if(applyMatter!=null&&!"".equals(applyMatter.trim())){
			// Each optional field falls back to its constant when no data name is configured.
			applyMatterValue = context.getDataValue(applyMatter).toString();
		}else{
			applyMatterValue = CHECK_MATTER_DEFAULT;
		}
		
		//设置申请人
		if(applyUserName!=null&&!"".equals(applyUserName.trim())){
			applyUserNameValue = context.getDataValue(applyUserName).toString();
		}else{
			applyUserNameValue = APPLY_USER_DEFAULT;
		}
		
		//设置申请单位
		if(applyUnit!=null&&!"".equals(applyUnit.trim())){
			applyUnitValue = context.getDataValue(applyUnit).toString();
		}else{
			applyUnitValue = APPLY_UNIT_DEFAULT;
		}
		
		//外部接口地址请求
		Properties properties = PropertiesFile.getProperties("/properties/corCreditCheckingPath.properties");
		
		String profile = properties.getProperty("profile");	//环境
		
		url = properties.getProperty(profile + ".url");	//外部接口地址
		appId = properties.getProperty(profile + ".appId");	//appId
		userName = properties.getProperty(profile + ".userName");	//用户名
		password = properties.getProperty(profile + ".password");	//密码
	}
	
	/**
	 * 方法描述：   发送请求到外部接口（使用HttpURLConnection）
	 * 返回值类型：String    
	 * @param requestParam	请求体参数
	 * @param timestamp		时间戳
	 * @param nonce			随机串
	 * @param sign		签名
	 * @return String	外部接口返回的JSON字符串
	 * @throws Exception
	 */
	private String sendRequest(String requestParam, String timestamp, String nonce, String sign) throws Exception {
		// Posts the body as UTF-8 with the timestamp, nonce, sign, appId, userName and password
		// headers, and 30-second connect and read timeouts.
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口请求参数（BODY）："+requestParam); 
		
		String result = "";	//返回结果
		
		URL url = new URL(this.url);	//外部接口url
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();	//创建Http连接
		
		//连接简单设置
		conn.setRequestMethod("POST");	//设置请求类型
		conn.setRequestProperty("accept", "application/json;charset=UTF-8");	//设置连接上下文
		conn.setRequestProperty("Connection", "Keep-Alive");	//设置连接保持状态
		conn.setRequestProperty("Content-Type", "application/json");	//设置请求传输类型
		conn.setRequestProperty("Charset", "UTF-8");	//设置请求编码格式
		conn.setRequestProperty("timestamp", timestamp);	//设置时间戳
		conn.setRequestProperty("nonce", nonce);	//设置随机串	
		conn.setRequestProperty("sign", sign);	//设置签名信息
		conn.setRequestProperty("appId", appId);	//设置appId
		conn.setRequestProperty("userName", userName);	//设置接口调用用户名
		conn.setRequestProperty("password", password);	//设置接口调用密码
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches (false);	//禁止缓存
		
		conn.setConnectTimeout(30000);	//设置链接时间
		conn.setReadTimeout(30000);	//设置读取时间
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "开始调用信用审查外部接口"); 
		// The body is written after connect; getResponseCode then sends the request and waits for
		// the status.
		conn.connect();	//建立连接
		
		OutputStream out = conn.getOutputStream();	//获取out对象，写入参数
		byte[] data = requestParam.getBytes("UTF-8");	//将字符串信息转换成字节数据
		out.write(data);
		out.flush();
		out.close();
		
		//连接状态检测
		int responseCode = conn.getResponseCode();
		System.out.println("信用审查接口返回码："+responseCode);
		// Only exactly 200 is accepted; other 2xx codes also throw.
		if(responseCode != 200){
			System.out.println("信用审查接口：连接失败");
			conn.disconnect();
			throw new Exception("连接失败,返回码：" + responseCode);
		}else{
			System.out.println("信用审查接口：连接成功");
		}
		
		//读取请求内容
		InputStream in = conn.getInputStream();	//通过接口获取返回内容
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		
		String line;
		try{
			// readLine drops line breaks, so a multi-line body is joined into a single line.
			while((line = br.readLine()) != null){
				sb.append(line);
			}
		}finally{
			br.close();
			conn.disconnect();
		}
		
		//返回解码成UTF-8的String结果
		if(sb.length()>0){
			// The whole body is URL-decoded, so '+' becomes a space and %xx sequences are decoded;
			// an empty body leaves result as "".
			result = java.net.URLDecoder.decode(sb.toString(), "UTF-8");	//将获取的UTF-8编码的字符串解码成字符串
		}
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口返回成功，返回结果（全部）："+result); 
		
		String logInfo;
		// Keeps the second log entry to the first 500 characters.
		if(result.length()>500){
			logInfo = result.substring(0,500);
		}else{
			logInfo = result;
		}
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口返回成功，返回结果（部分）："+logInfo);
		
		//关闭连接
		if(in != null){
			in.close();
		}
		conn.disconnect();
		
		return result;
	}
	
	/**
	 * 方法描述：   发送请求到外部接口（使用HttpClient）
	 * 返回值类型：String    
	 * @param requestParam	请求体参数
	 * @param timestamp		时间戳
	 * @param nonce			随机串
	 * @param sign		签名
	 * @return String	外部接口返回的JSON字符串
	 * @throws Exception
	 */
	private String sendRequestByClient(String requestParam, String timestamp, String nonce, String sign) throws Exception {
		// Sends the same headers and body through Apache HttpClient, then parses the reply as a
		// JSON object and returns it re-serialized, so a non-JSON reply throws.
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口请求参数（BODY）："+requestParam); 
		System.out.println("信用审查接口地址URL"+this.url);
		HttpPost httpPost = new HttpPost(this.url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		JSONObject resJson = new JSONObject();
		
		try{
			StringEntity se = new StringEntity(requestParam, ContentType.APPLICATION_JSON);
			
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");

			httpPost.setHeader("timestamp", timestamp);
			httpPost.setHeader("nonce",nonce);
			httpPost.setHeader("sign", sign);
			httpPost.setHeader("appId", appId);
			httpPost.setHeader("userName", userName);
			httpPost.setHeader("password", password);
			httpPost.setEntity(se);
			
			System.out.println("外部信用审查接口调用");
			HttpResponse response = httpClient.execute(httpPost);
			
			//连接状态检测
			int responseCode = response.getStatusLine().getStatusCode();
			System.out.println("外部信用审查接口调用返回码"+responseCode);
			// Any status other than 200 throws before the entity is read.
			if(responseCode != 200){
				System.out.println("信用审查接口：连接失败");
				throw new Exception("信用审查接口连接失败，返回码："+responseCode);
			}else{
				System.out.println("信用审查接口：连接成功");
			}
			
			HttpEntity entity = response.getEntity();
			String resString = EntityUtils.toString(entity,"utf-8");
			System.out.println("外部信用审查接口返回结果："+resString);
			// The log below is built from the re-serialized JSON, not the raw reply text.
			resJson = JSONUtil.parseObj(resString);
		}catch(Exception e){
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口返回失败，异常："+e);
			throw e;
		}
		
		String result = resJson.toString();
		
		String logInfo = "";
		
		if(result.length()>500){
			logInfo = result.substring(0,500);
		}else{
			logInfo = result;
		}
		
		GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "接口返回成功，返回结果（部分）："+logInfo);
		
		return result;
	}
	
	 /**
	  * 方法描述：   处理接口返回结果
	  * 返回值类型：Map<String,List<Map<String,String>>>
	 * @throws Exception 
	  */
	private Map<String,List<Map<String,String>>> handleReturnData(String returnData,Connection conn) throws Exception{
		// Expects a top-level object with code, message and data; code "0" means success. The
		// returned map holds "result_info" with one row per company, plus one list per other
		// company key, with rows from every company accumulated together.
		JSONObject jo = new JSONObject();	//创建接口返回解析JSON对象
		GetCorCreditCheckingUtil gcUtil = new GetCorCreditCheckingUtil();
		
		
		String flowNo = "";	//公共流水号
		String corNo = "";	//企业编号
		String errorMessage = "接口数据格式异常";	//错误信息

		JSONArray arrayCor = new JSONArray();	//企业数组
		Map<String,List<Map<String,String>>> map = new HashMap<String,List<Map<String,String>>>();
		
		try{
			jo = JSONUtil.parseObj(returnData);
			// If any of the three keys is missing, an empty-message exception goes to the catch
			// with the default format-error text.
			if(jo.containsKey("code")&&jo.containsKey("message")&&jo.containsKey("data")){
				String status = jo.getStr("code");
				String message = jo.getStr("message");
				String data = jo.getStr("data");
				
				if(status.equals("0")){	//接口返回成功
					JSONObject dataJo = JSONUtil.parseObj(data);
					// An empty data object returns the empty map, and execute then writes nothing.
					if(dataJo.size()==0){
						return map;
					}
					String applyNum;	//申请人实际回传过来的编号
					
					applyNum = dataJo.getStr("apply_num");	//申请人实际回传过来的编号
					arrayCor = JSONUtil.parseArray(dataJo.getStr("companies"));	//企业数组
					
					//企业数组处理
					if(arrayCor.size()>0){
						Map<String,String> corCodeWithNoMap = new HashMap<String,String>();	//社会信用编码与企业号对应
						
						//企业社会信用编码和企业号对应关系
						for(Iterator<Map.Entry<String,Map<String,String>>> ccwnIt = corDetailMap.entrySet().iterator();ccwnIt.hasNext();){
							Map.Entry<String,Map<String,String>> entry = ccwnIt.next();
							corCodeWithNoMap.put(entry.getValue().get("uscc"),entry.getKey());
						}
						
						//待解析结果集
						for(int i = 0;i<arrayCor.size();i++){
							Map<String,String> tempMap = new HashMap<String,String>();
							JSONObject tempJo = new JSONObject();
							
							// One id per company, copied into every child row as ccc_flowNo to
							// link them to the "result_info" row.
							flowNo = String.valueOf(idWorker.nextId());	//创建流水号
							tempJo = arrayCor.getJSONObject(i);
							
							corNo = corCodeWithNoMap.get(tempJo.getStr("uscc"));	//企业编号
							
							//fsp_ccc_corinfo处理
							tempMap.put("adm_counterpart", tempJo.getStr("adm_counterpart"));	//主管监管人员
							// Each field is read before it is removed, so that tempJo ends up
							// holding only the keys handled by the loop below.
							tempJo.remove("adm_counterpart");
							tempMap.put("uscc", tempJo.getStr("uscc"));	//统一社会编码
							tempMap.put("result", tempJo.getStr("result"));	//处理结果
							tempJo.remove("result");
							tempMap.put("ccc_corno", corNo);	//企业编号
							tempJo.remove("uscc");
							tempMap.put("ccc_flowNo", flowNo);
							tempMap.put("apply_num", applyNum);	//申请人编号
							tempMap.put("apply_date_start", applyDateStartValue);	//申请日期起
							tempMap.put("apply_date_end", applyDateEndValue);	//申请日期止
							
							List<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
							if(map.containsKey("result_info")){
								tempList = map.get("result_info");
							}
							tempList.add(tempMap);
							map.put("result_info", tempList);
							
							//其余表更新
							for(String key : tempJo.keySet()){
								
								List<Map<String,String>> tempList2 = new ArrayList<Map<String,String>>();
								List<Map<String,String>> tempList3 = new ArrayList<Map<String,String>>();
								tempList2 = com.alibaba.fastjson.JSONObject.parseObject(tempJo.getStr(key),List.class);
								if(tempList2!=null){
									for(Map<String,String> iMap : tempList2){
										iMap.put("flowNo", String.valueOf(idWorker.nextId()));	//流水号
										iMap.put("ccc_flowNo", flowNo);	//流水号
										iMap.put("CCC_CORNO", corNo);	//企业编号
										iMap.put("CCC_CREATETIME", gcUtil.getMinCreateTime(iMap.get("id"), key, conn));	//建立时间
									}
									
									// Appends to any earlier companies' rows under the same key
									// instead of replacing them.
									if(map.containsKey(key)){
										tempList3 = map.get(key);
									}
									tempList3.addAll(tempList2);
									map.put(key, tempList3);
								}
							}
						}
					}
				}else{	//接口返回失败
					// A non-"0" code keeps the service's message for the log in the catch below.
					errorMessage = message;
					throw new Exception("");
				}
			}else{	//接口格式返回不符合、抛出异常
				throw new Exception("");
			}
		}catch(Exception e){
			// An exception with a non-empty or null message is an unexpected error, so only the
			// exception is logged. Every path still throws the same generic GENEException.
			if(!"".equals(e.getMessage())){
				errorMessage = "";
			}
			GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, errorMessage + e);
			throw new GENEException(ERROR_CODE,"接口调用失败");
		}
		
		return map;
	}

	/**
	 * Setters store data element names; execute and initRequestParam look up the values through
	 * the context.
	 */
	public void setCorNos(String corNos) {
		this.corNos = corNos;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public void setApplyMatter(String applyMatter) {
		this.applyMatter = applyMatter;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}

	public void setApplyDateStart(String applyDateStart) {
		this.applyDateStart = applyDateStart;
	}

	public void setApplyDateEnd(String applyDateEnd) {
		this.applyDateEnd = applyDateEnd;
	}

	public void setApplyUnit(String applyUnit) {
		this.applyUnit = applyUnit;
	}
	
}
