/*
 * Uploads a company's credit-authorization document. execute builds a PushCreditBookVo from the
 * context, fills in the endpoint, user, business sequence and card type, and adds Base64 file
 * content when a file path is given. It sends this through saveAuth and maps the reply into
 * OutBaseVo. It returns "0" on success or a duplicate upload and "" otherwise. The finally block
 * always stores the raw response or the error message under "result".
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.credit.util.Base64Utils;
import com.aldarex.life.credit.vo.input.PushCreditBookVo;
import com.aldarex.life.credit.vo.output.OutBaseVo;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * 征信授权书上传
 *
 */
public class RegUploadCreditFileExcutor extends BaseApiExcutor<OutBaseVo> {

	private static String CREDIT_COMPONENT = "【【征信上传授权书接口】】";
	
	@Override
	public String execute(Context in) throws GENEException {
		String result = "";
		try {
			PushCreditBookVo creditBookVo =new PushCreditBookVo();
			creditBookVo = creditBookVo.contextToInBaseVo(in);
			
			if(StringUtils.isBlank(creditBookVo.getFCI_CORNO())) {
				// The TranFailException thrown here is caught below, so a missing company number
				// ends as a "" return with "缺少参数" stored in result.
				in.put("GENEException", null);
				throw new TranFailException("400", "缺少参数", false);
			}
			
	        Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/creditApiPath.properties");
	        String urlApi = bankDBSourceProperties.getProperty("uploadCreditUrl");
			String wsUser = bankDBSourceProperties.getProperty("wsUser");//企业征信用户
			creditBookVo.setApiAddr(urlApi);
			creditBookVo.setWsUser(wsUser);
			// A fresh random UUID per call, so retries never reuse a business sequence number.
			creditBookVo.setBusiSeq(UUID.randomUUID().toString());//业务流水号
			creditBookVo.setCardType("2");
			String filepath = creditBookVo.getFilePath();
			if(StringUtils.isNotBlank(filepath)) {
			//读取文件
			String authFilePath = Base64Utils.GetBaseStrFromFile(filepath);
			//取后缀
			creditBookVo.setFileType(filepath.substring(filepath.lastIndexOf(".") + 1));
			creditBookVo.setAuthFilePath(authFilePath);
			}
			result =  saveAuth(creditBookVo,urlApi);
			
			OutBaseVo out =  (OutBaseVo) parseStringToObject(result, OutBaseVo.class);
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "响应参数==" + result);
			GENELog.log(CREDIT_COMPONENT, GENELog.INFO, 0, "响应参数==实体化==" + out.toString());
			//事务描述中有“重复”字样交易返回成功
			if("400".equals(out.getReponseCode()) && out.getReponseMsg().indexOf("重复") != -1 ){
				return "0";
			}
			// Any non-blank code other than "400" counts as success. A blank code, or a 400
			// without "重复", returns "".
			if ( StringUtils.isNotBlank(out.getReponseCode()) && !"400".equals(out.getReponseCode())) {
				return "0";
			}else{
				return "";
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_ACTION, GENELog.ERROR, 0, e.getMessage());
			e.printStackTrace();
			result = e.getMessage();
			return "";
		} finally{
			// Runs on every path, including the early parameter check.
			in.put("result", result);
		}
	}	

}
