/*
 * Provides the per-request checks that the access center runs through LifeAccessInterface:
 * duplicate submission by form timestamp, business privilege against a session table, form
 * validation, and binding of the servlet session id and client IP to the logged-on session. Static
 * helpers issue and check one-time operation keys. encryptData hashes chosen request fields with a
 * time-based key and stores the MD5 in the session context, and verifyData recomputes the hash and
 * clears the key, so a second submission of the same key fails. jrbEncryptData keeps its keys in
 * an HttpSession map instead. getMD5 produces the lowercase hex digest used by all three, and
 * further helpers compare an image verification code and a customer number.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;
import com.aldarex.life.controller.LifeAccessInterface;
import com.aldarex.life.controller.LifeClientRequest;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.formValidation.FormValidationConfig;
import com.aldarex.life.formValidation.FormValidationProvider;
import com.aldarex.life.mvc.SimpleRequest;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis.utils.StringUtils;

public class PBAccessControl implements LifeAccessInterface
{
	/**
     * 防止重复提交交易异常。
     * @throws TranFailException 感知错误。
     */
    @Override
    public void checkSubmitTimestamp(HttpServletRequest httpRequest, Context context)
        throws TranFailException
    {
        // A missing timestamp parameter means the form asked for no duplicate protection, so
        // nothing is recorded.
        try
        {
            //如果不要防止重复提交，则返回
            String timeStamp = httpRequest.getParameter(LifeConstants.FIELD_SUBMIT_TIMESTAMP);
            if (timeStamp == null)
                return;

            // The list lives in the context and grows by one entry per protected submission;
            // nothing here removes entries.
            ArrayList timeStampList =
                (ArrayList) context.getDataValue(LifeConstants.LIST_SUBMIT_TIMESTAMP);
            if (timeStampList != null)
            {
                // Example: a first post carrying timestamp T1 adds T1; a second post carrying T1
                // finds it and throws the duplicate-submit exception.
                if (timeStampList.contains(timeStamp))
                {
                    Trace.logWarning("LifeAction", "EBLN8000::重复提交异常");
                    throw LifeConstants.EXCEPTION_DUPLICATE_SUBMIT;
                }
            }
            if (timeStampList != null)
                timeStampList.add(timeStamp);
            else
            {
                timeStampList = new ArrayList();
                timeStampList.add(timeStamp);
                // Only a newly created list needs to be stored; an existing list is changed in
                // place.
                context.put(LifeConstants.LIST_SUBMIT_TIMESTAMP, timeStampList);
            }
        }
        catch (TranFailException e)
        {
            Trace.logError("LifeAction", "EBLN8000::重复提交异常", e);
            throw e;
        }
        catch (GENEException e)
        {
            // A context read error is only logged, so the request goes on without the duplicate
            // check.
            Trace.logError("LifeAction", "时间戳错误", e);
        }

    }

    @Override
    public void checkUserPrivilege(HttpServletRequest httpRequest, String MVC_NAME, Context sessionContext)
        throws TranFailException
    {
        try
        {
            //check user Privilege
            Map businessTable;
            try
            {
                // The session table maps a business code to an Integer use count, which the branch
                // below increments.
                businessTable = (Map) sessionContext.getDataValue("session_businessTable");
            }
            catch (GENEException e)
            {
                Trace.logError("LifeAction", "EBLN0005::交易权限不足", e);
                throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
            }
            if (businessTable == null)
            {
                Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
                throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
            }
            //get businessCode && check if have the privilege
            String businessCode = PBStandard.getActionBusinessCode(MVC_NAME + ".do");
            // The action is mapped to a business code, so the user's table must contain that code.
            if (businessCode != null)
            {
                if (!businessTable.containsKey(businessCode))
                {
                    Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
                    throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
                }
                else
                {
                    Integer counts = (Integer) businessTable.get(businessCode);
                    // The count is replaced in place, e.g. 3 becomes 4. A null count would raise a
                    // NullPointerException, which neither catch clause handles.
                    businessTable.put(businessCode, new Integer(counts.intValue() + 1));
                }
            }
            else //联动交易的权限判断
            {
                // For actions with no mapped code, a linkBusinessCode parameter must be in the
                // table. Without that parameter, the code already stored in the session is reused
                // without any check.
                businessCode = httpRequest.getParameter("linkBusinessCode");
                if (businessCode == null)
                    businessCode = (String) sessionContext.getDataValue("businessCode");
                else if (!businessTable.containsKey(businessCode))
                {
                    Trace.logWarning("LifeAction", "EBLN0005::交易权限不足");
                    throw LifeConstants.EXCEPTION_INVALID_PRIVILEGE;
                }
            }
            // With no code from either source, the session's businessCode is left unchanged.
            if (businessCode == null)
                return;

            // Records the code that was checked so a later linked request can fall back to it.
            sessionContext.setDataValue("businessCode", businessCode);
        }
        catch (TranFailException e)
        {
            Trace.logError("LifeAction", "交易权限检查异常", e);
            throw e;
        }
        catch (GENEException e)
        {
            // A context read error is only logged, so the request continues without the privilege
            // check.
            Trace.logError("LifeAction", "时间戳错误", e);
        }
    }
    
    /**
     * Kept as an empty hook; no user behaviour is recorded.
     */
    public void RECORD_USER_BEHAVIOR(HttpServletRequest httpRequest,Context sessionContext,String MVC_NAME){
    	//不做处理
    }
    
    /**
     * 表单内容验证。
     */
    @Override
    public void checkFormValidation(String MVC_NAME, HttpServletRequest httpRequest) throws TranFailException
    {
        // MVC names with no validation config skip form validation.
        FormValidationConfig FV_CONFIG = FormValidationProvider.getFormValidationConfig(MVC_NAME);
        if (FV_CONFIG == null)
            return;

        // 将输入映射到表单对象上
        try
        {
            Map inputFieldMap = FormValidationProvider.getValidationInputMap(FV_CONFIG, httpRequest);
            if (!FormValidationProvider.doCheck(inputFieldMap))
            {
                Trace.logError("LifeAction", "数据验证失败");
                throw LifeConstants.EXCEPTION_INVALID_FORMDATA;
            }
        }
        catch (TranFailException e)
        {
            Trace.log(e);
            // After logging the original, a new TranFailException carrying only its error code and
            // display message is thrown.
            throw new TranFailException(e.getErrorCode(), e.getShowMessage());
        }
    }
    
    /**
     * 校验session
     * @param httpRequest
     * @param sessionContext
     * @throws TranFailException
     */
    @Override
    public void checkHttpGENESID(HttpServletRequest httpRequest, Context sessionContext)
    	throws TranFailException
    {
    	try 
    	{
			// The servlet session id stored at logon must match the current one; a missing or
			// different value forces a new login.
			String SessionhttpSID = (String) sessionContext.getDataValue("http_sessionId");
			String httpSID = httpRequest.getSession().getId();		
			if ( SessionhttpSID == null || SessionhttpSID == null ||  !SessionhttpSID.equals(httpSID))
			{
				Trace.logWarning("LifeAction", "Session无效，请重新登录！");
				throw new TranFailException("EBLN1001", "Session无效，请重新登录", false);
			}
		} catch (GENEException e) 
		{
			// A failed context read is reported to the user the same way as a mismatch.
			throw new TranFailException("EBLN1001", "Session无效，请重新登录", false);
		}	    
    	
    }	    

    /**
     * 校验ip
     * @param httpRequest
     * @param sessionContext
     * @throws TranFailException
     */
    @Override
    public void checkClientIP(HttpServletRequest httpRequest, Context sessionContext)
    	throws TranFailException
    {
    	
    	try 
    	{
			String sessionClientIP = (String) sessionContext.getDataValue("session_userRemoteIP");
			// A missing or empty stored IP is rejected as well as a different one.
			String clientIP = LifeClientRequest.getClientIP(httpRequest);			
			if ( sessionClientIP == null || sessionClientIP.length() == 0 ||  !sessionClientIP.equals(clientIP))
			{
				Trace.logWarning("LifeAction", "非法IP地址，请重新登录！");
				throw new TranFailException("EBLN1001", "非法IP地址，请重新登录", false);
			}
		}
		catch (GENEException e) 
		{
			throw new TranFailException("EBLN1001", "非法IP地址，请重新登录", false);
		}
    }	 
    
    
    /**
     * Flow tracing is a no-op for this access control.
     */
    @Override
    public void checkFlowTrace(String MVC_NAME, Context sessionContext) throws TranFailException
    {
    	//不做处理
    }
    
    /**
     * Extra form data verification is a no-op here; encryptData and verifyData are called directly
     * instead.
     */
    @Override
    public void verifFormData(String MVC_NAME, HttpServletRequest httpRequest, Context sessionContext) throws TranFailException
    {
    	//不做处理
    }
    
	/**
	 * Issues a one-time operation key: the request context gets the key as operationKey, and the
	 * session context maps that key to the MD5 that verifyData later compares against.
	 */
	public static void encryptData(Context requestDataContext,
			Context sessionContext, SimpleRequest smreq)
			throws TranFailException {
		Trace.logInfo("LifeAction","======开始保存交易数据 ==========================]");
		try
		{

			// The key is the prefix plus the current milliseconds in hex, e.g. 255 ms gives
			// OP_TRANS_DATA_ff; two calls in the same millisecond produce the same key.
			String opKey = "OP_TRANS_DATA_"+Long.toHexString(System.currentTimeMillis());
			String tranFields = smreq.getTranFields();
			StringBuffer data = new StringBuffer();

			// The literal LIFE_TOKEN means the token text itself is hashed instead of field
			// values.
			if(!"LIFE_TOKEN".equals(tranFields))
			{
				Trace.logInfo("LifeAction","======开始保存交易数据 ==privateFields="+tranFields);
				Trace.logInfo("LifeAction","======开始保存交易数据 ==privateFields="+smreq.getDelimCharField());
				StringTokenizer st = new StringTokenizer(tranFields,smreq.getDelimCharField());
				while(st.hasMoreElements())
				{
					// Field names are trimmed. A null value is appended as the text null by
					// StringBuffer.append(Object), and it still takes part in the hash.
					Object o = requestDataContext.getDataValue(((String)st.nextElement()).trim());
					data.append(o).append(smreq.getDelimCharField());
				}   
			}
			else
			{
				Trace.logInfo("LifeAction","======开始保存交易数据 ==privateFields="+tranFields);
				Trace.logInfo("LifeAction","======开始保存交易数据 ==privateFields="+smreq.getDelimCharField());
				data.append(tranFields).append(smreq.getDelimCharField());
			}
			
			// Appending the key makes the digest differ for each key even when the field values
			// are the same.
			data.append(opKey);

			// Uses the platform default charset for the bytes; verifyData must encode the same way
			// for the digests to match.
			String md5 =getMD5(data.toString().getBytes());

			requestDataContext.put("operationKey",opKey);
			sessionContext.put(opKey, md5);
			
            Trace.logInfo("LifeAction","#encryptData:["+opKey+"]"+"["+data.toString()+"]");
			
		}
		catch(GENEException e)
		{
			Trace.logError("LifeAction",e.getMessage());
			throw new TranFailException("EBLN0000");
		}
		
	}
	
	public static void jrbEncryptData(Context requestDataContext,SimpleRequest smreq,HttpSession session) throws TranFailException{
		// The key is built from nanoTime in hex plus a random number from 0 to 99999 in decimal,
		// e.g. nanoTime 4096 and random 42 give OP_TRANS_DATA_100042.
		long nanoTime = System.nanoTime();
//		随机数
		int sjsNum = (int)(Math.random()*100000);
		String dataKey = Long.toHexString(nanoTime)+sjsNum;
		Trace.logInfo("LifeAction",  "当前时间为：" + nanoTime);
		String opKey = "OP_TRANS_DATA_"+dataKey;
		System.out.println("operationKey============"+opKey);
		String tranFields = smreq.getTranFields();
		StringBuffer data = new StringBuffer();
		
		// Unlike encryptData, the configured field list string itself is hashed here, not the
		// request values.
		data.append(tranFields).append(smreq.getDelimCharField());

		data.append(opKey);

		String md5 =getMD5(data.toString().getBytes());
		
		HashMap<String,String> MD5Map;
		// The map is created and stored on the first call; later calls add to the same map in
		// place.
		if(session.getAttribute("jrbKeyMap")==null){
			MD5Map = new HashMap<String,String>();
			MD5Map.put(opKey, md5);
			System.out.println("添加jrbKeyMap元素============"+opKey);
			session.setAttribute("jrbKeyMap",MD5Map);
		}else{
			MD5Map = (HashMap)session.getAttribute("jrbKeyMap");
			MD5Map.put(opKey, md5);
			System.out.println("添加jrbKeyMap元素============"+opKey);
		}
		

		// The page receives the key as jrbKey, while the digest stays in the session's jrbKeyMap.
		requestDataContext.put("jrbKey",opKey);
		
        Trace.logInfo("LifeAction","#encryptData:["+opKey+"]"+"["+data.toString()+"]");
	}

	public static void verifyData(Context requestDataContext,
			Context sessionContext, SimpleRequest smreq)
			throws TranFailException {
		Trace.logInfo("LifeAction","======开始验证交易数据 ==========================]");
		String opKey = null;
		String sessionData = null;
		String tmp = null;
		try
		{
			// Reads the key issued by encryptData and the digest the session holds for it.
			opKey = (String) requestDataContext.get("operationKey");
			sessionData = (String)sessionContext.get(opKey);
			
			Trace.logInfo("LifeAction","======operationKey="+opKey+"]");
			Trace.logInfo("LifeAction","======verifyData="+sessionData+"]");
			
			// A missing key or missing stored digest means the key was never issued or was already
			// used, so the request is treated as a repeat.
			if (opKey != null && sessionData != null)
			{
				tmp = smreq.getVerifyFields();
				StringBuffer data = new StringBuffer();
				if(!"LIFE_TOKEN".equals(tmp))
		   		{
					StringTokenizer st = new StringTokenizer(tmp,smreq.getDelimCharField());
					while(st.hasMoreElements())
					{
						String s = ((String)st.nextElement()).trim();
						// The digest only matches when verifyFields lists the same fields, in the
						// same order and with the same values, as tranFields did when the key was
						// issued.
						data.append(requestDataContext.getDataValue(s)).append(smreq.getDelimCharField());
					}
		   		}
				else
				{
					data.append(tmp).append(smreq.getDelimCharField());
				}
		   		
				data.append(opKey);

				tmp = getMD5(data.toString().getBytes());
                
                Trace.logInfo("LifeAction","#verifyData:["+opKey+"]"+"["+data.toString()+"]");
			}
			else
			{
				Trace.logError("LifeAction","重复提交交易数据，交易失败");
				Trace.logError("LifeAction","opKey="+opKey+"  data="+sessionData);
				throw new TranFailException("EBLN9000","重复提交交易数据，交易失败");
			}
		}
		catch(TranFailException e)
		{
			Trace.logError("LifeAction",e.getMessage());
			throw e;
		}
		catch(GENEException e)
		{
			Trace.logError("LifeAction",e.getMessage());
			throw new TranFailException("EBLN0000");
		}

		// On a match, the key is cleared from both contexts, so replaying the same key later fails
		// the null check above.
		if (tmp != null && tmp.equals(sessionData))
		{
			sessionContext.put(opKey, null);
			requestDataContext.put("operationKey",null);
			
		}
		else
		{
			Trace.logError("LifeAction","重复提交交易数据，交易失败");
			throw new TranFailException("EBLN9000","重复提交交易数据，交易失败");
		} 
		
	}
	
	/**
	 * 验证码效验。
	 * @param httpRequest
	 * @param SessionData
	 * @param smreq
	 * @throws TranFailException
	 */
	public static void checkVerifyImageInfo(HttpServletRequest httpRequest,Session SessionData,SimpleRequest smreq) throws TranFailException
	{
		// A null field name means the request needs no image code.
		String verifyCodeField = smreq.getVerifyImageCode();
		if (verifyCodeField != null)
		{
			String verifyCode = httpRequest.getParameter(verifyCodeField);
			String trxCode = httpRequest.getParameter("trxCode");
			// trxCode becomes part of the session attribute name, e.g. A1 gives
			// transferConfirmCode_A1, and a missing trxCode gives transferConfirmCode_.
			if(StringUtils.isEmpty(trxCode))
				trxCode = "";
			// 如果验证码没有输入，则交易失败。       
			if (verifyCode == null || "".equals(verifyCode))
			{
				Trace.logError("LifeAction","图形验证码错误未输入，交易失败");
				throw new TranFailException("EBLN9000");
			}         
			// 如果验证码错误，则交易失败。
			String SeesionCode = (String)SessionData.getAttribute("transferConfirmCode_"+trxCode);
			// The comparison ignores case. If the session holds no code, equalsIgnoreCase(null)
			// returns false and the request is rejected.
			if (!verifyCode.equalsIgnoreCase(SeesionCode))
			{
				Trace.logError("LifeAction","图形验证码错误，请重新输入");
				throw new TranFailException("EBLN5006", "图形验证码错误，请重新输入");
			}
		}
	}
	
	/**
	 * 客户号或渠道效虽。
	 * @param verifyCustNo
	 * @param custNo
	 * @throws TranFailException
	 */
	public static void checkVerifyUserInfo(String verifyCustNo,String custNo) throws TranFailException
	{
		// The comparison ignores case. A null verifyCustNo raises a NullPointerException instead
		// of a TranFailException.
		if (!verifyCustNo.equalsIgnoreCase(custNo))
		{
			Trace.logError("LifeAction","非法客户访问");
			throw new TranFailException("EBLN5006");
		}
	}


    /**
     * Returns the MD5 of the bytes as 32 lowercase hex characters, high nibble first for each
     * byte.
     */
    public static String getMD5(byte[] source) throws TranFailException
    {
       String s = null;
       char hexDigits[] = { 
                '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' 
       };       // 用来将字节转换成 16 进制表示的字符
       try 
       {
           MessageDigest md = MessageDigest.getInstance( "MD5" );
           md.update( source );
           //MD5 的计算结果是一个 128 位的长整数，// 用字节表示就是 16 个字节
           byte tmp[] = md.digest();          
           // 每个字节用 16 进制表示的话，使用两个字符，// 所以表示成 16 进制需要 32 个字符
           char str[] = new char[16 * 2];    
           int k = 0;                         // 表示转换结果中对应的字符位置
           // Example: byte 0xAB gives 'a' then 'b'; for byte -1, masking with 0xf after the shift
           // still gives 'f' for both nibbles.
           for ( int i = 0; i < 16; i++ )
           {          
               // 从第一个字节开始，对 MD5 的每一个字节// 转换成 16 进制字符的转换
               byte b = tmp[i];   
               // 取字节中高 4 位的数字转换， // >>> 为逻辑右移，将符号位一起右移
               str[k++] = hexDigits[ b >>> 4 & 0xf ];    
               // 取字节中低 4 位的数字转换
               str[k++] = hexDigits[ b & 0xf ];           
           }
           s = new String( str );                 // 换后的结果转换为字符串
           
       }
       catch ( Exception e )
       {
           TranFailException tfe = new TranFailException("EBLN0000",e); 
       }
       
       // Returns null if the digest could not be computed.
       return s;
      

    }

	
	
}
