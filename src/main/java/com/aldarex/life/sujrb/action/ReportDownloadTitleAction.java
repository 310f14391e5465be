/*
 * Produces a downloadable report file with two localized header rows, handing the writing itself
 * to a parser chosen by the requested file extension. execute copies the result list named by
 * iCollName and gets a parser from CommonParserFactory. It builds a unique path through
 * getFileName and isInsideFolder, translates oneTitles and twoTitles into the session language,
 * and passes every configured layout list to the parser before storing the path under
 * downloadFile. The layout lists come from '||'-delimited setter strings and must be set before
 * execute, and any failure becomes TranFailException RZPT90001.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
* <p/>
* <pre>
* <b>Usage: </b>
*   报表下载处理类
*   1、从iCollName指定的结果集iColl里获取结果集
*   2、对两行表头做多语种处理
*   3、通过对应扩展名的解析器生成输出文件
* </pre>
*/
public class ReportDownloadTitleAction extends LifeAction
{
	/**
	 * StringTokenizer treats each delimiter character on its own, so empty pieces between pipes
	 * vanish instead of becoming empty entries.
	 */
	private static final String FIELD_SEPERATOR = "||";
	protected String fileTypeField;
	protected String fileNameField;
	protected String titleField;
	protected String encoding;


	private List outputFields;
	private List titleColWidthFormats;
	private List leftRightColMergeFormats;
	private List leftRightColMergeNum;
	private List topBottomColMergeFormats;
	private List oneTitles;
	private List twoTitles;
	private String iCollName;
	/**
	 * When "0", execute rewrites the ninth first-row header from the startDate month.
	 */
	private String reportType;







	public String execute(Context context) throws GENEException
	{
			try
			{
				// 使控制器自动结束
				context.terminate();

				// 从输入上下文中获取结果集
				List recordList = initFromContext(context, iCollName);

				// 从context中获取输出扩展名，并根据输出扩展名获取相应的解析器
				String strFileType = (String)context.get(fileTypeField);
				// The parser is chosen only by the extension string read from the context under
				// fileTypeField.
				CommonFileParserInterface parser = CommonParserFactory.createParser(strFileType);

				// 构造输出文件名
				String strFilePathName =getFileName(strFileType,fileNameField);

				// 取得语种
				String language = getLanguage(context);


				//对表头第一行多语种处理
				List oneTitlesI18N = new ArrayList();
				// Both lists start empty, so the parser receives empty header rows rather than
				// null when oneTitles or twoTitles was never set.
				List twoTitlesI18N = new ArrayList();
				if(oneTitles != null){
				for(int i=0;i<oneTitles.size();i++){
					// Each configured title is a resource key looked up for the session language,
					// which is null when session_language is missing.
					oneTitlesI18N.add(LifeStandard.getResouceDisplayAt((String) oneTitles.get(i),language));
				}

				// This check sits inside the oneTitles null check, so the month rewrite happens
				// only when first-row titles are configured. A null reportType then throws
				// NullPointerException.
				if(reportType.equals("0")){
					// 报表类型为0时，第9个表头按起始日期的月份生成
					String strStartDate=(String)context.get("startDate");
					// Characters 4 and 5 of startDate are taken as the month, and parseInt drops a
					// leading zero: "03" becomes "3", giving 3月份新增放款. A short or non-numeric
					// startDate throws and ends as RZPT90001.
					String sMonth= String.valueOf(Integer.parseInt(strStartDate.substring(4,6)));

					// Index 8 needs at least nine first-row titles; with fewer,
					// IndexOutOfBoundsException ends the run as RZPT90001.
					oneTitlesI18N.set(8,sMonth+"月份新增放款");
				 }
				}
				//对表头第二行多语种处理
				if(twoTitles != null){
				for(int i=0;i<twoTitles.size();i++){
					twoTitlesI18N.add(LifeStandard.getResouceDisplayAt((String) twoTitles.get(i),language));
				}
				}
				// 按照通用解析器进行处理
				parser.writeToFile(oneTitlesI18N,twoTitlesI18N, recordList, outputFields, titleColWidthFormats,leftRightColMergeFormats,topBottomColMergeFormats, strFilePathName, encoding,titleField,leftRightColMergeNum);

				// Set only after the parser returns, so downloadFile is stored only for a written
				// file.
				context.put("downloadFile",strFilePathName);
			}
			catch (Exception e)
			{
				// Every exception, including a TranFailException from getFileName, is logged and
				// then replaced by a new RZPT90001, which hides the original code.
				Trace.logError("LifeAction", "RZPT90001:报表下载处理出错", e);
				throw new TranFailException("RZPT90001", "报表下载处理出错", false);
			}
			return "0";
	}








	/**
	 * A missing or unreadable session_language is swallowed and yields null; the lookup then uses
	 * a null language.
	 */
	private String getLanguage(Context context) {

		if(context == null)
			return null;

		String language = null;
		try{
			language = (String)context.getDataValue("session_language");
		}
		catch(GENEException re){
		}
		return language;
	}




	/**
	* <p>
	* 构造用于进行处理所需的文件名
	*/
	protected String getFileName(String fileType,
								 String fileName)throws TranFailException
	{
		// 设置输出文件的根目录
		String strRootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
		String strFolder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
		LifeFile.makeMultiDirectory(strRootPath, strFolder);


		// 获取当前时间，作为输出文件名的一部分
		String strFilePathName =
				LifeStandard.getServerTime("HHmmssSSS") + (new Random()).nextInt(1000) + fileName + '.' + fileType;
		// Path is tempDownloadDir, then the yyyyMMdd day folder, then HHmmssSSS, a 0-999 random
		// number, the fileNameField text and '.' plus the extension. The configured fileNameField
		// text is used directly, not looked up in the context.
		strFilePathName = strRootPath + strFolder + strFilePathName;

		// Rejects names whose separators or '..' resolve outside the day folder.
		if (!isInsideFolder(strRootPath + strFolder, strFilePathName))
		{
			throw new TranFailException("RZPT90001", "报表下载处理出错", false);
		}

		return strFilePathName;
	}

	private static boolean isInsideFolder(String folder, String filePathName)
	{
		try
		{
			// Climbs the canonical parent chain of the file up to the root, looking for the
			// canonical base folder; canonicalization errors count as outside.
			File base = new File(folder).getCanonicalFile();
			File current = new File(filePathName).getCanonicalFile().getParentFile();
			while (current != null)
			{
				if (current.equals(base))
					return true;
				current = current.getParentFile();
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return false;
	}




	/**
	 * <pre>
	 * 从特定context列表的数据中建立相应的list
	 * <pre>
	 */
	public List initFromContext(Map context, String iCollName) throws TranFailException
	{
		// Shallow copy of the context list: a missing key or a non-Map element throws.
		List recordList = new ArrayList();

		List list = (List)context.get(iCollName);
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			Map icoll=(Map)it.next();
			recordList.add(icoll);

		}
		return recordList;
	}






	public void setOutputFields(String outputFields)
	{
		List result = new ArrayList();

		// Each setter call replaces its list, and tokens are trimmed, so " a || b " gives [a, b].
		// The other list setters follow the same rule.
		StringTokenizer toke = new StringTokenizer(outputFields, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.outputFields = result;

	}


	public void setTitleColWidthFormats(String titleColWidthFormats)
	{  List result = new ArrayList();

		StringTokenizer toke = new StringTokenizer(titleColWidthFormats, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.titleColWidthFormats = result;

	}


	public void setLeftRightColMergeFormats(String leftRightColMergeFormats)
	{
		List result = new ArrayList();
		StringTokenizer toke = new StringTokenizer(leftRightColMergeFormats, this.FIELD_SEPERATOR);
		while (toke.hasMoreElements())
		{
			String input = ((String) toke.nextElement()).trim();
			result.add(input);
		}
		this.leftRightColMergeFormats = result;

	}


	public void setTopBottomColMergeFormats(String topBottomColMergeFormats)
	{  List result = new ArrayList();

		StringTokenizer toke = new StringTokenizer(topBottomColMergeFormats, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.topBottomColMergeFormats = result;
	}


	public void setOneTitles(String oneTitles)
	{
		List title = new ArrayList();

		StringTokenizer toke = new StringTokenizer(oneTitles, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				title.add(input);
			}
			this.oneTitles = title;

	}


	public void setTwoTitles(String twoTitles)
	{
		List title = new ArrayList();

		StringTokenizer toke = new StringTokenizer(twoTitles, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				title.add(input);
			}
			this.twoTitles = title;

	}


	public void setICollName(String collName)
	{
		iCollName = collName;
	}


	public void setFileTypeField(String fileTypeField)
	{
		this.fileTypeField = fileTypeField;
	}


	public void setTitleField(String titleField)
	{
		this.titleField = titleField;
	}


	public void setFileNameField(String fileNameField)
	{
		this.fileNameField = fileNameField;
	}


	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}


	public void setReportType(String reportType)
	{
		this.reportType = reportType;
	}


	public List getLeftRightColMergeNum() {
		// Returns the stored list itself, so changes by a caller affect what the parser later
		// receives.
		return leftRightColMergeNum;
	}


	/**
	 * Passed to the parser as its last argument, alongside leftRightColMergeFormats.
	 */
	public void setLeftRightColMergeNum(String leftRightColMergeNum)
	{  List result = new ArrayList();

		StringTokenizer toke = new StringTokenizer(leftRightColMergeNum, this.FIELD_SEPERATOR);
			while (toke.hasMoreElements())
			{
				String input = ((String) toke.nextElement()).trim();
				result.add(input);
			}
			this.leftRightColMergeNum = result;

	}
	
	/**
	 * Prints characters 4 and 5 of a sample string, the same slice execute uses to read the month.
	 */
	public static void main(String[] args)
	{
		String strStartDate="20156676";
		System.out.println(strStartDate.substring(4,6));
	}
}
