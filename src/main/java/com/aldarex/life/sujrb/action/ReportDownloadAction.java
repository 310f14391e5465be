/*
 * Writes a list of records from the context to a download file and puts the file's path into the
 * context under "downloadFile". execute copies the records out of the context and picks a parser
 * by the file type read from the context. It builds a unique path under a dated folder, translates
 * the configured titles into the session language, and hands all of it to the parser. The field,
 * format and title lists come from "||"-separated configuration strings parsed by the setters,
 * which must run before execute. Any failure is logged and reported as TranFailException
 * "RZPT90001".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.CommonParserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**   
 * @Description: 构造文件生成报表
 */ 
public class ReportDownloadAction extends LifeAction {
	

	/**
	 * 字段分隔符
	 */
	private static final String FIELD_SEPERATOR = "||";
	

	/**
	 * fileTypeField is a context key whose value is looked up; fileNameField and titleField are
	 * used as given, not looked up.
	 */
	protected String fileTypeField;
	protected String fileNameField;
	protected String titleField;
	protected String encoding;
	
	
	private List outputFields;
	
	
	private List outputFormats;
	
	private List titles;  //表头显示
		
	private String iCollName;
	/**
	 * 执行
	 */
	public String execute(Context ctx) throws GENEException {
		
		try{
			ctx.terminate();

			List recordList = initFromContext(ctx,iCollName);
			
			//下载文件类型
			String fileType = (String)ctx.get(fileTypeField);
			
			CommonFileParserInterface parser = CommonParserFactory.createParser(fileType);
			
			// The configured fileNameField text itself, not a context value, becomes part of the
			// file name.
			String filePathName = this.getFileName(fileType,this.fileNameField);
			
			// 取系统表头语言
			String language = getLanguage(ctx);
			 
			 List titlesI18N = new ArrayList(); 
			 
			 // Titles are optional; when none are configured, the parser receives an empty header
			 // list.
			 if(titles != null){ // 判断是否为空
				  for(int i=0; i <titles.size(); i++){
					  titlesI18N.add(LifeStandard.getResouceDisplayAt((String)titles.get(i), language));
				  }
			 }
			 
			
			parser.writeToFile(titlesI18N,recordList, outputFields, outputFormats, filePathName, encoding,this.titleField);
			
			ctx.put("downloadFile", filePathName);
			
			return "0";
			
		}catch(Exception ex){
			
			// Exceptions of every kind are caught here; the original exception reaches only the
			// log, and the caller sees the fixed code and message.
			Trace.logError("LifeAction", "RZPT90001:报表下载处理出错",ex);
			
			throw new TranFailException("RZPT90001","报表下载处理出错", false);
		}		
	}
	
/**
 * Returns null when the context is null or the "session_language" lookup throws GENEException;
 * title translation then receives a null language.
 */
private String getLanguage(Context context){
	
	if(context == null){
		return null;
	}
	
	String language = null;
	
	try {
		
		language = (String)context.getDataValue("session_language");
		
	} catch (GENEException e) {
		
	} 
	
	
	
	return language;
	
}
	
	/**
	 * The path is rootPath + yyyyMMdd + separator + HHmmssSSS + a random 0–999 without padding +
	 * fileName + "." + fileType. For example, 093015123 with random 42, name "rpt" and type "xls"
	 * gives "09301512342rpt.xls" in that day's folder.
	 */
	protected String getFileName(String fileType,String fileName) throws TranFailException{
		
		String rootPath =  LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
		
		
		String folder =  new StringBuilder(String.valueOf(LifeStandard.getServerTime("yyyyMMdd"))).append(
				LifeFile.DIR_SEPARATOR).toString();
	
		
		// Creates the dated folder before the path is returned, so the parser can write into it.
		LifeFile.makeMultiDirectory(rootPath, folder);
		
		
		String filePathName = new StringBuilder(String.valueOf(LifeStandard.getServerTime("HHmmssSSS")))
		.append(Integer.toString(new Random().nextInt(1000)))
		.append(fileName).append('.').append(fileType).toString();
		
		return new StringBuilder(String.valueOf(rootPath)).append(folder).append(filePathName).toString();
	}
	
	
	 /**
	  * Uses the Context as a Map: the element under iCollName must be a List whose items are Maps.
	  * Only the references are copied into the new list, in order, so the maps themselves are
	  * shared.
	  */
	 public List initFromContext(Map context, String iCollName) throws TranFailException {
		    List recordList = new ArrayList();
		    
		    for (Iterator iterator = ((List)context.get(iCollName)).iterator(); iterator.hasNext(); )
		    {
		      Map kcoll = (Map)iterator.next();
		     

		      recordList.add(kcoll); 		     
		    }
		    
		    return recordList;
		  }
	
	

	 public void setOutputFields(String outputFields)
	  {
	    List result = new ArrayList();
	    // StringTokenizer treats each '|' as a separate delimiter and drops empty tokens, so
	    // "a||b", "a|b" and "|a|b|" all give [a, b]. A value cannot contain '|', and each token is
	    // trimmed.
	    StringTokenizer toke = new StringTokenizer(outputFields, "||");

	    while (toke.hasMoreElements()) {
	      String input = ((String)toke.nextElement()).trim();

	      result.add(input);
	    }

	    this.outputFields = result;
	  }

	  public void setOutputFormats(String outputFormats)
	  {
	    List result = new ArrayList();
	    StringTokenizer toke = new StringTokenizer(outputFormats, "||");

	    while (toke.hasMoreElements()) {
	      String input = ((String)toke.nextElement()).trim();

	      result.add(input);
	    }

	    this.outputFormats = result;
	  }

	  public void setTitles(String titles)
	  {
	    List title = new ArrayList();
	    StringTokenizer toke = new StringTokenizer(titles, "||");

	    while (toke.hasMoreElements()) {
	      String input = ((String)toke.nextElement()).trim();

	      title.add(input);
	    }

	    this.titles = title;
	  }
	
	
	  public void setICollName(String collName)
	  {
	    this.iCollName = collName;
	  }

	  public void setFileTypeField(String fileTypeField){
		  this.fileTypeField = fileTypeField;
	  }
	  
	  public void setTitleField(String titleField){
		  this.titleField = titleField;
	  }
	  
	  public void setFileNameField(String fileNameField){
		  this.fileNameField = fileNameField;
	  }
	  
	  public void setEncoding(String encoding){
		  this.encoding = encoding;
	  }
	  
	  
}
