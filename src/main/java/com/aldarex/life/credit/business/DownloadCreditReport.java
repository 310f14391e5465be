/*
 * Builds a Word (.doc) credit report. execute reads a JSON string from the context, parses it into
 * a CreditOutVo, flattens that object by reflection into a template model and adds contact and
 * report details. It then renders a FreeMarker template into a file in the configured temp
 * download directory. getAllFields turns each section list into a list of string maps and drops
 * sections whose flag is "N". createWord renders the model and refuses output paths that resolve
 * outside the target directory, and any failure in execute becomes a TranFailException with code
 * 400, also stored in the context under "GENEException".
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.credit.util.ReflectUtil;
import com.aldarex.life.credit.vo.output.CreditOutVo;
import com.aldarex.life.credit.vo.output.OutBaseVo;
import com.aldarex.life.exception.TranFailException;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DownloadCreditReport extends BaseApiExcutor<OutBaseVo>{
	
	/**
	 * Must be set through its setter before execute runs, since it names the context entry that
	 * holds the report JSON.
	 */
	private String jsonDataName;
	@Override
	public String execute(Context context) throws GENEException {
		try {
			// A null, empty or whitespace-only value here fails the download before any parsing.
			String result = (String) context.getDataValue(jsonDataName);
			if(StringUtils.isBlank(result)){
				TranFailException tranFailException = new TranFailException("400", "下载失败", false);
				context.put("GENEException", tranFailException);
				// The outer catch below intercepts this and throws a new TranFailException with
				// the same code and message in its place.
				throw tranFailException;
			}
			
			String cname = (String)context.get("legalName");  //联系人姓名
			String cphone = (String)context.get("legalPhone"); //联系人手机号
			String branchName = (String)context.get("branchName"); //机构名称
			String userName = (String)context.get("userName"); //用户名称
			String reportNo = (String)context.get("reportNo");  //信用报告编号
			String type = (String)context.get("type");  //信用报告类型
			String bFlag = (String) context.get("bFlag"); //是否省略企业基本信息
			String sFlag = (String) context.get("sFlag"); //是否省略对应数据
			String mFlag = (String) context.get("mFlag"); //是否省略对应数据
			String fFlag = (String) context.get("fFlag"); //是否省略对应数据
			String msFlag = (String) context.get("msFlag"); //是否省略对应数据
			String lFlag = (String) context.get("lFlag");//是否省略对应数据
			String nFlag = (String) context.get("nFlag"); //是否省略对应数据
			String cFlag = (String) context.get("cFlag"); //是否省略对应数据
			// These flags go to getAllFields, where the value "N" omits the matching sections and
			// null or any other value keeps them.
			Map<String,String> flagMap = new HashMap<String,String>();
			flagMap.put("bFlag", bFlag);
			flagMap.put("sFlag", sFlag);
			flagMap.put("mFlag", mFlag);
			flagMap.put("fFlag", fFlag);
			flagMap.put("msFlag", msFlag);
			flagMap.put("lFlag", lFlag);
			flagMap.put("nFlag", nFlag);
			flagMap.put("cFlag", cFlag);
			
			// Missing contact and report values become empty strings, so the template gets a
			// non-null value for each of these five keys.
			if(cname == null){
				cname = "";
			}
			if(cphone == null){
				cphone = "";
			}
			if(branchName == null){
				branchName = "";
			}
			if(userName == null){
				userName = "";
			}
			if(reportNo == null){
				reportNo = "";
			}
			
			if(result != null && result != ""){
				// The corporate name becomes the file name, so a name of ACME gives ACME.doc, and
				// a null name gives null.doc through string concatenation.
				CreditOutVo creditOutVo = (CreditOutVo) parseStringToObject(result,CreditOutVo.class);
				String fileName = creditOutVo.getD2_corp_name();
				HashMap<Object,Object> map = getAllFields(creditOutVo,flagMap);
				String uploadFilePath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
				map.put("contactName", cname);
				map.put("contactPhone",cphone);
				map.put("branchName", branchName);
				map.put("userName", userName);
				map.put("reportNo", reportNo);
				// Only type "1" picks the industry-commercial template; any other value, including
				// null, uses CreditReport1.ftl.
				if("1".equals(type)){
					createWord(map,"IndustryCommercialReport.ftl",uploadFilePath, fileName+".doc");
				}else{
					createWord(map,"CreditReport1.ftl",uploadFilePath, fileName+".doc");
				}
			}
		} catch (Exception e) {
			// Every exception from the steps above ends here as the same 400 failure, including
			// the blank-input exception and template or file errors.
			TranFailException tranFailException = new TranFailException("400", "下载失败", false);
			context.put("GENEException", tranFailException);
			throw tranFailException;
		}
		
		// "0" signals success; the written file is the real output.
		return "0";
	}
	/**
	 * Renders the named template with map into filePath/fileName as UTF-8, loading templates from
	 * this class's classpath package. Parent directories and the file are created only after the
	 * path check passes, and the writer is closed even when processing throws.
	 */
	@SuppressWarnings("deprecation")
	public  static void  createWord( HashMap  map, String  templateName, String filePath, String fileName) throws Exception {    
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);    
        configuration.setEncoding(Locale.getDefault(), "UTF-8"); 
        configuration.setClassForTemplateLoading(DownloadCreditReport.class, "/com/aldarex/life/credit/business/");     
        Template t= configuration.getTemplate(templateName);     
        File outFile = new File(filePath+File.separator+fileName);     
        // For example, filePath /tmp/d with fileName ../x.doc resolves to /tmp/x.doc, which lies
        // outside /tmp/d/, so an IOException is thrown before anything is written.
        if(!isInsideDirectory(new File(filePath+File.separator), outFile)){
            throw new IOException("Invalid file name: " + fileName);
        }
        if(!outFile.getParentFile().exists()){  
            outFile.getParentFile().mkdirs();  
        }  
        FileOutputStream  outputStream = new FileOutputStream(outFile);  
        Writer out = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));  
        try {
            t.process(map, out);    
            out.flush();  
        } finally {
            out.close();
        }
        System.out.println("执行完成");
        
    }  
	/**
	 * Canonical paths are compared, so ".." segments and symbolic links are resolved first. The
	 * appended separator keeps a sibling such as /tmp/dx/a.doc from matching the base /tmp/d.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	public String getJsonDataName() {
		return jsonDataName;
	}
	public void setJsonDataName(String jsonDataName) {
		this.jsonDataName = jsonDataName;
	}
	/** 
     *  
     * 获取传入实体的所有属性值，List 属性转为由 Map 组成的列表，并按标志省略部分属性
     * 
     * @param obj 
     *            需要反射的实体对象 
     * @param flagMap 
     *            省略标志
     * @return 属性名到属性值的映射
     */  
   @SuppressWarnings({ "rawtypes", "unchecked" })  
	private HashMap<Object, Object> getAllFields(Object obj,Map flagMap) {   
        // The flags are also copied into the model so templates can test them; a flag that was
        // absent is stored with a null value.
        String bFlag = (String) flagMap.get("bFlag");
        String sFlag = (String) flagMap.get("sFlag");
        String mFlag = (String) flagMap.get("mFlag");
        String fFlag = (String) flagMap.get("fFlag");
        String msFlag = (String) flagMap.get("msFlag");
        String lFlag = (String) flagMap.get("lFlag");
        String nFlag = (String) flagMap.get("nFlag");
        String cFlag = (String) flagMap.get("cFlag");
        HashMap<Object,Object> hm = new HashMap<Object,Object>();
        hm.put("bFlag", bFlag);
        hm.put("sFlag", sFlag);
        hm.put("mFlag", mFlag);
        hm.put("fFlag", fFlag);
        hm.put("msFlag", msFlag);
        hm.put("lFlag", lFlag);
        hm.put("nFlag", nFlag);
        hm.put("cFlag", cFlag);
          
        try {  
            Class cl = obj.getClass();  
  
            // Only fields declared directly on the object's class are read; inherited fields are
            // not.
            Field[] fl = cl.getDeclaredFields();  
  
            Class type = null;
            for (int i = 0; i < fl.length; i++) {  
                type = fl[i].getType();  
                // key used when a NullPointerException occurs; only list fields set it
                String fieldName = "";
                try{
	                // Only fields whose declared type is exactly List take this branch; a field
	                // declared as ArrayList goes through the scalar path instead.
	                if (type == List.class) {  
	                	fieldName = fl[i].getName();
	                	/**************************判断是否需要省略**************************/
	                	if("b2List".equals(fieldName) || "c2List".equals(fieldName)){
	                		if("N".equals(bFlag)){
	                			continue;
	                		}
	                	}else if("blist".equals(fieldName)){
	                		if("N".equals(sFlag)){
	                			continue;
	                		}
	                	}else if("nlist".equals(fieldName) || "clist".equals(fieldName) || "olist".equals(fieldName)
	                			|| "flist".equals(fieldName) || "qlist".equals(fieldName)|| "rlist".equals(fieldName)
	                			|| "slist".equals(fieldName)){
	                		if("N".equals(mFlag)){
	                			continue;
	                		}
	                	}else if("xdxxList".equals(fieldName) || "txxxList".equals(fieldName)|| "mcList".equals(fieldName)|| "tlist".equals(fieldName)){
	                		if("N".equals(fFlag)){
	                			continue;
	                		}
	                	}else if("dyxxList".equals(fieldName) || "cfxxList".equals(fieldName)){
	                		if("N".equals(msFlag)){
	                			continue;
	                		}
	                	}else if("laxxList".equals(fieldName) || "jaxxList".equals(fieldName) || "sxzxList".equals(fieldName)){
	                		if("N".equals(lFlag)){
	                			continue;
	                		}
	                	}else if("hlist".equals(fieldName) || "ilist".equals(fieldName) || "gpdbList".equals(fieldName)|| "mlist".equals(fieldName)|| "zlist".equals(fieldName)
	                			|| "k2List".equals(fieldName)|| "a2List".equals(fieldName)|| "k3List".equals(fieldName)){
	                		if("N".equals(nFlag)){
	                			continue;
	                		}
	                	}else if("jlist".equals(fieldName) || "klist".equals(fieldName)){
	                		if("N".equals(cFlag)){
	                			continue;
	                		}
	                	}
	                	
	                   /********************省略--end**************************/
	                    List value = (List) ReflectUtil.getMethod(obj, fieldName);
	                    List maplist = new ArrayList();
	                    // A null list makes value.size() throw a NullPointerException, which the
	                    // handler below turns into a null entry under this field name.
	                    for (int j = 0; j < value.size(); j++) {
	                        HashMap subHm = new HashMap();
	                        Class subCl = value.get(j).getClass();
	                        Field[] subFl = subCl.getDeclaredFields();
	                        for (int k = 0; k < subFl.length; k++) {
	                            String subField = subFl[k].getName();
	                            String subVal = String.valueOf(ReflectUtil.getMethod(value.get(j), subField));
	                            subHm.put(subField, subVal); 
	                        }
	                        maplist.add(subHm); 
	                    }
	                   
	                    hm.put(fieldName, maplist);  
	                } else {  
	                	String fName = fl[i].getName();
	                	/**************************判断是否需要省略**************************/
	                	if("d2_corp_name".equals(fName) || "d2_dom".equals(fName) || "d2_credit_code".equals(fName)
	                			 || "d2_corp_code".equals(fName) || "d2_ic_num".equals(fName)
	                			 || "d2_regcap".equals(fName) || "d2_legal_per".equals(fName)
	                			 || "d2_legal_name".equals(fName) || "d2_tel".equals(fName)
	                			 || "d2_legal_phone".equals(fName) || "d2_enttype".equals(fName)
	                			 || "d2_entstatus".equals(fName) || "d2_esdate".equals(fName)
	                			 || "d2_op".equals(fName) || "d2_industryco".equals(fName)
	                			 || "d2_kjsbrs".equals(fName) || "d2_opscope".equals(fName)
	                			 || "d2_abuitem".equals(fName) || "d2_cbuitem".equals(fName)){
	                		if("N".equals(bFlag)){ // "N" omits, as for the lists above
	                			continue;
	                		}
	                	}
	                	/***************************省略--end*************************/
	                    String value = String.valueOf(ReflectUtil.getMethod(obj, fName));
	                    // A null value becomes "null" through String.valueOf and is stored as an
	                    // empty string; a genuine string "null" is blanked the same way.
	                    if("null".equals(value)){
	                    	hm.put(fName, "");
	                    }else{
	                    	hm.put(fName, value);  
	                    }
	                }  
                }catch(NullPointerException e){
                	// Processing then moves on to the next field.
                	hm.put(fieldName, null);
                }
                
            }  
            
        } catch (SecurityException e1) {  
            e1.printStackTrace();  
        } catch (Exception e) {  
            // Any other exception ends the loop, so fields after the failing one are missing from
            // the returned map.
            e.printStackTrace();  
        }  
        
        return hm;
    }  

}
